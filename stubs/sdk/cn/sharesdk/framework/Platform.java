// Stand-in for ShareSDK's Platform (sign-in and sharing service): nobody is signed in here;
// authorize, showUser and share answer ~100 ms later, on another thread, with onError.
package cn.sharesdk.framework;

import android.content.Context;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;

	public static class ShareParams {
		public String text;
		public String title;
		public String imageUrl;
		public String url;
		public int shareType;
	}

	private final PlatformDb db;
	private volatile PlatformActionListener listener;

	Platform(Context context, String name) {
		db = new PlatformDb(context, name);
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		answerLater(1, "Sign-in");
	}

	public void showUser(String account) {
		answerLater(8, "Reading the user's profile");
	}

	public void share(ShareParams params) {
		answerLater(9, "Sharing");
	}

	public void removeAccount() {
		db.removeAccount();
	}

	/** Callers set the listener after the call, so it is read only when the answer is due. */
	private void answerLater(final int action, final String what) {
		new Thread() {
			@Override
			public void run() {
				PlatformActionListener l = null;
				// ~100 ms later, or once a listener is set (2 s at most)
				for (int i = 0; i < 100 && (i < 5 || l == null); i++) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
					l = listener;
				}
				if (l != null)
					l.onError(Platform.this, action,
							new Throwable(what + " cannot be done here: no sign-in service in this build"));
			}
		}.start();
	}
}
