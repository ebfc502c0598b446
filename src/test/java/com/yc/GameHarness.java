package com.yc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ycgame.t31.GameActivity;
import com.ycgame.t31.GameThread;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts GameActivity under Robolectric with its real game loop thread, and drives it the way a
 * player would: keys through the activity, touches through the game view, waits in ticks.
 */
class GameHarness {
	/**
	 * One tick is 40 ms of wall time; the game loop runs on its own thread, so all waits are
	 * measured by the clock.
	 */
	static final int TICK = 40;
	ActivityController<GameActivity> ctl;
	GameActivity act;

	static GameHarness start() {
		// Statics outlive one test in Robolectric's shared class loader; a new process starts clean.
		RMSMg.nStrSave = null;
		MainDisp.bFirstReadInfo = false;
		GamesData.FlyCrossMap = false;
		GameActivity.isSoundOn = true;
		GameHarness h = new GameHarness();
		h.launch();
		return h;
	}

	void launch() {
		ctl = Robolectric.buildActivity(GameActivity.class).setup();
		act = ctl.get();
		// 250 ticks, about 10 s, for the first start.
		if (!waitFor(() -> MainDisp.nStatus == MainDisp.STMenu && act.disp.game != null, 250)) {
			throw new AssertionError("main menu not reached, nStatus=" + MainDisp.nStatus);
		}
	}

	/** From the main menu: New game in the first slot; returns once play goes on. */
	Games newGame() {
		// The menu key also confirms on the main menu and on the slot screen.
		key(82);
		if (!waitFor(() -> MainDisp.nStatus == act.disp.MSelectPlayer, 50)) {
			throw new AssertionError("slot screen not reached");
		}
		key(82);
		ready();
		return game();
	}

	/** Waits until play goes on: the map loaded and the player standing. */
	void ready() {
		if (!waitFor(() -> MainDisp.nStatus == act.disp.STRun && act.disp.nLoadPecent <= 0
				&& game().player.nByteData[10] == 0, 150)) {
			throw new AssertionError("play did not go on, nStatus=" + MainDisp.nStatus);
		}
		ticks(1);
	}

	/** Key k held for one step onto the exit beside the player, then the map it loads, until play goes on. */
	void exitStep(int k, int map) {
		Player p = game().player;
		int x = p.nByteData[0], y = p.nByteData[1];
		press(k);
		// The result is not checked here; the map check below reports a step that never happened.
		waitFor(() -> p.nByteData[0] != x || p.nByteData[1] != y, 20);
		release(k);
		if (!waitFor(() -> game().TollGate == map, 50)) {
			throw new AssertionError("map " + map + " not loaded");
		}
		ready();
	}

	/** The menu key opens the in-game menu on page cls (the page last shown); returns that page. */
	GameUI menu(int cls) {
		// Set before the key, since the menu opens on the page nDrawClass names.
		GameUI.nDrawClass = (byte) cls;
		press(82);
		ticks(2);
		release(82);
		if (!waitFor(() -> !game().nother.isEmpty(), 20)) {
			throw new AssertionError("the menu did not open");
		}
		return (GameUI) game().nother.lastElement();
	}

	MainDisp disp() {
		return act.disp;
	}

	Games game() {
		return act.disp.game;
	}

	void ticks(int n) {
		// A do-while, so even ticks(0) runs the main looper once.
		long end = System.currentTimeMillis() + (long) n * TICK;
		do {
			ShadowLooper.idleMainLooper();
			sleep(5);
		} while (System.currentTimeMillis() < end);
	}

	boolean waitFor(BooleanSupplier cond, int maxTicks) {
		long end = System.currentTimeMillis() + (long) maxTicks * TICK;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return true;
			}
			sleep(5);
		}
		// One last check after the deadline, so a condition that turns true at the very end still
		// counts.
		return cond.getAsBoolean();
	}

	void press(int k) {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
	}

	void release(int k) {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
	}

	/** A short press: the game takes the key once. */
	void key(int k) {
		press(k);
		release(k);
		ticks(4);
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Coordinates are in design units; MainDisp.px and py scale them to view pixels.
		MotionEvent e = MotionEvent.obtain(t, t, action, x * MainDisp.px, y * MainDisp.py, 0);
		GameThread.getInstance().dispatchTouchEvent(e);
		// The event is recycled after dispatch and must not be kept.
		e.recycle();
	}

	void down(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	void move(float x, float y) {
		touch(MotionEvent.ACTION_MOVE, x, y);
	}

	void up(float x, float y) {
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A tap at design coordinates. */
	void tap(float x, float y) {
		down(x, y);
		up(x, y);
		ticks(4);
	}

	void drag(float x1, float y1, float x2, float y2, int steps) {
		down(x1, y1);
		ticks(1);
		for (int i = 1; i <= steps; i++) {
			// The last move, i == steps, lands exactly on (x2,y2); steps of 0 skip the moves and
			// only press and release.
			move(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			ticks(1);
		}
		up(x2, y2);
		ticks(4);
	}

	void pause() {
		ctl.pause();
		ticks(3);
	}

	void resume() {
		ctl.resume();
		ticks(3);
	}

	/** Ends the activity as the system would and starts a new one on the same storage. */
	void restart() {
		stop();
		launch();
	}

	void stop() {
		// exit() only when the game has not finished itself, so it is not called twice.
		if (!act.isFinishing()) {
			act.exit();
		}
		// The lifecycle runs in its normal order: pause, stop, destroy.
		ctl.pause().stop().destroy();
	}

	/** The screen as a person sees it: the game view drawn into a bitmap. */
	Bitmap screen() {
		GameThread v = GameThread.getInstance();
		// At least 1×1, because createBitmap rejects a zero size and the view may not be laid out
		// yet.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	File shot(String name) {
		// Relative to the working directory of the test run.
		File f = new File("target/shots/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	static void sleep(int ms) {
		try {
			// An interrupt only shortens the sleep; the callers' loops go by the clock.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
