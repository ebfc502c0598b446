/*
 * Shows the achievement list from game.nTitleName, with reached or not reached status from
 * game.nTitle and the total game.TitlePoint. On layer 1 it also shows the wrapped game.nTitleInfo
 * text of the selected entry. doKey maps touches to key codes and moves between layer 0 (tab bar)
 * and layer 1 (list), resetting MoveStr and MoveTime on each change. drawUI reads the same
 * nGoodsSel selection to position the three-row window and its highlight.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

public class UI_Title extends GameUI{
	short MoveStr = 0;
	short MoveTime = 0;

	public UI_Title(Games game) {
		super(game);
		disp = game.disp;
	}
	/**
	 * Touch coordinates are packed as x in the high 16 bits and y in the low 16; the touched
	 * rectangle's key code replaces keyCode.
	 */
	void doKey(int keyCode, int keyType,int pointer) {
				disp.ClearPointerRect();
				if (pointer != 0) {
					game.disp.playSound(36);
					int px = pointer >> 16;
					int py = pointer & 0xFFFF;
					disp.clearPointer();

					short nnFrame[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 0);
					short nLeft = nnFrame[0];
					short nTop = nnFrame[1];

					short nnFrame1[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 1);
					disp.setPointerRect(0, nLeft, nnFrame1[1] - 40, 40, 40, MainDisp.KEY_SOFTKEY1);//地图框
					disp.setPointerRect(1, nnFrame1[0] - 50, nTop, 50, 50, MainDisp.KEY_SOFTKEY2);//X框
					disp.PointerArea(px, py);

					PointBar(px, py);

					if (nUILayer == 0) {
						disp.setPointerRect(2, (MainDisp.decWidth /2) -240,(MainDisp.decHeight/2) - 110, 480, 270, MainDisp.KEY_SOFTKEY1);//内容区域
						keyCode = disp.PointerArea(px, py);
					} else {
						short nnFrame2[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 3);
					    // 30×30 hot spots centred horizontally, sitting 95 and 10 px above frame
					    // 3's bottom, each padded by 5 px.
					    disp.setPointerRect(3, (MainDisp.decWidth >> 1) - 10 - 5, nnFrame2[1] - 95 - 5,30,30, MainDisp.KEY_NUM2);//向上滑动点
					    disp.setPointerRect(4, (MainDisp.decWidth >> 1) - 10 - 5, nnFrame2[1] - 10 - 5,30,30, MainDisp.KEY_NUM8);//向下滑动点
						keyCode = disp.PointerArea(px, py);

					}
				}
				switch (keyCode) {
							case MainDisp.KEY_SOFTKEY1:
							case MainDisp.KEY_NUM5:
							case MainDisp.KEY_SOFTKEY3:
								if (nUILayer == 0) {
									MoveStr = 0;
									MoveTime = 0;
									nUILayer = 1;
									nGoodsSel = 0;
								}
								disp.clearKey();
								break;
							case MainDisp.KEY_SOFTKEY2:
								// Back returns from the list to the tab bar, or closes the screen
								// from layer 0; the break sits inside the if because the else
								// branch returns.
								if (nUILayer == 1) {
									MoveStr = 0;
									MoveTime = 0;
									nUILayer = 0;
									disp.clearKey();
									break;
								} else {
									game.inUI = false;
									MoveStr = 0;
									MoveTime = 0;
									nGoodsSel = 0;
									ExitGameUI();
									return;
								}
							case MainDisp.KEY_NUM2:
							case MainDisp.KEY_NUM4:
							case MainDisp.KEY_NUM6:
							case MainDisp.KEY_NUM8:
							case MainDisp.KEY_UP_ARROW:
							case MainDisp.KEY_DOWN_ARROW:
							case MainDisp.KEY_LEFT_ARROW:
							case MainDisp.KEY_RIGHT_ARROW:
								// On layer 0, left/right switch to another interface and down
								// enters the list. On layer 1, every direction key moves nGoodsSel
								// across all achievements.
								if (nUILayer == 0) {
									if (keyCode == MainDisp.KEY_RIGHT_ARROW || keyCode == MainDisp.KEY_LEFT_ARROW ||
											keyCode == MainDisp.KEY_NUM4 || keyCode == MainDisp.KEY_NUM6) {
										InterfaceSwitch(keyCode, nDrawClass);
									}
									if(keyCode == MainDisp.KEY_DOWN_ARROW || keyCode == MainDisp.KEY_NUM8) {
										MoveStr = 0;
										MoveTime = 0;
										nUILayer = 1;
										nGoodsSel = 0;
									}
								} else {
									nGoodsSel = (byte)MainDisp.runLRUD(nGoodsSel, game.nTitleName.length , keyCode, 2);
								}
								disp.clearKey();
								break;
				}
				// Restores this screen's frame layout and requests a redraw.
				nDrawClass = 7;
				game.bUpdate |= 1;
	}
	void drawUI(Graphics g, int cycle) {
				drawRole(g, nDrawClass, 0);//画框框
		{
			short nnFrame[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 2);
			short nLeft = nnFrame[0];//成就列表
			short nTop = nnFrame[1];
			short nnFrame1[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 3);
			disp.drawFrame(g, nLeft, nTop, MainDisp.decWidth - nLeft * 2, nnFrame1[1] - nTop, 0xffe9bd, 32, 32, 1, 5, 1);

			int offset = 0;

			// Three rows are shown. Once the selection reaches index 3, the window scrolls so the
			// selection sits on the bottom row: nGoodsSel 5 gives offset 3 and rows 3–5. The loop
			// always draws three entries, so it needs at least three achievements.
			if(nGoodsSel >= 3) {
				offset = (nGoodsSel - (3 - 1));
			}

			for(int i = 0; i < 3; i ++) {
				MainDisp.drawDString(game.nTitleName[i + offset], nLeft + 5, nTop + 10 + 22 * i, g, 0xffffff, 0, 20);
				MainDisp.drawDString(game.nTitle[i + offset] == 1 ? "已达成" : "未达成", nnFrame1[0] - 5, nTop + 10 + 22 * i, g, 0xffffff, 0, 24);
			}

			int nSelEffectX = nLeft + 25;
			// The highlight row is nGoodsSel capped at 2, matching the window above.
			int nSelEffectY = nTop + 15 + 22 * (nGoodsSel >= 3 ? 2 : nGoodsSel);

			if (nSelEffectX != -1 && nSelEffectY != -1 && nUILayer == 1) {//InBar 字框效果
				int nEfIndex = 1;
				// The highlight bobs by 1 to 3 px when nSelDetailed is 0, and otherwise stays at a
				// fixed 1 px offset.
				if(nSelDetailed == 0) {
					nEfIndex = (game.nGameStatus[0] / 2) % 3 + 1;
				}
				disp.drawUI(g, disp.uiSTRole, nSelEffectX + nEfIndex, nSelEffectY + nEfIndex, 5, 2, null);
			}

			// The up marker shows unless the first entry is selected, and the down marker unless
			// the last one is.
			if (nGoodsSel >= 1) {
				disp.drawUI(g, disp.uiMenu, (MainDisp.decWidth >> 1) -  4, nTop + 2, 4, 2, null);
			}
			if(nGoodsSel != game.nTitleName.length - 1) {
				disp.drawUI(g, disp.uiMenu, (MainDisp.decWidth >> 1) -  4, nnFrame1[1] - 8, 4, 3, null);
			}

			short nnFrame2[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 4);
			int nLeft1 = nnFrame2[0];
			int nTop1 = nnFrame2[1];
			short nnFrame3[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 5);
			int nBottom1 = nnFrame3[1];
			disp.drawFrame(g, nLeft1, nTop1, MainDisp.decWidth - nLeft1 * 2, nnFrame3[1] - nTop1, 0xffe9bd, 32, 32, 1, 5, 1);
			MainDisp.drawDString("成就点数：" + (int) game.TitlePoint, nLeft1 + 5, nnFrame3[1] - disp.nLineH, g, 0xffffff, 0, 20);
			disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, nTop1, 17, -1, null);

			// Draws the wrapped info text of the selected achievement one line per nLineH,
			// stopping when the lines run out.
			if(nUILayer == 1) {
				int nRTotal = nBottom1 - nTop1;
				String strInfo = game.nTitleInfo[nGoodsSel];
				String[] str = disp.splitString(strInfo, MainDisp.decWidth - (nLeft1 + 5) * 2, false,0,true);
				int nOffset = nTop1 + 5;

				for(int k = 0; k < nRTotal; k++) {
					if(k >= str.length)
						break;
					MainDisp.drawDString(str[k],
							MainDisp.decWidth / 2 - (nnFrame3[0] - nLeft1) / 2 + 5 + 1 , nOffset, g, 0xffffff, 0, 20);
					nOffset += disp.nLineH;
				}
			}

			nnFrame= disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 1);
		}
		game.bUpdate = 0;
	}
}
