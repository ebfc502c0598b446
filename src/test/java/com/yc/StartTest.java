/*
 * Starts the game in a test harness, drives it by keys, taps and drags, and checks the main menu's
 * state, music and saved settings. Each test starts its own harness and reads MainDisp.nStatus to
 * see which screen is up. end() stops the harness and sets the static MainMIDlet.MoreGame back to
 * true, because moreGamesOnlyWithMoreGame turns it off and later tests would otherwise inherit it.
 */
package com.yc;

import static org.junit.Assert.*;

import cn.cmgame.billing.api.GameInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** Start-up and the main menu's own jobs: options, help, quit, more games, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Stays null until a test calls GameHarness.start(), which is why end() checks it first.
	 */
	GameHarness h;

	@After
	public void end() {
		if (h != null) {
			h.stop();
		}
		MainMIDlet.MoreGame = true;
	}

	/**
	 * Gives the screen position of a point in a frame of the start menu's layout, with the layout
	 * placed at (400, 240), the centre of the 800x480 design screen.
	 */
	short[] menuPoint(int frame, int point) {
		return h.disp().Fin_getFrame(null, h.disp().uiStartMenuA, 400, 240, frame, point);
	}

	/**
	 * A missing first player counts as music off, so this is false before any music has been
	 * loaded.
	 */
	boolean musicOn() {
		return h.disp().nplayer[0] != null && h.disp().nplayer[0].getState() == sevn.android.api.media.Player.STARTED;
	}

	@Test
	public void startsAtMainMenuWithMusicAndFirstRunSettings() {
		h = GameHarness.start();
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		assertTrue(musicOn());
		assertEquals(50, h.game().AutoDrink[0]);
		assertEquals("新游戏", h.disp().getSubString(h.disp().strGameData[0], 0));
	}

	@Test
	public void menuEntriesByKeysAndTouch() {
		h = GameHarness.start();
		h.key(HostDriver.k("OK"));
		assertEquals(h.disp().MSelectPlayer, MainDisp.nStatus);
		h.key(MainDisp.KEY_SOFTKEY2);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		short[] p = menuPoint(0, 2);
		h.tap(p[0], p[1]);
		assertEquals(h.disp().MHelp, MainDisp.nStatus);
		h.key(MainDisp.KEY_SOFTKEY2);
		// a tap outside every entry changes nothing
		h.tap(5, 5);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		// The selection still holds index 2, the help entry chosen by the earlier tap.
		assertEquals(2, h.disp().nOffset);
	}

	@Test
	public void menuButtonsStandInOneRowInKeyOrder() {
		h = GameHarness.start();
		// Each right-arrow press moves the selection one entry. Entry i must sit right of entry
		// i-1 at the same height, so key order matches left-to-right order.
		for (int i = 1; i < 5; i++) {
			h.key(MainDisp.KEY_RIGHT_ARROW);
			assertEquals(i, h.disp().nOffset);
			short[] a = menuPoint(0, i - 1), b = menuPoint(0, i);
			assertTrue(b[0] > a[0] && b[1] == a[1]);
		}
		short[] p = menuPoint(0, 1);
		h.tap(p[0] - 64, p[1] + 24); // a corner of the drawn 设置 button (132 x 52)
		assertEquals(h.disp().MOption, MainDisp.nStatus);
	}

	@Test
	public void optionsChangeAreSavedAndSurviveRestart() {
		h = GameHarness.start();
		short[] p = menuPoint(0, 1);
		h.tap(p[0], p[1]);
		assertEquals(h.disp().MOption, MainDisp.nStatus);
		h.key(MainDisp.KEY_RIGHT_ARROW); // music off
		assertFalse(musicOn());
		h.key(MainDisp.KEY_DOWN_ARROW);
		h.key(MainDisp.KEY_DOWN_ARROW);
		h.key(MainDisp.KEY_RIGHT_ARROW); // auto HP 50 -> 60
		short[] top = menuPoint(14, 0);
		// the drawn right arrow of the auto MP row (uiMenu 4.1 at row centre + 82): 50 -> 60
		short[] a = h.disp().Fin_getFrame(null, h.disp().uiMenu, 400 + 82, top[1] + 10 + 3 * 60 + 35, 4, 1);
		h.tap(a[0], a[1]);
		// The tap also moved the option cursor to that row: the y above is row 3 of 60 px rows, so
		// nOffsetY becomes 3.
		assertEquals(3, h.disp().nOffsetY);
		assertEquals(60, h.game().AutoDrink[1]);
		short[] x = menuPoint(14, 4);
		h.tap(x[0], x[1]);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		// After a restart the values can only come from what was saved: sound level 0 and both
		// auto-drink values at 60.
		h.restart();
		assertEquals(0, h.disp().soundLevel);
		assertEquals(60, h.game().AutoDrink[0]);
		assertEquals(60, h.game().AutoDrink[1]);
		assertFalse(musicOn());
	}

	@Test
	public void helpScrollsByKeysArrowsAndDrag() {
		h = GameHarness.start();
		h.key(MainDisp.KEY_RIGHT_ARROW);
		h.key(MainDisp.KEY_RIGHT_ARROW);
		h.key(HostDriver.k("OK"));
		assertEquals(h.disp().MHelp, MainDisp.nStatus);
		assertTrue(h.disp().nMaxH > 0);
		h.key(MainDisp.KEY_DOWN_ARROW);
		assertEquals(1, h.disp().nOffset);
		h.tap(400 + 30, 480 - 30); // the down arrow area
		assertEquals(2, h.disp().nOffset);
		h.drag(400, 300, 400, 240, 6); // drag up scrolls on
		assertTrue(h.disp().nOffset > 2);
		h.key(MainDisp.KEY_SOFTKEY2);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
	}

	@Test
	public void quitAsksCancelKeepsConfirmEnds() {
		h = GameHarness.start();
		h.key(MainDisp.KEY_LEFT_ARROW);
		h.key(MainDisp.KEY_LEFT_ARROW);
		h.key(HostDriver.k("OK"));
		h.ticks(3);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		h.ticks(3);
		assertFalse(h.act.isFinishing());
		int t = h.disp().nTimer;
		h.ticks(5);
		// After Cancel the game loop keeps running, so its timer goes on counting.
		assertTrue(h.disp().nTimer > t);
		h.key(HostDriver.k("OK"));
		h.ticks(3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted to the main thread run before isFinishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(h.act.isFinishing());
		t = h.disp().nTimer;
		h.ticks(5);
		// After confirming, the loop has stopped and the timer no longer moves.
		assertEquals(t, h.disp().nTimer);
	}

	@Test
	public void moreGamesOnlyWithMoreGame() {
		h = GameHarness.start();
		// The counter is static and shared across tests, so the test compares against its starting
		// value rather than zero.
		int asked = GameInterface.nMoreGames;
		h.key(MainDisp.KEY_LEFT_ARROW);
		h.key(HostDriver.k("OK"));
		assertEquals(asked + 1, GameInterface.nMoreGames);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		MainMIDlet.MoreGame = false;
		h.key(MainDisp.KEY_LEFT_ARROW);
		assertEquals(3, h.disp().nOffset); // four entries: wraps to Quit
		// The menu text splits into four lines, one per entry once more-games is gone.
		assertEquals(4, h.disp().splitString(h.disp().strGameData[11], '\n').length);
	}

	@Test
	public void pauseShowsPauseScreenAndStopsMusicTouchResumes() {
		h = GameHarness.start();
		h.pause();
		assertEquals(h.disp().STPause, MainDisp.nStatus);
		assertFalse(musicOn());
		// Resuming leaves the pause screen up; only the tap below returns to the menu and restarts
		// the music.
		h.resume();
		h.ticks(3);
		h.shot("pause");
		h.tap(100, 100);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		assertTrue(musicOn());
	}
}
