/*
 * Shows the game and turns touches into game input. repaint has MainDisp draw each frame into an
 * offscreen image of design size, which onDraw stretches over the view; both hold the view's lock,
 * so a frame is never scaled while half drawn. Touch positions are divided by MainDisp.px/py into
 * design coordinates. During play, a finger in the stick zone owns the stick and drives one arrow
 * key at a time, and a finger on the attack circle holds KEY_ATTACK. Other fingers go to
 * MainDisp's pointer methods.
 */
package com.ycgame.t31;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.yc.Games;
import com.yc.MainDisp;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;

/**
 * 游戏画面：MainDisp.paint 画到设计尺寸的屏幕图上，再缩放显示；触摸在这里换算成设计坐标，摇杆区的拖动变成方向键，
 * 攻击键区变成攻击键，其余交给 MainDisp 的触摸处理。
 */
public class GameThread extends View {
	public static GameThread instance;

	public Point 摇盘原点位置;
	public Point 摇杆点位置;
	public Point 攻击原点位置;
	public int 摇杆活动范围半径 = 80;
	public int 攻击活动范围半径 = 50;
	public int leftW = 120;
	public int topH = 150;
	public int bottomH = 120;
	public boolean RandomPoint = false;

	// 攻击键：数字键 5
	static final int KEY_ATTACK = MainDisp.KEY_NUM5;

	private final MainDisp disp;
	private Image screen;
	private Graphics g;
	private final Rect dst = new Rect();
	/**
	 * Pointer id that owns the stick, or -1; nAttackId works the same way for the attack button,
	 * and nStickKey is the arrow now held, 0 for none.
	 */
	private int nStickId = -1;
	private int nStickKey = 0;
	private int nAttackId = -1;

	public GameThread(Context context, MainDisp disp) {
		super(context);
		this.disp = disp;
		instance = this;
		setFocusable(true);
	}

	public static GameThread getInstance() {
		return instance;
	}

	public void repaint() {
		if (MainDisp.decWidth <= 0 || MainDisp.decHeight <= 0) {
			return;
		}
		synchronized (this) {
			if (screen == null) {
				// Made once, at the first repaint with a positive design size.
				screen = Image.createImage(MainDisp.decWidth, MainDisp.decHeight);
				g = screen.getGraphics();
			}
			g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
			disp.paint(g);
		}
		// postInvalidate queues onDraw and may be called from the game loop's thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			if (screen != null) {
				dst.set(0, 0, getWidth(), getHeight());
				canvas.drawBitmap(screen.getBitmap(), null, dst, null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int i = e.getActionIndex();
		int id = e.getPointerId(i);
		// Example: with px 2, a touch at x 400 becomes design x 200; a px of 0 or less counts as
		// 1.
		float x = e.getX(i) / (MainDisp.px > 0 ? MainDisp.px : 1);
		float y = e.getY(i) / (MainDisp.py > 0 ? MainDisp.py : 1);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (inPlay() && nStickId < 0 && inStickZone(x, y)) {
				nStickId = id;
				if (RandomPoint) {
					摇盘原点位置 = new Point((int) x, (int) y);
				}
				moveStick(x, y);
			} else if (inPlay() && nAttackId < 0 && near(攻击原点位置, x, y, 攻击活动范围半径)) {
				nAttackId = id;
				disp.keyPressed(KEY_ATTACK);
			} else if (e.getPointerCount() == 1 || nStickId >= 0 || nAttackId >= 0) {
				disp.pointerPressed(x, y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Move events carry every pointer, so each one is checked; moves of the attack finger
			// are ignored.
			for (int k = 0; k < e.getPointerCount(); k++) {
				float mx = e.getX(k) / (MainDisp.px > 0 ? MainDisp.px : 1);
				float my = e.getY(k) / (MainDisp.py > 0 ? MainDisp.py : 1);
				if (e.getPointerId(k) == nStickId) {
					moveStick(mx, my);
				} else if (e.getPointerId(k) != nAttackId) {
					disp.pointerDragged(mx, my);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			if (id == nStickId) {
				nStickId = -1;
				setStickKey(0);
				// Lifting the stick releases its arrow and puts the knob back on the origin.
				if (摇盘原点位置 != null) {
					setKnob(摇盘原点位置.x, 摇盘原点位置.y);
				}
			} else if (id == nAttackId) {
				nAttackId = -1;
				disp.keyReleased(KEY_ATTACK);
			} else {
				disp.pointerReleased(x, y);
			}
			break;
		}
		return true;
	}

	// 摇杆只在游戏进行中（没有打开菜单页）生效
	private boolean inPlay() {
		return MainDisp.nStatus == 101 && disp.game != null && 摇盘原点位置 != null
				&& disp.game.getSetStatus(0, 0, false) == 4;
	}

	private boolean inStickZone(float x, float y) {
		if (RandomPoint) {
			// Example: with a design height of 480, the zone is the left half below y 210.
			return x < MainDisp.decWidth / 2 && y > MainDisp.decHeight - topH - bottomH;
		}
		return x >= 摇盘原点位置.x - leftW && x <= 摇盘原点位置.x + leftW && y >= 摇盘原点位置.y - topH
				&& y <= 摇盘原点位置.y + bottomH;
	}

	private static boolean near(Point p, float x, float y, int r) {
		return p != null && (x - p.x) * (x - p.x) + (y - p.y) * (y - p.y) <= r * r;
	}

	// 摇杆偏离原点超过死区时按主方向产生方向键，摇杆点限制在活动半径内
	private void moveStick(float x, float y) {
		int dx = (int) x - 摇盘原点位置.x;
		int dy = (int) y - 摇盘原点位置.y;
		double d = Math.sqrt(dx * dx + dy * dy);
		if (d > 摇杆活动范围半径) {
			// Example: a drag 160 px to the right gives d 160 and is clamped to dx 80; the
			// dead-zone test below still uses the unclamped d.
			dx = (int) (dx * 摇杆活动范围半径 / d);
			dy = (int) (dy * 摇杆活动范围半径 / d);
		}
		setKnob(摇盘原点位置.x + dx, 摇盘原点位置.y + dy);
		if (d < 15) {
			setStickKey(0);
		} else if (Math.abs(dx) > Math.abs(dy)) {
			setStickKey(dx > 0 ? MainDisp.KEY_RIGHT_ARROW : MainDisp.KEY_LEFT_ARROW);
		} else {
			setStickKey(dy > 0 ? MainDisp.KEY_DOWN_ARROW : MainDisp.KEY_UP_ARROW);
		}
	}

	private void setKnob(int x, int y) {
		摇杆点位置 = new Point(x, y);
		if (Games.DrawYPPoint != null) {
			Games.DrawYPPoint.set(x, y);
		}
	}

	private void setStickKey(int key) {
		// A key is sent only when it changes, and the old one is released before the new one is
		// pressed, so MainDisp never sees two stick arrows held at once.
		if (key == nStickKey) {
			return;
		}
		if (nStickKey != 0) {
			disp.keyReleased(nStickKey);
		}
		nStickKey = key;
		if (key != 0) {
			disp.keyPressed(key);
		}
	}
}
