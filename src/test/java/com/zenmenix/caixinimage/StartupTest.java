/*
 * Tests the AppStart splash screen. A first launch pulls the init archive into the database and
 * goes on to the viewer. A later launch joins the stored cookie parts into one cookie, reports the
 * saved user and fetches groups newer than the archive. An archive with a broken group leaves the
 * tables empty.
 */
package com.zenmenix.caixinimage;

import android.content.Intent;
import android.widget.TextView;

import com.zenmenix.caixinimage.storage.DbInterface;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.zenmenix.caixinimage.ui.ImagePagerActivity;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StartupTest extends AppTest {

	@Test
	public void firstLaunchLoadsTheArchiveAndOpensTheViewer() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AppStart.class.getName(), launch.getComponent().getClassName());
		AppStart splash = start(AppStart.class, launch);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);

		assertEquals(ImagePagerActivity.class.getName(), next[0].getComponent().getClassName());
		// The archive request carries the app's channel as a parameter.
		assertEquals("zenmenix", asked("images.zip").get(0).params.get("channel"));
		assertEquals(4, count("image_group"));
		assertEquals(11, count("image_detail"));
		assertEquals(3, count("extend_article"));
		// initdata holds 15 after the archive loads; the later-launch test presets the same value.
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
		// The cookie is joined from its name and value as name=value, and the separate name entry
		// is cleared.
		assertEquals("sid=42", application.getProperty("cookie"));
		assertNull(application.getProperty("cookie_name"));
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);

		assertEquals(ImagePagerActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("10001", asked("save_user.php").get(0).params.get("uid"));
		// Waits for the newer group to add a fifth row to the four loaded from the archive.
		waitFor(() -> count("image_group") == 5);
		// The refresh sends the archive's last_updated mark so the server can answer with only
		// newer groups.
		assertEquals("1700440000", asked("latest_list.php").get(0).params.get("last_updated"));
		assertEquals("15", application.getProperty("initdata"));
	}

	@Test
	public void anArchiveWithABrokenGroupIsRolledBackAndReportsNothingLoaded() throws Exception {
		// The server's third group (index 2) loses its thumb_url for this call only; finally
		// restores it so other tests see the full list.
		Map<String, Object> second = serverGroups().get(2);
		Object thumb = second.remove("thumb_url");
		try {
			// initData reports 0 groups loaded, and the empty tables below show that the groups
			// parsed before the broken one were not kept either.
			assertEquals(0, new DbInterface(app).initData(Constants.DataInitUrl));
		} finally {
			second.put("thumb_url", thumb);
		}
		assertEquals(0, count("image_group"));
		assertEquals(0, count("image_detail"));
	}
}
