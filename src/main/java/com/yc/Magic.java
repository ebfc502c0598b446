package com.yc;


import sevn.android.api.lcdui.Graphics;

/**
 * A flying skill shot. nPos: 0,1 grid column,row · 2 direction · 3 ticks left (-1 inactive) ·
 * 4 frame · 5 skill type · 6 damage · 7 speed px/tick · 10 owner camp · 11 1 = keep in the list.
 * nPelsPos: 0,1 pixel x,y.
 */
public class Magic {
	short[] nPos = new short[12];
	short[] nPelsPos = new short[2];
	short[][] nAnims;
	XObj owner;
	Games game;

	Magic(Games game) {
		this.game = game;
		nPos[3] = -1;
	}

	/** Starts the shot at pixel (x,y) flying in dir; param is its damage, the range comes from the object int. */
	void setBullet(int x, int y, short[][] anims, int speed, int skill, int dir, int param, XObj owner, int index) {
		nAnims = anims;
		this.owner = owner;
		nPelsPos[0] = (short) x;
		nPelsPos[1] = (short) y;
		nPos[0] = (short) (x >> 4);
		nPos[1] = (short) (y >> 4);
		nPos[2] = (short) dir;
		nPos[4] = 0;
		nPos[5] = (short) skill;
		nPos[6] = (short) param;
		// Low 4 bits of speed are px per tick, 0 meaning 8; bits 10-15 are the life in ticks, 0
		// meaning 12. Speed 0x0405 flies 5 px for 1 tick.
		nPos[7] = (short) ((speed & 0xf) == 0 ? 8 : speed & 0xf);
		nPos[3] = (short) (((speed >> 10) & 0x3f) == 0 ? 12 : (speed >> 10) & 0x3f);
		nPos[10] = owner == null ? 1 : owner.nByteData[5];
		nPos[11] = 1;
	}

	/** One tick of flight; hits the first enemy of the owner on its way, stops at walls. */
	void run() {
		if (nPos[3] < 0)
			return;
		nPos[4]++;
		// Moves in steps of at most 4 px and checks collision after each; speed 10 steps 4, 4, 2.
		for (int s = 0; s < nPos[7] && nPos[3] >= 0; s += 4) {
			short[] p = game.getNewPos(nPelsPos[0], nPelsPos[1], Math.min(4, nPos[7] - s), nPos[2]);
			nPelsPos[0] = p[0];
			nPelsPos[1] = p[1];
			nPos[0] = (short) (p[0] >> 4);
			nPos[1] = (short) (p[1] >> 4);
			Object o = game.passAble(p[0], p[1], 0, 0, owner, true, null, 1);
			// Passes objects of its own camp and of camp 0.
			if (o instanceof XObj && ((XObj) o).nByteData[5] != nPos[10] && ((XObj) o).nByteData[5] != 0) {
				((XObj) o).hurt(owner, nPos[6]);
				nPos[3] = -1;
			} else if (o != null && !(o instanceof XObj))
				nPos[3] = -1;
		}
		// Counts down only while live; reaching 0 turns the shot inactive.
		if (nPos[3] > 0 && --nPos[3] == 0)
			nPos[3] = -1;
	}

	void draw(Graphics g, short[] clip) {
		if (nPos[3] < 0 || nAnims == null)
			return;
		short[] a = nAnims[nPos[2] < nAnims.length ? nPos[2] : 0];
		game.disp.drawFrame(g, a, nPelsPos[0] + game.nWorkData[6], nPelsPos[1] + game.nWorkData[7], nPos[4], -1, clip);
	}
}
