package com.yc;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New game, walking, map change, NPCs in depth order, HUD (Games, XObj, Player, BufferMap). */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {
	static final int OK = 82, UP = 19, DOWN = 20, LEFT = 21, RIGHT = 22;
	GameHarness h;
	Games g;

	@Before
	public void start() {
		h = GameHarness.start();
		g = h.game();
		// OK opens slot selection and RIGHT moves to the second slot; OK is held until the game
		// reaches STRun.
		h.key(OK);
		h.key(RIGHT); // the second slot
		h.press(OK);
		assertTrue(h.waitFor(() -> MainDisp.nStatus == h.disp().STRun, 100));
		h.release(OK);
	}

	@After
	public void stop() {
		h.stop();
	}

	/** Holds key k for n ticks, then waits until the step in progress ends. */
	void hold(int k, int n) {
		h.press(k);
		h.ticks(n);
		h.release(k);
		h.ticks(3);
		// A step under way runs on after release; ready() lets it end before anything is read.
		h.ready();
	}

	/** Puts the player on a cell and waits until the camera has caught up. */
	void put(int gx, int gy) {
		h.ready();
		g.player.place(gx, gy);
		// The camera target is the cell centre: cell * 16 + 8.
		assertTrue(h.waitFor(() -> g.nTurn == gx * 16 + 8 && g.nTurnY == gy * 16 + 8, 100));
		h.ticks(2);
	}

	int pixel(Bitmap b, int x, int y) {
		// Design coordinates are scaled to the bitmap by px and py; the mask drops alpha so
		// colours compare as RGB.
		return b.getPixel((int) (x * MainDisp.px), (int) (y * MainDisp.py)) & 0xffffff;
	}

	@Test
	public void newGamePutsThePlayerAtTheStartOfMapZero() {
		h.ready();
		assertEquals(-1, h.disp().nLoadPecent); // the map loader ended its loading screen
		assertEquals(1, g.decSel);
		assertEquals(0, g.TollGate);
		assertEquals(g.nItemInfo[0][0], g.player.nByteData[0]);
		assertEquals(g.nItemInfo[0][1], g.player.nByteData[1]);
		// Cell to pixel: x * 16 + 8.
		assertEquals(g.player.nByteData[0] * 16 + 8, g.player.nShortData[0]);
		assertEquals(1, g.player.nShortData[25]);
		assertEquals(4, g.getSetStatus(0, 0, false));
	}

	@Test
	public void arrowsAndJoystickWalkCellByCellAndCameraFollows() {
		h.ready();
		int x = g.player.nByteData[0], y = g.player.nByteData[1];
		h.press(RIGHT);
		assertTrue(h.waitFor(() -> g.player.nByteData[10] == 1, 100)); // walking pose
		h.ticks(20);
		h.release(RIGHT);
		h.ready();
		int nx = g.player.nByteData[0];
		// At least three cells in 20 ticks.
		assertTrue(nx > x + 2);
		assertEquals(nx * 16 + 8, g.player.nShortData[0]); // stopped on a cell centre
		hold(DOWN, 8);
		assertTrue(g.player.nByteData[1] > y);
		assertEquals(1, g.player.nByteData[9]); // faces down
		put(30, 18);
		// The offset is 400 minus his pixel x: 30 * 16 + 8 = 488, so -88.
		assertEquals(-(30 * 16 + 8 - 400), g.nWorkData[6]); // camera centred on him
		android.graphics.Point o = new android.graphics.Point(Games.DrawYPPoint);
		h.down(o.x, o.y);
		// A drag 60 px left of the joystick centre.
		h.move(o.x - 60, o.y);
		h.ticks(12);
		h.up(o.x - 60, o.y);
		h.ticks(3);
		h.ready();
		assertTrue(g.player.nByteData[0] < 30);
		assertEquals(2, g.player.nByteData[9]);
	}

	@Test
	public void wallsNpcsAndTheMapEdgeStopHim() {
		put(3, 18);
		hold(LEFT, 40); // the wall on the map's west border
		assertEquals(1, g.player.nByteData[0]);
		// He stops on cell 1, whose centre is 1 * 16 + 8 = 24.
		assertEquals(24, g.player.nShortData[0]);
		put(20, 13); // just below the village head
		hold(UP, 12);
		assertEquals(13, g.player.nByteData[1]);
		assertEquals(0, g.player.nByteData[9]); // turned to him, did not move
		// null for the free cell below the head; non-null for a point off the map's west edge.
		assertNull(g.passAble(20 * 16 + 8, 14 * 16 + 8, 0, 0, g.player, false, null, 0));
		assertNotNull(g.passAble(-8, 100, 0, 0, g.player, false, null, 0));
	}

	@Test
	public void exitLoadsTheFieldWithItsMusicAndWalkingBackReturns() {
		put(57, 18);
		h.exitStep(RIGHT, 2);
		assertEquals("荒野", g.strName);
		assertEquals(h.disp().sound[2], h.disp().nSoundIndex);
		// The field is entered at cell 3.
		assertEquals(3, g.player.nByteData[0]);
		assertEquals(g.nWorkData[8], g.bufferMap.mapWidth); // BufferMap redrawn for the new map
		assertFalse(h.disp().cannotFly() || h.disp().cannotSave());
		assertTrue(g.npcs.size() >= 8);
		put(2, 20);
		h.exitStep(LEFT, 0);
		// Walking back puts him on the same exit cell he left from.
		assertEquals(57, g.player.nByteData[0]);
		assertEquals(18, g.player.nByteData[1]);
	}

	@Test
	public void npcStandsAndIsDrawnInDepthOrderWithThePlayer() {
		XObj npc = (XObj) g.npcs.elementAt(0);
		assertEquals(20, npc.nByteData[0]);
		assertEquals(12, npc.nByteData[1]);
		put(20, 13);
		for (int i = 1; i < g.drawObjs.size(); i++) {
			XObj a = (XObj) g.drawObjs.elementAt(i - 1), b = (XObj) g.drawObjs.elementAt(i);
			// Drawn by row, top first; within a row, the larger x comes first.
			assertTrue(a.nByteData[1] < b.nByteData[1] || a.nByteData[1] == b.nByteData[1] && a.nByteData[0] >= b.nByteData[0]);
		}
		Bitmap s = h.screen();
		// Screen position is map pixel plus camera offset.
		int sx = 20 * 16 + 8 + g.nWorkData[6], sy = 12 * 16 + 8 + g.nWorkData[7];
		assertEquals(0x30b050, pixel(s, sx, sy - 14)); // NPC body
		assertEquals(0x3060ff, pixel(s, sx - 5, sy + 9)); // the player (row 13) covers the NPC's foot
		h.shot("world_npc");
	}

	@Test
	public void hudShowsBarsJoystickAttackAndSkillButtons() {
		h.ready();
		Bitmap s = h.screen();
		MainDisp d = h.disp();
		short[] hp = d.Fin_getFrame(null, d.uiSTRole, 400, 240, 0, 21), mp = d.Fin_getFrame(null, d.uiSTRole, 400, 240, 0, 22);
		// 70 px in and 4 px down lands inside a full bar.
		assertEquals(0xe03030, pixel(s, hp[0] + 70, hp[1] + 4)); // full HP bar
		assertEquals(0x3060e0, pixel(s, mp[0] + 70, mp[1] + 4));
		android.graphics.Point a = com.ycgame.t31.GameThread.instance.攻击原点位置;
		assertEquals(0xd03030, pixel(s, a.x + 30, a.y + 30));
		short[] b1 = d.Fin_getFrame(null, d.uiSTRole, 400, 240, 0, 15);
		assertEquals(0x4870a0, pixel(s, b1[0] + 20, b1[1] + 10));
		android.graphics.Point k = Games.DrawYPPoint;
		assertNotEquals(pixel(s, k.x, k.y), pixel(s, k.x + 40, k.y + 40)); // knob on the joystick base
		h.shot("world_hud");
	}
}
