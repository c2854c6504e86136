/*
 * Shows a confirm dialog before exit; only the positive button ends the app, through AppManager.
 */
package com.zenmenix.caixinimage.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenmenix.caixinimage.AppManager;
import com.zenmenix.caixinimage.R;

/**
 * Dialogs shared by the screens.
 */
public class UIHelper {

	/**
	 * Exits the app: asks first, yes closes every activity.
	 */
	public static void Exit(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("退出");
		builder.setMessage("您确定要退出吗？");
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishes every activity that AppManager keeps, after this dialog is closed.
				AppManager.getAppManager().AppExit(context);
			}
		});
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
