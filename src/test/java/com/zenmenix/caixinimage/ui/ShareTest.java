/*
 * Exercises the app's sharing paths under Robolectric: the image viewer's share dialogs, the Weibo
 * compose screen SinaShareActivity, the article share button, and the ShareToolsPopupWindow to
 * ShowTypePopupWindow chain that hands the share picture to installed apps. Installed apps are
 * faked by registering packages, and optionally ACTION_SEND image activities, with the shadow
 * package manager. A Weibo sign-in is faked by writing a token straight into ShareSDK's platform
 * store. Results are read from started intents, the latest toast, and the ContentServer.Request
 * entries returned by asked, whose params and path show what each screen sent.
 */
package com.zenmenix.caixinimage.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zenmenix.caixinimage.AppTest;
import com.zenmenix.caixinimage.R;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTest {
	/**
	 * Passed as the url extra to the share tools; its 1006/1.jpg path matches the server file
	 * whose bytes the saved share picture is compared with.
	 */
	private static final String PIC = "http://imageapp.example/pics/1006/1.jpg";
	/**
	 * Registered as com.sina.weibo's ACTION_SEND activity and expected as the component of the
	 * intent that sends the picture.
	 */
	private static final String WEIBO = "com.sina.weibo.EditActivity";

	private static String toast() {
		// String.valueOf turns a missing toast (null) into "null", so the startsWith checks inside
		// waitFor lambdas never throw before any toast appears.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Installs the package; with an activity, that activity takes ACTION_SEND image/*. */
	private void install(String pkg, String activity) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// With a null activity only the package exists, so the app counts as installed but nothing
		// in it can receive an ACTION_SEND.
		shadowOf(app.getPackageManager()).installPackage(info);
		if (activity != null) {
			ComponentName name = new ComponentName(pkg, activity);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			// Implicit startActivity only matches filters that carry CATEGORY_DEFAULT, so without
			// it the send intent would not resolve to this activity.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("image/*");
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
		}
	}

	/** Share button, then btn_signal or btn_group: the share dialog's view. */
	private View shareDialog(ImagePagerActivity viewer, int choice) {
		click(viewer.findViewById(R.id.layout_share));
		// The first dialog offers a single or a group share; tapping one replaces it with the
		// dialog holding the share targets.
		click(ShadowDialog.getLatestDialog().findViewById(choice));
		// The root view of btn_sina is the whole target dialog, so callers can look up its other
		// buttons from it.
		return ShadowDialog.getLatestDialog().findViewById(R.id.btn_sina).getRootView();
	}

	@Test
	public void viewerSharesToWeiboScreenAndThroughWeChat() throws Exception {
		// WeChat is installed without a send activity, which is enough for btn_friend to show in
		// the share dialog.
		install("com.tencent.mm", null);
		// With a token stored, btn_sina opens the compose screen at once and the token travels as
		// share_token.
		ShareSDK.getPlatform(app, SinaWeibo.NAME).getDb().putToken("tok");
		ImagePagerActivity viewer = openViewer(1, "");
		assertEquals("雪峰", text(viewer.findViewById(R.id.text_title)));

		View dialog = shareDialog(viewer, R.id.btn_signal);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_friend).getVisibility());
		click(dialog.findViewById(R.id.btn_sina));
		Intent next = nextStarted();
		assertEquals(SinaShareActivity.class.getName(), next.getComponent().getClassName());
		// The content is the title in 【】 followed by the detail: 雪峰 plus "The summit at sunrise.".
		assertEquals("【雪峰】The summit at sunrise.", next.getStringExtra("share_content"));
		// A single share points at share_1.jpg in the group's 1003 folder with type 1; the group
		// share below uses wb_share_1003.jpg with type 2.
		assertEquals("http://imageapp.example/pics/1003/share_1.jpg", next.getStringExtra("share_url"));
		assertEquals("tok", next.getStringExtra("share_token"));
		assertEquals(1, next.getIntExtra("type", 0));

		click(shareDialog(viewer, R.id.btn_signal).findViewById(R.id.btn_weixin));
		// The WeChat share reports back asynchronously, so the test polls for the failure toast.
		waitFor(() -> toast().startsWith("分享失败:"));
	}

	@Test
	public void viewerGroupShareWeiboWithoutTokenAndNoWeChat() throws Exception {
		ImagePagerActivity viewer = openViewer(1, "");
		View dialog = shareDialog(viewer, R.id.btn_group);
		// Without com.tencent.mm both WeChat targets are hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_friend).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_weixin).getVisibility());
		click(dialog.findViewById(R.id.btn_sina));
		// Without a token btn_sina starts no screen; a failure toast arrives asynchronously
		// instead.
		assertNull(nextStarted());
		waitFor(() -> toast().startsWith("分享失败:"));

		// The private handler is reached by reflection so the test can replay a message as a
		// sign-in listener would post it.
		Field answers = ImagePagerActivity.class.getDeclaredField("m_Handler");
		answers.setAccessible(true);
		((Handler) answers.get(viewer)).sendEmptyMessage(4); // a cancelled sign-in, as its listener reports it
		// The message is queued on the main looper; idling runs it before the toast is read.
		idle();
		assertEquals("分享取消", toast());

		// Once a token exists, the next group share goes straight to the compose screen.
		ShareSDK.getPlatform(app, SinaWeibo.NAME).getDb().putToken("tok");
		click(shareDialog(viewer, R.id.btn_group).findViewById(R.id.btn_sina));
		Intent next = nextStarted();
		assertEquals("http://imageapp.example/pics/1003/wb_share_1003.jpg", next.getStringExtra("share_url"));
		assertEquals(2, next.getIntExtra("type", 0));
	}

	private SinaShareActivity weiboScreen(String content, String token, int type) {
		// The URL carries a query string to show it reaches image_url unchanged.
		Intent intent = new Intent(app, SinaShareActivity.class).putExtra("share_content", content)
				.putExtra("share_url", "http://imageapp.example/pics/1003/share_1.jpg?w=640&h=480")
				.putExtra("share_token", token).putExtra("type", type);
		return start(SinaShareActivity.class, intent);
	}

	private static void type(EditText edit, String typed) {
		// Moving the cursor to the end and inserting there goes through the editable's input
		// filters and text watchers, as typing would; idle lets any posted counter update run.
		edit.setSelection(edit.length());
		edit.getText().insert(edit.getSelectionStart(), typed);
		idle();
	}

	@Test
	public void weiboScreenCountsAndPostsTheShare() {
		SinaShareActivity screen = weiboScreen("【雪峰】The summit at sunrise.", "tok", 1);
		// The counter shows 120 minus the text length: "【雪峰】" is 4 characters and "The summit at
		// sunrise." 22, so 120 - 26 = 94; typing " 好看" adds 3, giving 91.
		assertEquals("还可以输入94个字", text(screen.findViewById(R.id.num_limit)));
		type((EditText) screen.findViewById(R.id.share_edit), " 好看");
		assertEquals("还可以输入91个字", text(screen.findViewById(R.id.num_limit)));

		click(screen.findViewById(R.id.setting_share));
		// Posting runs asynchronously; the screen finishes after the answer.
		waitFor(screen::isFinishing);
		ContentServer.Request r = asked("share_to_weibo.php").get(0);
		assertEquals("【雪峰】The summit at sunrise. 好看", r.params.get("content"));
		assertEquals("tok", r.params.get("access_token"));
		assertEquals("http://imageapp.example/pics/1003/share_1.jpg?w=640&h=480", r.params.get("image_url"));
		assertTrue(ShadowToast.showedToast("分享成功"));
	}

	@Test
	public void weiboScreenStopsAt120AndFailsWithoutToken() {
		// 3 + 130 = 133 characters, so the screen keeps only the first 120 on load.
		String longText = "【长】" + "字".repeat(130);
		SinaShareActivity screen = weiboScreen(longText, "", 1);
		EditText edit = (EditText) screen.findViewById(R.id.share_edit);
		assertEquals(longText.substring(0, 120), edit.getText().toString());
		type(edit, "多出");
		// The extra text is rejected whole, leaving 120 characters, the cursor at the end and 0
		// left.
		assertEquals(longText.substring(0, 120), edit.getText().toString());
		assertEquals(120, edit.getSelectionStart());
		assertEquals("还可以输入0个字", text(screen.findViewById(R.id.num_limit)));

		click(screen.findViewById(R.id.setting_share));
		waitFor(screen::isFinishing);
		// An empty token is still posted, and the screen finishes with the failure toast.
		assertEquals("", asked("share_to_weibo.php").get(0).params.get("access_token"));
		assertTrue(ShadowToast.showedToast("分享失败"));
	}

	@Test
	public void articleShareGoesToWeiboScreenAsTextNews() {
		Intent intent = new Intent(app, ExtendWebviewActivity.class)
				.putExtra("url", "http://imageapp.example/articles/503.html")
				.putExtra("title", "港口的一天").putExtra("summary", "渔港从凌晨四点开始忙碌。");
		ExtendWebviewActivity article = start(ExtendWebviewActivity.class, intent);
		click(article.findViewById(R.id.btn_share));
		Intent next = nextStarted();
		assertEquals(SinaShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("【港口的一天】渔港从凌晨四点开始忙碌。", next.getStringExtra("share_content"));
		assertEquals("http://imageapp.example/articles/503.html", next.getStringExtra("share_url"));
		// An article share uses the article URL and type 3 instead of a picture URL.
		assertEquals(3, next.getIntExtra("type", 0));

		SinaShareActivity screen = start(SinaShareActivity.class, next);
		click(screen.findViewById(R.id.setting_share));
		waitFor(() -> ShadowToast.showedToast("分享失败"));
		// For type 3 nothing reaches share_to_weibo.php; the failure toast shows and the screen
		// stays open.
		assertFalse(screen.isFinishing());
		assertTrue(asked("share_to_weibo.php").isEmpty());
	}

	/**
	 * Holds the latest tools popup so a test can check its buttons after chooseTool has moved on.
	 */
	private ShareToolsPopupWindow tools;

	/** Opens ShareToolsPopupWindow for image 1006/1, taps the button, opens the ShowTypePopupWindow it asks for. */
	private ShowTypePopupWindow chooseTool(int button, String detail) {
		Intent intent = new Intent(app, ShareToolsPopupWindow.class).putExtra("groupid", "1006")
				.putExtra("id", 10061L).putExtra("title", "归港").putExtra("detail", detail).putExtra("url", PIC);
		tools = start(ShareToolsPopupWindow.class, intent);
		// A tool button shows only when its app is installed, as the no-app test checks.
		assertEquals(View.VISIBLE, tools.findViewById(button).getVisibility());
		click(tools.findViewById(button));
		// Tapping a tool closes the tools popup and starts ShowTypePopupWindow; that started
		// intent is used to build it.
		assertTrue(tools.isFinishing());
		return start(ShowTypePopupWindow.class, nextStarted());
	}

	private Intent sendPicture(ShowTypePopupWindow show) {
		click(show.findViewById(R.id.btn_the_pic));
		Intent[] sent = new Intent[1];
		// The send intent starts only after the picture is fetched, so this polls; the one-slot
		// array lets the lambda hand the intent out.
		waitFor(() -> (sent[0] = nextStarted()) != null);
		return sent[0];
	}

	@Test
	public void shareToolsWithNoAppInstalledOfferOnlyCancel() {
		// Started with no extras and no packages installed.
		ShareToolsPopupWindow none = start(ShareToolsPopupWindow.class);
		for (int button : new int[] { R.id.btn_take_weibo, R.id.btn_take_weixin_1, R.id.btn_take_weixin_2 })
			assertEquals(View.GONE, none.findViewById(button).getVisibility());
		click(none.findViewById(R.id.btn_cancel));
		assertTrue(none.isFinishing());
	}

	@Test
	public void installedAppsShareTheSharePicture() throws Exception {
		install("com.sina.weibo", WEIBO);
		install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		ShowTypePopupWindow show = chooseTool(R.id.btn_take_weibo, "Boats entering the harbour.");
		Intent extras = show.getIntent();
		assertEquals("weibo", extras.getStringExtra("tool"));
		assertEquals(10061L, extras.getLongExtra("id", 0));
		assertEquals(View.GONE, show.findViewById(R.id.btn_the_group).getVisibility());

		Intent sent = sendPicture(show);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(new ComponentName("com.sina.weibo", WEIBO), sent.getComponent());
		// The text is 【title】detail followed by " (@示例用户)".
		assertEquals("【归港】Boats entering the harbour. (@示例用户)", sent.getStringExtra(Intent.EXTRA_TEXT));
		File file = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The picture is saved as zenmenix.jpg at the external storage root and must match the
		// server's file byte for byte.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "zenmenix.jpg"), file);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/pics/1006/1.jpg")),
				Files.readAllBytes(file.toPath()));
		// The download asks for share_1.jpg in the group folder, not the 1.jpg named in PIC.
		assertEquals("/pics/1006/share_1.jpg", asked("share_1.jpg").get(0).path);
		assertTrue(show.isFinishing());

		// Clearing the log makes the next asked call see only the WeChat download.
		ContentServer.clearLog();
		show = chooseTool(R.id.btn_take_weixin_1, "Boats entering the harbour.");
		assertEquals("weixin1", show.getIntent().getStringExtra("tool"));
		click(show.findViewById(R.id.btn_the_pic));
		waitFor(show::isFinishing);
		assertEquals("/pics/1006/share_1.jpg", asked("share_1.jpg").get(0).path);
		// The weixin1 tool fetches the same picture but starts no activity before its screen
		// finishes.
		assertNull(nextStarted());
	}

	@Test
	public void weiboTextCountsAsciiAsHalfAndIsCutPast140() throws Exception {
		install("com.sina.weibo", WEIBO);
		String ascii = "a".repeat(260);
		Intent sent = sendPicture(chooseTool(R.id.btn_take_weibo, ascii));
		// Only Weibo is installed here, so the WeChat button stays hidden.
		assertEquals(View.GONE, tools.findViewById(R.id.btn_take_weixin_1).getVisibility());
		// 260 ASCII letters would pass 140 if each counted as one, yet the text arrives uncut.
		assertEquals("【归港】" + ascii + " (@示例用户)", sent.getStringExtra(Intent.EXTRA_TEXT));

		sent = sendPicture(chooseTool(R.id.btn_take_weibo, "字".repeat(300)));
		// 300 CJK characters are cut to 126 and followed by "......".
		assertEquals("【归港】" + "字".repeat(126) + "...... (@示例用户)", sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
