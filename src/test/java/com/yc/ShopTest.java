package com.yc;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import cn.cmgame.billing.api.GameInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop page and its purchases through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	static final int OK = 82, BACK = 4, DOWN = 20;
	static final String[] CODES = { "004", "005", "003", "008", "010", "011" }; // pay point of each row
	GameHarness h;
	Games g;
	Player p;

	@Before
	public void start() {
		// strLastPayCode is static and outlives a test; it must start null, because
		// shopRowsCapsAndClose checks that no refused row reached billing.
		GameInterface.strLastPayCode = null;
		h = GameHarness.start();
		g = h.newGame();
		p = g.player;
	}

	@After
	public void stop() {
		// The paid switch is static too; left on, it would make later tests' purchases succeed.
		GameInterface.setPaidForTest(false);
		h.stop();
	}

	void key(int k) {
		h.press(k);
		h.release(k);
		h.ticks(4);
	}

	void said(String s) {
		assertEquals(s, Dialog.strInfo);
		// Clearing it means the next said() fails if no new message appears, rather than matching
		// the old one.
		Dialog.strInfo = null;
	}

	/** The back key (the right softkey), held until the game sees it, in play opens the shop. */
	UI_SMS open() {
		h.press(BACK);
		assertTrue(h.waitFor(() -> !g.nother.isEmpty(), 20));
		h.release(BACK);
		h.ticks(4);
		// The same 9 is the frame that card() reads the row positions from.
		assertEquals(9, GameUI.nDrawClass);
		return (UI_SMS) g.nother.lastElement();
	}

	/** Row i's card centre (shop point 8+i). */
	short[] card(int i) {
		return h.disp().Fin_getFrame(null, h.disp().uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 9, 8 + i);
	}

	/** Taps row i's card near its lower edge (cards are 40 px tall), which chooses and buys it. */
	void tapRow(int i) {
		short[] xy = card(i);
		// Centre plus 18 is 2 px inside the lower edge of a 40 px card (half height 20).
		h.tap(xy[0], xy[1] + 18);
	}

	int pills() {
		int n = 0;
		String[] s = new String[1];
		for (int id = 0; id < p.nGoodsOffset; id++) {
			h.disp().vecGetSetData(h.disp().nPotionsData, id, 0, 0, s, false);
			// Only rows whose name holds 经验丹 are counted, adding column 2 of each.
			n += s[0].contains("经验丹") ? p.nArrayGoods[id][2] : 0;
		}
		return n;
	}

	SharedPreferences pay() {
		return h.act.getSharedPreferences("pay", 0);
	}

	@Test
	public void shopRowsCapsAndClose() {
		UI_SMS s = open();
		h.shot("shop");
		for (int i = 1; i <= 6; i++) {
			key(DOWN);
			// The sixth DOWN wraps the selection back to row 0, where the OK below acts.
			assertEquals(i % 6, s.nGoodsSelY); // keys reach all six rows, then wrap
			if (i < 6)
				assertTrue(card(i)[1] > card(i - 1)[1] && card(i)[0] == card(i - 1)[0]); // the next card down
		}
		// At 255 row 0 refuses with the level-cap message and never calls billing.
		p.nShortData[25] = 255;
		key(OK);
		said("等级已经最高");
		key(DOWN);
		// Row 1 refuses while gold is this high.
		p.nMoney = 99999999;
		key(OK);
		said("您的金币已经过多，无法购买。");
		key(DOWN);
		key(OK);
		said("未开启飞行剧情");
		// Row 2 refuses twice: first without the flight story, then because nSMSEver[7] marks
		// flight bought.
		h.disp().nSMSEver[7] = 1;
		key(OK);
		said("已经购买飞行");
		key(DOWN);
		h.disp().nSMSEver[0] = 1;
		key(OK);
		said("已经购买打折卡");
		assertNull(GameInterface.strLastPayCode);
		// A tap both selects and buys, so the row's pay code is asked for at once.
		tapRow(5);
		assertEquals(5, s.nGoodsSelY);
		assertEquals("011", GameInterface.strLastPayCode);
		key(BACK);
		assertTrue(g.nother.isEmpty());
		// Closing returns to status 4, the one a new game starts in.
		assertEquals(4, g.getSetStatus(0, 0, false));
	}

	@Test
	public void unpaidGrantsNothing() {
		// With this the flight row reaches billing too, so all six pay codes are asked for.
		p.TryFlyTime = 0;
		open();
		for (int i = 0; i < 6; i++) {
			tapRow(i);
			assertEquals(CODES[i], GameInterface.strLastPayCode);
			said(String.join("", h.disp().strSendFail)); // the game's own text for a payment that did not go through
		}
		assertEquals(1, p.nShortData[25]);
		assertEquals(0, p.nMoney);
		assertEquals(0, h.disp().nSMSEver[0] + h.disp().nSMSEver[7] + pills());
		assertFalse(pay().getAll().containsValue(true));
	}

	@Test
	public void paidGrantsAndSaves() {
		p.TryFlyTime = 0;
		GameInterface.setPaidForTest(true);
		open();
		for (int i = 0; i < 6; i++) {
			tapRow(i);
			said("购买成功");
		}
		assertEquals(6, p.nShortData[25]);
		assertEquals(30000, p.nMoney);
		assertEquals(1, h.disp().nSMSEver[0]);
		assertEquals(1, h.disp().nSMSEver[7]);
		assertEquals(2, pills());
		// Only four of the six purchases leave a flag in the "pay" file, and each flag is true.
		assertEquals(4, pay().getAll().size());
		assertFalse(pay().getAll().containsValue(false));
	}
}
