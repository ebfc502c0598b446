package com.yc;

import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

/**
 * Base of the in-game pages (UI_*). A page lives on game.nother; Games runs the top page's doKey
 * every tick and draws its drawUI. Here: the shared page state, the tab bar, the buttons and the
 * bag helpers the pages use (goods records: see Player).
 */
public abstract class GameUI {
	/** Page shown = uiSTStatus frame: 0 status, 2 skill, 3 combining, 5 task, 6 pet, 7 title, 8 system, 9 shop. */
	static byte nDrawClass;
	static byte nUILayer;
	static byte nUIOldStatus;
	/** The pages of the tab bar and of left/right on the outer layer. */
	static final byte[] PAGES = { 0, 2, 3, 5, 6, 7, 8 };
	/** Set 3 fields of an equipment's stats: phys attack, magic attack, HP, MP, crit, dodge. */
	static final byte[] STAT_FIELDS = { 5, 7, 9, 10, 11, 12 };
	MainDisp disp;
	Games game;
	short nGoodsSel;
	short nGoodsSelX;
	short nGoodsSelY;
	short nGoodsTotal;
	short nGoodsType;
	short nSelDetailed;
	byte nUIStatus;
	/** Goods grid: columns, rows, cell size. */
	byte[] nByteDataWH;
	/** Goods shown by a grid (records as Player.nGoods) and, for combining, the recipe of each row. */
	short[][] nTempGoods;
	short[] nTempCombineGoodsID;
	/** Actions of a popup list (ButtonType[i] == 1 = action i offered; Button = those i in order). */
	byte[] Button;
	byte[] ButtonType;
	String[] ItemStr;
	String[] ItemStrVaule;
	short nRoll;
	short nRollSel;
	short nRollTotal;
	short selectIndex;
	String combineGain;
	/** Stat change previewed by compareItem. */
	short AddAtk;
	short AddCri;
	short AddDef;
	short AddDot;
	short AddFreeze;
	short AddHp;
	short AddMiss;
	short AddMp;
	short AddPojia;
	short AddStun;
	short AddXixue;

	GameUI(Games game) {
		this.game = game;
		disp = game.disp;
		nByteDataWH = new byte[3];
		ButtonType = new byte[9];
		Button = new byte[0];
	}

	abstract void doKey(int key, int type, int pointer);

	abstract void drawUI(Graphics g, int n);

	/** A new page of class cls on its outer layer (the status page for a class that has none). */
	static GameUI newPage(Games game, int cls) {
		nUILayer = 0;
		nDrawClass = (byte) cls;
		switch (cls) {
		case 2:
			return new UI_Skill(game);
		case 3:
			return new UI_Combining(game);
		case 5:
			// This clears a single task offer that talk may have left in nTaskType.
			game.nTaskType = -1;
			return new UI_Task(game);
		case 6:
			return new UI_Pet(game);
		case 7:
			return new UI_Title(game);
		case 8:
			return new UI_System(game);
		case 9:
			return new UI_SMS(game);
		}
		// Any class without a page of its own falls back to status, and nDrawClass is reset to 0
		// to match.
		nDrawClass = 0;
		return new UI_Status(game);
	}

	/** Closes this page; with no page left the game plays on. */
	void ExitGameUI() {
		// The page is removed first so isEmpty below sees the stack without it.
		game.nother.removeElement(this);
		nUILayer = 0;
		disp.clearKey();
		disp.clearPointer();
		disp.ClearPointerRect();
		if (game.nother.isEmpty()) {
			// With the last page closed, play resumes; GetsetGameTimer(false) pairs with the
			// GetsetGameTimer(true) made when talk opens a page.
			game.getSetStatus(0, 4, true);
			if (game.player != null)
				game.player.GetsetGameTimer(false);
		}
	}

	/** Puts a new page of class cls in this page's place on the stack. */
	private void switchTo(int cls) {
		int i = game.nother.indexOf(this);
		GameUI ui = newPage(game, cls);
		// A page no longer on the stack is pushed instead, so the switch still shows.
		if (i < 0)
			game.nother.addElement(ui);
		else
			game.nother.setElementAt(ui, i);
	}

	/** Left (21/11) or right (22/13): the neighbouring page of cls, passing over 1 and 4. */
	void InterfaceSwitch(int key, int cls) {
		int i = 0;
		while (i < PAGES.length - 1 && PAGES[i] != cls)
			i++;
		// Stepping left adds PAGES.length-1 so the modulo wraps without going negative. A cls not
		// in PAGES stops at the last index, so right then goes to page 0 and left to page 7.
		i += key == MainDisp.KEY_RIGHT_ARROW || key == MainDisp.KEY_NUM6 ? 1 : PAGES.length - 1;
		switchTo(PAGES[i % PAGES.length]);
	}

	/** Centre of tab i (80x30, 84 apart) along the top of the panel of page cls (its points 0, 1). */
	private short[] tabAt(int i, int cls) {
		short[] p0 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, cls, 0);
		short[] p1 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, cls, 1);
		// Tab 3 (page 5) sits on the midpoint of points 0 and 1; tab 0 is 252 px left of it and
		// tab 6 252 px right.
		return new short[] { (short) ((p0[0] + p1[0]) / 2 + (i - PAGES.length / 2) * 84), (short) (p0[1] + 22) };
	}

	/** Tab bar hit test: a tap on another page's tab opens that page. */
	void PointBar(int x, int y) {
		if (nDrawClass == 9)
			return;
		for (int i = 0; i < PAGES.length; i++) {
			short[] t = tabAt(i, nDrawClass);
			// The hit box is ±40 by ±15, the 80x30 tab. A tap on the current page's tab does
			// nothing.
			if (Math.abs(x - t[0]) <= 40 && Math.abs(y - t[1]) <= 15 && PAGES[i] != nDrawClass) {
				switchTo(PAGES[i]);
				return;
			}
		}
	}

	/**
	 * The page: panel art (uiSTStatus frame 12: panel, close, map button), the page's own frame cls
	 * and, but for the shop, the tab bar (frames 13 / 14: tab of page k, normal / selected).
	 */
	void drawRole(Graphics g, int cls, int n) {
		int x = MainDisp.decWidth / 2, y = MainDisp.decHeight / 2;
		// The shop (9) skips panel point 2 and draws no tab bar.
		for (int i = 0; i < (cls == 9 ? 2 : 3); i++)
			disp.drawUI(g, disp.uiSTStatus, x, y, 12, i, null);
		disp.drawUI(g, disp.uiSTStatus, x, y, cls, -1, null);
		for (int i = 0; cls != 9 && i < PAGES.length; i++) {
			short[] t = tabAt(i, cls);
			disp.drawUI(g, disp.uiSTStatus, t[0], t[1], PAGES[i] == cls ? 14 : 13, PAGES[i], null);
		}
	}

	/** A 40x40 button with a light border and its word in white. */
	private static void drawBox(Graphics g, int x, int y, String s) {
		g.setColor(0xd0d8e0);
		g.fillRect(x, y, 40, 40);
		g.setColor(0x4870a0);
		g.fillRect(x + 2, y + 2, 36, 36);
		MainDisp.drawDString(s, x + 20, y + (40 - MainDisp.font.getHeight()) / 2 + 1, g, 0xffffff, 0, 17);
	}

	/** Vertical (bHeight) or horizontal distance from point pA of frame fA to point pB of frame fB. */
	int getHeightOrWidth(int fA, int pA, int fB, int pB, boolean bHeight) {
		short[] a = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, fA, pA);
		short[] b = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, fB, pB);
		return bHeight ? b[1] - a[1] : b[0] - a[0];
	}

	/** Buttons on a box whose bottom-left is (x,y), box symmetric on the screen: bit 1 confirm (left), bit 2 back (right). */
	void drawButton(Graphics g, int x, int y, int type) {
		if ((type & 1) != 0)
			drawBox(g, x, y - 40, "确定");
		if ((type & 2) != 0)
			drawBox(g, MainDisp.decWidth - x - 40, y - 40, "返回");
	}

	/** Digits of s with font frame `frame` of uiSTRole, `space` apart. */
	void drawAttribute(Graphics g, int x, int y, String s, int frame, int space) {
		disp.drawString(g, x, y, s, false, null, frame, space);
	}

	/** Softkey words: left at (x,y), right at (W-x,y), both bottom-anchored. */
	static void drawCommand(Graphics g, String left, String right, int x, int y, int color) {
		MainDisp.drawDString(left, x, y, g, color, 0, 36);
		MainDisp.drawDString(right, MainDisp.decWidth - x, y, g, color, 0, 40);
	}

	/** Clears the offered actions so the next checkButtonType starts afresh. */
	void resetButton() {
		for (int i = 0; i < ButtonType.length; i++)
			ButtonType[i] = 0;
	}

	private int field(Vector set, int r, int f) {
		return disp.vecGetSetData(set, r, f, 0, null, false);
	}

	/**
	 * Fills nTempGoods: mode 3 the results of the recipes (set 4: 1 result category, 2 result row,
	 * 13 icon) of equipment category type+1, with nTempCombineGoodsID their recipe rows; mode 4 the
	 * pet goods held (category 15; a pet goods' bag id is its row of set 8).
	 */
	void getSetTempGoods(int mode, int type) {
		Vector v = new Vector();
		short[] ids = new short[Player.count(disp.nCompountData)];
		Player p = game.player;
		if (mode == 3) {
			for (int r = 0; r < Player.count(disp.nCompountData); r++) {
				int cat = field(disp.nCompountData, r, 1), id = field(disp.nCompountData, r, 2);
				if (cat != type + 1)
					continue;
				short[] g = new short[11];
				// Recipe results of category 16 and up are items, kept at id+nGoodsOffset; lower
				// categories keep the equipment id as it is.
				g[0] = (short) (cat < 16 ? id : id + p.nGoodsOffset);
				g[2] = 1;
				g[3] = (short) cat;
				g[10] = (short) field(disp.nCompountData, r, 13);
				// ids is sized for every recipe row; only its first nTempGoods.length entries mean
				// anything.
				ids[v.size()] = (short) r;
				v.addElement(g);
			}
		} else if (mode == 4) {
			// A pet goods id must also be a row of set 8, so the scan stops at the shorter of the
			// two.
			for (int gid = 0; gid < p.nArrayGoods.length && gid < Player.count(disp.nPetData); gid++) {
				short[] a = p.nArrayGoods[gid];
				if (a[0] == 15 && a[2] > 0)
					v.addElement(new short[] { (short) gid, 0, a[2], 15, 0, 0, 0, 0, 0, 0, a[1] });
			}
		}
		nTempGoods = new short[v.size()][];
		v.copyInto(nTempGoods);
		nTempCombineGoodsID = ids;
	}

	/** Cells of the goods grid: the goods in whole rows, at least one page. */
	short getTotalGoods(int mode) {
		// At least 1 column, so the division holds before nByteDataWH is filled.
		int cols = Math.max(1, nByteDataWH[0]);
		// The count is rounded up to whole rows and is never less than one page. Example: 7 goods
		// in 4 columns fill 8 cells; with 3 rows the total is 12.
		int n = nTempGoods == null ? 0 : (nTempGoods.length + cols - 1) / cols * cols;
		return (short) Math.max(n, cols * nByteDataWH[1]);
	}

	/** Grid cursor move by key within cells 0..max (cols per row). */
	int NextSel(int sel, int rows, int cols, int max, int key) {
		// Up and left stop at the edges. Down moves only if the cell below is within max; right
		// moves only inside the row and up to max.
		if ((key == MainDisp.KEY_UP_ARROW || key == MainDisp.KEY_NUM2) && sel >= cols)
			sel -= cols;
		else if ((key == MainDisp.KEY_DOWN_ARROW || key == MainDisp.KEY_NUM8) && sel + cols <= max)
			sel += cols;
		else if ((key == MainDisp.KEY_LEFT_ARROW || key == MainDisp.KEY_NUM4) && sel % cols > 0)
			sel--;
		else if ((key == MainDisp.KEY_RIGHT_ARROW || key == MainDisp.KEY_NUM6) && sel % cols < cols - 1 && sel < max)
			sel++;
		return sel;
	}

	/** Materials of recipe r (set 4 fields 3..11, three {kind,id,amount}): rows {kind, id, amount, category, icon}. */
	short[][] NeedItemAmount(int r) {
		// Unused material slots keep kind 0 and zeros. Kind 4 takes the fixed category 17 and
		// IconHun instead of a data row.
		short[][] need = new short[3][5];
		for (int i = 0; i < 3; i++) {
			int kind = field(disp.nCompountData, r, 3 + i * 3), id = field(disp.nCompountData, r, 4 + i * 3);
			need[i][0] = (short) kind;
			need[i][1] = (short) id;
			need[i][2] = (short) field(disp.nCompountData, r, 5 + i * 3);
			if (kind == 4) {
				need[i][3] = 17;
				need[i][4] = disp.IconHun;
			} else if (kind != 0) {
				Vector set = kind == 1 ? disp.nFurnishmentData : kind == 2 ? disp.nItemData : disp.nPotionsData;
				need[i][3] = (short) field(set, id, 1);
				need[i][4] = (short) field(set, id, 2);
			}
		}
		return need;
	}

	/** Gem holes of equipment id (set 3 field 14). */
	byte checkHole(int id) {
		return (byte) field(disp.nFurnishmentData, id, 14);
	}

	/** Stats of equipment id refined `refine` times (+10% each) times sign, added into out (STAT_FIELDS order). */
	private void stats(int id, int refine, int sign, int[] out) {
		for (int i = 0; i < STAT_FIELDS.length; i++) {
			int v = field(disp.nFurnishmentData, id, STAT_FIELDS[i]);
			// Integer arithmetic: a value of 25 refined 3 times gives 25 + 75/10 = 32.
			out[i] += sign * (v + v * refine / 10);
		}
	}

	/** Add* = stats of equipment goods minus those of the piece worn in its slot. */
	void compareItem(short[] goods) {
		int[] a = new int[STAT_FIELDS.length];
		// goods[3] is the category, so the worn slot is category-1. w[0] holds id+1, with 0
		// meaning empty, hence the -1 below.
		short[] w = game.player.nFurnishment[goods[3] - 1];
		stats(goods[0], goods[1], 1, a);
		if (w[0] > 0)
			stats(w[0] - 1, w[1], -1, a);
		AddAtk = (short) a[0];
		AddDef = (short) a[1];
		AddHp = (short) a[2];
		AddMp = (short) a[3];
		AddCri = (short) a[4];
		AddMiss = (short) a[5];
	}

	/** Puts on (dir 1) or takes off (dir -1) the stats of equipment id refined `refine` times. */
	void offloadItem(int id, int cat, int dir, int refine) {
		Player p = game.player;
		int[] a = new int[STAT_FIELDS.length];
		stats(id, refine, dir, a);
		p.nShortData[23] += a[0];
		p.nShortData[12] += a[1];
		p.nIntData[1] += a[2];
		p.nShortData[6] += a[3];
		p.nEspecial[0] += a[4];
		p.nEspecial[1] += a[5];
		// When the maximum drops, current HP and MP are clamped to the new maximum; a rise in the
		// maximum leaves them as they are.
		p.nIntData[0] = Math.min(p.nIntData[0], p.nIntData[1]);
		p.nShortData[4] = (short) Math.min(p.nShortData[4], p.nShortData[6]);
	}

	/** Wears goods in slot (worn ids are id+1 already): the slot and its mirror nShortData[15+slot]. */
	void changeItem(short[] goods, int n, int slot, boolean bOn) {
		short[] w = game.player.nFurnishment[slot];
		if (goods != w)
			System.arraycopy(goods, 0, w, 0, w.length);
		game.player.nShortData[15 + slot] = w[0];
	}

	/** Adds n of goods record r to the bag (equipment as copies of r, stackables through Player.addObj). */
	void addGoods(short[] r, int n) {
		Player p = game.player;
		// Categories above 8 are stackables counted in nArrayGoods. An id at or past nGoodsOffset
		// is an item (kind 6); a lower one is a potion (kind 5).
		if (r[3] > 8) {
			boolean item = r[0] >= p.nGoodsOffset;
			p.addObj(item ? r[0] - p.nGoodsOffset : r[0], item ? 6 : 5, n, false);
			return;
		}
		// Each piece of equipment is its own record with count 1, so n pieces add n records.
		for (int i = 0; i < n; i++) {
			game.gamesData.GoodsCounter(r[0], r[3], 1, true);
			short[] g = new short[11];
			System.arraycopy(r, 0, g, 0, g.length);
			g[2] = 1;
			p.nGoods.addElement(g);
		}
	}

	/**
	 * Takes -num of goods id (category cat) from the bag: a stack's count, or the equipment records
	 * with those refine, enchant, gem and 卓越 fields.
	 */
	void deleteItem(int id, int cat, int num, int f1, int f5, int f6, int f7, int f4, int f8, int f9) {
		Player p = game.player;
		Vector bag = p.nGoods;
		if (cat > 8) {
			if (id < 0 || id >= p.nArrayGoods.length)
				return;
			game.gamesData.GoodsCounter(id, cat, num, true);
			short[] a = p.nArrayGoods[id];
			// num is negative to take goods. The count never goes below 0, and at 0 the stack's
			// bag record is removed.
			a[2] = (short) Math.max(0, a[2] + num);
			for (int i = 0; i < bag.size(); i++) {
				short[] g = (short[]) bag.elementAt(i);
				if (g[0] == id && g[3] > 8) {
					if (a[2] == 0)
						bag.removeElementAt(i);
					else
						g[2] = a[2];
					return;
				}
			}
			return;
		}
		// This removes at most -num matching records, scanning from the end so removals do not
		// shift the entries still to be checked.
		for (int i = bag.size() - 1; i >= 0 && num < 0; i--) {
			short[] g = (short[]) bag.elementAt(i);
			if (g[0] == id && g[3] < 9 && g[1] == f1 && g[4] == f4 && g[5] == f5 && g[6] == f6 && g[7] == f7
					&& g[8] == f8 && g[9] == f9) {
				bag.removeElementAt(i);
				game.gamesData.GoodsCounter(id, cat, -1, true);
				num++;
			}
		}
	}
}
