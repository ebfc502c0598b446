package com.yc;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The village head's task, its progress and reward, titles, the pet, flight and the guides. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	static final int OK = 82, BACK = 4, LEFT = 21, RIGHT = 22, FIRE = MainDisp.KEY_NUM5, FLY = MainDisp.KEY_POUND;
	GameHarness h;
	Games g;
	Player p;

	@Before
	public void start() {
		h = GameHarness.start();
		g = h.newGame();
		p = g.player;
		p.StatusGuideTime = p.SkillGuideTime = p.PetGuideTime = p.EquipGuideTime = 1; // seen, but in guidesRunOnce
	}

	@After
	public void stop() {
		h.stop();
	}

	GameUI top() {
		// nother works as a stack of open pages; null means no page is open.
		return g.nother.isEmpty() ? null : (GameUI) g.nother.lastElement();
	}

	/** Through the exit on (gx,gy) walking dir, to map n. */
	void toMap(int gx, int gy, int dir, int n) {
		p.place(gx, gy);
		h.exitStep(dir, n);
	}

	/** Faces the village head from (21,12) and talks. */
	void talk() {
		p.place(21, 12);
		// Facing 2 is left, toward the head at (20,12); WorldTest shows a left walk ending in
		// facing 2.
		p.nByteData[9] = 2;
		h.key(FIRE);
	}

	/** The first slime, put still with 1 HP in front of the player, and the blow that kills it. */
	void killSlime() {
		XObj e = null;
		// The loop has no bound: with no kind-2 NPC on the map, elementAt throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; e == null; i++)
			if (((XObj) g.npcs.elementAt(i)).nByteData[8] == 2)
				e = (XObj) g.npcs.elementAt(i);
		final XObj s = e;
		// With 1 HP a single blow kills it.
		s.nIntData[0] = 1;
		s.nEspecial[1] = 0; // no dodge
		s.place(p.nByteData[0] + 1, p.nByteData[1]);
		// The slime stands one cell to the right, and facing 3 turns the player toward it.
		p.nByteData[9] = 3;
		h.key(FIRE);
		assertTrue(h.waitFor(() -> !g.npcs.contains(s), 100));
	}

	@Test
	public void villageHeadOffersTheTaskTheMapShowsItsPlaceTheTaskPageListsIt() {
		p.place(22, 12);
		XObj npc = (XObj) g.npcs.elementAt(0);
		// The tap is placed using the camera offsets nWorkData[6] and [7], so the camera has to
		// settle first.
		assertTrue(h.waitFor(() -> g.nTurn == p.nShortData[0] && g.nTurnY == p.nShortData[1], 100)); // the camera
		h.tap(npc.nShortData[0] + g.nWorkData[6], npc.nShortData[1] + g.nWorkData[7] - 8); // a tap on him talks too
		assertTrue(top() instanceof UI_Task);
		assertEquals(0, g.nTaskType);
		assertTrue(String.join("|", top().ItemStr).contains("0/3"));
		h.shot("task_offer");
		h.key(FIRE); // confirm takes it
		// Confirming moves the task from state 0 to 1; the reward later sets it to 2.
		assertEquals(1, g.nGameTask[0][0]);
		assertTrue(top() instanceof UI_Map);
		assertEquals(0, g.nTaskMap);
		h.shot("task_map");
		h.key(BACK);
		assertNull(top());
		assertEquals(4, g.getSetStatus(0, 0, false));
		// Each page has its own nDrawClass; 5 makes the OK below open the Task page.
		GameUI.nDrawClass = 5; // the menu on the Task page
		h.press(OK);
		h.ticks(2);
		h.release(OK);
		assertTrue(h.waitFor(() -> top() instanceof UI_Task, 20));
		assertEquals(1, ((UI_Task) top()).HadTask.length);
	}

	@Test
	public void killsCountUpAndReportingEndsTheTaskWithItsReward() {
		g.nGameTask[0][0] = 1;
		toMap(57, 18, RIGHT, 2);
		for (int i = 0; i < g.npcs.size(); i++)
			((XObj) g.npcs.elementAt(i)).nByteData[21] = 127; // the field stands still
		for (int k = 1; k <= 3; k++) {
			killSlime();
			// nGameTask[0][4] counts the kills, one per slime.
			assertEquals(k, g.nGameTask[0][4]);
		}
		assertEquals("清理荒野：目标达成，回去报告吧", Dialog.strInfo);
		toMap(2, 20, LEFT, 0);
		assertSame(marks()[1], ((XObj) g.npcs.elementAt(0)).nMagicPos); // the village head's report mark
		int money = p.nMoney, exp = p.nLevelExp[0];
		talk();
		assertTrue(Dialog.strInfo.startsWith("任务完成"));
		h.shot("task_reward");
		assertEquals(2, g.nGameTask[0][0]);
		// The reward adds exactly 500 gold, which also reaches the 500 gold title.
		assertEquals(money + 500, p.nMoney);
		assertEquals("the first gold title (500) with its banner", 1, g.nTitle[0]);
		assertTrue(g.showTitle);
		assertEquals(exp + 100, p.nLevelExp[0]);
		assertEquals(3, g.ItemAmount(0, false, false));
		assertTrue(p.petZhaohuan && p.petDraw);
		assertEquals(0, p.TryFlyTime);
		Dialog.strInfo = null; // the player closes it (a key pressed under an alert may be taken by Dialog.draw)
		talk();
		assertEquals("村长：谢谢你，勇者！", Dialog.strInfo);
	}

	@Test
	public void talkingMidTaskShowsProgressAndPlayGoesOn() {
		g.nGameTask[0][0] = 1;
		g.nGameTask[0][4] = 1;
		talk();
		assertEquals("清理荒野 1/3", Dialog.strInfo);
		assertNull(top());
		h.shot("task_progress");
		h.ticks(8);
		h.key(RIGHT); // closes the message
		h.press(RIGHT);
		assertTrue(h.waitFor(() -> p.nByteData[0] > 21, 20));
		h.release(RIGHT);
	}

	/** The rows of the kind-53 object, the marks over a task's giver. */
	short[][] marks() {
		for (short o : g.nObjItem[1])
			if ((h.disp().nObjSpeed[o] >> 4 & 0x3f) == 53)
				return h.disp().nObjPos[o];
		return null;
	}

	@Test
	public void villageHeadMarkedWhileTheTaskIsOpenThenDoneThenNone() {
		assertSame(marks()[0], ((XObj) g.npcs.elementAt(0)).nMagicPos);
		h.shot("task_mark_open");
		talk();
		h.key(FIRE); // takes it
		assertNull(((XObj) g.npcs.elementAt(0)).nMagicPos);
		g.nGameTask[0][4] = 3; // the slimes cleared (killsCountUp... plays it); a loaded save shows it
		// Saved before the restart, so the marks come from a loaded game.
		h.disp().AutoSave();
		h.restart();
		h.key(OK);
		h.key(OK);
		h.ready();
		// The restart builds a new Games and Player; the old references would be stale.
		g = h.game();
		p = g.player;
		assertSame(marks()[1], ((XObj) g.npcs.elementAt(0)).nMagicPos);
		h.shot("task_mark_done");
		talk(); // the reward
		assertEquals(2, g.nGameTask[0][0]);
		assertNull(((XObj) g.npcs.elementAt(0)).nMagicPos);
	}

	@Test
	public void goldPickedUpWinsATitleOnceWithItsBanner() {
		// Each drop's first field is its gold, 10 here: 490 -> 500 at the first drop, 510 at the
		// second, so the title is crossed once.
		p.nMoney = 490;
		for (int x = 11; x <= 12; x++)
			g.gamesData.downGoods.addElement(new short[] { 10, (short) (x * 16 + 8), 18 * 16 + 8, 4, 1 });
		h.press(RIGHT);
		assertTrue(h.waitFor(() -> p.nMoney == 500, 50));
		assertTrue(g.showTitle);
		assertEquals(0, g.showTitleName);
		h.shot("task_title_banner");
		assertTrue(h.waitFor(() -> p.nMoney == 510, 50));
		h.release(RIGHT);
		assertEquals(1, g.nTitle[0]);
		// The title adds 10 to TitlePoint, and the second drop adds nothing more.
		assertEquals(10, g.TitlePoint);
		GameUI.nDrawClass = 7; // the Title page: 已达成
		h.press(OK);
		h.ticks(2);
		h.release(OK);
		assertTrue(h.waitFor(() -> top() instanceof UI_Title, 20));
		h.shot("task_title_page");
	}

	@Test
	public void shownPetFollowsAndFightsHiddenItIsGone() {
		toMap(57, 18, RIGHT, 2);
		p.petZhaohuan = p.petDraw = true;
		h.press(RIGHT);
		h.ticks(24);
		h.release(RIGHT);
		h.ready();
		assertTrue(g.drawObjs.contains(g.pet));
		// The pet stays within 2 cells of the player, counted as x steps plus y steps.
		assertTrue(Math.abs(g.pet.nByteData[0] - p.nByteData[0]) + Math.abs(g.pet.nByteData[1] - p.nByteData[1]) <= 2);
		h.shot("task_pet");
		XObj e = (XObj) g.npcs.elementAt(0);
		e.nByteData[21] = 127;
		int hp = e.nIntData[0];
		// One cell below the pet.
		e.place(g.pet.nByteData[0], g.pet.nByteData[1] + 1);
		assertTrue(h.waitFor(() -> e.nIntData[0] < hp, 60));
		p.petDraw = false;
		assertTrue(h.waitFor(() -> !g.drawObjs.contains(g.pet), 10));
	}

	@Test
	public void flightOnlyWhereAllowedAndOpenedTakesOffMovesAndLandsOnTheDrops() {
		h.key(FLY);
		assertEquals("这里不能飞行", Dialog.strInfo);
		h.ticks(8);
		h.key(LEFT); // a key closes the message
		assertNull(Dialog.strInfo);
		toMap(57, 18, RIGHT, 2);
		h.key(FLY);
		assertEquals("飞行尚未开启", Dialog.strInfo);
		Dialog.strInfo = null;
		p.TryFlyTime = 0;
		h.key(FLY);
		// nByteData[10] is 12 while flying; walking is 1, and 0 after landing.
		assertEquals(12, p.nByteData[10]);
		int x = p.nShortData[0];
		h.press(RIGHT);
		h.ticks(6);
		h.release(RIGHT);
		h.ticks(2);
		// At least 32 px, two 16 px cells, in six ticks.
		assertTrue(p.nShortData[0] >= x + 32);
		short[] to = g.getNewPos(p.nShortData[0], p.nShortData[1], Games.FLY_SPEED, 3);
		// Snapped to the centre of to's cell: for example 437 & ~15 = 432, plus 8 = 440.
		g.gamesData.downGoods.addElement(new short[] { 7, (short) ((to[0] & ~15) + 8), (short) ((to[1] & ~15) + 8), 4, 1 });
		int money = p.nMoney;
		h.tap(740, 190); // the HUD fly button lands
		assertEquals(0, p.nByteData[10]);
		// Landing puts him on the cell of the computed point, where the 7-gold drop lies.
		assertEquals(to[0] >> 4, p.nByteData[0]);
		assertEquals(money + 7, p.nMoney);
		h.shot("task_landed");
	}

	@Test
	public void guidesRunOnceOnTheirPageAndEnd() {
		p.StatusGuideTime = p.SkillGuideTime = 0;
		p.addExp(p.nLevelExp[1], true); // level 2: the first status and skill points
		assertTrue(h.waitFor(() -> p.StatusGuide, 10));
		assertTrue(h.waitFor(() -> top() instanceof UI_Status, 30));
		assertTrue(h.waitFor(() -> !p.StatusGuide, 40));
		assertTrue(h.waitFor(() -> p.SkillGuide, 100));
		assertTrue(h.waitFor(() -> top() instanceof UI_Skill, 30));
		h.shot("task_guide_skill");
		assertTrue(h.waitFor(() -> !p.SkillGuide, 100));
		assertEquals(1, p.nSkill[1][1]); // its learn step learned the skill below skill 2
		assertEquals(0, p.nSkillValue);
		// A second level-up must start neither guide again.
		p.addExp(p.nLevelExp[1], true);
		h.ticks(10);
		assertFalse(p.StatusGuide || p.SkillGuide);
	}
}
