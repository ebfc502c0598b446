/*
 * Shows a centred message box over the game. alert only stores the text in the static strInfo and
 * returns; draw runs each frame, counts frames and clears strInfo on a touch or a timeout. ask
 * runs its own frame loop instead, calling disp.update until a key or a button tap answers. getBox
 * and getButton give the geometry that both draw and ask's hit test use. One instance per Games is
 * kept.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

/**
 * 消息框：alert 显示提示（不停游戏，按键或触摸关闭，类型 2 约 2 秒后自动关闭）；ask 阻塞游戏线程直到选是或否。
 * alert 不拿走按键：调用处都是动作之后的提示（引导脚本提示后自己注入按键），所以关闭提示的那次按键照常作用于游戏。
 */
public class Dialog {
	static String strInfo;
	private static Dialog instance;

	private Games game;
	private MainDisp disp;
	private byte nType;
	private boolean bAsk;
	private boolean bArmed; // 提示出现后先见到一帧无输入，之后的按键或触摸才关闭它
	private int nTime;

	private static final int W = 440; // 框宽
	private static final int TIME_ALERT = 50; // 类型 2 显示的帧数（每帧约 40 ms）

	private Dialog(Games game) {
		this.game = game;
		disp = game.disp;
		strInfo = null;
	}

	static Dialog getInstance(Games game) {
		// A null game reuses the current instance; only a different non-null game makes a new one.
		if (instance == null || game != null && instance.game != game) {
			instance = new Dialog(game);
		}
		return instance;
	}

	void alert(String str, Object img, int type) {
		strInfo = str;
		nType = (byte) type;
		nTime = 0;
		bAsk = false;
		bArmed = false;
	}

	boolean ask(String str, int type) {
		strInfo = str;
		bAsk = true;
		disp.clearKey();
		disp.clearPointer();
		int answer = -1;
		// The loop also ends when strInfo is cleared elsewhere, for example by freeDialog; answer
		// then stays -1 and ask returns false.
		while (answer < 0 && strInfo != null) {
			disp.update();
			try {
				Thread.sleep(disp.FRAME_TIME);
			} catch (InterruptedException e) {
				// 活动结束：保留中断让主循环退出
				Thread.currentThread().interrupt();
				break;
			}
			disp.nTimer++;
			// While paused, frames still tick but no input is read.
			if (MainDisp.nStatus == disp.STPause) {
				continue;
			}
			int key = disp.getKey();
			if (key == MainDisp.KEY_SOFTKEY1 || key == MainDisp.KEY_NUM5) {
				answer = 1;
			} else if (key == MainDisp.KEY_SOFTKEY2) {
				answer = 0;
			}
			int pos = disp.getPointer();
			if (answer < 0 && pos != 0) {
				int[] box = getBox();
				// The pointer packs x in the high 16 bits and y in the low 16; 0x00C80064 gives
				// (200,100).
				int bx = pos >> 16, by = pos & 0xffff;
				if (MainDisp.isInRect(getButton(box, 0), bx, by)) {
					answer = 1;
				} else if (MainDisp.isInRect(getButton(box, 1), bx, by)) {
					answer = 0;
				}
			}
		}
		strInfo = null;
		bAsk = false;
		disp.clearKey();
		disp.clearPointer();
		return answer == 1;
	}

	void draw(Graphics g) {
		if (strInfo == null) {
			return;
		}
		if (!bAsk) {
			// 只看触摸：在这里读按键会吞掉游戏的按键；游戏中的按键由 Games.run 关闭提示
			boolean input = disp.currentPoint != 0 || disp.nStartPointX != 0 || disp.nStartPointY != 0;
			nTime++;
			// With TIME_ALERT 50, a type 2 alert closes on its 51st drawn frame, about 2 s at 40
			// ms a frame.
			if (input && bArmed || nType == 2 && nTime > TIME_ALERT) {
				strInfo = null;
				return;
			}
			// The first frame with no touch arms the box, so a touch still held from before the
			// alert cannot close it at once.
			bArmed |= !input;
		}
		int[] box = getBox();
		g.setColor(0x283848);
		g.fillRect(box[0], box[1], W, box[2]);
		drawRect(g, box[0], box[1], W, box[2], 0xc0d0e0);
		String[] lines = getLines();
		for (int i = 0; i < lines.length; i++) {
			MainDisp.drawDString(lines[i], MainDisp.decWidth / 2, box[1] + 20 + i * disp.nLineH, g, 0xffffff, 0, 17);
		}
		if (bAsk) {
			for (int i = 0; i < 2; i++) {
				int[] r = getButton(box, i);
				g.setColor(0x4870a0);
				g.fillRect(r[0], r[1], r[2] - r[0], r[3] - r[1]);
				drawRect(g, r[0], r[1], r[2] - r[0], r[3] - r[1], 0xc0d0e0);
				MainDisp.drawDString(i == 0 ? "确定" : "取消", (r[0] + r[2]) / 2,
						(r[1] + r[3] - MainDisp.font.getHeight()) / 2, g, 0xffffff, 0, 17);
			}
		}
	}

	// 文字从 offset 行起画在 (x,y,w,h) 框内；bArrow 时在 runLoop 的上下翻页触摸区画箭头
	void drawMessage(Graphics g, int x, int y, int w, int h, String[] str, int offset, Object img, int color,
			int colorO, boolean bArrow) {
		if (str == null) {
			return;
		}
		int lineH = disp.nLineH;
		int i = offset < 0 ? 0 : offset;
		g.setClip(x, y, w, h);
		// The loop draws only lines that fit whole; afterwards i is the first undrawn line, which
		// decides the down arrow.
		for (int yy = y; i < str.length && yy + lineH <= y + h; i++, yy += lineH) {
			MainDisp.drawDString(str[i], x, yy, g, color, colorO);
		}
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
		if (bArrow) {
			if (offset > 0) {
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 35, MainDisp.decHeight - 35, 4, 2, null);
			}
			if (i < str.length) {
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 + 40, MainDisp.decHeight - 35, 4, 3, null);
			}
		}
	}

	void freeDialog() {
		strInfo = null;
		bAsk = false;
	}

	private String[] getLines() {
		return disp.splitString(strInfo, W - 40, false, 0, true);
	}

	// {x, y, h}：框在屏幕中央，ask 下面多一行按钮
	private int[] getBox() {
		// Two lines at nLineH 24 give 48 + 40 = 88 px, and ask adds 56 for 144.
		int h = getLines().length * disp.nLineH + 40 + (bAsk ? 56 : 0);
		return new int[] { (MainDisp.decWidth - W) / 2, (MainDisp.decHeight - h) / 2, h };
	}

	// 按钮 0 确定（左）、1 取消（右），{l, t, r, b}
	private int[] getButton(int[] box, int n) {
		// W/4 is 110, so the buttons are centred 110 and 330 px from the box's left edge; each
		// sits 16 px above the box bottom.
		int x = box[0] + W / 4 + n * W / 2 - 50;
		int y = box[1] + box[2] - 52;
		return new int[] { x, y, x + 100, y + 36 };
	}

	private void drawRect(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		// The lines end at w-1 and h-1 so the border stays inside the filled area.
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		g.drawLine(x, y, x, y + h - 1);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
	}
}
