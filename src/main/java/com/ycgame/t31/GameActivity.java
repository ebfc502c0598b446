/*
 * Runs the game on Android: onCreate stores the activity in a static instance, restores the four
 * pay flags, records a landscape screen size, then shows a GameThread view and starts MainDisp on
 * its own thread. Keys, pause and resume go to MainDisp, and exit or destroy interrupt that thread
 * until it ends.
 */
package com.ycgame.t31;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.yc.MainDisp;

/**
 * 游戏入口：创建画面 GameThread 和主循环 MainDisp，转发按键与前后台切换。
 */
public class GameActivity extends Activity {
	/**
	 * Set in onCreate; the static pay methods read preferences through it, so they need onCreate
	 * to have run first.
	 */
	private static GameActivity instance;

	public static boolean isPayForFly = false;
	public static boolean isPayForGold = false;
	public static boolean isPayForHalfPrice = false;
	public static boolean isPayForLevel = false;
	public static boolean isSoundOn = true;

	public MainDisp disp;
	private Thread thread;

	public static GameActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must follow instance = this, because loadPay reads preferences through instance.
		loadPay();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The longer side is always the width: a 1080×1920 portrait report gives width 1920 and
		// height 1080.
		MainDisp.screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
		MainDisp.screenHeight = Math.min(dm.widthPixels, dm.heightPixels);

		disp = new MainDisp();
		setContentView(new GameThread(this, disp));
		thread = new Thread(disp);
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		disp.hideNotify();
	}

	@Override
	protected void onResume() {
		super.onResume();
		disp.showNotify();
	}

	@Override
	protected void onDestroy() {
		stopLoop();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		disp.keyPressed(toGameKey(keyCode));
		// Returning true consumes every key, back included, so the system never acts on them
		// itself.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		disp.keyReleased(toGameKey(keyCode));
		return true;
	}

	// 按键码与 MainDisp 的 KEY_* 相同，只有菜单键映射为左软键。
	private int toGameKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_MENU ? MainDisp.KEY_SOFTKEY1 : keyCode;
	}

	public void sendMsg(int msg) {
		// Only -999 has an effect; any other code is ignored.
		if (msg == -999) {
			exit();
		}
	}

	public void platformRequest(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void exit() {
		stopLoop();
		finish();
	}

	// 主循环在 sleep 被打断时结束；循环里的短暂休眠会吞掉一次中断，所以反复打断直到线程结束。
	private void stopLoop() {
		// There is nothing to stop before onCreate, and the loop cannot join itself, so both cases
		// return at once.
		if (thread == null || thread == Thread.currentThread()) {
			return;
		}
		// At most 40 rounds of 50 ms, so the caller waits about two seconds at worst and then goes
		// on, even if the loop still runs.
		for (int i = 0; i < 40 && thread.isAlive(); i++) {
			thread.interrupt();
			try {
				thread.join(50);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	public static void savePay() {
		SharedPreferences.Editor e = instance.getSharedPreferences("pay", MODE_PRIVATE).edit();
		e.putBoolean("fly", isPayForFly);
		e.putBoolean("gold", isPayForGold);
		e.putBoolean("half", isPayForHalfPrice);
		e.putBoolean("level", isPayForLevel);
		// commit writes synchronously, so the flags are on disk when this returns.
		e.commit();
	}

	public static void loadPay() {
		SharedPreferences sp = instance.getSharedPreferences("pay", MODE_PRIVATE);
		isPayForFly = sp.getBoolean("fly", false);
		isPayForGold = sp.getBoolean("gold", false);
		isPayForHalfPrice = sp.getBoolean("half", false);
		isPayForLevel = sp.getBoolean("level", false);
	}
}
