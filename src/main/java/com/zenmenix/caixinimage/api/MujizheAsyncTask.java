package com.zenmenix.caixinimage.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * AsyncTask of the screens: while it runs it can show a progress dialog with a message, closed
 * again in onPostExecute. Subclasses call super.onPostExecute.
 */
public abstract class MujizheAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private Activity activity;
	private DialogInterface.OnCancelListener cancelListener;
	private boolean cancelable;
	private boolean cancelTaskOnCancel;
	private boolean showDialog;
	private String message;
	private ProgressDialog progressDialog;

	/**
	 * @param cancelable         the dialog can be cancelled with back
	 * @param cancelTaskOnCancel cancelling the dialog also cancels the task
	 * @param showDialog         show the progress dialog while running
	 * @param message            the dialog text; null shows a plain wait message
	 */
	public MujizheAsyncTask(Activity activity, DialogInterface.OnCancelListener cancelListener,
			boolean cancelable, boolean cancelTaskOnCancel, boolean showDialog, String message) {
		this.activity = activity;
		this.cancelListener = cancelListener;
		this.cancelable = cancelable;
		this.cancelTaskOnCancel = cancelTaskOnCancel;
		this.showDialog = showDialog;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		if (showDialog && !activity.isFinishing()) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(message == null ? "请稍候..." : message);
			progressDialog.setCancelable(cancelable);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (cancelTaskOnCancel) {
						cancel(true);
					}
					if (cancelListener != null) {
						cancelListener.onCancel(dialog);
					}
				}
			});
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		dismissDialog();
	}

	private void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
