/*
 * Drives a two-layer pet screen: doKey turns touches into key codes and then updates shared
 * selection state, and drawUI repaints from that same state. In layer 0 only screen switching and
 * entry to layer 1 happen. In layer 1, nUIStatus 0 selects one of five rows, where row 0 toggles
 * whether the pet is drawn and rows 1 to 4 spend a free point on one stat, and nUIStatus 1 selects
 * a cell in a grid of pet items. Over the grid, nSelDetailed 1 shows the button list built by
 * checkButtonType and 2 shows a scrollable description, and doSelect moves between them. Points
 * spent by hand are counted in player.nAddPetStatusPoint so the KEY_NUM0 reset can subtract them
 * back out and refund them.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

public class UI_Pet extends GameUI {
	/**
	 * First visible line of the description popup (nSelDetailed 2). doSelect zeroes it, and the
	 * arrow keys move it through itemInfo.length - wordNum + 1 positions via runLRUD.
	 */
	int nOffset;
	/** 属性提示语滑动**/
	short MoveStr = 0;
	/**
	 * Repaint counter for the description auto-scroll in drawUI. It grows by 7 per repaint, and
	 * MoveStr only advances while it lies above nLineH and at most 8 * nLineH; past that it
	 * restarts at 0, which gives a pause before each scroll step.
	 */
	short MoveTime = 0;
	/**
	 * Wrapped lines of the current item text, rebuilt by drawUI on each repaint and read by doKey
	 * to bound nOffset; starting as a one-element array keeps itemInfo.length usable before the
	 * first repaint.
	 */
	String[] itemInfo = { "" };
	public UI_Pet(Games games) {
		super(games);
		disp = games.disp;
		nByteDataWH[2] = 35;// 格子宽高
		nByteDataWH[1] = 2;// 几行
		nByteDataWH[0] = 4;// 几列
		// Before any items are loaded, the grid count is the full 4 x 2 = 8 cells, so drawUI draws
		// every empty cell; entering layer 1 replaces it with the real item count.
		nGoodsTotal = (short) (nByteDataWH[0] * nByteDataWH[1]);
	}

	/**
	 * Builds Button from every index i whose ButtonType[i] is 1, counting first so the array is
	 * sized exactly. When nSel names an existing grid item, flags 2 (use) and 8 (info) are set
	 * first. With only those two set, Button becomes {2, 8}, and doSelect maps the popup row back
	 * through it. Flags already set are kept, and an nSel past nTempGoods adds nothing.
	 */
	void checkButtonType(int nSel) {
		byte l = 0;
		if (nUIStatus == 1 && nTempGoods != null && nSel < nTempGoods.length) {
			ButtonType[2] = 1;// 使用
			ButtonType[8] = 1;// 说明
		}
		for (int i = 0; i < ButtonType.length; i++) {
			if (ButtonType[i] == 1) {
				l++;
			}
		}
		Button = new byte[l];
		byte ln = 0;
		for (int i = 0; i < ButtonType.length; i++) {
			if (ButtonType[i] == 1) {
				Button[ln] = (byte) i;
				ln++;
			}
		}
	}

	/**
	 * Handles one input. k is a key code, and pointerPos, when nonzero, is a touch packed as x in
	 * the high 16 bits and y in the low 16. Touches are hit-tested against boxes laid out for the
	 * current layer and popup and rewritten into the matching key, often KEY_NUM5 when the
	 * selected row or cell is tapped again, so the switch below serves keys and touches alike. All
	 * of this pointer work is skipped while player.PetGuide is set.
	 */
	void doKey(int k, int keyState, int pointerPos) {// 主键值
		if (!game.player.PetGuide) {
			disp.ClearPointerRect();
			// Reloads the item list and count before hit-testing, so the grid bounds used below
			// match what drawUI shows.
			getSetTempGoods(4, nGoodsType);
			nGoodsTotal = getTotalGoods(0);// 装备物品总数
			if (pointerPos != 0) {
				game.disp.playSound(36);
				short nLeft = 0;
				short nTop = 0;
				// Example: pointerPos 0x00C80064 unpacks to x = 200 and y = 100.
				int pX = pointerPos >> 16;// gamecanvas的x
				int pY = pointerPos & 0x0000ffff;// gamecanvas的y
				disp.clearPointer();
				// Frames 0 and 1 give two anchors for the soft keys. SOFTKEY1 gets a 40x40 box at
				// frame 0's x, 40 px above frame 1's y. SOFTKEY2 gets a 50x50 box 50 px left of
				// frame 1's x, at frame 0's y.
				short[] F1 = disp.Fin_getFrame(null, disp.uiSTStatus,
						MainDisp.decWidth / 2, MainDisp.decHeight / 2,
						nDrawClass, 0);
				nLeft = F1[0];
				nTop = F1[1];
				short[] F2 = disp.Fin_getFrame(null, disp.uiSTStatus,
						MainDisp.decWidth / 2, MainDisp.decHeight / 2,
						nDrawClass, 1);
				disp.setPointerRect(0, nLeft, (short) (F2[1] - 40), 40,
						40, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(1, (short) (F2[0] - 50), nTop, 50,
						50, MainDisp.KEY_SOFTKEY2);
				// The branches below treat k == 0 as no soft key having been hit.
				k = disp.PointerArea(pX, pY);
				PointBar(pX, pY);
				if (nUILayer == 0) {
					// In layer 0, a 480x270 box around the screen centre turns any tap into
					// SOFTKEY1, which enters layer 1.
					disp.setPointerRect(2, (short) (MainDisp.decWidth / 2 - 240),
							(short) (MainDisp.decHeight / 2 - 110), 480,
							270, MainDisp.KEY_SOFTKEY1);
					k = disp.PointerArea(pX, pY);
				} else if (nSelDetailed == 0) {
					boolean b = false;
					if (k == 0) {
						int sy = -1;
						// Frames 22 to 26 are the five rows of the stat list. Each box spans from
						// 87 px left to 32 px right of the frame x and 32 px down from its y. A
						// later match overrides an earlier one, so overlapping boxes resolve to
						// the higher row.
						for (int i = 0; i < 5; i++) {
							short[] F = disp.Fin_getFrame(null, disp.uiSTStatus,
									MainDisp.decWidth / 2, MainDisp.decHeight / 2,
									nDrawClass, i + 22);
							if (pX <= F[0] + 32 && pX >= F[0] - 87
									&& pY <= F[1] + 32 && pY >= F[1]) {
								sy = i;
							}
						}
						if (sy != -1) {// 有选中特殊笼子的时候
							// Tapping the row that is already selected acts as confirm; any other
							// row only moves the selection there and switches to the row list.
							if (sy == nGoodsSelY && nUIStatus == 0) {
								k = MainDisp.KEY_NUM5;
							}
							nGoodsSelY = (short) sy;
							nUIStatus = 0;
							nGoodsSel = 0;
							b = true;
						}
						if (!b) {// 如果指针不在几个特殊笼子上
							short[] FS = disp.Fin_getFrame(null, disp.uiSTStatus,
									MainDisp.decWidth / 2, MainDisp.decHeight / 2,
									nDrawClass, 27);
							// Frame 27 anchors an 80x24 box that issues KEY_NUM0, the stat reset,
							// and it is tested before the grid.
							disp.setPointerRect(2, (short) (FS[0] - 10),
									(short) (FS[1] - 12), 80,
									24, MainDisp.KEY_NUM0);
							short[] F = disp.Fin_getFrame(null, disp.uiSTStatus,
									MainDisp.decWidth / 2, MainDisp.decHeight / 2,
									nDrawClass, 6);
							k = disp.PointerArea(pX, pY);
							if (k == 0) {
								// Rows needed = ceil(items / columns), written as the quotient
								// plus (remainder + columns - 1) / columns and then capped at the
								// visible rows. Example: 9 items in 4 columns gives 2 + (1 + 3) /
								// 4 = 3, which is capped to 2.
								int pad = nByteDataWH[0] - 1;
								int remainder = nGoodsTotal % nByteDataWH[0];// 余数
								int Y = nGoodsTotal / nByteDataWH[0] + (remainder + pad)
										/ nByteDataWH[0];// 商
								if (Y > nByteDataWH[1]) {
									Y = nByteDataWH[1];
								}
								// ySel is the first index of the page holding nGoodsSel. With 8
								// cells per page, nGoodsSel 11 gives 11 / 8 * 8 = 8, so tapped
								// cell sel maps to item 8 + sel.
								int ySel = nGoodsSel / (Y * nByteDataWH[0])
										* (Y * nByteDataWH[0]);
								// The cell origin is frame 6 shifted 8 px right and 2 px up, with
								// square cells nByteDataWH[2] px wide. The result is a cell number
								// within the page, or -1.
								int sel = disp.getPointerNum(
										pX,
										pY,
										Y,
										nByteDataWH[0],
										F[0] - 30 + 38,
										F[1] - 2,
										nByteDataWH[2],nByteDataWH[2], 0, 0);
								// Taps on empty cells past the last item are ignored, and a second
								// tap on the selected cell confirms it.
								if (sel != -1 && sel + ySel < nGoodsTotal) {// 如果选中的格子中有物品
									if (sel + ySel == nGoodsSel
											&& nUIStatus == 1) {
										k = MainDisp.KEY_NUM5;
									}
									nGoodsSel = (short) (sel + ySel);
									nGoodsSelY = 0;
									nUIStatus = 1;
								}
							}
						}
					}
				} else if (nSelDetailed == 1) {
					disp.clearPointer();
					// Here w is the vertical size, (Button.length + 1) * 30, and h is the 160 px
					// width; with two buttons w is 90. drawUI computes the same pair, so these
					// boxes match the drawn popup.
					short w = (short) ((Button.length + 1) * 30);
					short h = 160;
					disp.setPointerRect(0, MainDisp.decWidth / 2 -  h / 2,
							MainDisp.decHeight / 2 + w / 2 - 40, 40, 40,
							MainDisp.KEY_SOFTKEY1);
					disp.setPointerRect(1, (short) (MainDisp.decWidth / 2 + h / 2 - 40),
							(short) (MainDisp.decHeight / 2 + w / 2 - 40), 40,
							40, MainDisp.KEY_SOFTKEY2);
					k = disp.PointerArea(pX, pY);
					// Button rows are 30 px apart from the popup top, and tapping the highlighted
					// row confirms it.
					int number = disp.getPointerNum(pX, pY,Button.length, 1,
							MainDisp.decWidth / 2 - h / 2 - 5,MainDisp.decHeight / 2 - w / 2,
							h, 30, 0, 0);
					if (number != -1) {
						if (number == nGoodsSelY) {
							k = MainDisp.KEY_NUM5;
						}
						nGoodsSelY = (short) number;
					}
				} else if (nSelDetailed == 2) {
					disp.clearPointer();
					// The description popup has two 21x21 arrows at its bottom centre, mapped to
					// NUM2 and NUM8 for scrolling, and a 40x40 close box mapped to SOFTKEY2.
					disp.setPointerRect(0, (short) ((MainDisp.decWidth >> 1) - 18),
							(short) (MainDisp.decHeight / 2 + 125 - 27), 21,
							21, MainDisp.KEY_NUM2);
					disp.setPointerRect(1, (short) ((MainDisp.decWidth >> 1) + 2),
							(short) (MainDisp.decHeight / 2 + 125 - 27), 21,
							21, MainDisp.KEY_NUM8);
					disp.setPointerRect(2, (short) (MainDisp.decWidth / 2 + 240
							/ 2 - 40), (short) (MainDisp.decHeight / 2 + 125 - 40),
							40, 40, MainDisp.KEY_SOFTKEY2);
					k = disp.PointerArea(pX, pY);
				}
			}
		}
		switch (k) {
		// SOFTKEY2 backs out one level. From the layer 1 list it returns to layer 0 with the
		// selection and item list cleared, from a popup it returns to the grid, and from layer 0
		// it leaves the screen.
		case MainDisp.KEY_SOFTKEY2:
			if (nUILayer == 1 && nSelDetailed == 0) {
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 0;// 状态切换
				nGoodsSelX = 0;
				nGoodsSelY = 0;
				nGoodsSel = 0;
				nUIStatus = 0;
				nTempGoods = null;
				nGoodsTotal = (short) (nByteDataWH[0] * nByteDataWH[1]);
			} else {
				switch (nSelDetailed) {
				case 0:
					game.inUI = false;
					nGoodsSel = 0;
					ExitGameUI();
					// Returning here skips clearKey and the final nDrawClass and bUpdate changes
					// below.
					return;
				case 1:
					nGoodsSelY = 0;
					resetButton();
					nSelDetailed = 0;//隐藏界面
					break;
				case 2:
					nSelDetailed = 0;//隐藏界面
					break;
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_NUM0:
			if (nUILayer != 0 && nSelDetailed == 0) {
				// The reset costs a fixed 10000 money and is offered only in layer 1 with no popup
				// open. The money is taken only after the player confirms and only if nMoney
				// covers it.
				if (Dialog.getInstance(game).ask("是否花费10000金重置宠物属性点数？", 0)) {
					if (game.player.nMoney >= 10000) {
						game.player.nMoney -= 10000;
						// For each counter, cases 0 to 3 subtract its points from the matching
						// stat; the third stat also loses 5 from nIntData[1] per point. All
						// counters are summed into nRefund. Example: counters {3, 0, 2, 1} return
						// 6 points and take 10 off nIntData[1].
						int nRefund = 0;
						for (int i = 0; i < game.player.nAddPetStatusPoint.length; i++) {
							switch (i) {
							case 0:
								game.pet.nShortData[7] = (short) (game.pet.nShortData[7] - game.player.nAddPetStatusPoint[i]);
								break;
							case 1:
								game.pet.nShortData[8] = (short) (game.pet.nShortData[8] - game.player.nAddPetStatusPoint[i]);
								break;
							case 2:
								game.pet.nShortData[9] = (short) (game.pet.nShortData[9] - game.player.nAddPetStatusPoint[i]);
								game.pet.nIntData[1] -= game.player.nAddPetStatusPoint[i] * 5;
								break;
							case 3:
								game.pet.nShortData[24] = (short) (game.pet.nShortData[24] - game.player.nAddPetStatusPoint[i]);
								break;
							}
							nRefund += game.player.nAddPetStatusPoint[i];
						}
						game.player.nPetStatusPoint += nRefund;
						// Counters are zeroed only after the refund is summed, so a second reset
						// returns nothing until new points are spent.
						for (int i = 0; i < game.player.nAddPetStatusPoint.length; i++) {
							game.player.nAddPetStatusPoint[i] = 0;
						}
						Dialog.getInstance(game).alert("属性点已全部归还，请重新分配属性",null, 2);
					} else {
						Dialog.getInstance(game).alert("金钱不足", null, 2);
					}
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY3:
			// SOFTKEY1, NUM5 and SOFTKEY3 all confirm; while player.petZhaohuan is false they only
			// show the alert.
			if (!game.player.petZhaohuan) {
				Dialog.getInstance(game).alert("该功能尚未开启", null, 2);
			} else {
				if (nUILayer == 0) {
					MoveStr = 0;
					MoveTime = 0;
					nUILayer = 1;// 状态切换
					nGoodsSel = 0;
					// Entering layer 1 loads the pet items and their real count, replacing the
					// placeholder grid size.
					getSetTempGoods(4, nGoodsType);
					nGoodsTotal = getTotalGoods(0);// 装备物品总数
				} else if (nSelDetailed == 0) {
					if (nUIStatus == 0) {
						// Row 0 toggles whether the pet is drawn. When turning it on, the pet
						// takes the player's grid cell in nByteData[0] and [1] before gridToPos is
						// called with that cell and the pet's nShortData.
						if (nGoodsSelY == 0) {
							game.player.petDraw = !game.player.petDraw;
							if (game.player.petDraw) {
								game.pet.nByteData[0] = game.player.nByteData[0];
								game.pet.nByteData[1] = game.player.nByteData[1];
								game.gridToPos(game.pet.nByteData[0],game.pet.nByteData[1],game.pet.nShortData);
							}
						} else if (game.player.nPetStatusPoint > 0) {
							switch (nGoodsSelY) {
							case 1:
								game.pet.nShortData[7]++;
								game.player.nAddPetStatusPoint[0]++;
								game.player.nPetStatusPoint--;
								break;
							case 2:
								game.pet.nShortData[8]++;
								game.player.nAddPetStatusPoint[1]++;
								game.player.nPetStatusPoint--;
								break;
							case 3:
								game.pet.nShortData[9]++;
								game.player.nAddPetStatusPoint[2]++;
								game.player.nPetStatusPoint--;
								game.pet.nIntData[1] += 5;
								break;
							case 4:
								game.pet.nShortData[24]++;
								game.player.nAddPetStatusPoint[3]++;
								game.player.nPetStatusPoint--;
								break;
							}
						}
					}
					// On the grid, confirming a cell that holds an item opens the button popup;
					// cells past the item list do nothing.
					if (nUIStatus == 1 && nTempGoods != null
							&& nGoodsSel < nTempGoods.length) {// 出现按钮列表
						checkButtonType(nGoodsSel);
						nSelDetailed = 1;
					}
				} else if (nSelDetailed == 1) {
					// In the popup, nGoodsSelY is the highlighted row, and doSelect passes it
					// through Button to pick the action.
					doSelect(nGoodsSelY);
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_NUM8:
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
			// In layer 0, left and right switch to another screen through InterfaceSwitch, and
			// down enters layer 1 under the same petZhaohuan gate as the confirm keys.
			if (nUILayer == 0) {
				if (k == MainDisp.KEY_RIGHT_ARROW || k == MainDisp.KEY_LEFT_ARROW || k == MainDisp.KEY_NUM4 || k == MainDisp.KEY_NUM6) {
					InterfaceSwitch(k, nDrawClass);
				}
				if(k ==MainDisp.KEY_DOWN_ARROW ||  k == MainDisp.KEY_NUM8) {
					if (!game.player.petZhaohuan) {
						Dialog.getInstance(game).alert("该功能尚未开启", null, 2);
					} else {
						MoveStr = 0;
						MoveTime = 0;
						nUILayer = 1;// 状态切换
						nGoodsSel = 0;
						getSetTempGoods(4, nGoodsType);
						nGoodsTotal = getTotalGoods(0);// 装备物品总数
					}
				}
			} else if (nSelDetailed == 0) {
				MoveStr = 0;
				MoveTime = 0;
				switch (nUIStatus) {
				case 0:
					// Down from the last row (4) jumps into the grid at cell 0; otherwise runLRUD
					// moves among the five rows.
					if (nGoodsSelY == 4 && (k == MainDisp.KEY_DOWN_ARROW || k == MainDisp.KEY_NUM8)) {
						nUIStatus = 1;
						nGoodsSelY = 0;
					} else {
						nGoodsSelY = (short) MainDisp.runLRUD(nGoodsSelY, 5, k, 2);
					}
					break;
				case 1:
					// Up from any cell in the first grid row returns to the row list at row 4, the
					// reverse of the jump above.
					if (nGoodsSel < nByteDataWH[0]  && (k == MainDisp.KEY_UP_ARROW||k == MainDisp.KEY_NUM2)) {
						nUIStatus = 0;
						nGoodsSel = 0;
						nGoodsSelY = 4;
						break;
					}
					// NextSel is given the full row count, not capped at the visible rows, and
					// nGoodsTotal - 1 as the last index; drawUI then pages the grid around
					// nGoodsSel.
					int remainder = nGoodsTotal % nByteDataWH[0];// 余数
					int Y = nGoodsTotal / nByteDataWH[0]
							+ (remainder + (nByteDataWH[0] - 1)) / nByteDataWH[0];// 视野总行数
					nGoodsSel = (short) NextSel(nGoodsSel, Y, nByteDataWH[0],
							nGoodsTotal - 1, k);
					break;
				}
			} else if (nSelDetailed == 1) {
				nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, Button.length, k, 2);
			} else if (nSelDetailed == 2) {
				// Lines visible in the 240 px description box. Example: 20 px lines give 12
				// visible lines, and 15 lines of text give 15 - 12 + 1 = 4 offsets, 0 to 3.
				int wordNum = 240 / disp.nLineH;
				if (itemInfo.length > wordNum) {
					nOffset = MainDisp.runLRUD(nOffset, itemInfo.length - wordNum + 1, k, 2);
				}
			}
			disp.clearKey();
			break;
		default:
			break;
		}
		// Every input that is not the exit path ends on layout class 6 and sets bit 0 of bUpdate,
		// which drawUI clears to 0 when it finishes.
		nDrawClass = 6;
		game.bUpdate |= 0x01;
	}

	/**
	 * Runs the popup button at row index, using Button[index] as the action code. Code 2 applies
	 * the selected item's bonuses, removes it with deleteItem, reloads the list and closes the
	 * popup. Code 8 opens the description at its first line. Both clear the row and the button
	 * flags.
	 */
	void doSelect(final int index) {
		switch (Button[index]) {
		case 2://使用
			usePetItem(nTempGoods[nGoodsSel][0]);
			deleteItem(nTempGoods[nGoodsSel][0],nTempGoods[nGoodsSel][3], -1,nTempGoods[nGoodsSel][1], 0, 0, 0, 0, 0, 0);
			getSetTempGoods(4, nGoodsType);
			nSelDetailed = 0;
			nGoodsSelY = 0;
			resetButton();// 重置按钮
			break;
		case 8://说明
			nOffset = 0;
			nSelDetailed = 2;//显示界面
			nGoodsSelY = 0;
			resetButton();// 重置按钮
			break;
		}
	}

	/**
	 * Paints the screen from the shared state: pet portrait, stat rows and totals, free points,
	 * the page of the item grid holding nGoodsSel, the selected item's name and auto-scrolling
	 * text, and the popup that nSelDetailed names. All positions come from nDrawClass layout
	 * frames centred on the screen. Because it also advances MoveStr and MoveTime, the scroll
	 * speed follows the repaint rate.
	 */
	@Override
	void drawUI(Graphics g, int index) {
		drawRole(g, nDrawClass, 0);
		{
			short[] FB = disp.Fin_getFrame(null, disp.uiSTStatus,
					MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
			short x = FB[0];
			short y = FB[1];
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 3);
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 4);
			x = FB[0];
			y = FB[1];
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 5);
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 31);
			disp.drawFrame(g, game.pet.nDrawPos[0], (short) (FB[0] + 0),
					(short) (FB[1] + 0), game.nGameStatus[0] / 2,
					-1, game.nUiWorkClip);// 画狗头形象
			for (int i = 0; i < 4; i++) {
				FB = disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth / 2, MainDisp.decHeight / 2,
						nDrawClass, i + 18);
				disp.drawUI(g, disp.uiSTRole, (short) (FB[0] - 5),
						(short) (FB[1] - 1), 16, 30, null);
			}
			if(nUILayer == 1 && nUIStatus == 0 && nGoodsSelY >0) {
				FB = disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth / 2, MainDisp.decHeight / 2,
						nDrawClass, 17 + nGoodsSelY);
				disp.drawUI(g, disp.uiSTRole, (short) (FB[0] - 5),
						(short) (FB[1] - 1), 16, 31, null);
			}
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 12);
			disp.drawUI(g, disp.uiSTRole, FB[0], FB[1],
					16, 0, null);
			drawAttribute(g, FB[0] + 58, FB[1] + 3, (game.player.nShortData[25])+"",
					6, 9);
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 13);
			disp.drawUI(g, disp.uiSTRole, FB[0], FB[1],
					16, 8, null);
			// Displayed totals mix base and allocated values. Here it is nShortData[10] plus twice
			// nShortData[7]: 40 base with 5 points shows 50.
			drawAttribute(g, FB[0] + 58, FB[1] + 3, (game.pet.nShortData[10]+ game.pet.nShortData[7]*2)
							+ "", 6, 9);
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 14);
			disp.drawUI(g, disp.uiSTRole, FB[0], FB[1],
					16, 9, null);
			// Sum of nShortData[12], [8] and [9].
			drawAttribute(g, FB[0] + 58, FB[1] + 3, (game.pet.nShortData[12]
					+ game.pet.nShortData[8] + game.pet.nShortData[9])
					+ "", 6, 9);
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 15);
			disp.drawUI(g, disp.uiSTRole, FB[0], FB[1],
					16, 10, null);
			// Integer division means nShortData[8] adds 1% per 28 points and nShortData[24] 1% per
			// 14; for example, 30 and 20 add 1 + 1.
			drawAttribute(g, FB[0] + 58, FB[1] + 3,
					(game.pet.Critical + game.pet.nShortData[8]/ 28 + game.pet.nShortData[24] / 14 + game.pet.nEspecial[0])
							+ "%", 6, 9);
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 16);
			disp.drawUI(g, disp.uiSTRole, FB[0], FB[1],
					16, 11, null);
			drawAttribute(g, FB[0] + 58, FB[1] + 3, game.pet.nEspecial[1]
					+ game.pet.nShortData[8] / 28 + "%", 6, 9);
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 18);
			disp.drawUI(g, disp.uiSTRole, FB[0], FB[1],
					16, 4, null);
			drawAttribute(g, FB[0] + 45, FB[1] + 5,
					(game.pet.nShortData[7]) + "", 10, 11);
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,nDrawClass, 19);
			disp.drawUI(g, disp.uiSTRole, FB[0], FB[1],
					16, 5, null);
			drawAttribute(g, FB[0] + 45, FB[1] + 5, game.pet.nShortData[8] + "", 10, 11);
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 20);
			disp.drawUI(g, disp.uiSTRole, FB[0], FB[1],
					16, 6, null);
			drawAttribute(g, FB[0] + 45, FB[1] + 5,
					(game.pet.nShortData[9]) + "", 10, 11);
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 21);
			disp.drawUI(g, disp.uiSTRole, FB[0], FB[1],
					16, 7, null);
			drawAttribute(g, FB[0] + 45, FB[1] + 5,
					(game.pet.nShortData[24]) + "", 10, 11);
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 22);
			g.setColor(0xffffff);
			// The first row, frame 22, shows one of two icons depending on petDraw.
			if (!game.player.petDraw) {
				disp.drawUI(g, disp.uiSTRole, (short) (FB[0]-15), FB[1],
						16, 27, null);
			} else {
				disp.drawUI(g, disp.uiSTRole, (short) (FB[0]-15), FB[1],
						16, 28, null);
			}
			for (int i = 0; i < 4; i++) {
				FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,MainDisp.decHeight / 2, nDrawClass, 23 + i);
				// The four plus icons beside the stats use one sprite while free points remain and
				// another when none are left.
				if (game.player.nPetStatusPoint > 0) {
					disp.drawUI(g, disp.uiSTRole, (short) (FB[0] + 3),
							(short) (FB[1] + 3), 16, 13, null);
				} else {
					disp.drawUI(g, disp.uiSTRole, (short) (FB[0] + 3),
							(short) (FB[1] + 3), 16, 14, null);
				}
			}
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 27);
			if(nUILayer == 1) {
				disp.drawUI(g, disp.uiSTRole, FB[0], FB[1],
						16, 22, null);
				disp.drawUI(g, disp.uiSTRole, FB[0], FB[1],
						16, 23, null);
			}
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 28);
			disp.drawUI(g, disp.uiSTRole, FB[0], FB[1],
					16, 19, null);
			disp.drawUI(g, disp.uiSTRole, FB[0], FB[1],
					16, 20, null);
			drawAttribute(g, FB[0] + 75, FB[1] + 3, (game.player.nPetStatusPoint) + "",
					10, 11);
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, nGoodsSelY + 22);
			x = (short) (FB[0] + 5);
			y = (short) (FB[1] + 5);
			if (x != -1 && y != -1 && nUILayer == 1 && nUIStatus == 0) {
				// bounce cycles through 1 to 3 as the game counter advances, nudging the row
				// cursor diagonally on the row at frame nGoodsSelY + 22.
				byte bounce = (byte) ((game.nGameStatus[0] / 2) % 3 + 1);
				disp.drawUI(g, disp.uiSTRole, (short) (x + bounce), (short) (y + bounce), 5,2, null);
			}
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 6);
			short Sx = FB[0];
			short Sy = FB[1];
			short[] FA = disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 7);
			byte Wh = nByteDataWH[2];
			byte rn = nByteDataWH[0];
			// A and B centre the grid between frames 6 and 7. The space left after (columns - 1)
			// cell steps and 16 px is halved, and A moves 2 px further left.
			short A = (short) (((FA[0] - FB[0]) - (rn - 1) * Wh - 16) / 2 - 2);
			short B = (short) (((FA[1] - FB[1]) - (nByteDataWH[1] - 1) * Wh - 16) / 2);
			int remainder = nGoodsTotal % rn;// 余数
			int Y = nGoodsTotal / rn + (remainder + (rn - 1)) / rn;
			if (Y > nByteDataWH[1]) {
				Y = nByteDataWH[1];
			}
			// Only the page holding nGoodsSel is drawn: cells ySel to ySel + Y * columns - 1,
			// stopping at nGoodsTotal.
			int ySel = nGoodsSel / (Y * rn) * (Y * rn);
			int y0 = 0;
			int rowY = Sy + B + y0;
			int cell = 0;
			for (int h = 0; h < Y; h++) {
				for (int w = 0; w < rn; w++) {
					cell = h * rn + w + ySel;
					int x0 = w * Wh;
					int cellX = Sx + x0 + A;
					if (cell >= nGoodsTotal) {
						break;
					}
					disp.drawUI(g, disp.uiMenu, (short) (cellX + 8),
							(short) (rowY + 8), 4, 4, null);
					if (nTempGoods != null && cell < nTempGoods.length) {
						disp.drawUI(g, disp.uiSTRole, (short) (cellX + 1),
								(short) (rowY + 1), 9,
								nTempGoods[cell][10], null);
						// Counts above 9 are drawn 5 px further left than single digits.
						if (nTempGoods[cell][2] > 9) {
							game.disp.drawString(g, cellX + 6, rowY + 7, nTempGoods[cell][2]
									+ "", false, null, 6, 7);
						} else {
							game.disp.drawString(g, cellX + 11, rowY + 7, nTempGoods[cell][2]
									+ "", false, null, 6, 7);
						}
					}
					// Records the selected cell's position so the grid cursor can be drawn over it
					// after the loop; otherwise x and y keep the row cursor values.
					if (cell == nGoodsSel) {
						x = (short) (cellX + 8);
						y = (short) (rowY + 8);
					}
				}
				if (cell >= nGoodsTotal) {
					break;
				}
				rowY += Wh;
			}
			if (x != -1 && y != -1 && nUILayer == 1 && nUIStatus == 1) {
				disp.drawUI(g, disp.uiMenu, x, y, 4, 5, null);
			}
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 8);
			Sx = FB[0];
			Sy = FB[1];
			FB = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 9);
			// n is field 4 of the selected item's record, read only when a valid cell is selected,
			// and picks the title colour; 0 and 1 both give white.
			int n = nTempGoods!= null && nGoodsSel < nTempGoods.length ? disp.vecGetSetData(disp.nPetData,nTempGoods[nGoodsSel][0], 4, 0, null, false) : 0;
			switch (n) {
			case 0:
			case 1:
				g.setColor(0xffffff);
				break;
			case 2:
				g.setColor(0x00ff00);
				break;
			case 3:
				g.setColor(0x39ED6F);
				break;
			case 4:
				g.setColor(0xC0E8D8);
				break;
			case 5:
				g.setColor(0xee5600);
				break;
			case 6:
				g.setColor(0xff0000);
				break;
			}
            if(nUILayer == 1  && nUIStatus == 1){
	//          名字(标题)
            	g.drawString(getItemName(nGoodsSel), (FB[0] - Sx) / 2 + Sx, Sy + 2, 17);
            	// Wrapped 30 px narrower than the panel between frames 8 and 9.
            	itemInfo = disp.splitString(getItemInfo(nGoodsSel), FB[0] - Sx - 30, false, 0, true);
	//          说明
            	g.setClip(Sx + 0, disp.nLineH + Sy + 4, FB[0] - Sx + 0,FB[1] - Sy - disp.nLineH - 4);
            	int wordNum = FB[1] - Sy;
            	int fontY = 0;//行起始
            	// Each line is drawn MoveStr px above its rest position, and the clip set above
            	// hides lines scrolled outside the panel.
            	for (int i = 0; i < wordNum; i++) {
            		if (i < itemInfo.length) {
            			MainDisp.drawDString(itemInfo[i], Sx + 15 + 1,	disp.nLineH + Sy + 4 + fontY - MoveStr,	g, 0xffffff, 0, 20);
            			fontY += disp.nLineH;
            		} else {
            			break;
            		}
            	}
            	// Auto-scroll runs only for text longer than one line while no popup is open. With
            	// nLineH 20, MoveStr gains 1 on each of the 20 repaints where MoveTime is 21 to
            	// 154, then MoveTime resets at 161, so it moves one line per cycle. It rewinds to
            	// 0 once past the last line.
            	if(itemInfo.length > 1 && nSelDetailed == 0){
            		MoveTime+=7;
            		if(MoveTime>disp.nLineH){
            			if(MoveTime<=disp.nLineH*8){
            				MoveStr++;
            			}
            			else {
            				MoveTime = 0;
            			}
            		}
            		if(MoveStr>(itemInfo.length-1)*disp.nLineH){
            			MoveTime = 0;
            			MoveStr = 0;
            		}
            	}
            }
			// The full-screen clip is restored before the popups so they are not cut to the
			// description panel.
			g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
			if (nSelDetailed == 1) {// 绘制选择框以及指针
				short w = (short) ((Button.length + 1) * 30);
				short h = 160;
				disp.drawFrame(g, MainDisp.decWidth / 2 - h / 2 - 5,
						MainDisp.decHeight / 2 - w / 2, h + 10, w,
						15196085, 32, 32, 1, 5, 3);
				drawButton(g, MainDisp.decWidth / 2 - h / 2, MainDisp.decHeight
						/ 2 + w / 2, 3);// 绘制按钮
				// Buttons are drawn 30 px apart, starting 8 px below the popup top, and the
				// bouncing cursor sits 6 px right of centre on row nGoodsSelY.
				for (int i = 0; i < Button.length; i++) {
					disp.drawUI(g, disp.uiSTRole, (short) (MainDisp.decWidth / 2),
							(short) (MainDisp.decHeight / 2 - w / 2 + 5 + 3 + i * 30),
							22, (short) Button[i], null);
					if (i == nGoodsSelY) {
						x = (short) (MainDisp.decWidth / 2 + 6);
						y = (short) (MainDisp.decHeight / 2 - w / 2 + 5 + i
								* 30 + 6);
					}
				}
				if (x != -1 && y != -1 && nUILayer == 1) {
					byte bounce = (byte) ((game.nGameStatus[0] / 2) % 3 + 1);
					disp.drawUI(g, disp.uiSTRole, (short) (x + bounce), (short) (y + bounce),
							5, 2, null);
				}
			}
			if (nSelDetailed == 2) {// 绘制选择框以及指针
				short h = 240;
				disp.drawFrame(g, MainDisp.decWidth / 2 - h / 2 - 5,MainDisp.decHeight / 2 - 125, h + 10, 250,
						15196085, 32, 32,1, 5, 3);
				// The description shows the name, a colon, and then the info on new wrapped lines,
				// starting at nOffset. The up and down arrows appear only when more text lies
				// above or below the 240 px view.
				itemInfo = disp.splitString(getItemName(nGoodsSel)+"："+ "\n" + getItemInfo(nGoodsSel),h-10, false, 0, true);
				Dialog.getInstance(game).drawMessage(g,MainDisp.decWidth / 2 - h / 2 + 5, MainDisp.decHeight / 2- 125 + 5, h + 10, 245, itemInfo,nOffset, null, 16777215, 0, false);
				int wordNum = 240 / disp.nLineH;
				if(nOffset>0){
					disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 -15, MainDisp.decHeight/ 2 + 125 - 15, 4, 2, null);
				}
				if(nOffset + wordNum < itemInfo.length){
					disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 +5, MainDisp.decHeight/ 2 + 125 - 15, 4, 3, null);
				}
				drawButton(g, MainDisp.decWidth / 2 - h / 2, MainDisp.decHeight / 2 + 125,2);
			}
		}
		disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 1);
		game.bUpdate = 0;
	}

	/**
	 * Looks up the record whose id is nTempGoods[nSel][0], reads its field 0 into info, and
	 * returns the second '/'-separated piece. When there are no items or nSel is past the list, it
	 * returns the empty string it started with.
	 */
	String getItemInfo(int nSel) {
		String[] info = { "" };
		if (nTempGoods != null && nSel < nTempGoods.length) {
			disp.vecGetSetData(disp.nPetData,nTempGoods[nSel][0], 0, 0, info, false);
			info[0] = MainDisp.splitString(info[0], '/')[1];
		}
		return info[0];
	}

	/**
	 * Same lookup as getItemInfo, but it returns the first '/'-separated piece, which drawUI uses
	 * as the title.
	 */
	String getItemName(int nSel) {
		String[] info = { "" };
		if (nTempGoods != null && nSel < nTempGoods.length) {
			disp.vecGetSetData(disp.nPetData,nTempGoods[nSel][0], 0, 0, info, false);
			info[0] = MainDisp.splitString(info[0], '/')[0];
		}
		return info[0];
	}

	/**
	 * Reads up to five bonus fields, field numbers 5 to 9, of the selected item. Field 5 (i = 0)
	 * is read but never applied; only positive values count. The third stat also raises
	 * nIntData[1] by 5 per point, the same rate as a manual point. The itemId parameter is not
	 * read.
	 */
	void usePetItem(final int itemId) {
		// Each bonus i comes from field i + 5 of the selected item's record and goes to the same
		// stats that rows 1 to 4 raise by hand. Nothing is added to nAddPetStatusPoint, so the
		// NUM0 reset leaves item bonuses in place.
		for(int i =0;i<5;i++){
			int nBonus = disp.vecGetSetData(game.disp.nPetData,nTempGoods[nGoodsSel][0], ((i+5)), 0, null, false);
			if(nBonus>0){
				switch (i) {
				case 1:
					game.pet.nShortData[7] += nBonus;
					break;
				case 2:
					game.pet.nShortData[8] +=nBonus;
					break;
				case 3:
					game.pet.nShortData[9] += nBonus;
					game.pet.nIntData[1] += nBonus*5;
					break;
				case 4:
					game.pet.nShortData[24] += nBonus;
					break;
				}
			}
		}
	}
}
