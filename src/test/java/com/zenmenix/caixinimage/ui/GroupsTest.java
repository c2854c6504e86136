/*
 * Checks the groups grid: columns by orientation, thumbnail sizing, loading older groups at the
 * bottom, pull-to-refresh at the top, the back-to-top control, and opening the viewer with a tap.
 * Child 0 of the list is not a group item, so titles and columns skip it and item adds one back to
 * a title's index. settle lets network answers arrive without moving the clock, and later then
 * advances the main looper by whole seconds, which is what releases the list's delayed updates.
 */
package com.zenmenix.caixinimage.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenmenix.caixinimage.AppTest;
import com.zenmenix.caixinimage.R;


import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupsTest extends AppTest {
	/** Like waitFor, but runs only what is due now, so the list's 2 s delays do not pass meanwhile. */
	private static void settle(BooleanSupplier condition) {
		// At most 1000 rounds of 10 ms, about ten seconds, before the assertion fails.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
			LockSupport.parkNanos(10_000_000L);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static List<String> titles(ViewGroup list) {
		List<String> titles = new ArrayList<>();
		for (int i = 1; i < list.getChildCount(); i++)
			titles.add(text(list.getChildAt(i).findViewById(R.id.text)));
		return titles;
	}

	private static View item(ViewGroup list, String title) {
		// An unknown title gives indexOf -1 and so returns child 0.
		return list.getChildAt(titles(list).indexOf(title) + 1);
	}

	/**
	 * Items in one column share a left edge, so the number of distinct left edges is the number of
	 * columns.
	 */
	private static int columns(ViewGroup list) {
		Set<Integer> lefts = new HashSet<>();
		for (int i = 1; i < list.getChildCount(); i++)
			lefts.add(list.getChildAt(i).getLeft());
		return lefts.size();
	}

	/** A slow drag (no fling) of the finger from y to toY. */
	private static void drag(View list, float y, float toY) {
		// One second between each event over 300 pixels keeps the speed low, so the list sees a
		// drag and not a fling.
		touch(list, 0, 0, MotionEvent.ACTION_DOWN, 100, y);
		touch(list, 0, 1000, MotionEvent.ACTION_MOVE, 100, toY);
		touch(list, 0, 2000, MotionEvent.ACTION_UP, 100, toY);
		idle();
	}

	@Test
	public void groupsShowInColumnsLoadOlderRefreshAndOpenTheViewer() throws Exception {
		loadArchive();
		GroupsActivity groups = start(GroupsActivity.class);
		ViewGroup list = groups.findViewById(R.id.list);
		assertEquals(Arrays.asList("雪山图集（置顶）", "港口清晨", "秋日湖光", "城市新貌"), titles(list));
		assertEquals(2, columns(list));
		View lake = item(list, "秋日湖光");
		assertEquals("4", text(lake.findViewById(R.id.text_count)));
		assertEquals(View.GONE, lake.findViewById(R.id.extend_flag).getVisibility());
		assertEquals(View.VISIBLE, item(list, "港口清晨").findViewById(R.id.extend_flag).getVisibility());
		View thumb = lake.findViewById(R.id.thumbnail);
		assertEquals(groups.itemwidth, thumb.getWidth());
		// The thumbnail keeps a 90:120 ratio at the item width, floored: an itemwidth of 270 gives
		// 270 * 120 / 90 = 360.
		assertEquals((int) Math.floor(120 * ((float) groups.itemwidth / 90)), thumb.getHeight());

		// Six groups are counted once the older page is in, but titles change only after the
		// two-second delay below.
		settle(() -> count("image_group") == 6);
		assertEquals("1700172800", asked("next_list.php").get(0).params.get("created"));
		later(2);
		List<String> older = Arrays.asList("雪山图集（置顶）", "港口清晨", "秋日湖光", "城市新貌", "老街记忆", "First snow");
		assertEquals(older, titles(list));
		later(2);
		// An upward drag at the bottom only scrolls; no further page is added.
		drag(list, 400, 100);
		assertEquals(older, titles(list));
		assertTrue(list.getScrollY() > 0);
		// layout_top scrolls the list back to 0.
		click(groups.findViewById(R.id.layout_top));
		assertEquals(0, list.getScrollY());

		// A downward drag from the top refreshes: one latest_list.php request, and the new group
		// is placed after the pinned first item.
		drag(list, 50, 150);
		settle(() -> count("image_group") == 7);
		assertEquals(1, asked("latest_list.php").size());
		later(2);
		assertEquals(Arrays.asList("雪山图集（置顶）", "夜市灯火", "港口清晨", "秋日湖光", "城市新貌", "老街记忆", "First snow"),
				titles(list));

		lake = item(list, "秋日湖光");
		// Layout coordinates are turned into touch coordinates by subtracting the scroll offset.
		float x = lake.getLeft() + lake.getWidth() / 2f, y = lake.getTop() - list.getScrollY() + lake.getHeight() / 2f;
		touch(list, 0, 0, MotionEvent.ACTION_DOWN, x, y);
		touch(list, 0, 100, MotionEvent.ACTION_UP, x, y);
		Intent open = nextStarted();
		assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1005, open.getLongExtra("selectgrpid", 0));
		// The test ends only after the second next_list.php and seven 1.jpg requests have been
		// made.
		waitFor(() -> asked("next_list.php").size() == 2 && asked("1.jpg").size() == 7);
	}

	@Test
	public void landscapeShowsThreeColumns() throws Exception {
		// Set before the activity starts, so it is created in landscape.
		RuntimeEnvironment.setQualifiers("+land");
		loadArchive();
		GroupsActivity groups = start(GroupsActivity.class);
		ViewGroup list = groups.findViewById(R.id.list);
		assertEquals(3, columns(list));
		assertTrue(item(list, "港口清晨").findViewById(R.id.thumbnail).getWidth() <= list.getWidth() / 3);
		waitFor(() -> asked("1.jpg").size() == 4);
	}
}
