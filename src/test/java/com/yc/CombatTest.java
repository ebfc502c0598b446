package com.yc;

import static org.junit.Assert.*;

import com.ycgame.t31.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Attack, skills with QTE, enemies, drops, experience, auto-drink, death (Games, XObj, Player, Magic). */
@RunWith(RobolectricTestRunner.class)
public class CombatTest {
	/**
	 * Android key codes: 82 is the menu key, 20 and 22 are d-pad down and right, 7 is the digit 0.
	 */
	static final int OK = 82, DOWN = 20, RIGHT = 22, NUM0 = 7, FIRE = MainDisp.KEY_NUM5, SKILL1 = MainDisp.KEY_NUM1;
	GameHarness h;
	Games g;
	Player p;

	/** A new game, walked through the town's exit onto the field; the player stands at (42,47), facing right. */
	@Before
	public void start() {
		h = GameHarness.start();
		g = h.game();
		h.newGame();
		p = g.player;
		// (57,18) is beside the town's exit; one step right loads map 2, and then he is moved so
		// every test starts from the same cell.
		p.place(57, 18);
		h.exitStep(RIGHT, 2);
		p.place(42, 47);
		p.nByteData[9] = 3;
		p.nEspecial[0] = p.nEspecial[1] = p.nEspecial[5] = 0; // no crit, dodge or block unless a test sets them
		assertTrue(h.waitFor(() -> g.nTurn == p.nShortData[0] && g.nTurnY == p.nShortData[1], 100)); // the camera
	}

	@After
	public void stop() {
		h.stop();
		// isPayForGold is static and outlives the test; one test sets it.
		GameActivity.isPayForGold = false;
	}

	/** The first field enemy, put on (gx,gy) facing left, with no dodge or block, standing still for ~5 s unless told to move. */
	XObj enemy(int gx, int gy, boolean still) {
		// Always the first enemy in npcs, so once it is killed the same call returns the next one;
		// killFor relies on this.
		XObj e = (XObj) g.npcs.elementAt(0);
		e.nEspecial[1] = e.nEspecial[5] = 0;
		// 127 is the byte maximum; per the javadoc it keeps the enemy still about 5 s, while 0
		// lets it move at once.
		e.nByteData[21] = (byte) (still ? 127 : 0);
		e.place(gx, gy);
		e.nByteData[9] = 2;
		return e;
	}

	/** The next field enemy killed in front of him with only its drop slot k (at 100 %, -1 none); he steps onto the drop. */
	void killFor(int k) {
		// He faces right, so one cell to the right is the cell his attack reaches.
		XObj e = enemy(p.nByteData[0] + 1, p.nByteData[1], true);
		// One HP, so a single attack kills it.
		e.nIntData[0] = 1;
		// nByteData[14..18] are the five drop chances in percent; only slot k gets 100, so
		// killFor(-1) drops nothing.
		for (int i = 0; i < 5; i++)
			e.nByteData[14 + i] = (byte) (i == k ? 100 : 0);
		h.key(FIRE);
		assertTrue(h.waitFor(() -> !g.npcs.contains(e), 100));
		// He steps right onto the cell where the enemy fell, which is where its drop lies.
		int x = p.nByteData[0];
		h.press(RIGHT);
		assertTrue(h.waitFor(() -> p.nByteData[0] == x + 1, 50));
		h.release(RIGHT);
		h.ready();
	}

	@Test
	public void slimesDropSoulsAndTheCombiningPageSpendsThem() {
		p.StatusGuideTime = p.SkillGuideTime = 1; // the level-up's guides seen
		for (int i = 0; i < 4; i++)
			killFor(3); // a slime's soul slot: 15 +-15 %
		// Each soul drop is 13..17 (15 ±15 %), so four drops give 52..68.
		assertTrue(p.nSoul >= 52 && p.nSoul <= 68);
		int souls = p.nSoul;
		p.addObj(0, 0, 1, false); // 铁剑 and 3 铁矿石, dropped by slimes and wolves too
		p.addObj(0, 6, 3, false);
		h.menu(3);
		h.key(FIRE);
		h.key(FIRE); // weapons tab, its first recipe: 精钢剑 = 铁剑 + 3 铁矿石 + 50 souls
		h.key(NUM0);
		assertTrue(Dialog.strInfo.startsWith(g.StrWords[88]));
		assertEquals(1, g.ItemAmount(1, true, true));
		assertEquals(souls - 50, p.nSoul);
	}

	@Test
	public void attackHitsTheEnemyInFrontByPhysicalPlusStrengthAndShowsTheNumber() {
		XObj e = enemy(43, 47, true);
		int hp = e.nIntData[0];
		h.key(FIRE);
		assertTrue(h.waitFor(() -> e.nIntData[0] < hp, 100));
		// Damage is physical plus twice strength: 10 physical and 5 strength take 20 HP.
		int dmg = p.nShortData[23] + p.nShortData[7] * 2;
		assertEquals(hp - dmg, e.nIntData[0]);
		// nShortData[26] holds the last number shown over the enemy; a dodge sets it to -1, as
		// checked below.
		assertEquals(dmg, e.nShortData[26]);
		assertTrue(e.nShortData[27] > 0); // drawHit shows it
		h.shot("combat_hit");
		e.nEspecial[1] = 100; // a sure dodge: no damage, "闪避"
		h.ready();
		h.key(FIRE);
		assertTrue(h.waitFor(() -> e.nShortData[26] == -1, 100));
		assertEquals(hp - dmg, e.nIntData[0]);
		e.place(45, 47); // out of reach: nothing
		h.ready();
		h.key(FIRE);
		assertTrue(h.waitFor(() -> p.nByteData[10] == 2, 100));
		h.ready();
		assertEquals(hp - dmg, e.nIntData[0]);
	}

	@Test
	public void skillFromShortcutSpendsMpFliesHitsAndChainsOnTheLitButton() {
		XObj e = enemy(47, 47, true);
		e.nIntData[0] = e.nIntData[1] = 500;
		p.nSkill[0][1] = 5; // chaining needs level 5
		// The MP cost comes from row 0, column 2 of the skill table, the skill in shortcut slot 0.
		int mp = p.nShortData[4], cost = h.disp().vecGetSetData(h.disp().nSkillData, 0, 2, 0, null, false);
		// Frame 15 of uiSTRole, laid out around the design centre (400,240), gives the point of
		// HUD button 1.
		short[] b1 = h.disp().Fin_getFrame(null, h.disp().uiSTRole, 400, 240, 0, 15);
		h.tap(b1[0], b1[1]); // HUD button 1 = shortcut slot 0
		assertEquals(mp - cost, p.nShortData[4]);
		assertTrue(h.disp().QTEButton1);
		assertTrue(g.SkillButtonTime > 0);
		assertTrue(h.waitFor(() -> e.nIntData[0] < 500, 100)); // the shot flew four cells and hit
		assertTrue(h.waitFor(() -> g.gamesData.magics.isEmpty(), 100));
		h.ready();
		h.key(SKILL1); // the lit button again: the next stage
		assertEquals(1, g.SkillIndex);
		assertEquals(mp - 2 * cost, p.nShortData[4]);
		h.ready();
		// One MP short of the cost.
		p.nShortData[4] = (short) (cost - 1); // not enough MP: nothing
		h.key(SKILL1);
		assertEquals(cost - 1, p.nShortData[4]);
		assertEquals(0, p.nByteData[10]);
	}

	@Test
	public void eachActiveSkillShootsAnObjectOfItsOwnKind() {
		// Arrays hash by identity, so six entries mean six different nAnims arrays, one per skill.
		java.util.Set<short[][]> looks = new java.util.HashSet<>();
		for (int k = 0; k < 6; k++) { // the actives; 5 (type 9, 金刚掌) too
			p.nSkill[k][1] = 1;
			p.nShortcut[0] = (byte) k;
			// MP is refilled to its maximum each round, so no skill fails for want of MP.
			p.nShortData[4] = p.nShortData[6];
			h.ready();
			h.press(SKILL1);
			assertTrue(h.waitFor(() -> !g.gamesData.magics.isEmpty(), 20));
			h.release(SKILL1);
			Magic m = (Magic) g.gamesData.magics.elementAt(0);
			assertEquals(p.nSkill[k][3], m.nPos[5]);
			looks.add(m.nAnims);
			// A few ticks let the shot leave the player before the screenshot.
			h.ticks(3);
			h.shot("combat_skill_" + k);
			assertTrue(h.waitFor(() -> g.gamesData.magics.isEmpty(), 50));
		}
		assertEquals(6, looks.size());
	}

	@Test
	public void enemyWalksToThePlayerAndBitesHim() {
		XObj e = enemy(46, 47, false);
		int hp = p.nIntData[0];
		assertTrue(h.waitFor(() -> p.nIntData[0] < hp, 150));
		// It stops at (43,47), the cell next to the player at (42,47).
		assertEquals(43, e.nByteData[0]);
		assertEquals(47, e.nByteData[1]);
	}

	@Test
	public void killDropsGoldWalkingOnItPicksItUpAndAFullBagLeavesGoods() {
		GameActivity.isPayForGold = true;
		XObj e = enemy(43, 47, true);
		e.nIntData[0] = 1;
		e.nByteData[15] = e.nByteData[16] = e.nByteData[17] = e.nByteData[18] = 0; // only the gold slot drops (100 %, 30 +-15 %, doubled)
		h.key(FIRE);
		assertTrue(h.waitFor(() -> !g.gamesData.downGoods.isEmpty(), 100));
		short[] gold = (short[]) g.gamesData.downGoods.elementAt(0);
		assertEquals(4, gold[3]);
		// Gold is 26..34 (30 ±15 %), doubled while isPayForGold is set: 52..68.
		assertTrue(gold[0] >= 52 && gold[0] <= 68);
		assertTrue(h.waitFor(() -> !g.npcs.contains(e), 100));
		// The bag counts as full; gold is still taken, equipment is left lying.
		p.nCurrentTotal = p.nGoodsTotal; // a full bag still takes gold
		// 44 * 16 + 8 is the centre pixel of cell 44 with 16-pixel cells, so this drop lies on the
		// cell he steps onto.
		g.gamesData.downGoods.addElement(new short[] { 0, 44 * 16 + 8, 47 * 16 + 8, 0, 1 }); // equipment 0 behind it
		h.press(RIGHT);
		assertTrue(h.waitFor(() -> p.nByteData[0] == 44, 100));
		h.release(RIGHT);
		h.ready();
		assertEquals(gold[0], p.nMoney);
		assertEquals(1, g.gamesData.downGoods.size()); // left lying
		assertEquals(0, p.nGoods.size());
		p.nCurrentTotal = 0;
		// Once there is room, the next ticks pick up the drop he still stands on.
		h.ticks(3);
		assertEquals(0, g.gamesData.downGoods.size());
		assertEquals(1, g.ItemAmount(0, true, false));
	}

	@Test
	public void killGivesExpAndTheLevelUpGivesPointsAndRefills() {
		XObj e = enemy(43, 47, true);
		e.nIntData[0] = 1;
		// One experience point short of the next level.
		p.nLevelExp[0] = p.nLevelExp[1] - 1;
		// Low HP, so the refill on level-up shows.
		p.nIntData[0] = 10;
		int maxHp = p.nIntData[1], exp = e.nShortData[28];
		h.key(FIRE);
		assertTrue(h.waitFor(() -> p.nShortData[25] == 2, 100));
		// The kill needed 1 of its exp to level up; the remaining exp - 1 carries into level 2.
		assertEquals(exp - 1, p.nLevelExp[0]);
		assertEquals(Player.needExp(2), p.nLevelExp[1]);
		assertEquals(5, p.nStatusPoint);
		assertEquals("no pet yet", 0, p.nPetStatusPoint);
		assertEquals(1, p.nSkillValue);
		assertTrue(p.nIntData[1] > maxHp);
		assertEquals(p.nIntData[1], p.nIntData[0]);
		assertEquals(p.nShortData[6], p.nShortData[4]);
	}

	@Test
	public void levelUpWithThePetGivesPetPointsThePetPageSpends() {
		p.petZhaohuan = true; // joined (the task's reward)
		p.StatusGuideTime = p.SkillGuideTime = 1; // the level-up's guides seen
		p.nLevelExp[0] = p.nLevelExp[1] - 1;
		killFor(-1);
		assertEquals(2, p.nShortData[25]);
		assertEquals(5, p.nPetStatusPoint);
		short str = g.pet.nShortData[7];
		h.menu(6);
		h.key(OK);
		h.key(DOWN);
		h.key(OK); // the strength row's +
		assertEquals(str + 1, g.pet.nShortData[7]);
		assertEquals(4, p.nPetStatusPoint);
	}

	@Test
	public void mpPotionDroppedBySlimeIsDrunkWhenMpFalls() {
		killFor(4); // a slime's 小蓝药 slot
		assertTrue(g.ItemAmount(2, false, false) > 0);
		int n = g.ItemAmount(2, false, false);
		g.AutoDrink[1] = 50;
		p.nShortData[4] = 10;
		// 10 MP plus the small MP potion's 50 gives 60.
		assertTrue(h.waitFor(() -> p.nShortData[4] == 60, 100));
		assertEquals(n - 1, g.ItemAmount(2, false, false));
	}

	@Test
	public void autoDrinkBelowTheSetPercentOnlyWhenSet() {
		assertTrue(p.addObj(0, 5, 2, true)); // two small HP potions (+100)
		assertTrue(p.addObj(2, 5, 1, true)); // a small MP potion (+50)
		assertEquals(2, g.ItemAmount(0, false, false));
		g.AutoDrink[0] = 0;
		p.nIntData[0] = 50;
		h.ticks(5);
		// With the threshold at 0 % no potion is drunk, even at 50 HP.
		assertEquals(50, p.nIntData[0]); // 0 % never drinks
		g.AutoDrink[0] = 50;
		// One small HP potion adds 100: 50 becomes 150.
		assertTrue(h.waitFor(() -> p.nIntData[0] == 150, 100));
		assertEquals(1, g.ItemAmount(0, false, false));
		g.AutoDrink[1] = 50;
		p.nShortData[4] = 10;
		assertTrue(h.waitFor(() -> p.nShortData[4] == 60, 100));
		assertEquals(0, g.ItemAmount(2, false, false));
		// Two stacks were in the bag; only the HP stack, with one potion left, remains.
		assertEquals(1, p.nGoods.size()); // the empty MP stack left the bag
	}

	@Test
	public void deathGreysTheScreenAndAKeyEndsTheSessionSavesUntouched() {
		XObj e = enemy(43, 47, false);
		// Auto-drink off, so no potion saves him at 1 HP.
		g.AutoDrink[0] = 0;
		p.nIntData[0] = 1;
		assertTrue(h.waitFor(() -> h.disp().GrayScreen, 100));
		assertEquals(0, p.nIntData[0]);
		assertTrue(g.isMenuHide());
		h.shot("combat_dead");
		h.ticks(12);
		h.key(FIRE);
		assertTrue(h.waitFor(() -> MainDisp.nStatus == h.disp().STMenu, 100));
		assertFalse(h.disp().GrayScreen);
		// StrWords[81] marks an empty slot: dying left slot 0 unsaved.
		assertEquals(g.StrWords[81], RMSMg.nStrSave[0]);
	}
}
