// Stand-in for the China Mobile game billing SDK (cn.cmgame.billing.api), outside code that no
// registry serves; written from its callers. Every payment is answered unpaid unless a test has
// called setPaidForTest(true); exit asks with a confirm dialog; more-games is only recorded.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GameInterface {
	// result codes given to IPayCallback.onResult
	public static final int BILLING_RESULT_SUCCESS = 1;
	public static final int BILLING_RESULT_FAILED = 2;

	public static Activity actApp; // from initializeApp
	public static String strLastPayCode; // last pay point asked by doBilling
	public static int nMoreGames; // times viewMoreGames was asked
	private static boolean bPaid;

	// Only tests call this
	public static void setPaidForTest(boolean paid) {
		bPaid = paid;
	}

	public static void initializeApp(Activity activity) {
		actApp = activity;
	}

	// Answers at once on the calling thread
	public static void doBilling(Context ctx, boolean isRepeated, boolean useSms, String payCode, String order,
			IPayCallback cb) {
		strLastPayCode = payCode;
		if (cb != null) {
			cb.onResult(bPaid ? BILLING_RESULT_SUCCESS : BILLING_RESULT_FAILED, payCode, null);
		}
	}

	public static void exit(Context ctx, final GameExitCallback cb) {
		new AlertDialog.Builder(ctx).setMessage("确定退出游戏？").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						cb.onConfirmExit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						cb.onCancelExit();
					}
				}).show();
	}

	public static void viewMoreGames(Context ctx) {
		nMoreGames++;
	}

	public interface IPayCallback {
		void onResult(int resultCode, String payCode, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}
}
