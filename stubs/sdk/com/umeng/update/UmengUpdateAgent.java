// Stand-in for Umeng's UmengUpdateAgent (update service): no update is ever found, so no dialog is
// shown and the dialog listener is never called.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static UmengDialogButtonListener dialogListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}
}
