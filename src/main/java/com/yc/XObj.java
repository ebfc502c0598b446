package com.yc;


import sevn.android.api.lcdui.Graphics;

/**
 * A character on the map: the player, an NPC or an enemy. It stands on the 16 px grid and walks
 * one cell at a time. Slots:
 * nByteData: 0,1 grid column,row · 5 camp (0 NPC, 1 enemy, 2 player) · 6 frame of the animation ·
 * 7 attack: tick of the hit · 8 character row (data set 1) · 9 direction (0 up, 1 down, 2 left,
 * 3 right, = key - 19) · 10 state (0 stand, 1 walk, 2 attack, 3 hurt, 5 skill, 6 dying, 9 dead,
 * 12 fly) · 11 first direction · 12 ticks left in the action · 13 createEnemy direction ·
 * 14..18 drop chance · 20 attack row (data set 2) · 21 AI timer · 22 speed px/tick · 23 sight ·
 * 32 saved speed · 49..53 drop kind.
 * nShortData: 0,1 pixel x,y (cell centre when standing) · 4/6 MP / max MP · 7,8,9,24 strength,
 * courage, inspiration, mind · 12 magic base · 15..19 drop id/amount · 23 physical base ·
 * 25 level · 26,27 damage number and its timer · 28 exp given.
 * nIntData: 0 HP, 1 max HP.
 * Animations nDrawPos (= nObjPos of the object): row = 4 * pose + direction, poses 0 stand,
 * 1 walk, 2 attack, 3 hurt, 4 cast; a missing row falls back to the standing one.
 */
public class XObj {
	byte[] nByteData;
	short[] nShortData;
	int[] nIntData;
	short[] nEspecial;
	short Critical;
	short[][] nDrawPos;
	short[] nMagicPos;
	/** The object's nObjSpeed (bits 0..3 walking speed, 4..9 kind, 16..31 passAble sizes). */
	int nObjSpeed;
	Games game;
	MainDisp disp;

	XObj(Games game) {
		this.game = game;
		disp = game.disp;
	}

	void init(boolean bAnim) {
		nByteData = new byte[54];
		nShortData = new short[32];
		nIntData = new int[4];
		nEspecial = new short[8];
		Critical = 0;
		nMagicPos = null;
		if (!bAnim)
			nDrawPos = null;
	}

	/** Puts the object on cell (gx,gy) with its animations and object int. */
	void setData(int gx, int gy, short[][] anims, int speed, int unused, int objIndex) {
		nDrawPos = anims;
		nObjSpeed = speed;
		// Walking speed is bits 0..3 in px per tick, and 0 becomes 2. Slot 32 keeps a copy as the
		// saved speed.
		nByteData[22] = nByteData[32] = (byte) ((speed & 0xf) == 0 ? 2 : speed & 0xf);
		place(gx, gy);
	}

	void place(int gx, int gy) {
		short[] p = new short[2];
		game.gridToPos(gx, gy, p);
		nByteData[0] = (byte) gx;
		nByteData[1] = (byte) gy;
		nShortData[0] = p[0];
		nShortData[1] = p[1];
		// Placing always leaves the object standing with no action timer.
		nByteData[10] = 0;
		nByteData[12] = 0;
	}

	/** Stats from character row nByteData[8] of data set 1 at the given level; camp 0 NPC, 1 enemy, 2 player. */
	void setLevel(int level, int camp, int unused, boolean bRefill) {
		java.util.Vector v = disp.nCharacterData;
		int r = nByteData[8];
		nByteData[5] = (byte) camp;
		nByteData[11] = nByteData[13];
		// The level is never below the row's base level in column 1.
		int lv = Math.max(level, disp.vecGetSetData(v, r, 1, 0, null, false));
		nShortData[25] = (short) lv;
		// Stats grow linearly from the row's base by a per-level column. With base 100, +20 per
		// level and level 5, max HP is 180.
		nIntData[1] = disp.vecGetSetData(v, r, 2, 0, null, false) + (lv - 1) * disp.vecGetSetData(v, r, 27, 0, null, false);
		nShortData[6] = (short) (disp.vecGetSetData(v, r, 3, 0, null, false) + (lv - 1) * disp.vecGetSetData(v, r, 28, 0, null, false));
		nShortData[23] = (short) (disp.vecGetSetData(v, r, 4, 0, null, false) + (lv - 1) * disp.vecGetSetData(v, r, 29, 0, null, false));
		nShortData[12] = (short) (disp.vecGetSetData(v, r, 5, 0, null, false) + (lv - 1) * disp.vecGetSetData(v, r, 29, 0, null, false));
		nEspecial[0] = (short) disp.vecGetSetData(v, r, 6, 0, null, false);
		nEspecial[1] = (short) disp.vecGetSetData(v, r, 7, 0, null, false);
		nEspecial[5] = (short) disp.vecGetSetData(v, r, 8, 0, null, false);
		nShortData[28] = (short) disp.vecGetSetData(v, r, 9, 0, null, false);
		nByteData[20] = (byte) disp.vecGetSetData(v, r, 10, 0, null, false);
		nByteData[23] = (byte) disp.vecGetSetData(v, r, 11, 0, null, false);
		// Five drop entries, each with kind, chance, id and amount.
		for (int k = 0; k < 5; k++) {
			nByteData[49 + k] = (byte) disp.vecGetSetData(v, r, 12 + k, 0, null, false);
			nByteData[14 + k] = (byte) disp.vecGetSetData(v, r, 17 + k, 0, null, false);
			nShortData[15 + k] = (short) disp.vecGetSetData(v, r, 22 + k, 0, null, false);
		}
		// The player keeps current HP and MP unless bRefill is set; NPCs and enemies always start
		// full.
		if (bRefill || camp != 2) {
			nIntData[0] = nIntData[1];
			nShortData[4] = nShortData[6];
		}
	}

	/** Starts an action facing dir: 0 stand, 1 walk, 2 attack, 3 hurt, 6 die, 12 fly, 14..30 skills. */
	void setAction(int dir, int moveDir, int action, boolean unused) {
		nByteData[9] = (byte) dir;
		nByteData[6] = 0;
		nByteData[7] = 0;
		int ticks = 0;
		// Every skill id shares state 5 and lasts 10 ticks.
		if (action >= 14) {
			nByteData[10] = 5;
			ticks = 10;
		} else {
			nByteData[10] = (byte) action;
			if (action == 2)
				ticks = disp.vecGetSetData(disp.nAttackData, nByteData[20], 3, 0, null, false);
			else if (action == 3)
				ticks = 4;
			else if (action == 6)
				ticks = 12;
		}
		// 0 ticks means no timer, so tick() never ends stand, walk or fly this way. Walking ends
		// on reaching the cell centre.
		nByteData[12] = (byte) ticks;
	}

	/** Pose row of the current state. */
	int pose() {
		switch (nByteData[10]) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
		case 6:
			return 3;
		case 5:
		case 12:
			return 4;
		}
		return 0;
	}

	/** Whether the object is on the map and alive. */
	boolean alive() {
		// A dying object already counts as not alive. It cannot be hit again or counted twice for
		// kills.
		return nByteData[10] != 6 && nByteData[10] != 9;
	}

	/** Starts a step to the next cell in dir; false (and only turned) when passAble blocks it. */
	boolean step(int dir) {
		nByteData[9] = (byte) dir;
		short[] p = game.getNewPos(nShortData[0], nShortData[1], 16, dir);
		// A non-null result means something blocks the cell. The sizes come from bits 16..23 and
		// 24..31.
		if (game.passAble(p[0], p[1], (nObjSpeed >> 16) & 0xff, (nObjSpeed >> 24) & 0xff, this, false, null, 0) != null) {
			if (nByteData[10] == 1)
				nByteData[10] = 0;
			return false;
		}
		// A walk chained from one step to the next keeps its frame count running instead of
		// restarting.
		if (nByteData[10] != 1)
			setAction(dir, dir, 1, false);
		// The grid cell changes at once, at 16 px per cell; tick() then moves the pixel position
		// after it.
		nByteData[0] = (byte) (p[0] >> 4);
		nByteData[1] = (byte) (p[1] >> 4);
		return true;
	}

	/** One tick: frame, walking toward the cell centre, action timers. Returns true when a step ends. */
	boolean tick() {
		nByteData[6]++;
		if (nShortData[27] > 0)
			nShortData[27]--;
		if (nByteData[10] == 1) {
			// The target is the cell centre, cell * 16 + 8. Each axis moves at most sp and lands
			// exactly, so 16 px at speed 2 takes 8 ticks.
			int tx = (nByteData[0] << 4) + 8, ty = (nByteData[1] << 4) + 8, sp = nByteData[22];
			nShortData[0] += Math.max(-sp, Math.min(sp, tx - nShortData[0]));
			nShortData[1] += Math.max(-sp, Math.min(sp, ty - nShortData[1]));
			if (nShortData[0] == tx && nShortData[1] == ty) {
				nByteData[10] = 0;
				return true;
			}
		} else if (nByteData[12] > 0 && --nByteData[12] == 0) {
			// A timed state ends: dying becomes dead (9), anything else becomes standing.
			nByteData[10] = (byte) (nByteData[10] == 6 ? 9 : 0);
			nByteData[6] = 0;
		}
		return false;
	}

	/** Takes a hit of dmg from another: dodge (shown as 闪避), block halves it; at 0 HP it dies,
	 * and a dying enemy counts for the kill tasks, gives its exp to the player and drops its goods. */
	void hurt(XObj from, int dmg) {
		// NPCs (camp 0) and dying or dead objects take no hits.
		if (!alive() || nByteData[5] == 0)
			return;
		// The number's timer starts even on a dodge, so 闪避 shows too.
		nShortData[27] = 15;
		// Dodge chance is in percent. The player adds courage / 28, so 10 plus 280 courage gives
		// 20%.
		if (game.getRand(100) < nEspecial[1] + (nByteData[5] == 2 ? nShortData[8] / 28 : 0)) {
			nShortData[26] = -1;
			return;
		}
		if (game.getRand(100) < nEspecial[5])
			dmg /= 2;
		// At least 1 damage lands. A negative value is kept only to mark a dodge.
		nShortData[26] = (short) Math.max(1, dmg);
		nIntData[0] = Math.max(0, nIntData[0] - nShortData[26]);
		if (nIntData[0] == 0) {
			setAction(nByteData[9], nByteData[9], 6, false);
			if (nByteData[5] == 1) {
				game.taskKill(nByteData[8]);
				game.player.addExp(nShortData[28], true);
				game.gamesData.ObjDownGoods(this);
			}
		} else if (nByteData[10] == 0)
			setAction(nByteData[9], nByteData[9], 3, false);
	}

	void draw(Graphics g, short[] clip) {
		// A dying object blinks. It is hidden while bit 1 of its remaining ticks is set: 11, 10,
		// 7, 6, 3, 2.
		if (nDrawPos == null || nByteData[10] == 9 || nByteData[10] == 6 && (nByteData[12] & 2) != 0)
			return;
		int row = pose() * 4 + (nByteData[9] & 3);
		// A missing pose row falls back to a standing row. The modulo covers sets with fewer than
		// 4 rows.
		short[] anim = nDrawPos[row < nDrawPos.length ? row : (nByteData[9] & 3) % nDrawPos.length];
		// The byte frame counter wraps to negative after 127, so the mask keeps the frame index at
		// 0..127.
		disp.drawFrame(g, anim, nShortData[0] + game.nWorkData[6], nShortData[1] + game.nWorkData[7], nByteData[6] & 0x7f, -1, clip);
	}

	void drawFuMo(Graphics g, short[] clip) {
	}

	/** The effect animation set by EventTask, over the object. */
	void drawMagic(Graphics g, short[] clip) {
		if (nMagicPos != null)
			disp.drawFrame(g, nMagicPos, nShortData[0] + game.nWorkData[6], nShortData[1] + game.nWorkData[7], game.nGameStatus[0] / 2, -1, clip);
	}

	void drawBiaoQing(Graphics g, short[] clip) {
	}

	void drawJueXing(Graphics g, short[] clip) {
	}

	/** The last damage number, rising over the head while its timer runs. */
	void drawHit(Graphics g, short[] clip) {
		if (nShortData[27] <= 0)
			return;
		String s = nShortData[26] < 0 ? "闪避" : "-" + nShortData[26];
		// The clip is given as corners. It is reset to the whole screen afterwards.
		g.setClip(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
		// The number rises from 30 px above the object at timer 15 to 58 px at timer 1.
		MainDisp.draw5DString(s, nShortData[0] + game.nWorkData[6], nShortData[1] + game.nWorkData[7] - 60 + nShortData[27] * 2,
				g, nByteData[5] == 2 ? 0xff4040 : 0xffff60, 0, 17);
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
	}
}
