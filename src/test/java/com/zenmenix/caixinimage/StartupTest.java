package com.zenmenix.caixinimage;

import android.content.Intent;
import android.widget.TextView;

import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.zenmenix.caixinimage.ui.ImagePagerActivity;

import contentserver.ContentServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTest {

	private static boolean asked(String path, String param, String value) {
		for (ContentServer.Request r : ContentServer.requests()) {
			if (r.path.equals(path) && value.equals(r.params.get(param))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void firstLaunchLoadsTheArchiveAndOpensTheViewer() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AppStart.class.getName(), launch.getComponent().getClassName());
		AppStart splash = start(AppStart.class, launch);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);

		assertEquals(ImagePagerActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(asked("/cximage/android/images.zip", "channel", "zenmenix"));
		assertEquals(4, count("image_group"));
		assertEquals(11, count("image_detail"));
		assertEquals(3, count("extend_article"));
		assertEquals("15", ((CXIApplication) app).getProperty("initdata"));
		assertEquals("■ ■ ■", ((TextView) splash.findViewById(R.id.text_process)).getText().toString());
	}

	@Test
	public void laterLaunchAsksForNewerGroupsAndReportsTheUser() throws Exception {
		loadArchive();
		CXIApplication application = (CXIApplication) app;
		application.setProperty("initdata", "15");
		application.setProperty("cookie_name", "sid");
		application.setProperty("cookie_value", "42");
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(app);
		util.setVersionCode(5);
		util.saveUID("10001");
		util.saveUsername("tester");

		start(AppStart.class);
		assertEquals("sid=42", application.getProperty("cookie"));
		assertNull(application.getProperty("cookie_name"));
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);

		assertEquals(ImagePagerActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(asked("/cximage/android/save_user.php", "uid", "10001"));
		waitFor(() -> count("image_group") == 5);
		assertTrue(asked("/image/android/latest_list.php", "last_updated", "1700440000"));
		assertEquals("15", application.getProperty("initdata"));
	}
}
