/*
 * Tests the push poll. PushService is created, given one pass and destroyed, and the test then
 * checks the push_id it sent, the preferences and notification it left, and where the
 * notification's intent leads through PushStart to the image viewer. The end of a poll is detected
 * when a new PushService thread goes to sleep between polls.
 */
package com.zenmenix.caixinimage;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zenmenix.caixinimage.service.PushService;
import com.zenmenix.caixinimage.ui.ImagePagerActivity;


import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {
	private SharedPreferences prefs;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** PushService threads asleep between polls. */
	private static Set<Thread> sleepingPollers() {
		Set<Thread> found = new HashSet<>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = t.getValue();
			// A thread counts when its top frame is a sleep method and any frame belongs to a
			// class whose name starts with PushService's name, which also takes in its nested
			// classes.
			if (stack.length > 0 && stack[0].getMethodName().startsWith("sleep")
					&& Arrays.stream(stack).anyMatch(e -> e.getClassName().startsWith(PushService.class.getName())))
				found.add(t.getKey());
		}
		return found;
	}

	/** Creates the service, lets its first poll finish and destroys it. */
	private static void pollOnce() throws Exception {
		// Pollers already asleep from earlier tests form a baseline, so only a thread started by
		// this service can end the wait.
		Set<Thread> before = sleepingPollers();
		ServiceController<PushService> service = Robolectric.buildService(PushService.class);
		service.create();
		try {
			// The wait ends when a sleeping poller outside the baseline appears, meaning this
			// service's first poll has run.
			waitFor(() -> !before.containsAll(sleepingPollers()));
		} finally {
			// The service is destroyed in finally, so a timed-out wait still tears it down.
			service.destroy();
		}
	}

	@Test
	public void aNewPushIsSavedNotifiedAndOpensTheViewerAtItsImage() throws Exception {
		loadArchive();
		pollOnce();
		// With no stored id the first poll sends 0; the answer then raises pushid to 1 and records
		// group 1005, image 2.
		assertEquals("0", asked("push.php").get(0).params.get("push_id"));
		assertEquals(1, prefs.getInt("pushid", 0));
		assertEquals(1005, prefs.getLong("group_id", 0));
		assertEquals(2, prefs.getInt("image_index", 0));
		Notification notification = notifications.getNotification(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PushStart.class.getName(), open.getComponent().getClassName());
		assertEquals(1005, open.getLongExtra("selectgrpid", 0));
		assertEquals(2, open.getIntExtra("image_index", 0));
		assertEquals(1, open.getIntExtra("pushid", 0));

		// guided 1 marks the guide as already seen, as openViewer does.
		prefs.edit().putInt("guided", 1).commit();
		Robolectric.buildActivity(PushStart.class, open).setup();
		// Waits for a fifth group, one beyond the four the archive loads, to land after PushStart
		// has run.
		waitFor(() -> count("image_group") == 5);
		// Moves the main looper clock on two seconds before reading which activity was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent viewer = nextStarted();
		assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("pushid", 0));
		assertEquals(1, viewer.getIntExtra("ispush", 0));
		assertEquals(1005, viewer.getLongExtra("selectgrpid", 0));
		assertEquals(2, viewer.getIntExtra("image_index", 0));

		ImagePagerActivity pager = start(ImagePagerActivity.class, viewer);
		// Three latest_list.php requests since the log was cleared means the viewer's own refresh
		// has been answered before its title and counter are read.
		waitFor(() -> asked("latest_list.php").size() == 3);
		assertEquals("小桥", ((TextView) pager.findViewById(R.id.text_title)).getText().toString());
		assertEquals("2/4", ((TextView) pager.findViewById(R.id.text_count)).getText().toString());
	}

	@Test
	public void pollSendsTheLastIdAndANoNewPushAnswerChangesNothing() throws Exception {
		// A stored id of 2 is sent unchanged, and the answer leaves the id, the group and the
		// notifications untouched.
		prefs.edit().putInt("pushid", 2).commit();
		pollOnce();
		assertEquals("2", asked("push.php").get(0).params.get("push_id"));
		assertEquals(2, prefs.getInt("pushid", 0));
		assertFalse(prefs.contains("group_id"));
		assertEquals(0, notifications.size());
	}

	@Test
	public void pushStartWithoutExtrasOpensTheViewerWithTheDefaults() {
		Robolectric.buildActivity(PushStart.class, new Intent(app, PushStart.class)).setup();
		Intent[] viewer = new Intent[1];
		// The one-slot array lets the lambda hand the started intent back out.
		waitFor(() -> (viewer[0] = nextStarted()) != null);
		assertEquals(ImagePagerActivity.class.getName(), viewer[0].getComponent().getClassName());
		// Each extra is read with a fallback that differs from the expected value, so a missing
		// extra would fail the check.
		assertEquals(-1, viewer[0].getIntExtra("image_index", 0));
		assertEquals(0, viewer[0].getLongExtra("selectgrpid", 1));
	}
}
