/*
 * Replays a line-based input script against the game through GameHarness, or against the billing
 * demo when its first line is "activity demo". Each line is split on whitespace: the first word
 * picks the command and the rest are integers or key names. Blank lines and lines starting with #
 * are skipped. Progress, screenshot paths and optional state dumps go to standard output.
 */
package com.yc;

import android.widget.Button;
import android.widget.LinearLayout;

import cn.sellelin.Demo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): plays the input script named by -Dscript on the game, or on the
 * billing demo when the script starts with "activity demo". Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class HostDriver {
	GameHarness h;

	@Test
	public void play() throws Exception {
		// The path comes from the script system property, so a run without -Dscript cannot start.
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("script")));
		if (!lines.isEmpty() && lines.get(0).trim().equals("activity demo")) {
			demo(lines);
			return;
		}
		h = GameHarness.start();
		System.out.println("started: nStatus=" + MainDisp.nStatus);
		for (String line : lines) {
			String[] a = line.trim().split("\\s+");
			// A blank line splits to a single empty word, so this one test skips both blank and
			// comment lines.
			if (a[0].isEmpty() || a[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			switch (a[0]) {
			case "wait": h.ticks(i(a, 1)); break;
			case "key": h.key(k(a[1])); break;
			case "press": h.press(k(a[1])); break;
			case "release": h.release(k(a[1])); break;
			case "tap": h.tap(i(a, 1), i(a, 2)); break;
			case "down": h.down(i(a, 1), i(a, 2)); break;
			case "move": h.move(i(a, 1), i(a, 2)); break;
			case "up": h.up(i(a, 1), i(a, 2)); break;
			// The step count is optional; "drag 10 20 30 40" moves in 8 steps.
			case "drag": h.drag(i(a, 1), i(a, 2), i(a, 3), i(a, 4), a.length > 5 ? i(a, 5) : 8); break;
			case "pause": h.pause(); break;
			case "resume": h.resume(); break;
			case "back": h.key(4); break;
			case "restart": h.restart(); break;
			case "dialog": clickDialog(a[1]); break;
			case "shot": System.out.println("  wrote " + h.shot(a[1])); break;
			case "state": state(); break;
			// An unknown word is reported and the script goes on, so a typo never stops a run.
			default: System.out.println("  unknown command"); break;
			}
		}
		h.stop();
	}

	// Presses a button of the dialog that is showing (the billing stand-in's exit confirm).
	void clickDialog(String which) {
		// Running the main looper first lets a dialog that was just posted be showing before it is
		// looked up.
		ShadowLooper.idleMainLooper();
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			System.out.println("  no dialog");
			return;
		}
		// Only "ok" presses the positive button; any other word presses the negative one.
		d.getButton(which.equals("ok") ? android.content.DialogInterface.BUTTON_POSITIVE
				: android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		h.ticks(3);
	}

	void state() {
		MainDisp d = h.disp();
		StringBuilder s = new StringBuilder("  nStatus=" + MainDisp.nStatus + " nOffset=" + d.nOffset + " finishing="
				+ h.act.isFinishing());
		Games g = d.game;
		// Player fields are printed only while the game is running, since the game and its player
		// may not exist on other screens.
		if (g != null && g.player != null && MainDisp.nStatus == d.STRun) {
			Player p = g.player;
			s.append(" TollGate=" + g.TollGate + " grid=" + p.nByteData[0] + "," + p.nByteData[1] + " pos="
					+ p.nShortData[0] + "," + p.nShortData[1] + " HP=" + p.nIntData[0] + "/" + p.nIntData[1] + " MP="
					+ p.nShortData[4] + "/" + p.nShortData[6] + " level=" + p.nShortData[25] + " money=" + p.nMoney
					+ " ui=" + (g.nother.isEmpty() ? "none" : g.nother.lastElement().getClass().getSimpleName())
					+ " nDrawClass=" + GameUI.nDrawClass);
		}
		if (Dialog.strInfo != null) {
			s.append(" dialog=" + Dialog.strInfo);
		}
		System.out.println(s);
	}

	void demo(List<String> lines) {
		Demo demo = Robolectric.buildActivity(Demo.class).setup().get();
		// Skips the "activity demo" header line; only click and back are understood here, and
		// other words are ignored silently.
		for (String line : lines.subList(1, lines.size())) {
			String[] a = line.trim().split("\\s+");
			if (a[0].isEmpty() || a[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			if (a[0].equals("click")) {
				Button b = findButton(demo.getWindow().getDecorView(), i(a, 1));
				System.out.println("  button " + (b == null ? "missing" : b.getText()));
				if (b != null) {
					b.performClick();
				}
				ShadowLooper.idleMainLooper();
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			} else if (a[0].equals("back")) {
				demo.onKeyDown(4, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, 4));
				ShadowLooper.idleMainLooper();
				System.out.println("  finishing=" + demo.isFinishing());
			}
		}
	}

	/**
	 * A counter shared across the recursion; findButton resets it, so each search numbers buttons
	 * from 1.
	 */
	static int n;

	static Button findButton(android.view.View v, int k) {
		n = 0;
		return find(v, k);
	}

	static Button find(android.view.View v, int k) {
		// Counting in pre-order: with k=2 the second Button met in the depth-first walk is
		// returned, and children are searched only when the view itself is not the match.
		if (v instanceof Button && ++n == k) {
			return (Button) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int j = 0; j < g.getChildCount(); j++) {
				Button b = find(g.getChildAt(j), k);
				if (b != null) {
					return b;
				}
			}
		}
		// Reached when the subtree holds fewer than k buttons, so callers receive null.
		return null;
	}

	static int i(String[] a, int j) {
		// A word that is not a number throws NumberFormatException and ends the script.
		return Integer.parseInt(a[j]);
	}

	// Key names for scripts; numbers pass through.
	static int k(String s) {
		// Upper-casing makes the names case-insensitive; any other word must be a numeric key
		// code.
		switch (s.toUpperCase()) {
		case "UP": return MainDisp.KEY_UP_ARROW;
		case "DOWN": return MainDisp.KEY_DOWN_ARROW;
		case "LEFT": return MainDisp.KEY_LEFT_ARROW;
		case "RIGHT": return MainDisp.KEY_RIGHT_ARROW;
		case "OK": return 82; // menu key, the left softkey
		case "BACK": return MainDisp.KEY_SOFTKEY2;
		case "FIRE": return MainDisp.KEY_NUM5;
		default: return Integer.parseInt(s);
		}
	}
}
