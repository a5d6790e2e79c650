/*
 * Drives MainActivity's discover list against the harness server, checking the page size, loading
 * the next page on scroll, pull-to-refresh, the empty and failing first page, header contents, and
 * which bit a tap opens. Each bit takes two adapter rows, a header and then a body, so 8 bits make
 * 16 rows. The helpers wait for rows, count them without the loading footer, read a row's text by
 * inflating it, and fake a drag on the pull-to-refresh layout. Toast counts and the server's bit
 * list are shared between steps, so the order of steps within a test matters.
 */
package com.alsarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Browsing the discover bits: pages, newer bits on pull-to-refresh, opening a bit. */
public class BitsTest extends AppHarness {

	/**
	 * Polls until at least the given number of data rows are present, so later asserts see a page
	 * that has arrived and not an empty list.
	 */
	private ListView bits(MainActivity main, int rows) {
		ListView list = (ListView) main.findViewById(R.id.list_view_bits);
		waitFor(() -> rows(list) >= rows);
		return list;
	}

	private static int rows(ListView list) {
		// A list with no adapter yet counts as zero, and footer views are subtracted so only bit
		// rows count. For example, 17 adapter entries with one loading footer give 16.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String text(ListView list, int row, int id) {
		// A null convertView makes the adapter inflate a fresh row, so rows that are off screen
		// can be read as well.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** A drag down from the top of the list. */
	private static void pull(MainActivity main) {
		View ptr = main.findViewById(R.id.ptr_layout);
		long t = SystemClock.uptimeMillis();
		// Each pair is {action, y}: down at y=10, then move and up at y=300, all at x=50 with one
		// timestamp. This makes a 290-pixel downward drag.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}})
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
	}

	@Test
	public void browseBits() {
		signIn("alice");
		for (int i = 1; i <= 4; i++)
			publish("Extra " + i);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Four extra bits on top of the seeded ones make nine, so the first page holds only 8 of
		// them, which is 16 rows.
		ListView list = bits(main, 16);
		assertEquals(16, rows(list));
		// a tap on the loading footer's row opens nothing
		list.performItemClick(list, 16, 16);
		assertEquals("Alice Moreno", text(list, 0, R.id.bit_user_name));
		assertEquals("Extra 4", text(list, 1, R.id.bit_title));
		assertEquals("Dinner plans https://example.com/menu", text(list, 15, R.id.bit_title));
		// Selecting the last data row scrolls to the end and triggers the next page, which adds
		// the one remaining bit as rows 16 and 17.
		list.setSelection(15);
		waitFor(() -> rows(list) == 18);
		assertEquals("Sunset at the lake", text(list, 17, R.id.bit_title));

		// Published after the first page loaded, so only a pull can bring it into the list.
		publish("Newest");
		list.setSelection(0);
		// The pull is a drag from the top of the list, so the first row must be visible before it
		// starts.
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		pull(main);
		// Row 1 is the body of the newest bit. Waiting on the visible child proves the refresh
		// reached the screen and not only the adapter.
		waitFor(() -> ((TextView) list.getChildAt(1).findViewById(R.id.bit_title)).getText().toString().equals("Newest"));
		// Ten bits make 20 rows, and Extra 4 has moved down one bit, from row 1 to row 3.
		assertEquals(20, rows(list));
		assertEquals("Extra 4", text(list, 3, R.id.bit_title));
		// a second pull finds nothing newer than the first one
		int toasts = ShadowToast.shownToastCount();
		pull(main);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("There are no more bits.", ShadowToast.getTextOfLatestToast());
		assertEquals(20, rows(list));
		// a pull without a connection ends at once, so the next one refreshes again
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(main);
		// The connection is restored before the second pull, whose own toast pushes the count past
		// toasts + 1.
		shadowOf(cm).setActiveNetworkInfo(net);
		pull(main);
		waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);

		list.setSelection(10);
		waitFor(() -> list.getFirstVisiblePosition() == 10);
		// With row 10 first on screen, child 1 is row 11, the body of the sixth bit, which is bit
		// 5 by user 3.
		list.performItemClick(list.getChildAt(1), 11, 11);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(BitViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("5", open.getStringExtra("bit_id"));
		assertEquals("3", open.getStringExtra("user_id"));
	}

	@Test
	public void emptyOrFailedFirstPageShowsTheList() throws Exception {
		signIn("alice");
		// With no bits on the server the first page is empty. The list must still become visible,
		// without a loading footer.
		server.bits.clear();
		ListView empty = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.list_view_bits);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, empty.getFooterViewsCount());
		// With the server stopped there is no reply, and the same visible, footer-less list comes
		// with the generic error toast.
		server.stop();
		ListView failed = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.list_view_bits);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals(0, failed.getFooterViewsCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jfb_error), ShadowToast.getTextOfLatestToast());
		// a reply without its keys fails the same way
		ShadowToast.reset();
		replyToAll("{\"success\":true}");
		ListView malformed = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.list_view_bits);
		waitFor(() -> malformed.getVisibility() == View.VISIBLE);
		assertEquals(0, malformed.getFooterViewsCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jfb_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headerShowsAuthorAndSharingLevel() {
		signIn("alice");
		// Ten rows are the five seeded bits visible to alice.
		ListView list = bits(Robolectric.buildActivity(MainActivity.class).setup().get(), 10);
		String[] names = {"Carol Diaz", "Bob Reyes", "Alice Moreno"};
		int[] icons = {R.drawable.global_icon, R.drawable.friends_icon, R.drawable.private_icon};
		for (int i = 0; i < 3; i++) {
			// Rows 0, 2 and 4 are the headers of the three newest bits. Their icons go from public
			// to friends to private.
			View header = list.getAdapter().getView(2 * i, null, list);
			assertEquals(names[i], ((TextView) header.findViewById(R.id.bit_user_name)).getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) header.findViewById(R.id.bit_item_sharing_level_icon)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void laterPagesKeepTheFirstPageMoment() {
		signIn("alice");
		for (int i = 1; i <= 4; i++)
			publish("Extra " + i);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = bits(main, 16);
		// the user looks at her own bits and comes back
		ActivityController<MyBitsActivity> mine = Robolectric.buildActivity(MyBitsActivity.class,
				new Intent().putExtra("user_id", "1").putExtra("username", (CharSequence) "Alice Moreno")).setup();
		// Fourteen rows are alice's seven bits: her three own and the four extras.
		waitFor(() -> rows((ListView) mine.get().findViewById(R.id.list_view_my_bits)) == 14);
		mine.pause().stop().destroy();
		// This bit is newer than the first page. The next page must still return only the one
		// older bit left, 18 rows in all.
		publish("Late");
		list.setSelection(15);
		waitFor(() -> rows(list) >= 18);
		assertEquals(18, rows(list));
		assertEquals("Sunset at the lake", text(list, 17, R.id.bit_title));
	}
}
