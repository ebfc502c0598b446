/*
 * Shows the player's active tasks, meaning the rows of game.nGameTask whose state is 1 or 2,
 * together with a scrollable, word-wrapped description of the selected one. When game.nTaskType is
 * not -1, it instead shows that single task and lets the player accept it, which opens a map. The
 * constructor sizes the description pane and counts active tasks into nRoll. init then builds
 * HadTask/HadTaskId and fills ItemStr through getTasks. doKey turns touches into key codes and
 * moves between layer 0 (tab bar) and layer 1 (task list). drawUI renders from the same fields:
 * nGoodsType, nOffset and nGoodsSel.
 */
package com.yc;

import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

public class UI_Task extends GameUI{

	/**
	 * Parallel to HadTask: entry k holds the nGameTask row index of the title in HadTask[k].
	 */
	protected byte[] HadTaskId;
	protected String[] HadTask;
	/**
	 * Index of the first task title drawn in the two-row title bar; it follows nGoodsType - 1 once
	 * the selection passes the first task.
	 */
	int nOffset;

	public UI_Task(Games game) {
		super(game);
		disp = game.disp;
		// Lines that fit in the description pane: the height between frames 4 and 5, less 8
		// pixels, divided by line height. For example, 200 px with nLineH 24 gives 192/24 = 8
		// lines.
		nRollTotal = (short) ((getHeightOrWidth(GameUI.nDrawClass, 4, GameUI.nDrawClass, 5,
				true) - 8) / disp.nLineH);
		short nnFrame[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 2);
		// Wrap width for description text: screen width minus both frame-2 margins and 10 px more.
		// For example, decWidth 800 and a margin of 100 give 590.
		nRollSel = (short) (MainDisp.decWidth - nnFrame[0] * 2 - 10);
		// Uses the same state test as init, so nRoll matches HadTask.length and bounds the task
		// selection in doKey.
		for (int i = 0; i < game.nGameTask.length; i++)
		{
			if (game.nGameTask[i][0] == 1 || game.nGameTask[i][0] == 2)
			{
				nRoll++;
			}
		}
		// Must run after nRollSel is set, because getTasks wraps the text to that width.
		init();
	}
	/**
	 * The pointer packs x in its high 16 bits and y in its low 16. The touched rectangle's key
	 * code replaces keyCode, so touch and keys share one switch. While player.PetGuide is set,
	 * touches are skipped and only keyCode is handled.
	 */
	void doKey(int keyCode, int keyType,int pointer) {
		if(!game.player.PetGuide) {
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

				// Tab-bar touches are checked only in list mode.
				if (nUIStatus == -1) {
					PointBar(px, py);
				}

				if (nUILayer == 0) {
					disp.setPointerRect(2, (MainDisp.decWidth /2) -240,(MainDisp.decHeight/2) - 110, 480, 270, MainDisp.KEY_SOFTKEY1);//内容区域
					keyCode = disp.PointerArea(px, py);
				} else {
					short nFrame[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 3);
					disp.setPointerRect(2, (MainDisp.decWidth >> 1) - 18, nFrame[1] - 27, 21,21, MainDisp.KEY_NUM2);//向左滑动点
					disp.setPointerRect(3,  (MainDisp.decWidth >> 1) + 2, nFrame[1] - 27, 21,21, MainDisp.KEY_NUM8);//向右滑动点
					nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 5);
					// Animation offset from 1 to 3 that steps every two ticks of nGameStatus[0].
					// For example, 7/2 = 3, 3%3 = 0, plus 1 gives 1. It lets the up/down hit boxes
					// follow the bobbing arrows.
					int MoveMap = (game.nGameStatus[0] / 2) % 3 + 1;
					disp.setPointerRect(4, nFrame[0] - 75 + MoveMap, nFrame[1] - 29,21,21, MainDisp.KEY_NUM4);//向上滑动点
					disp.setPointerRect(5, nFrame[0] - 50 - MoveMap, nFrame[1] - 29,21,21, MainDisp.KEY_NUM6);//向下滑动点
					keyCode = disp.PointerArea(px, py);
				}
			}
		}
		switch (keyCode) {

			case MainDisp.KEY_SOFTKEY1:
			case MainDisp.KEY_NUM5:
			case MainDisp.KEY_SOFTKEY3:
				// On layer 0, confirming enters the list with the first task selected and loads
				// its description. The layer still changes when there are no tasks.
				if (nUILayer == 0) {
					nGoodsType = 0;
					if(HadTask != null)
					    getTasks(HadTaskId[nGoodsType], nRollSel);
					nUILayer = 1;
				} else {
					// Single-task mode: marks the task as state 1 and passes it to taskMark. It
					// clears nTaskType, closes this UI and pushes a UI_Map for that task onto
					// game.nother. The return skips the redraw request at the end.
					if (nUIStatus != -1) {
						// 接受任务后打开地图
						game.nGameTask[nUIStatus][0] = 1;
						game.taskMark(nUIStatus);
						game.nTaskType = -1;
						ExitGameUI();
						game.nTaskMap = nUIStatus;
						UI_Map map = new UI_Map(game);
						game.nother.addElement(map);
						return;
					}
					game.getSetStatus(0, 10, true);
					game.nother.removeAllElements();
					game.nother.trimToSize();
					game.inUI = true;
				}
				disp.clearKey();
				break;
			case MainDisp.KEY_SOFTKEY2:
				// Back goes from the list to the tab bar and resets selection, or closes the
				// screen from layer 0. In single-task mode it only clears the key.
				if (nUILayer == 1) {
					if(nUIStatus == -1) {
					    nUILayer = 0;
					    nGoodsSel = 0;
					    nGoodsSelY = 0;
					    nGoodsType = 0;
				    }
				} else {
					if(nUIStatus == -1) {
					    game.inUI = false;
					    nGoodsSel = 0;
					    game.nTaskType = -1;
					    ExitGameUI();
					    return;
				     }
				}
				disp.clearKey();
				break;
			case MainDisp.KEY_NUM2:
			case MainDisp.KEY_NUM8:
			case MainDisp.KEY_UP_ARROW:
			case MainDisp.KEY_DOWN_ARROW:
				if (nUILayer == 0) {
					if (keyCode == MainDisp.KEY_DOWN_ARROW || keyCode == MainDisp.KEY_NUM8) {
						nGoodsType = 0;
						if(HadTask != null)
						    getTasks(HadTaskId[nGoodsType], nRollSel);
						nUILayer = 1;
					}
				} else {
					// Vertical keys move nGoodsType among nRoll tasks. Setting nOffset to
					// nGoodsType - 1 keeps the selection on the second visible row: with
					// nGoodsType 3, rows show tasks 2 and 3.
					if (nUIStatus == -1) {
						nGoodsSel = 0;
						if(HadTask != null ) {
							nGoodsType = (byte) MainDisp.runLRUD(nGoodsType, nRoll, keyCode, 2);
							if(nGoodsType > 0)
								nOffset = (short) (nGoodsType - 1);
							getTasks(HadTaskId[nGoodsType], nRollSel);
						}
					}
				}
				disp.clearKey();
				break;
			case MainDisp.KEY_NUM4:
			case MainDisp.KEY_NUM6:
			case MainDisp.KEY_LEFT_ARROW:
			case MainDisp.KEY_RIGHT_ARROW:
				if (nUILayer == 0) {
					if ((keyCode == MainDisp.KEY_RIGHT_ARROW || keyCode == MainDisp.KEY_LEFT_ARROW ||
							keyCode == MainDisp.KEY_NUM4 || keyCode == MainDisp.KEY_NUM6)) {
						InterfaceSwitch(keyCode, nDrawClass);
					}
				} else {
					// Scrolls the description. The bound passed is the line count less the visible
					// rows minus one; for example, 10 lines with 8 visible gives 3.
					if(ItemStr != null)
						nGoodsSel = (byte)MainDisp.runLRUD(nGoodsSel, ItemStr.length -(nRollTotal - 1), keyCode, 1,nRollTotal);
				}
				disp.clearKey();
				break;
		}
		// Restores this screen's frame layout and sets bit 0 of bUpdate to request a redraw, which
		// drawUI clears.
		nDrawClass = 5;
		game.bUpdate |= 1;
	}
	void drawUI(Graphics g, int cycle) {
		// Draws the title frame (frames 2–3) and the description frame (frames 4–5). List mode
		// draws two title rows; single-task mode draws the task title and a close button.
		drawRole(g, nDrawClass, 0);//画框框
		int nSelEffectX = -1;
		int nSelEffectY = -1;
		int i = 0;

		{
			short nnFrame[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 2);
			short nLeft = nnFrame[0];//任务table
			short nTop = nnFrame[1];
			short nnFrame1[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 3);
			short nRight = nnFrame1[0];
			short nBottom = nnFrame1[1];
			disp.drawFrame(g, nLeft, nTop, MainDisp.decWidth - nLeft * 2, nnFrame1[1] - nTop, 0xffe9bd, 32, 32, 1, 5, 1);

			nnFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 4);
			int stringLeft = nnFrame[0];//任务说明
			int stringtop = nnFrame[1];
			nnFrame1 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 5);
			int stringRight = nnFrame1[0];
			int stringBottom = nnFrame1[1];
			disp.drawFrame(g, stringLeft, stringtop, MainDisp.decWidth - stringLeft * 2, nnFrame1[1] - stringtop, 0xffe9bd, 32, 32, 1, 5, 1);

			if(nUIStatus == -1) {
				if(HadTask != null) {//任务bar
					for (i = 0; i < HadTask.length; i++) {
						// Only two rows are drawn, starting at nOffset, even though the loop runs
						// over every task.
						if(i <= 1) {
							disp.drawUI(g, disp.uiSTStatus, nLeft + 5 + 10 , nTop + 4 + disp.nLineH * i + 9, 11, 0, null);
							MainDisp.drawDString(HadTask[nOffset + i], nLeft + 28, nTop + 4 + disp.nLineH * i, g, 0xffffff, 0, 20);
							// The highlight position stays -1 unless the selected task is one of
							// the two visible rows, which suppresses the highlight.
							if(nOffset + i == nGoodsType) {
								nSelEffectX = MainDisp.decWidth / 2 - 50;
								nSelEffectY = disp.nLineH * i + nTop + 10 + 2;
							}
						}
					}
					// The left and right markers appear only when there are earlier or later tasks
					// to move to.
					if(nUILayer == 1 && HadTask.length > 1) {
						if(nGoodsType > 0)
							disp.drawUI(g, disp.uiMenu, (MainDisp.decWidth >> 1) - 15, nBottom - 14, 4, 2, null);

						if(nGoodsType + 1 < HadTask.length)
							disp.drawUI(g, disp.uiMenu, (MainDisp.decWidth >> 1) + 5, nBottom - 14, 4, 3, null);
					}
				} else {
					MainDisp.drawDString("无任务", MainDisp.decWidth / 2 - MainDisp.font.stringWidth("无任务") / 2, nTop + 4 + (nBottom - nTop) / 2 - MainDisp.font.getHeight() /2,
							g, 0xffffff, 0, 20);
				}
				int nLineMaxH = disp.nLineH;
				int nShowMaxRoll = nRollTotal;
				int offset = stringtop + 4;
				if (ItemStr != null) {
					// Draws at most nRollTotal lines starting at scroll position nGoodsSel,
					// stopping early at the end of ItemStr.
					for (i = 0; i < nShowMaxRoll; i++) {
						if (i + nGoodsSel >= ItemStr.length) {
							break;
						}
						MainDisp.drawDString(ItemStr[i + nGoodsSel], stringLeft + 5, offset, g, 0xffffff, 0, 20);
						offset += nLineMaxH;
					}
				}
				if(nUILayer == 1) {
					if (nSelEffectX != -1 && nSelEffectY != -1) {//InBar 字框效果
						// Shifts the highlight by 0 or 1 pixel, toggling every four ticks.
						short nCycle = (short) (game.nGameStatus[0] / 4 % 2);
						disp.drawUI(g, disp.uiSTRole, nSelEffectX + nCycle, nSelEffectY + nCycle, 5, 2, null);
					}
					int nMoveMap = (game.nGameStatus[0] / 2) % 3 + 1;
					if (nGoodsSel > 0) {
						disp.drawUI(g, disp.uiMenu, stringRight - 24 - nMoveMap, stringBottom - 7, 4, 0, null);
					}
					if(ItemStr != null && nGoodsSel + nShowMaxRoll < ItemStr.length) {
						disp.drawUI(g, disp.uiMenu, stringRight - 28 + nMoveMap, stringBottom - 7, 4, 1, null);
					}
				}
				nnFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 1);
			} else {
				// The title is the first '\n'-separated line of the task's text entry.
				MainDisp.drawDString(MainDisp.splitString(disp.strGameData[18 + nUIStatus], '\n')[0], nLeft + 5, nTop + 4, g, 0xffffff, 0, 20);
				int nLineMaxH = disp.nLineH;
				int nShowMaxRoll = nRollTotal;
				int offset = stringtop + 4;
				if (ItemStr != null) {
					for (i = 0; i < nShowMaxRoll; i++) {
						if (i + nGoodsSel >= ItemStr.length) {
							break;
						}
						MainDisp.drawDString(ItemStr[i + nGoodsSel], stringLeft + 5, offset, g, 0xffffff, 0, 20);
						offset += nLineMaxH;
					}
				}
				int nMoveMap = (game.nGameStatus[0] / 2) % 3 + 1;
				if (nGoodsSel > 0) {
					disp.drawUI(g, disp.uiMenu, stringRight - 55  - nMoveMap, stringBottom - 17, 4, 0, null);
				}
				if(ItemStr != null && nGoodsSel + nShowMaxRoll < ItemStr.length) {
					disp.drawUI(g, disp.uiMenu, stringRight - 50 + nMoveMap, stringBottom - 17, 4, 1, null);
				}
				nnFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 1);	
				drawButton(g, MainDisp.decWidth - nnFrame[0], nnFrame[1], 1);//X
			}
		}
		
		game.bUpdate = 0;
	}
	void getTasks(int nTask, int nMaxW) {
		Vector nTemp = new Vector();
		ItemStrVaule = MainDisp.splitString(disp.strGameData[18 + nTask], '\n');
		for(int i = 1; i < ItemStrVaule.length; i++)
		{
			if(i == 2 && game.nGameTask[nTask][1] != 0) {
				if(game.nGameTask[nTask][1] == 1)
				    ItemStrVaule[i] += "   " + Math.min(game.ItemAmount(game.nGameTask[nTask][2] + game.player.nGoodsOffset, false, false),game.nGameTask[nTask][3]) + "/" + game.nGameTask[nTask][3];
				else if(game.nGameTask[nTask][1] == 3)
					ItemStrVaule[i] += "   " + game.ItemAmount(game.nGameTask[nTask][2],true,true) + "/" + game.nGameTask[nTask][3];
				else
					ItemStrVaule[i] += "   " + game.nGameTask[nTask][4] + "/" + game.nGameTask[nTask][3];
			}
			String[] strs = game.disp.splitString(ItemStrVaule[i], nMaxW, false, 0,true);
			for(int u = 0; u < strs.length; u++)
			{
				nTemp.addElement(strs[u]);
			}
		}
		ItemStr = new String[nTemp.size()];
		for(int i = 0; i < nTemp.size(); i++)
		{
			ItemStr[i] = (String) nTemp.elementAt(i);
		}
		nTemp.removeAllElements();
	}
	void init() {
		// nTaskType -1 selects list mode; any other value is the index of a single task to show.
		nUIStatus = game.nTaskType;
		if(nUIStatus == -1) {
			int TotalMax = 0;
			for(int i = 0; i < game.nGameTask.length; i++) {
				if(game.nGameTask[i][0] == 1 || game.nGameTask[i][0] == 2) {
					// Ends as the row index of the last active task.
					nGoodsTotal = (short) i;
					TotalMax++;
				}
			}
			if(TotalMax != 0) {
				HadTask = new String[TotalMax];
				HadTaskId = new byte[TotalMax];
				int k = 0;
				for(int i = 0; i < game.nGameTask.length; i++) {
					if(game.nGameTask[i][0] == 1 || game.nGameTask[i][0] == 2) {
						HadTask[k] = MainDisp.splitString(disp.strGameData[18 + i], '\n')[0];
						HadTaskId[k] = (byte) i;
						k++;
					}
				}
				// Loads the description of whichever task nGoodsType currently selects.
				getTasks(HadTaskId[nGoodsType], nRollSel);
			} else {
				HadTask = null;
				HadTaskId = null;
			}
		} else {
			// Single-task mode recomputes the pane size and wrap width as the constructor does,
			// then loads the description of task nUIStatus.
			nRollTotal = (short) ((getHeightOrWidth(GameUI.nDrawClass, 4, GameUI.nDrawClass, 5,
					true) - 8) / disp.nLineH);
			short nnFrame[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, GameUI.nDrawClass, 2);
			nRollSel = (short) (MainDisp.decWidth - nnFrame[0] * 2 - 10);
		    getTasks(nUIStatus, nRollSel);
		}

	}
}
