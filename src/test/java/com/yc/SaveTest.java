/*
 * Covers the slot screen and saved games across activity restarts on the same files directory.
 * Helpers reach the slot screen from the main menu, start or load a slot, and leave through the
 * System page, and leaving is the step that writes the save. A restart then relaunches the
 * activity, and the tests check the per-slot labels in RMSMg.nStrSave, the save files and the game
 * state that was restored. Slot s is checked through the file save(s+1).dat.
 */
package com.yc;

import static org.junit.Assert.*;

import com.ycgame.t31.GameActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The slot screen, loading, deleting, saves made by leaving a game from its System page, across a restart (RMSMg, Dialog). */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	static final int OK = 82, BACK = 4, DOWN = 20, LEFT = 21, RIGHT = MainDisp.KEY_RIGHT_ARROW;
	GameHarness h;

	@Before
	public void start() {
		h = GameHarness.start();
	}

	@After
	public void stop() {
		h.stop();
	}

	// New game from the menu, into slot s (0..2) chosen by keys: a new game there or its save.
	void slot(int s) {
		h.key(OK);
		assertTrue(h.waitFor(() -> MainDisp.nStatus == h.disp().MSelectPlayer, 50));
		// Each RIGHT moves the selection one slot, so slot 2 takes two presses.
		for (int i = 0; i < s; i++) {
			h.key(RIGHT);
		}
	}

	void play(int s) {
		slot(s);
		h.key(OK);
		// Play counts as started only once the map has finished loading, not just when the status
		// becomes STRun.
		assertTrue(h.waitFor(() -> MainDisp.nStatus == h.disp().STRun && h.disp().nLoadPecent <= 0, 100));
	}

	/** The menu key, then left until the System page is up. */
	void systemPage() {
		h.key(OK);
		assertTrue(h.waitFor(() -> !h.game().nother.isEmpty(), 20));
		// LEFT steps back one page per key until the System page is on top.
		while (!(h.game().nother.lastElement() instanceof UI_System)) {
			h.key(LEFT);
		}
	}

	/** Leaves the game as a player does: the System page, its list, a tap on entry 3 (退出). */
	void quit() {
		systemPage();
		// OK enters the page's list; the tap at (160,204) is entry 3, which quits to the main
		// menu.
		h.key(OK);
		h.tap(160, 204);
		assertTrue(h.waitFor(() -> MainDisp.nStatus == MainDisp.STMenu, 50));
	}

	File file(int s) {
		return new File(GameActivity.getInstance().getFilesDir(), "save" + s + ".dat");
	}

	short[] deleteMark(int s) {
		// Slot s uses frame s*4+10 of group 1, so slot 0 is frame 10 and slot 2 is frame 18.
		return h.disp().Fin_getFrame(null, h.disp().uiStartMenuA, 400, 240, 1, s * 4 + 10);
	}

	@Test
	public void slotScreenShowsLevelMapAndEmptyLabels() {
		play(1);
		// Set before quitting so the saved record carries level 12 and the slot screen can show
		// it.
		h.game().player.nShortData[25] = 12;
		int map = h.game().TollGate;
		quit();
		h.restart();
		slot(0);
		Games g = h.game();
		assertEquals(g.StrWords[81], RMSMg.nStrSave[0]);
		assertEquals(g.StrWords[83], RMSMg.nStrSave[1]);
		assertEquals(g.StrWords[81], RMSMg.nStrSave[2]);
		assertEquals(12, g.RmsLevel[1]);
		assertEquals(map, g.RmsMap[1]);
		h.shot("save-slots");
	}

	@Test
	public void oneTapOnTheCloseButtonLeavesTheSlotScreen() {
		slot(0);
		short[] x = h.disp().Fin_getFrame(null, h.disp().uiStartMenuA, 400, 240, 1, 2);
		h.tap(x[0], x[1]);
		assertTrue(h.waitFor(() -> MainDisp.nStatus == MainDisp.STMenu, 10));
	}

	@Test
	public void loadRestoresTheSavedGame() {
		play(0);
		// Walking right first moves the player off the start cell, so the restored grid position
		// is really tested.
		h.press(RIGHT);
		h.ticks(12);
		h.release(RIGHT);
		h.ticks(10);
		Player p = h.game().player;
		p.nMoney = 4321;
		p.nSoul = 17;
		p.StatusGuideTime = 3; // these guides ran before: the menu stays the player's
		p.SkillGuideTime = 1;
		p.addExp(500, false);
		p.nSkill[0][1] = 3;
		p.nShortcut[2] = 0;
		p.nGoods.addElement(new short[] { 3, 0, 1, 2, 0, 0, 0, 0, 0, 0, 1 });
		String before = snapshot(h.game());
		quit();
		h.restart();
		slot(0);
		h.key(OK);
		assertTrue(h.waitFor(() -> MainDisp.nStatus == h.disp().STRun, 100));
		// Only the fields listed in snapshot are compared; others may differ without failing.
		assertEquals(before, snapshot(h.game()));
		// decSel follows the loaded slot: 0 here, 2 in the options test.
		assertEquals(0, h.game().decSel);
	}

	static String snapshot(Games g) {
		Player p = g.player;
		StringBuilder s = new StringBuilder(g.TollGate + " " + p.nByteData[0] + "," + p.nByteData[1] + " lv"
				+ p.nShortData[25] + " exp" + p.nLevelExp[0] + " hp" + p.nIntData[0] + "/" + p.nIntData[1] + " mp"
				+ p.nShortData[4] + " $" + p.nMoney + " soul" + p.nSoul + " pts" + p.nStatusPoint + " sk"
				+ p.nSkill[0][1] + " sc" + p.nShortcut[2] + " guide" + p.StatusGuideTime + " bag" + p.nGoods.size());
		for (int i = 0; i < p.nGoods.size(); i++) {
			s.append(java.util.Arrays.toString((short[]) p.nGoods.elementAt(i)));
		}
		return s.toString();
	}

	@Test
	public void unreadableRecordSaysLoadFailedAndStaysOut() throws Exception {
		play(0);
		quit();
		h.restart();
		// Three bytes replace slot 0's record after the restart, before the slot is chosen.
		try (FileOutputStream out = new FileOutputStream(file(1))) {
			out.write(new byte[] { 1, 2, 3 });
		}
		slot(0);
		h.key(OK);
		assertTrue(h.waitFor(() -> "读取存档失败".equals(Dialog.strInfo), 50));
		h.ticks(5);
		// After the failure message the game must not enter play.
		assertNotEquals(h.disp().STRun, MainDisp.nStatus);
		h.shot("save-load-failed");
	}

	@Test
	public void deleteMarkAsksAndEmptiesOnYes() {
		play(0);
		quit();
		h.restart();
		slot(0);
		short[] p = deleteMark(0);
		h.tap(p[0], p[1]);
		assertTrue(h.waitFor(() -> "是否删除存档？".equals(Dialog.strInfo), 50));
		h.ticks(60); // ask waits for an answer (longer than an alert shows)
		assertEquals("是否删除存档？", Dialog.strInfo);
		h.shot("save-delete-ask");
		// BACK answers no: the label stays StrWords[82] and the slot screen stays up.
		h.key(BACK); // no
		assertTrue(h.waitFor(() -> Dialog.strInfo == null, 50));
		assertEquals(h.game().StrWords[82], RMSMg.nStrSave[0]);
		assertEquals(h.disp().MSelectPlayer, MainDisp.nStatus);
		h.tap(p[0], p[1]);
		assertTrue(h.waitFor(() -> "是否删除存档？".equals(Dialog.strInfo), 50));
		h.key(OK); // yes
		assertTrue(h.waitFor(() -> h.game().StrWords[81].equals(RMSMg.nStrSave[0]), 50));
		assertFalse(file(1).exists());
		// A fresh launch confirms that the deletion was written to storage.
		h.restart();
		assertEquals(h.game().StrWords[81], RMSMg.nStrSave[0]);
	}

	@Test
	public void quitSavesButNotOnACannotSaveMap() {
		play(1);
		quit();
		assertTrue(file(2).exists());
		assertEquals(h.game().StrWords[83], RMSMg.nStrSave[1]);
		play(2);
		// Map 4 is one where saving is refused, so quitting leaves no file for slot 2 and its
		// label stays empty.
		h.game().TollGate = 4; // a map MainDisp.cannotSave lists
		quit();
		assertFalse(file(3).exists());
		assertEquals(h.game().StrWords[81], RMSMg.nStrSave[2]);
	}

	@Test
	public void savesAndOptionsSurviveARestart() {
		play(2);
		systemPage();
		h.key(OK);
		h.key(DOWN);
		h.key(DOWN);
		h.key(RIGHT); // auto-drink HP 50% -> 60%, saved at once
		h.tap(160, 204);
		assertTrue(h.waitFor(() -> MainDisp.nStatus == MainDisp.STMenu, 50));
		h.restart();
		// The option is read back before any slot is loaded, so it is stored apart from the slot's
		// save.
		assertEquals(60, h.game().AutoDrink[0]);
		slot(2);
		h.key(OK);
		assertTrue(h.waitFor(() -> MainDisp.nStatus == h.disp().STRun, 100));
		assertEquals(2, h.game().decSel);
	}
}
