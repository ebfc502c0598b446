package com.yc;

import sevn.android.api.lcdui.Graphics;

/**
 * Map view (地图): the current map in small with its exits and the player, and the place of the
 * held task game.nTaskMap it was opened for (task field 5 = its map): the exits that lead there
 * ringed in yellow, or on that map its target enemies as yellow dots; confirm, back or a tap
 * closes it back to the game.
 */
public class UI_Map extends GameUI {

	UI_Map(Games game) {
		super(game);
		game.getSetStatus(0, 10, true);
	}

	void doKey(int key, int type, int pointer) {
		if (pointer != 0 || key == MainDisp.KEY_SOFTKEY1 || key == MainDisp.KEY_NUM5 || key == MainDisp.KEY_SOFTKEY3 || key == MainDisp.KEY_SOFTKEY2) {
			ExitGameUI();
			return;
		}
		game.bUpdate |= 1;
	}

	/** Panel art (uiSTStatus frame 12), the map fitted in the area between points 2 and 3 of frame 10. */
	void drawUI(Graphics g, int n) {
		// Map size in cells. Each side is at least 1, so the scale division below never divides by
		// zero.
		int w = Math.max(1, (int) game.nWorkData[10]), h = Math.max(1, (int) game.nWorkData[11]);
		for (int i = 0; i < 2; i++)
			disp.drawUI(g, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 12, i, null);
		short[] a = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 10, 2);
		short[] b = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 10, 3);
		// The whole-pixel cell size fits both ways, with 30 px under point 2 kept for the title
		// line, and is never below 1. For an area of 400x300 and a 40x30 map: min(400/40, 270/30)
		// = 9.
		int c = Math.max(1, Math.min((b[0] - a[0]) / w, (b[1] - a[1] - 30) / h));
		// Centres the w*c by h*c block in the area under the title band.
		int x0 = (a[0] + b[0] - w * c) / 2, y0 = (a[1] + 30 + b[1] - h * c) / 2;
		for (int y = 0; game.nMapData != null && y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The object layer of the cell. 0 means no object; otherwise it is an index + 1
				// into nObjItem.
				int o = (game.nMapData[y][x] >> game.mapInfo[2]) & game.nMask[1];
				boolean wall = o > 0 && ((disp.nObjSpeed[game.nObjItem[0][o - 1]] >> 4) & 0x3f) == Games.KIND_WALL;
				g.setColor(wall ? 0x6b4a2a : game.TollGate == 0 ? 0x6a8a4a : 0x8a7a4a);
				g.fillRect(x0 + x * c, y0 + y * c, c, c);
			}
		}
		boolean task = game.nTaskMap >= 0 && game.nTaskMap < game.nGameTask.length && game.nGameTask[game.nTaskMap][0] == 1;
		int place = task ? disp.vecGetSetData(disp.nTaskData, game.nTaskMap, 5, 0, null, false) : -1;
		// Target enemies are dotted only when the task's map is the one shown.
		for (int i = 0; task && place == game.TollGate && i < game.npcs.size(); i++) {
			XObj o = (XObj) game.npcs.elementAt(i);
			if (o.nByteData[5] == 1 && o.alive() && o.nByteData[8] == game.nGameTask[game.nTaskMap][2]) {
				g.setColor(0xffe040);
				g.fillRect(x0 + o.nByteData[0] * c - 3, y0 + o.nByteData[1] * c - 3, c + 6, c + 6);
			}
		}
		for (int i = 1; game.nItemInfo != null && i < game.nItemInfo.length; i++) {
			int[] it = game.nItemInfo[i];
			if (it[0] == Games.ITEM_EXIT) {
				// The ring only marks exits leading to the task's map from another map. The purple
				// square is drawn after it, so it sits on top.
				if (it[3] == place && place != game.TollGate) {
					g.setColor(0xffe040);
					g.fillRect(x0 + it[1] * c - 7, y0 + it[2] * c - 7, c + 14, c + 14);
				}
				g.setColor(0xa040e0);
				g.fillRect(x0 + it[1] * c - 2, y0 + it[2] * c - 2, c + 4, c + 4);
			}
		}
		g.setColor(0x3060ff);
		g.fillRect(x0 + game.player.nByteData[0] * c - 3, y0 + game.player.nByteData[1] * c - 3, c + 6, c + 6);
		String[] names = MainDisp.splitString(disp.strGameData[7], '\n');
		String s = game.TollGate >= 0 && game.TollGate < names.length ? names[game.TollGate] : "";
		// The task name is the first line of text row 18 + task index.
		if (task && 18 + game.nTaskMap < disp.strGameData.length)
			s += "  任务：" + MainDisp.splitString(disp.strGameData[18 + game.nTaskMap], '\n')[0]
					+ (place >= 0 && place < names.length ? "（" + names[place] + "）" : "");
		MainDisp.drawDString(s, MainDisp.decWidth / 2, a[1], g, 0xffffff, 0, 17);
		// Clears the redraw flag, so the map is painted again only when doKey sets a bit.
		game.bUpdate = 0;
	}
}
