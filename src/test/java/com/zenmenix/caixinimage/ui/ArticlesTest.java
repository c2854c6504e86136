/*
 * Drives the viewer's extend button through the article list to the in-app web page, and checks
 * the empty-list and offline paths. viewerAt prepares the viewer as a tap in the groups list
 * would, articles opens the list screen for one group id, and title reads a laid-out row's text.
 * The intent each screen starts is captured and used to start the next screen, so every hand-off
 * of extras is checked.
 */
package com.zenmenix.caixinimage.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmenix.caixinimage.AppTest;
import com.zenmenix.caixinimage.R;

import contentserver.ContentServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticlesTest extends AppTest {
	/**
	 * Toast text expected whenever the connectivity shadow reports no active network.
	 */
	private static final String NO_NETWORK = "对不起，无法连接到网络，请检查您的网络";

	/** The viewer, brought to a group the way a tap in the groups list does. */
	private ImagePagerActivity viewerAt(long groupId) throws Exception {
		loadArchive();
		// Written before setup, so the viewer is created with the preference already set.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("guided", 1).commit();
		ActivityController<ImagePagerActivity> viewer = Robolectric.buildActivity(ImagePagerActivity.class).setup();
		// Before any intent selects a group, the extend control is hidden; the first test checks
		// that it becomes visible afterwards.
		assertEquals(View.GONE, viewer.get().findViewById(R.id.layout_extend).getVisibility());
		// The group intent is sent only after the startup latest_list.php request has reached the
		// content server.
		waitFor(() -> ContentServer.requests().stream().anyMatch(r -> r.path.endsWith("/latest_list.php")));
		// newIntent goes to the running activity rather than creating a new one; the group id and
		// extend_flag 1 are the extras the first test expects to make the extend control visible.
		viewer.newIntent(new Intent(app, ImagePagerActivity.class).putExtra("selectgrpid", groupId).putExtra("extend_flag", 1));
		idle();
		return viewer.get();
	}

	private ListView articles(long groupId) {
		ImageExtendActivity screen = start(ImageExtendActivity.class,
				new Intent(app, ImageExtendActivity.class).putExtra("groupid", groupId));
		return screen.findViewById(R.id.listview_extend);
	}

	private static String title(ListView list, int position) {
		// The position is a child index of the ListView, so it only reaches rows that are
		// currently laid out.
		return ((TextView) list.getChildAt(position).findViewById(R.id.text_extend)).getText().toString();
	}

	@Test
	public void theExtendButtonListsTheGroupsArticlesAndOpensOne() throws Exception {
		View extend = viewerAt(1004).findViewById(R.id.layout_extend);
		assertEquals(View.VISIBLE, extend.getVisibility());
		click(extend);
		Intent next = nextStarted();
		assertEquals(ImageExtendActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1004, next.getLongExtra("groupid", 0));

		// The list is opened with the id the viewer put in its intent, so the hand-off itself is
		// under test.
		ListView list = articles(next.getLongExtra("groupid", 0));
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("滨江公园开放", title(list, 0));
		assertEquals("Park in numbers", title(list, 1));
		// Clicking position 1 must pass that row's url, title and summary to the web screen.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent page = nextStarted();
		assertEquals(ExtendWebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://imageapp.example/articles/502.html", page.getStringExtra("url"));
		assertEquals("Park in numbers", page.getStringExtra("title"));
		assertEquals("Three kilometres of new paths.", page.getStringExtra("summary"));

		ExtendWebviewActivity web = start(ExtendWebviewActivity.class, page);
		WebView webView = web.findViewById(R.id.content_webview);
		assertEquals("http://imageapp.example/articles/502.html", shadowOf(webView).getLastLoadedUrl());
		click(web.findViewById(R.id.btn_close));
		assertTrue(web.isFinishing());
	}

	@Test
	public void noArticlesOrNoNetworkOpenNothing() throws Exception {
		ImagePagerActivity viewer = viewerAt(1006);
		// This group yields no articles: the adapter stays at zero entries and an error toast
		// appears instead.
		ListView empty = articles(1005);
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, empty.getAdapter().getCount());

		ListView list = articles(1006);
		waitFor(() -> list.getChildCount() == 1);
		// With no active network, the next row click finishes the list screen and toasts
		// NO_NETWORK instead of opening the page.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(((ImageExtendActivity) list.getContext()).isFinishing());
		assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
		// Cleared so the last assertion sees only the toast raised by the extend click.
		ShadowToast.reset();
		click(viewer.findViewById(R.id.layout_extend));
		assertNull(nextStarted());
		assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
	}
}
