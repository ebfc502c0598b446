/*
 * Shop panel for paid items. The constructor sizes the visible list from the panel frame height.
 * doKey turns touch or key input into a selection among six slots, then either sends a purchase
 * request through game.Fin_SMSSend with a per-item code or shows an alert when the purchase is
 * blocked. The payFor methods apply each purchase by changing money, experience, items or the
 * nSMSEver flags, and every one of them ends with disp.AutoSave.
 */
package com.yc;

import com.ycgame.t31.GameActivity;

import sevn.android.api.lcdui.Graphics;

//购买面板
public class UI_SMS extends GameUI {
	public static int returnStatus = 0;
	protected RMSMg Rms;

	public UI_SMS(Games game) {
		super(game);   
		disp = game.disp;
		// Usable height is the frame span minus 8. For example, 400 divided by the row height of
		// 50 gives 8 rows, which is then capped to nGoodsTotal, 5.
		int size = getHeightOrWidth(nDrawClass, 2, nDrawClass, 3, true) - 8;
		nGoodsTotal = 5; // 商品数目
		nByteDataWH[2] = 50;// 物品的高
		nByteDataWH[1] = (byte) (size / nByteDataWH[2]); // 一屏可显示的物品行数
		if (nByteDataWH[1] > nGoodsTotal) // 如果物品的表高读超过了物品总数量
			nByteDataWH[1] = (byte) nGoodsTotal; // 面板的高=物品总数量
	}

	/**
	 * level is ignored; the result is twice (getLeve + 1), so getLeve 3 gives 8.
	 */
	public static int NCiFang(int level, int getLeve) {
		int nSpace = getLeve + 1;
		return nSpace * 2;
	}

	void doKey(int key, int type, int data) {
		disp.clearPointer();
		disp.ClearPointerRect();

		if (data != 0) {// 屏幕被点过
			game.disp.playSound(36);
			// A touch packs x into the high 16 bits of data and y into the low 16 bits.
			int x = data >> 16, y = data & 0xffff;
			disp.clearPointer();
			short fDrawXY[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 0);
			short _x = fDrawXY[0];
			short _y = fDrawXY[1];
			fDrawXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
					nDrawClass, 1);
			// Registers a 50 by 50 close box ending at frame point 1's x and starting at frame 0's
			// y. If PointerArea hits it, key becomes 4 and the panel exits.
			disp.setPointerRect(1, fDrawXY[0] - 50, _y, 50, 50, 4); // 判断关闭按钮

			key = disp.PointerArea(x, y);
			// Hit-tests frames 8 to 13, each with a box extending 104 px either side horizontally
			// and 40 px vertically. A hit forces key 12 and selects that row, and a later match
			// overrides an earlier one.
			for (int i = 0; i < 6; i++) { // 事件触摸响应，物品选项的响应选项，
				fDrawXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
						nDrawClass, 8 + i);
				if (fDrawXY[0] - 40 - 64 < x && x < fDrawXY[0] + 40 + 64 && fDrawXY[1] - 40 < y && y < fDrawXY[1] + 40) {
					key = 12;
					nGoodsSelY = (short) i;
				}
			}
		}

		switch (key) {
		case -6:
		case 12:
		case 23:
			// Request codes per slot are 4 level, 5 gold, 3 flying, 8 discount card, and 10 and 11
			// for the two experience pills.
			switch (nGoodsSelY) {
			case 0: // 升级
				// A value of 255 in nShortData[25] is treated as the top level.
				if (game.player.nShortData[25] < 255) {
					game.Fin_SMSSend(4, "", 1, -1);
				} else if (game.player.nShortData[25] == 255) {
					Dialog.getInstance(game).alert("等级已经最高", null, 2);
				}
				break;
			case 1: // 金币
				if (game.player.nMoney < 99999999) {
					game.Fin_SMSSend(5, "", 1, -1);
				} else {
					Dialog.getInstance(game).alert("您的金币已经过多，无法购买。", null, 2);
				}

				break;
			case 2: // 飞行

				if (disp.nSMSEver[7] == 1) {
					Dialog.getInstance(game).alert("已经购买飞行", null, 2);
				} else {
					// A TryFlyTime of exactly 10 blocks the flying purchase with an alert instead
					// of a request.
					if (game.player.TryFlyTime == 10) {
						Dialog.getInstance(game).alert("未开启飞行剧情", null, 2);
					} else {
						game.Fin_SMSSend(3, "", 1, -1);
					}
				}
				break;
			case 3: // 打折
				if (disp.nSMSEver[0] == 1) {
					Dialog.getInstance(game).alert("已经购买打折卡", null, 2);
				} else {
					game.Fin_SMSSend(8, "", 1, -1);
				}

				break;

			case 4:// 购买宠物经验丹
				game.Fin_SMSSend(10, "", 1, -1);
				break;
			case 5:// 购买宠异兽经验丹
				game.Fin_SMSSend(11, "", 1, -1);
				break;
			}
			disp.clearKey();
			break;
		case 9:
		case 11:
		case 13:
		case 15:
		case 19:
		case 20:
		case 21:
		case 22:
			nGoodsSelY = (byte) disp.runLRUD(nGoodsSelY, 6, key, 6);

			disp.clearKey();
			break;
		// 关闭面板
		case 4:
			ExitGameUI();
			return;

		}

		// Every non-exit path resets the draw class to 9 and sets update bit 1 to request a
		// redraw.
		nDrawClass = 9;
		game.bUpdate |= 1;
	}

	@Override
	void drawUI(Graphics g, int index) {
		drawRole(g, nDrawClass, 0); // 绘制人物
		short fDrawXY[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
				nDrawClass, 2);
		short x = fDrawXY[0], y = fDrawXY[1];

		fDrawXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass,
				3);
		int posY = y + 8; // 列表起始位置Y

		fDrawXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass,
				1);
		game.bUpdate = 0;
	}

	public void payForBestArmor() {
		// 付款获取神装
		for (int i = 0; i < 4; i++) {
			// When addObj returns false, the item is queued in downGoods as {id, x, y, 0, 1},
			// placed at the player's grid cell offset by nGoodsXY[0].
			if (game.player.addObj(207 + i, (byte) 0, 1, true)) {
				continue;
			}
			short data[] = new short[5];
			short point[] = new short[2];
			int posX = game.player.nByteData[0];
			int posY = game.player.nByteData[1];

			posX += game.gamesData.nGoodsXY[0][0];
			posY += game.gamesData.nGoodsXY[0][1];
			data[0] = (short) (i + 207);
			data[3] = (short) 0;
			data[4] = (short) 1;

			game.gridToPos(posX, posY, point);
			data[1] = point[0];
			data[2] = point[1];
			game.gamesData.downGoods.addElement(data);
		}
		disp.AutoSave();
	}

	public void payForGold() {
		// 付款设置金币
		GameActivity.isPayForGold = true;
		GameActivity.savePay();
		GameActivity.loadPay();
		game.player.nMoney += 30000;
		game.CheckTitleLevel(3, true);
		game.CheckTitleLevel(4, true);
		game.CheckTitleLevel(5, true);
		// CheckTitleLevel runs before this clamp, so it sees the unclamped total.
		if (game.player.nMoney > 99999999) {
			game.player.nMoney = 99999999;
		}
		disp.AutoSave();
	}

	public void payForLevel() {
		// 付款设置等级
		GameActivity.isPayForLevel = true;
		GameActivity.savePay();
		GameActivity.loadPay();
		for (int i = 0; i < 5; i++) {
			// The gap between nLevelExp[1] and nLevelExp[0] is reread on every pass, so each of
			// the five grants uses whatever values addExp left behind.
			game.player.addExp(game.player.nLevelExp[1]-game.player.nLevelExp[0], true);
		}
		disp.AutoSave();
	}

	public void payForHalfPrice() {
		// 付款设置打折价位
		GameActivity.isPayForHalfPrice = true;
		GameActivity.savePay();
		GameActivity.loadPay();
		disp.nSMSEver[0] = 1;
		// The flag is persisted through a temporary RMSMg, which is then released.
		Rms = new RMSMg(game);
		Rms.saveSetting();
		Rms = null;
		disp.AutoSave();
	}

	public void payForFly() {
		// 付款开启飞行功能价位
		GameActivity.isPayForFly = true;
		GameActivity.savePay();
		GameActivity.loadPay();
		disp.nSMSEver[7] = 1;
		Rms = new RMSMg(game);
		Rms.saveSetting();
		Rms = null;
		disp.AutoSave();
	}

	public void payForLibao() {
		// 付款获取礼包金币
		game.player.nMoney += 2000;
		game.CheckTitleLevel(3, true);
		game.CheckTitleLevel(4, true);
		game.CheckTitleLevel(5, true);
		if (game.player.nMoney > 99999999) {
			game.player.nMoney = 99999999;
		}

		disp.AutoSave();
	}

}
