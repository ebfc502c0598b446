/*
 * Runs the upgrade (combining) screen. It lists the results that can be built for one of eight
 * equipment categories and shows each recipe's materials next to what the player holds. When the
 * player confirms, it consumes the materials and either adds the result to the bag or equips it.
 * doKey turns taps and keys into changes of three state fields: nUILayer (category bar or grid),
 * nUIStatus (category row or item grid) and nSelDetailed (grid, action menu or detail text).
 * drawUI renders stats, categories, the grid page, the recipe and any open menu from those same
 * fields. combine checks stock and then calls MadeArming to make the exchange; when stock is
 * short, it saves selectIndex so that payForCombine can grant that entry later.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

public class UI_Combining extends GameUI {
	/**
	 * MoveStr is subtracted from the y of every recipe line in drawUI, so it scrolls the recipe
	 * text. Both values go back to 0 whenever the category, layer or selection changes.
	 */
	short MoveStr = 0,MoveTime = 0;
	/**
	 * Index of the first visible line of itemInfo in the detail view. doSelect resets it to 0 when
	 * the view opens, and the arrow keys scroll it.
	 */
	int nOffset;
	public UI_Combining(Games g) {
		super(g);
		disp = g.disp;
		// The grid is 8 columns by 2 rows of 35-pixel cells, so nGoodsTotal starts at 16. Every
		// paging and hit-test formula in this class divides by these values.
		this.nByteDataWH[2] = 35; //选物品一格的宽高
		this.nByteDataWH[1] = 2;  //选物品格子行数
		this.nByteDataWH[0] = 8;  //选物品格子列数
		this.nGoodsTotal = (short)(this.nByteDataWH[0] * this.nByteDataWH[1]);
	}
		/**
		 * Wrapped lines of the detail text. drawUI rebuilds it on each frame while the detail view
		 * is open, and doKey reads its length to limit scrolling.
		 */
		String[] itemInfo = {""};
	/**
	 * NeedItem holds three recipe rows laid out as [kind, id, count, category, icon]. Kind 1 is
	 * equipment, 2 is an item addressed through nGoodsOffset, 3 is a potion-table entry and 4 is
	 * soul points. armType is the result's quality column, and it sets zijin, the percent chance
	 * of a full roll.
	 */
	void MadeArming(short[][] NeedItem,int type,int armType)
	{
	   	boolean isInBag = false,isHaveArm = false;
	    boolean isFull = false;
	    // zijin stays 0 for any armType outside 1..6. combine passes 0 for non-equipment results,
	    // so those never roll full.
	    int zijin = 0;
	   switch(armType)
	   {
	   case 1:
	   case 2:
	   case 3:
	   	zijin = 60;
	   	break;
	   case 4:
	   	zijin = 10;
	   	break;
	   case 5:
	   	zijin = 5;
	   	break;
	   case 6:
	   	zijin = 1;
	   	break;
	   }
	   	// Sets isInBag when row 0 is equipment and a bag entry has the same id. The bag is checked
	   	// first, so a bag copy wins over a worn copy later on.
	   	for(int i=0;i<game.player.nGoods.size();i++)
    	{
	   		short[] goods = (short[])game.player.nGoods.elementAt(i);
	   		if(NeedItem[0][0] == 1)
	   		{
	   			if(NeedItem[0][1] == goods[0])
	   			{
	   				isInBag = true;
	   				break;
	   			}
	   		}
    	}
		// Otherwise the base equipment (category below 9) may be worn in one of the 8 slots. In that
		// case the upgrade replaces it in place, and no new copy is added to the bag.
		for(int i=0;i<8;++i)
		{
	    	if(NeedItem[0][0] == 1 && NeedItem[0][3] < 9)
	    	{
	    		// Worn slots store the item id plus one, which leaves 0 to mean an empty slot;
	    		// hence the -1 before comparing with a recipe id.
	    		if(NeedItem[0][1] == game.player.nFurnishment[i][0]-1)
	    		{//进阶
	     			isHaveArm = true;
	     			break;
	    		}
	    	}
    	}
		// Materials are taken row by row. Only row 0 may be the base item being upgraded; all
		// other rows are plain costs.
		for(int i=0;i<3;++i)
		{
				if(NeedItem[i][0] == 1)
				{
					// An upgrade base reaches this branch only as the first row with an equipment
					// category (below 9).
					if(i == 0 && NeedItem[i][3] < 9)
					{
						// Row 0 equipment (category below 9) takes the bag-or-worn upgrade path.
						if(isInBag)
						{
    						// Deletes the first bag entry that matches the base id. The entry's
    						// own attribute fields are passed so that deleteItem can find that
    						// exact copy. The count is negated so the call removes rather than
    						// adds.
    						for(int j=0;j<game.player.nGoods.size();j++)
    				    	{
    				    		short[] goods = (short[])game.player.nGoods.elementAt(j);
    				    		if(NeedItem[0][0] == 1)
    				    		{
    				    			if(NeedItem[0][1] == goods[0])
    				    			{
    				    				// Uses the row's count and category with the matched
    				    				// goods' fields. deleteItem therefore receives the exact
    				    				// attributes of the copy found in the bag.
    				    				this.deleteItem(NeedItem[i][1], NeedItem[i][3], -NeedItem[i][2], goods[1], goods[5], goods[6], goods[7], goods[4], goods[8], goods[9]);
    				    				break;
    				    			}
    				    		}
    				    	}
						}
						else if(isHaveArm)
						{
							// Finds the slot that holds the base item. The upgrade is written into
							// that slot, and the player keeps wearing it.
							for(int u = 0;u<8;++u)
							{//进阶
				    	    	if(NeedItem[0][1] == game.player.nFurnishment[u][0] - 1)
				    	    	{
				                    // The -1 removes the old item's stat contribution before the
				                    // slot is overwritten. The matching +1 call after the rewrite
				                    // applies the new item's stats.
				                    this.offloadItem(game.player.nFurnishment[u][0] - 1, game.player.nFurnishment[u][3], -1, game.player.nFurnishment[u][1]);//卸下装备
				                    //修改装备的图标
				                    if(game.player.nFurnishment[u][3] == 1)
				                    {
				                        // Slot categories 1, 2, 3 and 5 each have their own
				                        // display index (0..3), which receives the new item's
				                        // column-15 value. Other categories change no display
				                        // part.
				                        disp.replaceUI(0, game.disp.vecGetSetData(game.disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 15, 0, null, false));
				                    }
				                    else if(game.player.nFurnishment[u][3] == 2)
				                    {
				                    	 disp.replaceUI(1, game.disp.vecGetSetData(game.disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 15, 0, null, false));
				                    }
				                    else if(game.player.nFurnishment[u][3] == 3)
				                    {
				                        disp.replaceUI(2, game.disp.vecGetSetData(game.disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 15, 0, null, false));
				                    }
				                    else if(game.player.nFurnishment[u][3] == 5)
				                    {
				                        disp.replaceUI(3, game.disp.vecGetSetData(game.disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 15, 0, null, false));
				                    }
				                    
				                    // Category 1 always maps to slot 0. Any other category maps to
				                    // slot category-1, so changeItem refreshes the worn look of
				                    // the slot the new item goes into.
				                    if(nTempGoods[nGoodsSel][3] == 1)
			   		    			{
			   		    				changeItem(game.player.nFurnishment[0], 1, 0, true);
			   		    			}
				                    else
				                    {
				                    	changeItem(game.player.nFurnishment[nTempGoods[nGoodsSel][3]-1], 1, nTempGoods[nGoodsSel][3] - 1, true); //换装
				                    }
				                    
				                    // The new item goes into the slot as a fresh copy: id+1, most
				                    // fields cleared, field 2 set to 1 and icon field 10 copied
				                    // from the result. Any enchant or gems on the old item are
				                    // dropped.
				                    game.player.nFurnishment[u][0] = (short)(nTempGoods[nGoodsSel][0]+1);// 替换成新的装备
				                    game.player.nFurnishment[u][1] = 0;
				                    game.player.nFurnishment[u][2] = 1;
				                    game.player.nFurnishment[u][3] = nTempGoods[nGoodsSel][3];
				                    game.player.nFurnishment[u][4] = 0;
				                    game.player.nFurnishment[u][5] = 0;
				                    game.player.nFurnishment[u][6] = 0;
				                    game.player.nFurnishment[u][7] = 0;
				                    game.player.nFurnishment[u][8] = 0;
				                    game.player.nFurnishment[u][10] = nTempGoods[nGoodsSel][10];
				                    
				                    // nShortData keeps a mirror of each slot id starting at index
				                    // 15. drawUI's detail view reads it back as
				                    // nShortData[type+15]-1 to find the worn id.
				                    game.player.nShortData[u + 15] = game.player.nFurnishment[u][0];
				                    // Only slot 0 can roll full on this path. For example, with
				                    // armType 4 zijin is 10, so getRand(100) values 0..9 give a
				                    // full item.
				                    if(u == 0 && game.getRand(100) < zijin)
				                    {
				                    	isFull = true;
				                    	game.player.nFurnishment[u][9] = 1;
					                    // A full roll adds one tenth of the item's column-6 value
					                    // to nShortData[23]. drawUI adds nShortData[23] into the
					                    // attack figure.
					                    game.player.nShortData[23] += this.disp.vecGetSetData(this.disp.nFurnishmentData, game.player.nFurnishment[u][0] - 1, 6, 0, null, false)/10;
				                		// Column 8 is a bitmask: each set bit j adds 5 to
				                		// nEspecial[j]. For example, e = 5 (bits 0 and 2) raises
				                		// nEspecial[0] and nEspecial[2] by 5 each.
				                		short e = (short)disp.vecGetSetData(disp.nFurnishmentData, game.player.nFurnishment[u][0] - 1, 8, 0, null, false);
				                		if(e > 0)
				                		{
				                			int t = 0;
				                			for(int j=0;j<8;++j)
				                			{
				                				if(((e>>j) & 1) == 1)
				                				{
				                					game.player.nEspecial[j] += 5;
				                					t++;
				                				}
				                			}
				                		}
				                    }
				                    else
				                    game.player.nFurnishment[u][9] = 0;
			   		    			// Applies the new item's stats after the slot fields are
			   		    			// written, so offloadItem sees the new id and category.
			   		    			this.offloadItem(game.player.nFurnishment[u][0] - 1, game.player.nFurnishment[u][3], 1, game.player.nFurnishment[u][1]);
				                    // Specific result ids set game-side flags (a title check or
				                    // one LeiGuang entry each). Ids not listed here change nothing
				                    // extra.
				                    if(nTempGoods[nGoodsSel][0] == 165)
				                    {
				                		game.CheckTitleLevel(32, true);
				                    }
				                    if(nTempGoods[nGoodsSel][0] == 166)
				                    {
				                    	game.LeiGuang[0] = 1;
				                    }
				                    if(nTempGoods[nGoodsSel][0] == 167)
				                    {
				                    	game.LeiGuang[1] = 1;
				                    }
				                    if(nTempGoods[nGoodsSel][0] == 168)
				                    {
				                    	game.LeiGuang[2] = 1;
				                    }
				                    if(nTempGoods[nGoodsSel][0] == 169)
				                    {
				                    	game.LeiGuang[3] = 1;
				                    }
				                    // Runs for every upgrade made on the worn path. The break then
				                    // stops the search at the first matching slot.
				                    game.CheckTitleLevel(41, true);
				                    break;
				                 }
			   		    	}
						
						}
					}
					else
					{
						// Any other equipment row is taken as combine() counted it: from the bag,
						// then from the worn slots.
						int n = NeedItem[i][2];
						// Walks the bag from the end. Removing element j then shifts only entries
						// that have already been checked, so no entry is skipped. The loop stops
						// as soon as n copies are gone.
						for(int j=game.player.nGoods.size()-1;j>=0 && n>0;j--)
						{
							short[] goods = (short[])game.player.nGoods.elementAt(j);
							if(goods[0] == NeedItem[i][1] && goods[3] < 9)
							{
								this.deleteItem(goods[0], goods[3], -1, goods[1], goods[5], goods[6], goods[7], goods[4], goods[8], goods[9]);
								n--;
							}
						}
						// Whatever the bag could not cover is taken from worn slots. Their stats
						// are removed first, and then the slot and its mirror are zeroed.
						for(int u=0;u<8 && n>0;u++)
						{
							if(game.player.nFurnishment[u][0] - 1 == NeedItem[i][1])
							{
								this.offloadItem(NeedItem[i][1], game.player.nFurnishment[u][3], -1, game.player.nFurnishment[u][1]);
								// Zero marks the slot empty, which matches the id+1 convention
								// used when comparing slots.
								game.player.nFurnishment[u][0] = 0;
								game.player.nShortData[u + 15] = 0;
								n--;
							}
						}
					}
				}
					else if(NeedItem[i][0] == 2)
					{
						// Kind 2 ids are relative to nGoodsOffset, the same offset combine adds
						// before calling ItemAmount for this kind.
						short id= NeedItem[i][1];
						this.deleteItem(this.game.player.nGoodsOffset + id, NeedItem[i][3], -NeedItem[i][2], 0, 0, 0, 0, 0, 0, 0);
					}
					else if(NeedItem[i][0] == 3)
					{
						this.deleteItem(NeedItem[i][1], NeedItem[i][3], -NeedItem[i][2], 0, 0, 0, 0, 0, 0, 0);
					}
					else if(NeedItem[i][0] == 4)
					{
						// Soul points are deducted directly. combine has already checked that
						// nSoul is at least this count.
						game.player.nSoul -= NeedItem[i][2];
					}
				}
		// The result is added to the bag unless the base was found only on a worn slot; the worn
		// path has already placed the item. This also covers recipes whose row 0 is not equipment.
		if(isInBag || !isHaveArm)
		{
   		 	// On the bag path only category-1 results can roll full. Field 9 of the temp entry is
   		 	// set before addGoods copies the entry in.
   		 	if(nTempGoods[nGoodsSel][3] == 1 && game.getRand(100) < zijin)
   			{
   			 	isFull = true;
	 		 	nTempGoods[nGoodsSel][9] = 1;
   			}
   		 	addGoods(nTempGoods[nGoodsSel], 1);
		}
		// Rebuilds nTempGoods for the current category so that counts and the grid reflect the
		// materials just spent.
		getSetTempGoods(3, type);
		// getItemName adds the full-roll prefix only when isFull is set, so the message shows
		// whether the roll succeeded.
		Dialog.getInstance(game).alert(game.StrWords[88] + "获得" + getItemName(this.nGoodsSel, isFull) + "X1", null, 2);
	}
	/**
	 * Turns on buttons 7 (combine) and 8 (details) for a valid grid selection. It then packs the
	 * indices of all enabled ButtonType flags into Button in ascending order; for example, flags
	 * set only at 7 and 8 give Button = {7, 8}.
	 */
	void checkButtonType(int goodsID)
	{
			if(this.nUIStatus == 1)
			{
				if(nTempGoods != null)
				{
					if(goodsID < nTempGoods.length)
					{
							ButtonType[7] = 1;
							ButtonType[8] = 1;
					}
				}
			}
		// Two passes are needed: the first counts the flags so Button can be created at its exact
		// size, and the second fills it.
		byte count = 0;
		for(int i=0;i<ButtonType.length;++i)
		{
			if(ButtonType[i] == 1)
			{
				count++;
			}
		}
		Button = new byte[count];
		byte currIndex = 0;
		for(int i=0;i<ButtonType.length;++i)
		{
			if(ButtonType[i] == 1)
			{
				Button[currIndex] = (byte) i;
				currIndex++;
			}
		}
	}
	//进阶
	void combine()
	{
		// Non-equipment results stack in nArrayGoods. Once the held count reaches 99, combining is
		// refused before any material is checked.
		if(nTempGoods[nGoodsSel][3] > 8)
		{
			if(game.player.nArrayGoods[nTempGoods[nGoodsSel][0]][2] >= 99)
			{
					Dialog.getInstance(game).alert(game.StrWords[40], null, 2);
					return;
			}
		}
		// Every row is checked before anything is consumed, so a shortfall in any row leaves the
		// player's goods untouched.
		short temp[][]= NeedItemAmount(nTempCombineGoodsID[nGoodsSel]);
		int enough = 1;
		for(int i=0;i<3;++i)
		{
			if(temp[i][0] == 1)
			{
				// Equipment counts pass true, true, which also covers copies worn in slots.
				// MadeArming relies on this when it takes worn copies.
				if(game.ItemAmount(temp[i][1], true, true) < temp[i][2])
				{
					enough = 0;
				}
			}
			else if(temp[i][0] == 2)
			{
				if(game.ItemAmount(game.player.nGoodsOffset + temp[i][1], false, false) < temp[i][2])
				{
					enough = 0;
				}
			}
			else if(temp[i][0] == 3)
			{
				if(game.ItemAmount(temp[i][1], false, false) < temp[i][2])
				{
					enough = 0;
				}
			}
			else if(temp[i][0] == 4)
			{
				if(game.player.nSoul < temp[i][2])
				{
					enough = 0;
				}
			}
		}
		if(enough == 1)
		{
			int type = 0;
			// Only equipment has a quality column. Other results keep type 0, which gives
			// MadeArming a zero full chance.
			if(nTempGoods[nGoodsSel][3] < 9)//装备
			{
				type = disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 13, 0, null, false);
			}
			// nGoodsType is passed through so that MadeArming can rebuild the grid for the same
			// category afterward.
			MadeArming(temp, nGoodsType,type);
		}
		else
		{
			Dialog.getInstance(game).alert("材料不足", null, 2);
			// selectIndex and combineGain keep the chosen entry after the grid changes.
			// payForCombine reads selectIndex when it grants the item later.
			this.selectIndex =nGoodsSel;
			combineGain = game.StrWords[88] + "获得" + getItemName(selectIndex,nTempGoods[selectIndex][3] == 1) + "X1";
			this.game.Fin_SMSSend(9, "", 1, -1);
		}
	}

	/**
	 * The key or tap is first turned into a key code, from touch areas when pointer is non-zero,
	 * and then handled by one switch. While a guide flag is set, taps are ignored, but key codes
	 * still reach the switch.
	 */
	void doKey(int key,int type,int pointer)
	{

		if(this.game.player.CombineGuide ||this.game.player.PetGuide )
		{
			
		}
		else
		{
		disp.ClearPointerRect();

		getSetTempGoods(3 , nGoodsType);
		nGoodsTotal = getTotalGoods(0);
		if(pointer != 0)
		{
			game.disp.playSound(36);
			// The pointer packs x into the high 16 bits and y into the low 16. For example,
			// (120<<16)|200 gives x = 120 and y = 200.
			int x = pointer >> 16;
			int y = pointer & 0xffff;
			disp.clearPointer();
			short drawClip[] = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 0);
			short clipX = drawClip[0], clipY = drawClip[1];
			drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);
			// The two soft-key rectangles come from frame points 0 and 1. PointerArea returns the
			// key of the rectangle that was hit, and 0 when none was.
			disp.setPointerRect(0, clipX, drawClip[1]-40, 40, 40, MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect(1, drawClip[0]-50, clipY, 50, 50, MainDisp.KEY_SOFTKEY2);
			key = disp.PointerArea(x, y);			
			PointBar(x, y);
			if(nUILayer == 0)
			{
				// On the category-bar layer the whole 480x270 centered panel acts as SOFTKEY1, so
				// any tap enters layer 1.
				disp.setPointerRect(2, MainDisp.decWidth/2-240, MainDisp.decHeight/2-110, 480, 270, MainDisp.KEY_SOFTKEY1);
				key = disp.PointerArea(x, y);
			}
			else if(nSelDetailed == 0)
			{
				// Stat deltas are cleared on every tap in the grid state, so the comparison values
				// are worked out again from the new selection.
				AddDot = 0;
				AddFreeze = 0;
				AddStun = 0;
				AddPojia = 0;
				AddMiss = 0;
				AddCri = 0;
				AddDef = 0;
				AddAtk = 0;
				AddMp = 0;
				AddHp = 0;
				MoveStr = 0;
				MoveTime = 0;
				int i;
                boolean isAdd = false;
				if(key == 0)
				{
					int rect[] = new int[4];
				// Each category icon is hit-tested with a 24-pixel square centered on frame points
				// 6..13. A hit selects that category and resets the grid to its first entry.
				for(i=0;i<8;++i)
				{
					//左边所有装备
					drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 6+i);
					rect[0] = drawClip[0]-12;
					rect[1] = drawClip[1]-12;
					rect[2] = drawClip[0]+12;
					rect[3] = drawClip[1]+12;
                    if(MainDisp.isInRect(rect, x, y))
                    {
                    	nUIStatus = 0;
                    	nGoodsType = (short)i;
						nGoodsSel = 0;
						getSetTempGoods(3 , nGoodsType);
						nGoodsTotal = getTotalGoods(0);
						isAdd = true;
                    }
				}
				if(!isAdd)
				{
					drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 6);
					int textX = drawClip[0],textY = drawClip[1];
					drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 13);
					// The rectangles left and right of the category row map to KEY_NUM1 and
					// KEY_NUM3, which step to the previous or next category. The box from frame
					// point 4 to point 5 maps to KEY_NUM0, the quick-combine key.
					disp.setPointerRect(2, textX-46, textY-12, 32, 24, MainDisp.KEY_NUM1);
					disp.setPointerRect(3, drawClip[0]+16, drawClip[1]-12, 32, 24, MainDisp.KEY_NUM3);
					
					drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 4);
					textY = drawClip[1];
					drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 5);
					disp.setPointerRect(4, drawClip[0]-75, textY-5, 80, 40, MainDisp.KEY_NUM0);
					
					drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 18);
					key = disp.PointerArea(x, y);
					if(key == 0)
					{
						int wTotal = nByteDataWH[0];
						// This is a ceiling division of entries by columns. For example, 19
						// entries over 8 columns gives 2 + (3+7)/8 = 3 rows, which the next lines
						// cap at the grid's 2 rows.
						int hTotal = nGoodsTotal/wTotal+(nGoodsTotal%wTotal + (wTotal-1))/wTotal;
						if(hTotal > nByteDataWH[1])
						hTotal = nByteDataWH[1];
						// Start index of the page that holds the selection. With 16 cells per
						// page, nGoodsSel 21 gives page start 16.
						int currPage = nGoodsSel / (hTotal * wTotal)*(hTotal * wTotal);
						int pNum = disp.getPointerNum(x, y, hTotal, wTotal, drawClip[0]-25, drawClip[1]-5, nByteDataWH[2], nByteDataWH[2], 0, 0);
						if(pNum != -1)
						{
							if(pNum+currPage < nGoodsTotal)
							{
                                // A second tap on the cell that is already selected becomes
                                // KEY_NUM5, the confirm key, which opens the action menu.
                                if(pNum+currPage == nGoodsSel && nUIStatus == 1)
                                    key = MainDisp.KEY_NUM5;
								nGoodsSel = (short) (pNum +currPage);
								nUIStatus = 1;
							}
						}
					}
				}}
			}
			else if(nSelDetailed == 1)
			{
				disp.clearPointer();
				
				// The menu is one 30-pixel row per button plus one row for the soft keys. Its
				// soft-key areas sit at the menu's bottom corners.
				short listH = (short) ((Button.length+1)*30);
				short listW = (short) 160;
				disp.setPointerRect(0, (MainDisp.decWidth/2 - listW/2), (MainDisp.decHeight/2+listH/2-40), 40, 40,MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(1, (MainDisp.decWidth/2 + listW/2-40), (MainDisp.decHeight/2+listH/2-40), 40, 40,MainDisp.KEY_SOFTKEY2);
				
				key = disp.PointerArea(x, y);
				// Maps the tap to a menu row. As in the grid, tapping the highlighted row again
				// confirms it.
				int selGood = disp.getPointerNum(x, y, Button.length, 1, MainDisp.decWidth/2 - listW/2-5, MainDisp.decHeight/2-listH/2, listW, 30, 0, 0);
				if(selGood != -1)
				{
					if(selGood == nGoodsSelY)
						key = MainDisp.KEY_NUM5;
					nGoodsSelY =(short) selGood;
				}
			}
			else if(nSelDetailed == 2)
			{
				disp.clearPointer();
				// The detail view has two small scroll areas below the text, mapped to KEY_NUM2
				// and KEY_NUM8, and a close area mapped to SOFTKEY2.
				disp.setPointerRect(0, (MainDisp.decWidth>>1)-18, MainDisp.decHeight/2+125-27, 21, 21, MainDisp.KEY_NUM2);
				disp.setPointerRect(1, (MainDisp.decWidth>>1)+2, MainDisp.decHeight/2+125-27, 21, 21, MainDisp.KEY_NUM8);
				
				disp.setPointerRect(2, (MainDisp.decWidth/2+240/2-40), MainDisp.decHeight/2+125-40, 40, 40, MainDisp.KEY_SOFTKEY2);
				key = disp.PointerArea(x, y);
			}
		}
		}
		switch(key)
		{
		// The confirm keys step inward: category bar to grid layer, category row to item grid,
		// grid to action menu, and menu to doSelect.
		case MainDisp.KEY_SOFTKEY1: case MainDisp.KEY_NUM5: case MainDisp.KEY_SOFTKEY3:
			AddXixue = 0;
			AddDot = 0;
			AddFreeze = 0;
			AddStun = 0;
			AddPojia = 0;
			AddMiss = 0;
			AddCri = 0;
			AddDef = 0;
			AddAtk = 0;
			AddMp = 0;
			AddHp = 0;
			if(nUILayer == 0)
			{
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 1;
				getSetTempGoods(3 , nGoodsType);
				nGoodsTotal = getTotalGoods(0);
			}
			else
			{
				if(nSelDetailed == 0)
				{
					// The first confirm on layer 1 moves focus from the category row to the first
					// grid cell without opening anything.
					if(nUIStatus == 0)
					{
						nUIStatus = 1;
						nGoodsSel = 0;
						disp.clearKey();
						break;
					}
					if(nUIStatus == 1)
					{
						if(nTempGoods != null)
						{
							if(nGoodsSel < nTempGoods.length)
							{
								checkButtonType(nGoodsSel);
								nSelDetailed = 1;
							}
						}
					}
				}
				else if(nSelDetailed == 1)
				{
					doSelect(nGoodsSelY);
					AddXixue = 0;
					AddDot = 0;
					AddFreeze = 0;
					AddStun = 0;
					AddPojia = 0;
					AddMiss = 0;
					AddCri = 0;
					AddDef = 0;
					AddAtk = 0;
					AddMp = 0;
					AddHp = 0;
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_SOFTKEY2:
			AddXixue = 0;
			AddDot = 0;
			AddFreeze = 0;
			AddStun = 0;
			AddPojia = 0;
			AddMiss = 0;
			AddCri = 0;
			AddDef = 0;
			AddAtk = 0;
			AddMp = 0;
			AddHp = 0;
			// Back from the grid layer returns to the category bar and restores the full 16-cell
			// total. From deeper states, Back closes the menu or detail view; from the grid state
			// with the category row focused, it leaves the screen.
			if(nUILayer == 1 && nSelDetailed == 0)
			{
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 0;
				nGoodsSelX = 0;
				nGoodsSelY = 0;
				nGoodsSel = 0;
				nGoodsType = 0;
				nUIStatus = 0;
				nGoodsTotal = (short) (nByteDataWH[0] * nByteDataWH[1]);
			}
			else
			{
				switch(nSelDetailed)
				{
				case 0:
					game.inUI = false;
					nGoodsSel = 0;
					nGoodsType = 0;
					this.ExitGameUI();
					// Returns straight away, so nDrawClass and the update flag at the end of doKey
					// are not set after the screen exits.
					return;
				case 1:
					nGoodsSelY = 0;
					resetButton();
					nSelDetailed = 0;
					break;
				case 2:
					nSelDetailed = 0;
					break;
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_NUM3:
			AddXixue = 0;
			AddDot = 0;
			AddFreeze = 0;
			AddStun = 0;
			AddPojia = 0;
			AddMiss = 0;
			AddCri = 0;
			AddDef = 0;
			AddAtk = 0;
			AddMp = 0;
			AddHp = 0;
			if(nUILayer == 1)
			{
				if(nSelDetailed == 0)
				{
					MoveStr = 0;
					MoveTime = 0;
					// Category stepping wraps around: 7 goes to 0 here, and 0 goes to 7 under
					// KEY_NUM1.
					if(nGoodsType == 7)
					{
						nGoodsType = 0;
					}
					else
					{
						nGoodsType++;
					}
					getSetTempGoods(3 , nGoodsType);
					nGoodsTotal = getTotalGoods(0);
					nGoodsSel = 0;
					disp.clearKey();
				}
			}
			break;
		case MainDisp.KEY_NUM1:
			AddXixue = 0;
			AddDot = 0;
			AddFreeze = 0;
			AddStun = 0;
			AddPojia = 0;
			AddMiss = 0;
			AddCri = 0;
			AddDef = 0;
			AddAtk = 0;
			AddMp = 0;
			AddHp = 0;
			if(nUILayer == 1)
			{
				if(nSelDetailed == 0)
				{
					MoveStr = 0;
					MoveTime = 0;
					if(nGoodsType == 0)
					{
						nGoodsType = 7;
					}
					else
					{
						nGoodsType--;
					}
					getSetTempGoods(3 , nGoodsType);
					nGoodsTotal = getTotalGoods(0);
					nGoodsSel = 0;
					disp.clearKey();
				}
			}
			break;
		case MainDisp.KEY_RIGHT_ARROW: case MainDisp.KEY_LEFT_ARROW: case MainDisp.KEY_NUM4: case MainDisp.KEY_NUM6:
		case MainDisp.KEY_UP_ARROW: case MainDisp.KEY_DOWN_ARROW: case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM8:
			AddXixue = 0;
			AddDot = 0;
			AddFreeze = 0;
			AddStun = 0;
			AddPojia = 0;
			AddMiss = 0;
			AddCri = 0;
			AddDef = 0;
			AddAtk = 0;
			AddMp = 0;
			AddHp = 0;
			if(nUILayer == 0)
			{
				// On the category-bar layer, left and right move to another interface through the
				// base class. Down enters the grid layer.
				if(key == MainDisp.KEY_RIGHT_ARROW  || key == MainDisp.KEY_LEFT_ARROW || key == MainDisp.KEY_NUM4 || key == MainDisp.KEY_NUM6)
					super.InterfaceSwitch(key, nDrawClass);
				if(key == MainDisp.KEY_DOWN_ARROW || key == MainDisp.KEY_NUM8)
				{
				MoveStr = 0;
				MoveTime = 0;
					nUILayer = 1;
					getSetTempGoods(3 , nGoodsType);
					nGoodsTotal = getTotalGoods(0);
				}
			}
			else if(nSelDetailed == 0)
			{
				MoveStr = 0;
				MoveTime = 0;
				switch(nUIStatus)
				{
				case 0:
					if(key == MainDisp.KEY_DOWN_ARROW || key == MainDisp.KEY_NUM8)
					{
						nUIStatus = 1;
						nGoodsSel = 0;
					}
					else
					{
					nGoodsType = (short) MainDisp.runLRUD(nGoodsType, 8, key, 5);
					getSetTempGoods(3 , nGoodsType);
					nGoodsTotal = getTotalGoods(0);
					}
					break;
				case 1:
					// Up from the top row of the grid returns focus to the category row. In every
					// other case the move is handed to NextSel with the current number of grid
					// rows.
					if(nGoodsSel < nByteDataWH[0])
					if(key == MainDisp.KEY_UP_ARROW || key == MainDisp.KEY_NUM2)
					{
						nUIStatus = 0;
						nGoodsSel = 0;
						getSetTempGoods(3 , nGoodsType);
						nGoodsTotal = getTotalGoods(0);
						break;
					}
					int totalH = nGoodsTotal/nByteDataWH[0]+(nGoodsTotal%nByteDataWH[0] + (nByteDataWH[0]-1))/nByteDataWH[0];
					nGoodsSel = (short) NextSel(nGoodsSel, totalH, nByteDataWH[0], nGoodsTotal-1, key);
					break;
				}
			}
			else if(nSelDetailed == 1)
			{
				nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, Button.length,key , 2);
			}
			else if(nSelDetailed == 2)
			{
				// With lineCount visible lines, nOffset is stepped within itemInfo.length -
				// lineCount + 1 values. For example, 15 lines with 12 visible allows offsets 0..3.
				int lineCount = 240/disp.nLineH;
				if(itemInfo.length  > lineCount)
				nOffset = MainDisp.runLRUD(nOffset, itemInfo.length - lineCount + 1, key,2);

			}
			disp.clearKey();
			break;
		case 6:
			break;
		case MainDisp.KEY_NUM0:
			// KEY_NUM0 combines at once, but only when a valid grid cell is selected in the plain
			// grid state.
			if(nUILayer == 1 && nUIStatus == 1 && nSelDetailed == 0)
			{
				if(nTempGoods != null)
				{
					if(nGoodsSel < nTempGoods.length)
					{
						combine();
						break;
					}
				}
			}
			break;
		}
		// Each handled input leaves nDrawClass at 3 and sets a bit in game.bUpdate so the screen
		// is redrawn.
		nDrawClass = 3;
		game.bUpdate|=1;
	}
	
	/**
	 * select indexes Button, so it must be below Button.length. Button 7 combines and closes the
	 * menu; button 8 opens the detail view scrolled to the top.
	 */
	void doSelect(int select)
	{
		switch(Button[select])
		{
		case 7:
			combine();
			nSelDetailed = 0;
			nGoodsSelY = 0;
			resetButton();
			break;
		case 8:
			nOffset = 0;
			this.nSelDetailed = 2;
			nGoodsSelY = 0;
			resetButton();
			break;
		}
	}
	/**
	 * Draws the screen from the state that doKey keeps. The stat panel comes first, then the
	 * category icons, the grid page, the name and recipe panel, and finally any open menu or
	 * detail overlay.
	 */
	@Override
	void drawUI(Graphics g,int clip )
	{
		super.drawRole(g, nDrawClass, 0);
		int selX = -1,selY = -1;
		short drawClip[] = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 2);
		short textX = drawClip[0],textY = drawClip[1];
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 3);
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 4);
		textX = drawClip[0];
		textY = drawClip[1];
		int lastY;
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 5);
		// Frame points 4 and 5 are the corners of the info panel that holds the name and recipe
		// lines.
		disp.drawFrame(g, textX, textY, drawClip[0]-textX, drawClip[1]-textY, 0xFFE9BD, 32, 32, 1, 5, 3);
		//info
		{
			if(nUIStatus == 1)
			{
				if(nTempGoods != null)
				{
					if(nGoodsSel < nTempGoods.length)
					{
						// The comparison only runs for equipment selections, so for other entries
						// the Add* deltas keep the value doKey last set.
						if(nTempGoods[nGoodsSel][3] < 9)
						compareItem(nTempGoods[nGoodsSel]);
					}
				}
			}
		}
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 22);
		disp.drawUI(g, this.disp.uiSTRole, drawClip[0], drawClip[1], 16, 2, null);
		// Clamps current HP to its maximum before drawing. In every stat below, a positive delta
		// is drawn in style 17 and a negative one in style 18 with an "@" suffix; a zero delta is
		// drawn in style 14 (style 6 for the Xixue line) and shows the plain value.
		if(game.player.nIntData[0] > game.player.nIntData[1])
		game.player.nIntData[0] = game.player.nIntData[1];
		if(AddHp > 0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nIntData[1] + AddHp)+"@", false, null, 17, 7);
		else if(AddHp < 0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nIntData[1] + AddHp)+"@", false, null, 18, 7);
		else
		{game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, game.player.nIntData[1]+"", false, null, 14, 7);
		}
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 23);
		disp.drawUI(g, this.disp.uiSTRole, drawClip[0], drawClip[1], 16, 3, null);
		if(game.player.nShortData[4] > game.player.nShortData[6])
			game.player.nShortData[4] = game.player.nShortData[6];
		if(AddMp > 0)
		game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nShortData[6] + AddMp)+"@", false, null, 17, 7);
		else if(AddMp < 0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nShortData[6] + AddMp)+"@", false, null, 18, 7);
		else
		game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, game.player.nShortData[6]+"", false, null, 14, 7);
		
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 20);
		disp.drawUI(g, this.disp.uiSTRole, drawClip[0], drawClip[1], 16, 8, null);
		// The attack figure is nShortData[23] plus twice nShortData[7], the same nShortData[23]
		// that a full roll in MadeArming raises.
		if(AddAtk > 0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nShortData[23]+ game.player.nShortData[7]*2+AddAtk)+"@", false, null, 17, 7);
		else if(AddAtk < 0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nShortData[23]+ game.player.nShortData[7]*2+AddAtk)+"@", false, null, 18, 7);
		else
		game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nShortData[23]+ game.player.nShortData[7]*2)+"", false, null, 14, 7);
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 21);
		disp.drawUI(g, this.disp.uiSTRole, drawClip[0], drawClip[1], 16, 9, null);
		if(AddDef > 0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nShortData[12] + game.player.nShortData[8]+game.player.nShortData[9] + AddDef)+"@", false, null, 17, 7);
		else if(AddDef < 0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nShortData[12] + game.player.nShortData[8]+game.player.nShortData[9] + AddDef)+"@", false, null, 18, 7);
		else
		game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nShortData[12] + game.player.nShortData[8]+game.player.nShortData[9])+"", false, null, 14, 7);
		
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 26);
		disp.drawUI(g, this.disp.uiSTRole, drawClip[0], drawClip[1], 16, 11, null);
		int t = 0;
		// t adds the bonus of the weapon's enchant, slot 0 field 4, read from the potion table at
		// enchant + nFMOffset - 1. Each stat below reads a different column (9, 6, 7, 5 or 8).
		if(game.player.nFurnishment[0][4] > 0)
		{
			if(game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset - 1, 9, 0, null, false) > 0)
			{
				t = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset - 1, 9, 0, null, false);
			}
		}
		if(AddMiss > 0)
		{
			// When a delta is shown, a filler string sized by digit count is drawn first, then the
			// number on top of it. A total of 7 uses "$%", 45 uses "$$%" and 120 uses "$$$%".
			short total = (short)(game.player.nEspecial[1] + game.player.nShortData[8]/28+AddMiss+t);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, ("$$%"), false, null, 14, 7);
			else
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, ("$%"), false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, total+"$@", false, null, 17, 7);}
		else if(AddMiss < 0)
		{
			short total = (short)(game.player.nEspecial[1] + game.player.nShortData[8]/28+AddMiss+t);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$%", false, null, 14, 7);
			else			
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$%", false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (total)+"$@", false, null, 18, 7);
		}
		else
		game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nEspecial[1] + t + game.player.nShortData[8]/28)+"%", false, null, 14, 7);
		
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 25);
		disp.drawUI(g, this.disp.uiSTRole, drawClip[0], drawClip[1], 16, 16, null);
		game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "85%", false, null, 14, 7);
		
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 31);
		disp.drawUI(g, this.disp.uiSTRole, drawClip[0], drawClip[1], 16, 29, null);
		if(AddXixue > 0)
		{
			short total = (short)(game.player.nEspecial[6]+AddXixue);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$%", false, null, 14, 7);
			else			
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$%", false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, total+"$@", false, null, 17, 7);
		}
		else if(AddXixue < 0)
		{
			short total = (short)(game.player.nEspecial[6]+AddXixue);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$%", false, null, 14, 7);
			else
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$%", false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (total)+"$@", false, null, 18, 7);
		}
		else
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, game.player.nEspecial[6]+"%", false, null, 6, 7);
		
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 24);
		disp.drawUI(g, this.disp.uiSTRole, drawClip[0], drawClip[1], 16, 10, null);
		t = 0;
		if(game.player.nFurnishment[0][4] > 0)
		{
			if(game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset - 1, 6, 0, null, false) > 0)
			{
				t = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset - 1, 6, 0, null, false);
			}
		}
		if(AddCri > 0)
		{
			// Critical combines the base value, nShortData[8]/28, nShortData[24]/14, nEspecial[0],
			// skill 7's level and the enchant bonus. Integer division drops remainders; for
			// example, 55/28 adds 1.
			short total = (short)(game.player.Critical + game.player.nShortData[8]/28 + game.player.nShortData[24]/14 + game.player.nEspecial[0]+game.player.nSkill[7][1]*1+t+AddCri);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$%", false, null, 14, 7);
			else
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$%", false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, total+"$@", false, null, 17, 7);
		}
		else if(AddCri < 0)
		{
			short total = (short)(game.player.Critical + game.player.nShortData[8]/28 + game.player.nShortData[24]/14 + game.player.nEspecial[0]+game.player.nSkill[7][1]*1+t+AddCri);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$%", false, null, 14, 7);
			else
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$%", false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (total)+"$@", false, null, 18, 7);
		}
		else
		game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.Critical + game.player.nShortData[8]/28 + game.player.nShortData[24]/14 + game.player.nEspecial[0]+game.player.nSkill[7][1]*1 + t)+"%", false, null, 14, 7);
		
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 28);
		disp.drawUI(g, this.disp.uiSTRole, drawClip[0], drawClip[1], 16, 15, null);
		t = 0;
		if(game.player.nFurnishment[0][4] > 0)
		{
			if(game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset - 1, 7, 0, null, false) > 0)
			{
				t = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset - 1, 7, 0, null, false);
			}
		}
		if(AddPojia > 0)
		{
			short total = (short)(game.player.nEspecial[4]+game.player.nSkill[8][1] + AddPojia+t);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$%", false, null, 14, 7);
			else
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$%", false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (total)+"$@", false, null, 17, 7);
		}
		else if(AddPojia < 0)
		{
			short total = (short)(game.player.nEspecial[4]+game.player.nSkill[8][1] + AddPojia+t);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$%", false, null, 14, 7);
			else
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$%", false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (total)+"$@", false, null, 18, 7);
		}
		else
		game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nEspecial[4]+game.player.nSkill[8][1] + t)+"%", false, null, 14, 7);
		
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 29);
		disp.drawUI(g, this.disp.uiSTRole, drawClip[0], drawClip[1], 16, 17, null);
		if(AddStun > 0)
		{
			short total = (short)(game.player.nEspecial[2]+game.player.nSkill[6][1]*1+AddStun);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$%", false, null, 14, 7);
			else
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$%", false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (total)+"$@", false, null, 17, 7);
		}
		else if(AddStun < 0)
		{
			short total = (short)(game.player.nEspecial[2]+game.player.nSkill[6][1]*1+AddStun);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$%", false, null, 14, 7);
			else
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$%", false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (total)+"$@", false, null, 18, 7);
		}
		else
		game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nEspecial[2]+game.player.nSkill[6][1]*1)+"%", false, null, 14, 7);
		
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 30);
		disp.drawUI(g, this.disp.uiSTRole, drawClip[0], drawClip[1], 16, 18, null);
		t = 0;
		if(game.player.nFurnishment[0][4] > 0)
		{
			if(game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset - 1, 5, 0, null, false) > 0)
			{
				t = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset - 1, 5, 0, null, false);
			}
		}
		if(AddFreeze > 0)
		{
			short total = (short)(game.player.nEspecial[3]+AddFreeze+t);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$%", false, null, 14, 7);
			else
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$%", false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (total)+"$@", false, null, 17, 7);
		}
		else if(AddFreeze < 0)
		{
			short total = (short)(game.player.nEspecial[3]+AddFreeze+t);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$%", false, null, 14, 7);
			else
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$%", false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (total)+"$@", false, null, 18, 7);
		}
		else
		game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, game.player.nEspecial[3]+t+"%", false, null, 14, 7);
		
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 27);
		disp.drawUI(g, this.disp.uiSTRole, drawClip[0], drawClip[1], 16, 24, null);
		t = 0;
		if(game.player.nFurnishment[0][4] > 0)
		{
			if(game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset - 1, 8, 0, null, false) > 0)
			{
				t = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset - 1, 8, 0, null, false);
			}
		}
		if(AddDot > 0)
		{
			short total = (short)(game.player.nEspecial[5]+AddDot+game.player.nSkill[9][1]*1+t);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$%", false, null, 14, 7);
			else
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$%", false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (total)+"$@", false, null, 17, 7);
		}
		else if(AddDot < 0)
		{
			short total = (short)(game.player.nEspecial[5]+AddDot+game.player.nSkill[9][1]*1+t);
			if(total/100>0)
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$$%", false, null, 14, 7);
			else if(total/10 > 0)
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$$%", false, null, 14, 7);
			else
				game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, "$%", false, null, 14, 7);
			game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (total)+"$@", false, null, 18, 7);
		}
		else
		game.disp.drawString(g, drawClip[0]+55, drawClip[1]+4, (game.player.nEspecial[5]+game.player.nSkill[9][1]*1+t)+"%", false, null, 14, 7);
		
		// The eight category icons sit at frame points 6..13, with edge markers on the first and
		// last. The selected category's position is kept for the cursor.
		for(int i=0;i<8;++i)
		{
			drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 6+i);
			disp.drawUI(g, this.disp.uiMenu, drawClip[0], drawClip[1], 4, 4, null);
			if(i == 0)
			disp.drawUI(g, this.disp.uiSTRole, drawClip[0]-42, drawClip[1]-11, 5, 3, null);
			if(i == 7)
			disp.drawUI(g, this.disp.uiSTRole, drawClip[0]+22, drawClip[1]-11, 5, 4, null);
			if(i == nGoodsType)
			{
				selX = drawClip[0];
				selY = drawClip[1];
			}
			disp.drawUI(g, this.disp.uiSTRole, drawClip[0]-7, drawClip[1]-7, 9, i, null);
		}
		if(selX != -1&& selY != -1 && nUIStatus == 0 && nUILayer == 1)
			disp.drawUI(g, this.disp.uiMenu, selX, selY, 4, 5, null);
		// 物品列表的选中框位置，起始为装备类别的选中位置
		int selPos[] = {selX,selY};
		//物品列表
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 18);
		selX = drawClip[0];
		selY = drawClip[1];
		int endX,endY;
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 19);
		endX = drawClip[0];
		endY = drawClip[1];
		
		int addX = nByteDataWH[2], addY = nByteDataWH[2];
		int xBin = nByteDataWH[0], yBin = nByteDataWH[1];
		int stX = selX,stY = selY;
		// Centers the grid inside the box. For example, a 280-pixel width with 8 columns of 35
		// gives (280-245-16)/2-2 = 7.
		int offX = (((endX - stX)-(xBin - 1)*addX)-16)/2-2, offY = (((endY - stY)-(yBin - 1)*addY)-16)/2;
		int hTotal = nGoodsTotal/xBin+ (nGoodsTotal%xBin + (xBin - 1))/xBin;
		if(hTotal > yBin)
			hTotal = yBin;
		int currPage = nGoodsSel / (hTotal * xBin)*(hTotal * xBin);
		selY = stY+offY+0;
		int limit = 0;
		// Draws the cells of the current page only. The loop stops at the first index at or past
		// nGoodsTotal, so a short last page leaves the cells after it empty.
		for(int i=0;i<hTotal;++i)
		{
			for(int j=0;j<xBin;++j)
			{
				limit = j + i * xBin+currPage;
				selX = j*addX + stX + offX;
				if(limit < nGoodsTotal)
				{
					disp.drawUI(g, this.disp.uiMenu, selX+8, selY+8, 4, 4, null);
					if(nTempGoods != null)
					if(limit < nTempGoods.length)
					{
						disp.drawUI(g, this.disp.uiSTRole, selX+1, selY+1, 9, nTempGoods[limit][10], null);
					}
					// If the selected cell is on this page, the cursor moves from the category
					// icon to that cell.
					if(limit == nGoodsSel)
					{
						selPos[0] = selX+8;
						selPos[1] = selY+8;
					}
				}
				else
				{
					break;
				}
			}
			if(limit  >= nGoodsTotal)
				break;
			selY += addY;
		}
		if(selPos[0] != -1 && selPos[1] != -1 && nUIStatus == 1 && nUILayer == 1)
		disp.drawUI(g, this.disp.uiMenu, selPos[0], selPos[1], 4, 5, null);
		
		// The up marker shows when the selection is past the first page. The down marker shows
		// when it is before the last page's start: with 40 entries and 16 per page, any selection
		// below 32 shows it.
		if(nGoodsSel >= hTotal*xBin)
		disp.drawUI(g, this.disp.uiMenu, endX-6, endY-18, 4, 2, null);
		if(nGoodsSel < ((nGoodsTotal -1)/(hTotal*xBin))*(hTotal*xBin))
		disp.drawUI(g, this.disp.uiMenu, endX-6, endY-5, 4, 3, null);
		
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 4);
		selX = drawClip[0];
		selY = drawClip[1];
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 5);
		endX = drawClip[0];
		endY = drawClip[1];
		
		String str = getItemName((nUIStatus == 1)?nGoodsSel:nGoodsType, false);
		int color = 0;
		if(nUIStatus == 0)
		color = 0;
		else
		if(nUIStatus == 1)
		{
			if(nTempGoods != null)
			{
				if(nGoodsSel < nTempGoods.length)
				{
					// Column 13 is read as a quality level and chooses the name color. Categories
					// 15 and above keep color 0 (white), and values outside 0..6 leave the current
					// color unchanged.
					if(nTempGoods[nGoodsSel][3] < 15)
					color = disp.vecGetSetData((nTempGoods[nGoodsSel][3] < 9)?disp.nFurnishmentData:disp.nPotionsData, nTempGoods[nGoodsSel][0], 13, 0, null, false);
				}
			}
		}
		else
		color  = 0;
		switch(color)
		{
		case 0:case 1:
			g.setColor(0xffffff);
			break;
		case 2:
			g.setColor(0x00ff00);
			break;
		case 3:
			g.setColor(0x39e7ef);
			break;
		case 4:
			g.setColor(0xc100d8);
			break;
		case 5:
			g.setColor(0xee3e00);
			break;
		case 6:
			g.setColor(0xff0000);
			break;
		}
		
		if(nUILayer == 1)
		{
			if(nUIStatus == 0)
			g.drawString(str, (endX - selX) / 2 + selX, selY+5, 17);
			
			short off[] = {(short)(selX+5),(short)(selY+0),(short)(endX-5),(short)(endY+0)};
			if(nUIStatus == 1)
			{
				if(nTempGoods != null)
				{
					if(nGoodsSel < nTempGoods.length)
					{
						// The recipe rows are fetched again on each frame so the have/need counts
						// stay current.
						short data[][] = NeedItemAmount(nTempCombineGoodsID[nGoodsSel]);
						lastY = selY+1;
						disp.drawUI(g, this.disp.uiSTRole, endX-75, lastY+5-MoveStr, 16, 22, null);
						disp.drawUI(g, this.disp.uiSTRole, endX-75, lastY+5-MoveStr, 16, 25, null);
						// Clips the recipe text to the info panel, because MoveStr can scroll
						// lines past its edges. The clip is reset to the full screen after the
						// panel is drawn.
						g.setClip(selX,  selY+0, endX-selX+0, endY - selY + 0);
						g.drawString(str, selX+5,  lastY-MoveStr, 20);
						
						lastY += disp.nLineH-3;
						disp.drawUI(g, this.disp.uiSTRole, selX+21, lastY+1-MoveStr, 9, data[0][4], off);
						String name = getNeedItemName(data[0][3], data[0][1]);
						MainDisp.drawDString(name, selX+21+20, lastY-2-MoveStr, g, 0xffffff, 0, 20);
						int amountHave = 0;
						// Held amounts are counted by material category: below 9 equipment (worn
						// copies included), 9..15 potions, 16 items shifted by nGoodsOffset, and
						// 17 and above soul points. This matches the kinds combine checks.
						if(data[0][3] < 9)
						{
							amountHave = game.ItemAmount(data[0][1], true, true);
						}
						else if(data[0][3] < 16)
						{
							amountHave = game.ItemAmount(data[0][1], false, false);
						}
						else if(data[0][3] < 17)
						{
							amountHave = game.ItemAmount(game.player.nGoodsOffset+data[0][1], false, false);
							
						}
						else
						 amountHave = game.player.nSoul;
						// Shown as held/needed; for example, 3 held of 5 needed reads "3/5".
						String str2 = "" + amountHave + "/"+ data[0][2];
						game.disp.drawString(g, selX+21+25+MainDisp.font.stringWidth(name), lastY+4-MoveStr, str2, false, off, 14, 7);
						// Rows 1 and 2 are drawn only when their kind is non-zero, so recipes with
						// fewer materials take fewer lines.
						if(data[1][0] != 0)
						{
							lastY += disp.nLineH-3;
							disp.drawUI(g, this.disp.uiSTRole, selX+21, lastY+1-MoveStr, 9, data[1][4], off);
							name = getNeedItemName(data[1][3], data[1][1]);
							MainDisp.drawDString(name, selX+21+20, lastY-2-MoveStr, g, 0xffffff, 0, 20);
							int amountHave2 = 0;
							if(data[1][3] < 9)
							{
								amountHave2 = game.ItemAmount(data[1][1], true, true);
							}
							else if(data[1][3] < 16)
							{
								amountHave2 = game.ItemAmount(data[1][1], false, false);
							}
							else if(data[1][3] < 17)
							{
								amountHave2 = game.ItemAmount(data[1][1]+game.player.nGoodsOffset, false, false);
								
							}
							else
							 amountHave2 = game.player.nSoul;
							String str3 = "" + amountHave2 + "/"+ data[1][2];
							game.disp.drawString(g, selX+21+25+MainDisp.font.stringWidth(name), lastY+4-MoveStr, str3, false, off, 14, 7);
						}
							if(data[2][0] != 0)
							{
								lastY += disp.nLineH-3;
								disp.drawUI(g, this.disp.uiSTRole, selX+21, lastY+1-MoveStr, 9, data[2][4], off);
								name = getNeedItemName(data[2][3], data[2][1]);
								MainDisp.drawDString(name, selX+21+20, lastY-2-MoveStr, g, 0xffffff, 0, 20);
								int amountHave2 = 0;
								if(data[2][3] < 9)
								{
									amountHave2 = game.ItemAmount(data[2][1], true, true);
								}
								else if(data[2][3] < 16)
								{
									amountHave2 = game.ItemAmount(data[2][1], false, false);
								}
								else if(data[2][3] < 17)
								{
									amountHave2 = game.ItemAmount(data[2][1]+game.player.nGoodsOffset, false, false);
								}
								else
								 amountHave2 = game.player.nSoul;
								String str3 = "" + amountHave2 + "/"+ data[2][2];
								game.disp.drawString(g, selX+21+25+MainDisp.font.stringWidth(name), lastY+4-MoveStr, str3, false, off, 14, 7);
							}
					}
				}
			}
		}
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);

		if(nSelDetailed == 1)
		{
			int listH = (Button.length+1)*30;
			int listW = 160;
			disp.drawFrame(g, (MainDisp.decWidth/2 - listW/2-5), MainDisp.decHeight/2-listH/2, listW+10, listH, 0xE7DFB5, 32, 32, 1, 5, 3);
			drawButton(g, (MainDisp.decWidth/2 - listW/2), (MainDisp.decHeight/2+listH/2),3);
			disp.RectX = (MainDisp.decWidth/2 - listW/2);
		disp.RectY = (MainDisp.decHeight/2-listH/2+5);
		disp.RectW = listW;
		disp.RectH = 20;
		int listCount = 0;
		for(int i=0;i<Button.length;++i)
		{
			listCount = 3;
			disp.drawUI(g, disp.uiSTRole, (MainDisp.decWidth/2)+0, (MainDisp.decHeight/2-listH/2+5)+listCount+i * 30, 22, Button[i], null);
			if(i == nGoodsSelY)
			{
				// The menu cursor's offset moves through 1, 2 and 3, changing every two game
				// ticks; for example, ticks 0-1 give 1, 2-3 give 2, 4-5 give 3 and 6 gives 1
				// again.
				int a = ((game.nGameStatus[0] / 2) % 3)+1;
				disp.drawUI(g, disp.uiSTRole, (MainDisp.decWidth/2)+6+a, (MainDisp.decHeight/2-listH/2+5)+i * 30 +a+10, 5, 2, null);
			}
		}}
		if(nSelDetailed == 2)
		{
			int listW = 240;
			int listH = 250;
			disp.drawFrame(g, MainDisp.decWidth/2 - listW/2 - 5, MainDisp.decHeight/2 - 125, listW + 10, listH, 0xE7DFB5, 32, 32, 1, 5, 3);
			String extra = "";
			// Weapon details list the enchant. The worn enchant is used when the category row is
			// focused, and the candidate's enchant field when a grid entry is selected.
			if((nUIStatus == 0 && nGoodsType == 0) || (nUIStatus == 1 && nTempGoods[nGoodsSel][3] == 1))
			{//附魔
				String enchant[] = {""};
				int enchantID = (nUIStatus == 0) ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4];
				if(enchantID > 0)
				{
					disp.vecGetSetData(disp.nPotionsData, enchantID + game.player.nFMOffset - 1, 0, 0, enchant, false);
					// Table strings hold fields separated by '/'. Field 1 is the descriptive text
					// shown here, and field 0, used by the name getters, is the name.
					enchant[0] = MainDisp.splitString(enchant[0], '/')[1];
				}
				else
					enchant[0] = "无";
				extra = "\n附魔：" + enchant[0];
			}
			// When the category row is focused, the worn item id comes from the nShortData mirror
			// minus one. When a grid entry is selected, its own id is used.
			byte holeNum = checkHole(nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nShortData[nGoodsType + 15] - 1);
			if(holeNum > 0 && (nUIStatus == 0 || (nUIStatus == 1 && nTempGoods[nGoodsSel][3] < 9)))
			{//孔
				for(int i=0;i<holeNum;++i)
				{
					String gem[] = {""};
					// Gem ids sit in fields 5 onward, one per hole, and are looked up in the
					// potion table through nBaoshiOffset. A zero shows the no-gem label.
					int gemID = (nUIStatus == 0) ? game.player.nFurnishment[nGoodsType][i + 5] : nTempGoods[nGoodsSel][i + 5];
					if(gemID > 0)
					{
						disp.vecGetSetData(disp.nPotionsData, gemID + game.player.nBaoshiOffset - 1, 0, 0, gem, false);
						gem[0] = MainDisp.splitString(gem[0], '/')[1];
					}
					else
						gem[0] = "无";
					extra += "\n孔" + (i + 1) + "：" + gem[0];
				}
			}
			// The text is rebuilt and wrapped to the box width on every frame. doKey uses the
			// resulting itemInfo length to limit scrolling.
			itemInfo= disp.splitString(getItemName((nUIStatus == 1)?nGoodsSel:nGoodsType, false)+"："+"\n"+this.getItemInfo(nUIStatus == 1?nGoodsSel:nGoodsType)+extra, listW-10, false,0, true);
			Dialog.getInstance(game).drawMessage(g, MainDisp.decWidth/2 - listW/2+ 5, MainDisp.decHeight/2 - 125 + 5, listW+10, listH-5, itemInfo, nOffset, null, 0xffffff, 0, false);
			int lineCount = 240/disp.nLineH;
			if(nOffset>0)
			disp.drawUI(g, disp.uiMenu, MainDisp.decWidth/2-15, MainDisp.decHeight/2+125-15, 4, 2, null);
			// The down scroll marker shows only while lines remain below the visible window of
			// lineCount lines.
			if(nOffset +lineCount < itemInfo.length)
			disp.drawUI(g, disp.uiMenu, MainDisp.decWidth/2+5, MainDisp.decHeight/2+125-15, 4, 3, null);
			drawButton(g, (MainDisp.decWidth/2 - listW/2),(MainDisp.decHeight/2+125), 2);
		}
		drawClip = disp.Fin_getFrame(null, this.disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);
		game.bUpdate = 0;
	}
	/**
	 * Returns field 1 of the selected entry's table string, or "" when the category row is focused
	 * or the index is outside nTempGoods. Item entries subtract nGoodsOffset because grid ids
	 * include it.
	 */
	String getItemInfo(int select)
	{
		String str[] = {""};
		if(nUIStatus == 0)
		{}
		else if(nUIStatus == 1)
		{
			if(nTempGoods != null)
			{
				if(select < nTempGoods.length)
				{
					if(nTempGoods[select][3] >= 16)
					{
						this.disp.vecGetSetData(this.disp.nItemData, nTempGoods[select][0] - game.player.nGoodsOffset, 0, 0, str, false);
						str[0] = MainDisp.splitString(str[0], '/')[1];
					}else if(nTempGoods[select][3] >= 9)
					{
						this.disp.vecGetSetData(this.disp.nPotionsData, nTempGoods[select][0], 0, 0, str, false);
						str[0] = MainDisp.splitString(str[0], '/')[1];
					}else
					{
						this.disp.vecGetSetData(this.disp.nFurnishmentData, nTempGoods[select][0], 0, 0, str, false);
						str[0] = MainDisp.splitString(str[0], '/')[1];
					}
					return str[0];
				}
			}
		}
		return str[0];
	}
	/**
	 * With the category row focused it returns a category label chosen by nGoodsType, and select
	 * is ignored. With a grid entry selected it returns field 0 of the entry's table string, and
	 * isFull prefixes equipment names only.
	 */
	String getItemName(int select,boolean isFull)
	{	
		String str[] = {""};
		if(nUIStatus == 0)
		{
			switch(nGoodsType)
			{
			case 0:
				str[0] = "武器";
				//equip
				break;
			case 1:
				str[0] = "头盔";
                //equip
				break;
			case 2:
				str[0] = "胸甲";
				//equip
				break;
			case 3:
				str[0] = "靴子";
				//equip
				break;
			case 4:
				str[0] = "手套";
				//equip
				break;
			case 5:
				str[0] = "戒指";
				//equip
				break;
			case 6:
				str[0] = "项链";
				//equip
				break;
			case 7:
				str[0] = "翅膀";
				//equip
				break;
			case 8:
				str[0] = "道具";
				//item
				break;
			}
		}
		else if(nUIStatus == 1)
		{
			if(nTempGoods != null)
			{
				if(select < nTempGoods.length)
				{
					if(nTempGoods[select][3] >= 16)
					{
						this.disp.vecGetSetData(this.disp.nItemData, nTempGoods[select][0] - game.player.nGoodsOffset, 0, 0, str, false);
						str[0] = MainDisp.splitString(str[0], '/')[0];
					}else if(nTempGoods[select][3] >= 9)
					{
						this.disp.vecGetSetData(this.disp.nPotionsData, nTempGoods[select][0], 0, 0, str, false);
						str[0] = MainDisp.splitString(str[0], '/')[0];
					}else
					{
						this.disp.vecGetSetData(this.disp.nFurnishmentData, nTempGoods[select][0], 0, 0, str, false);
						str[0] = MainDisp.splitString(str[0], '/')[0];
						if(isFull)
						{
							str[0] = "卓越的" + str[0];
						}
					}
				}
			}
		}
		return str[0];
	}
	
	/**
	 * Recipe material ids do not include nGoodsOffset, so item materials (category 16) index
	 * nItemData directly, unlike grid entries in getItemName.
	 */
	String getNeedItemName(int tp,int data)
	{
		String str[] = {""};
		if(tp >= 17)
		str[0] = "魂";
		else if(tp >= 16)
		{
				this.disp.vecGetSetData(this.disp.nItemData, data, 0, 0, str, false);
				str[0] = MainDisp.splitString(str[0], '/')[0];
		}else if(tp >= 9)
		{
			this.disp.vecGetSetData(this.disp.nPotionsData, data, 0, 0, str, false);
			str[0] = MainDisp.splitString(str[0], '/')[0];
		}else
		{
			this.disp.vecGetSetData(this.disp.nFurnishmentData, data, 0, 0, str, false);
			str[0] = MainDisp.splitString(str[0], '/')[0];
		}
		return str[0];
	}

	/**
	 * Grants the entry saved in selectIndex by combine's shortfall path without consuming any
	 * material. A category-1 result is always marked full here. The grid is then rebuilt,
	 * combineOk is set and the game is saved.
	 */
	public void payForCombine()
	{
		if(nTempGoods[selectIndex][3] == 1)
		{
	 		nTempGoods[selectIndex][9] = 1;
		}
	 	addGoods(nTempGoods[selectIndex], 1);
	 	if(nTempGoods[selectIndex][0] == 165)
	 	{
	 		game.CheckTitleLevel(32, true);
	 	}
	 	getSetTempGoods(3, nGoodsType);
	 	this.game.combineOk = true;
	 	this.disp.AutoSave();
	}
	
}
