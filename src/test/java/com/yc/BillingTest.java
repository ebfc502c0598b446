/*
 * Starts the billing demo activity under Robolectric after writing two pay codes, one per line,
 * into the index file on the SD path. It then clicks the demo's buttons by their depth-first
 * position and checks the pay code, toast and tag file the billing interface leaves behind.
 */
package com.yc;

import static org.junit.Assert.*;

import android.widget.Button;

import cn.cmgame.billing.api.GameInterface;
import cn.sellelin.Demo;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The billing demo activity. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * INDEX is written by the test with the pay codes; TAG is expected to gain content once a
	 * purchase goes through.
	 */
	static final File SD = new File("/mnt/sdcard"), INDEX = new File(SD, "__index__.log"), TAG = new File(SD, "__tag__.log");

	@After
	public void clean() {
		// Both files and the paid flag are reset so the next test starts with no codes and unpaid.
		INDEX.delete();
		TAG.delete();
		GameInterface.setPaidForTest(false);
	}

	@Test
	public void demoButtonsAskBilling() throws Exception {
		SD.mkdirs();
		Files.write(INDEX.toPath(), "P01\nP02\n".getBytes());
		Demo demo = Robolectric.buildActivity(Demo.class).setup().get();
		assertSame(demo, GameInterface.actApp);
		// Buttons are numbered depth-first from 1, so a null sixth button means the demo shows at
		// most five.
		assertNull(HostDriver.findButton(demo.getWindow().getDecorView(), 6));
		Button b = HostDriver.findButton(demo.getWindow().getDecorView(), 2);
		b.performClick();
		// Runs the posted work, so the toast and the pay result exist before the asserts read
		// them.
		ShadowLooper.idleMainLooper();
		assertEquals("P02", GameInterface.strLastPayCode);
		assertEquals("购买道具：[P02] 成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(TAG.length() > 0);
		HostDriver.findButton(demo.getWindow().getDecorView(), 5).performClick();
		// The index has only two lines, so button 5 finds no code and leaves the last pay code
		// empty.
		assertEquals("", GameInterface.strLastPayCode); // no line 5
		// Clearing actApp first shows that the back key alone registers the demo again.
		GameInterface.actApp = null;
		demo.onKeyDown(4, null);
		assertSame(demo, GameInterface.actApp);
	}
}
