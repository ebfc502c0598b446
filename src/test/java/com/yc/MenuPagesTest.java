package com.yc;

import static org.junit.Assert.*;

import cn.cmgame.billing.api.GameInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-game menu (UI stack in Games, GameUI) and its pages, driven by keys and taps. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {
	/**
	 * Android key codes: 82 menu, 4 back, 19..22 d-pad up, down, left, right, 7 the digit 0.
	 */
	static final int OK = 82, BACK = 4, UP = 19, DOWN = 20, LEFT = 21, RIGHT = 22, NUM0 = 7;
	GameHarness h;
	Games g;
	Player p;

	@Before
	public void start() {
		h = GameHarness.start();
		g = h.newGame();
		p = g.player;
	}

	@After
	public void stop() {
		h.stop();
	}

	void key(int... ks) {
		for (int k : ks)
			h.key(k);
	}

	GameUI open(int cls) {
		return h.menu(cls);
	}

	/** The message box shows s; the player closes it. */
	void said(String s) {
		assertEquals(s, Dialog.strInfo);
		// Clearing strInfo stands for closing the box; otherwise the next said() would see the old
		// text.
		Dialog.strInfo = null;
	}

	GameUI top() {
		return (GameUI) g.nother.lastElement();
	}

	@Test
	public void menuOpensSwitchesAndLeaves() {
		// getSetStatus reads 4 in play, before the menu opens and again after it closes.
		assertEquals(4, g.getSetStatus(0, 0, false));
		assertTrue(open(0) instanceof UI_Status);
		h.shot("menu-status");
		key(RIGHT);
		assertTrue(top() instanceof UI_Skill);
		key(LEFT, LEFT);
		assertTrue("left from Status wraps to System", top() instanceof UI_System);
		// Tabs are 84 apart from x 400: 400 + 2 × 84 = 568 hits the third tab.
		h.tap(400 + 2 * 84, 62); // the 称号 tab
		assertTrue(top() instanceof UI_Title);
		assertEquals(7, GameUI.nDrawClass);
		key(BACK);
		assertTrue(g.nother.isEmpty());
		assertEquals(4, g.getSetStatus(0, 0, false));
		assertFalse(g.inUI);
		h.tap(730, 20); // top-right menu corner in play
		assertTrue(h.waitFor(() -> !g.nother.isEmpty() && top() instanceof UI_Title, 20));
	}

	@Test
	public void statusSpendsPointsAndResetsForGold() {
		p.nStatusPoint = 2;
		p.nMoney = 0;
		// One point in mind also raises max MP by 5, as checked below.
		short str = p.nShortData[7], mind = p.nShortData[24], mp = p.nShortData[6];
		open(0);
		key(OK, OK);
		assertEquals(str + 1, p.nShortData[7]);
		key(DOWN, DOWN, DOWN, OK);
		assertEquals(mind + 1, p.nShortData[24]);
		assertEquals(mp + 5, p.nShortData[6]);
		assertEquals(0, p.nStatusPoint);
		key(OK);
		assertEquals("no point left", mind + 1, p.nShortData[24]);
		// Reset with no money keeps the spent points and only shows 金钱不足.
		key(NUM0, OK);
		said("金钱不足");
		assertEquals(0, p.nStatusPoint);
		p.nMoney = 10000;
		key(NUM0, OK);
		// Reset returns both points and undoes strength and MP; it takes all 10000 gold here.
		assertEquals(2, p.nStatusPoint);
		assertEquals(str, p.nShortData[7]);
		assertEquals(mp, p.nShortData[6]);
		assertEquals(0, p.nMoney);
	}

	@Test
	public void skillLearnsBindsDescribesAndResets() {
		p.nSkillValue = 2;
		UI_Skill s = (UI_Skill) open(2);
		key(OK);
		// The cursor starts on skill 2, so DOWN moves to skill 1.
		assertEquals(2, s.nGoodsSel);
		key(DOWN); // skill 1 below it, its prerequisite skill 0 at level 1 is met
		assertEquals(1, s.nGoodsSel);
		key(OK, OK); // action menu, learn
		assertEquals(1, p.nSkill[1][1]);
		assertEquals(1, p.nSkillValue);
		key(OK, DOWN, OK); // menu, shortcut: picker
		assertEquals(1, s.nSelDetailed);
		key(RIGHT, OK);
		assertEquals(1, p.nShortcut[1]);
		// Binding a skill to a new slot frees the old one; -1 marks a free slot.
		key(OK, DOWN, OK, RIGHT, RIGHT, OK); // to slot 2: slot 1 is freed
		assertEquals(1, p.nShortcut[2]);
		assertEquals(-1, p.nShortcut[1]);
		key(OK, DOWN, DOWN, OK);
		assertEquals("description", 2, s.nSelDetailed);
		key(BACK);
		p.nMoney = 10000;
		key(NUM0, OK);
		// 3 = the 1 point left plus level 1 of skill 0 and level 1 of skill 1.
		assertEquals(3, p.nSkillValue);
		assertEquals(0, p.nSkill[1][1]);
		assertEquals(-1, p.nShortcut[2]);
	}

	@Test
	public void skillRulesPrerequisiteAndLevelZero() {
		p.nSkillValue = 5;
		UI_Skill s = (UI_Skill) open(2);
		key(OK, OK, OK); // skill 2 needs skill 1 at level 2
		said("需加满上一级技能");
		assertEquals(0, p.nSkill[2][1]);
		key(OK, DOWN, OK); // shortcut on a level-0 skill
		said(g.StrWords[96]);
		assertNotEquals("no slot picker", 1, s.nSelDetailed);
	}

	@Test
	public void combiningMakesTheItemFromItsMaterials() {
		UI_Combining c = (UI_Combining) open(3);
		key(OK, OK); // weapons tab, first recipe: 精钢剑 = 铁剑 + 3 铁矿石 + 50 souls
		assertEquals(1, c.nUIStatus);
		// Cleared first, so the assertion shows this key asked for payment.
		GameInterface.strLastPayCode = null;
		key(NUM0); // 材料不足: the purchase (pay point 009) is offered, answered unpaid by the stub
		assertEquals("009", GameInterface.strLastPayCode);
		assertTrue(c.combineGain.contains("精钢剑"));
		assertEquals(0, g.ItemAmount(1, true, true));
		said(String.join("", h.disp().strSendFail)); // the game's own text for a payment that did not go through
		p.addObj(0, 0, 1, false);
		p.addObj(0, 6, 3, false);
		p.nSoul = 50;
		h.tap(705, 230); // the 合成 button (pointer rect 4)
		assertTrue(Dialog.strInfo.startsWith(g.StrWords[88]));
		Dialog.strInfo = null;
		assertEquals(1, g.ItemAmount(1, true, true));
		assertEquals(0, g.ItemAmount(0, true, true));
		assertEquals(0, g.ItemAmount(p.nGoodsOffset, false, false));
		assertEquals(0, p.nSoul);
		h.tap(230, 100); // the previous-category arrow (pointer rect 2)
		assertEquals(7, c.nGoodsType);
		boolean god = false; // 神兵 (165): making it is title 32
		// Column 1 of each recipe is its tab, 1..8; column 2 is the item it makes.
		for (int r = 0; r < Player.count(h.disp().nCompountData); r++) {
			int cat = h.disp().vecGetSetData(h.disp().nCompountData, r, 1, 0, null, false);
			assertTrue("recipe " + r + " on a tab (1..8)", cat >= 1 && cat <= 8);
			god |= h.disp().vecGetSetData(h.disp().nCompountData, r, 2, 0, null, false) == 165;
		}
		assertTrue(god);
	}

	@Test
	public void combiningTakesEquipmentMaterialsOutsideTheFirstRow() {
		MainDisp d = h.disp(); // 精钢剑's second row made 2 皮帽 (equipment 3) instead of 3 铁矿石
		// Columns 6..8 of row 0 set the second material to 2 of equipment 3; the true flag writes
		// instead of reads.
		d.vecGetSetData(d.nCompountData, 0, 6, 1, null, true);
		d.vecGetSetData(d.nCompountData, 0, 7, 3, null, true);
		d.vecGetSetData(d.nCompountData, 0, 8, 2, null, true);
		p.addObj(0, 0, 1, false);
		p.addObj(3, 0, 1, false); // one 皮帽 in the bag, one worn
		// The worn 皮帽 counts as the second one; after combining, nShortData[16] reads 0.
		p.nFurnishment[1][0] = p.nShortData[16] = 4;
		p.nFurnishment[1][3] = 2;
		p.nSoul = 50;
		open(3);
		key(OK, OK, NUM0);
		assertTrue(Dialog.strInfo.startsWith(g.StrWords[88]));
		assertEquals(1, g.ItemAmount(1, true, true));
		assertEquals(0, g.ItemAmount(3, true, true));
		assertEquals(0, p.nShortData[16]);
	}

	@Test
	public void taskPageListsHeldTasksWithProgress() {
		UI_Task t = (UI_Task) open(5);
		assertNull("无任务", t.HadTask);
		key(BACK);
		g.nGameTask[0] = new byte[] { 1, 2, 0, 3, 1 };
		t = (UI_Task) open(5);
		key(OK);
		assertEquals(1, t.HadTask.length);
		assertTrue(String.join("|", t.ItemStr).contains("1/3"));
		h.shot("menu-task");
		key(OK); // the map view
		assertTrue(top() instanceof UI_Map);
		assertEquals(10, g.getSetStatus(0, 0, false));
		h.shot("menu-map");
		key(BACK);
		assertTrue(g.nother.isEmpty());
		assertEquals(4, g.getSetStatus(0, 0, false));
	}

	@Test
	public void petLockedThenPointsToggleFruitAndReset() {
		UI_Pet pe = (UI_Pet) open(6);
		key(OK);
		said("该功能尚未开启");
		// Locked, so the page stays on layer 0.
		assertEquals(0, GameUI.nUILayer);
		p.petZhaohuan = true;
		p.nPetStatusPoint = 1;
		p.addObj(15, 5, 1, false); // 力量果: set-6 / set-8 row 15, pet strength +1
		// The world has no pet before the task; one is made so its strength can be read.
		if (g.pet == null) { // the world's pet
			g.pet = new XObj(g);
			g.pet.init(true);
		}
		short str = g.pet.nShortData[7];
		boolean shown = p.petDraw;
		key(OK, OK);
		assertEquals(!shown, p.petDraw);
		key(DOWN, OK);
		assertEquals(str + 1, g.pet.nShortData[7]);
		key(DOWN, DOWN, DOWN, DOWN, OK, OK); // the grid, its first cell: use
		assertEquals(str + 2, g.pet.nShortData[7]);
		assertEquals(0, g.ItemAmount(15, false, false));
		key(UP);
		p.nMoney = 10000;
		key(NUM0, OK);
		assertEquals(1, p.nPetStatusPoint);
		assertEquals(str + 1, g.pet.nShortData[7]);
	}

	@Test
	public void titlesAreWonOnceAndListed() {
		p.nMoney = 600;
		g.CheckTitleLevel(3, true);
		// Winning title 3 twice counts once; title 4 stays unwon with 600 gold.
		g.CheckTitleLevel(3, true);
		g.CheckTitleLevel(4, true);
		assertEquals(1, g.nTitle[0]);
		assertEquals(0, g.nTitle[1]);
		assertEquals(10, g.TitlePoint);
		assertTrue(g.showTitle);
		UI_Title t = (UI_Title) open(7);
		key(OK, DOWN, DOWN, DOWN);
		assertEquals(3, t.nGoodsSel);
		h.shot("menu-title");
	}

	@Test
	public void systemSettingsHelpAndQuit() {
		int sound = h.disp().soundLevel, drink = g.AutoDrink[0], fx = h.disp().soundEffectsLevel;
		open(8);
		key(OK, RIGHT);
		assertNotEquals(sound, h.disp().soundLevel);
		key(DOWN, DOWN, LEFT);
		// Each left step lowers the auto-drink threshold by 10 %.
		assertEquals(drink - 10, g.AutoDrink[0]);
		short[] tl = h.disp().Fin_getFrame(null, h.disp().uiSTStatus, 400, 240, 8, 4), br = h.disp().Fin_getFrame(null, h.disp().uiSTStatus, 400, 240, 8, 5);
		// the drawn left arrow of the 音效 row (uiMenu 4.0 at row centre + 38)
		short[] a = h.disp().Fin_getFrame(null, h.disp().uiMenu, (tl[0] + br[0]) / 2 + 38, tl[1] + 10 + 60 + 12, 4, 0);
		h.tap(a[0], a[1]);
		assertEquals(1, h.disp().nOffsetY);
		// The sound effects level toggles between 0 and 1.
		assertEquals(1 - fx, h.disp().soundEffectsLevel);
		h.tap(160, 164); // entry 2: help
		key(DOWN);
		assertEquals(1, ((UI_System) top()).nOff);
		key(OK); // confirm on help stays in the panel (no Help screen over freed menu art)
		assertEquals(h.disp().STRun, MainDisp.nStatus);
		assertTrue(top() instanceof UI_System);
		h.tap(160, 204); // entry 3: quit to the main menu
		assertTrue(h.waitFor(() -> MainDisp.nStatus == MainDisp.STMenu, 20));
		assertTrue(g.nother.isEmpty());
	}
}
