/*
 * Checks how the camera button on the viewer and on the groups screen routes by login state and
 * network. routes walks one screen through the states in a fixed order, each step adding to the
 * state left by the previous one: no login, a Weibo id only, login chosen, a saved uid (protocol
 * first, then the list once first-submit is false), and finally a disconnected network.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenmenix.caixinimage.AppTest;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;



import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoutingTest extends AppTest {

	/**
	 * Asserts that the click started exactly the given screen and returns its intent for extra
	 * checks.
	 */
	private Intent tapCamera(Activity screen, Class<?> opens) {
		click(screen.findViewById(R.id.layout_camera));
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(opens.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Goes through every branch of the camera button: no login, Weibo only, logged in, no network. */
	private void routes(Activity screen) {
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(app);
		// With no login at all, the login list opens with fromwhere set to true.
		assertTrue(tapCamera(screen, SettingLoginList.class).getBooleanExtra("fromwhere", false));

		// A stored Weibo id alone shows a choice dialog and starts nothing.
		ShareSDK.getPlatform(app, SinaWeibo.NAME).getDb().putUserId("42");
		click(screen.findViewById(R.id.layout_camera));
		assertNull(nextStarted());
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice.isShowing());
		assertNotNull(choice.findViewById(R.id.btn_zenmenix));
		choice.dismiss();
		// Once login is chosen, the camera list opens directly, without the caixinlogin extra.
		util.putIfSelectLogin(true);
		assertFalse(tapCamera(screen, CameraListActivity.class).hasExtra("caixinlogin"));

		util.saveUID("10001");
		// With a uid saved, the protocol screen comes first; after first-submit is false the list
		// opens with caixinlogin.
		assertTrue(tapCamera(screen, ProtocolActivity.class).getBooleanExtra("caixinlogin", false));
		util.saveFirstSubmit(false);
		assertTrue(tapCamera(screen, CameraListActivity.class).getBooleanExtra("caixinlogin", false));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A NetworkInfo that is present but disconnected counts as offline: a toast and no started
		// screen.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		click(screen.findViewById(R.id.layout_camera));
		assertEquals("对不起，无法连接到网络，请检查您的网络", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void viewerCameraButtonRoutesByLogin() throws Exception {
		routes(openViewer(1, ""));
	}

	@Test
	public void groupsCameraButtonRoutesByLogin() throws Exception {
		routes(start(GroupsActivity.class));
	}
}
