/*
 * Drives MyBitsActivity opened with user_id and username extras, checking the title, 8-bit pages
 * where each bit is a header row over a body row, that later pages keep the first page's moment,
 * the bit a tap opens, and an empty, failed or malformed first page. The server holds alice's
 * three bits plus the ones each test publishes. rows leaves out the loading footer so only bit
 * rows are counted.
 */
package com.alsarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One user's bits, as the profile's bits statistic opens them. */
public class MyBitsTest extends AppHarness {

	private static int rows(ListView list) {
		// There is no null-adapter check, so the adapter must already be set when this is called.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void userBitsPagedWithHeaderOverBody() {
		signIn("alice");
		for (int i = 1; i <= 6; i++)
			publish("Extra " + i);
		MyBitsActivity a = Robolectric.buildActivity(MyBitsActivity.class,
				new Intent().putExtra("user_id", "1").putExtra("username", (CharSequence) "Alice Moreno")).setup().get();
		assertEquals("Alice Moreno", a.getTitle().toString());
		ListView list = (ListView) a.findViewById(R.id.list_view_my_bits);
		// Six extras and alice's three own bits make nine, and the first page holds 8 of them,
		// which is 16 rows.
		waitFor(() -> rows(list) == 16);
		// a tap on the loading footer's row opens nothing
		list.performItemClick(list, 16, 16);
		// Published after the first page. The next page brings only the ninth, older bit, so the
		// count stops at 18.
		publish("Late");
		list.setSelection(15);
		waitFor(() -> rows(list) >= 18);
		assertEquals(18, rows(list));
		// each header shows the sharing level of the bit under it
		String[] titles = {"Note to self", "Dinner plans https://example.com/menu", "Sunset at the lake"};
		int[] icons = {R.drawable.private_icon, R.drawable.friends_icon, R.drawable.global_icon};
		for (int i = 0; i < 3; i++) {
			// Rows 12 to 17 are the last three bits, with each header on an even row and its body
			// on the odd row after it.
			View header = list.getAdapter().getView(12 + 2 * i, null, list), body = list.getAdapter().getView(13 + 2 * i, null, list);
			assertEquals("Alice Moreno", ((TextView) header.findViewById(R.id.bit_user_name)).getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) header.findViewById(R.id.bit_item_sharing_level_icon)).getDrawable()).getCreatedFromResId());
			assertEquals(titles[i], ((TextView) body.findViewById(R.id.bit_title)).getText().toString());
		}
		list.setSelection(17);
		waitFor(() -> list.getLastVisiblePosition() >= 17);
		// The child index is the row minus the first visible position. Row 17 is the body of bit
		// 1, alice's oldest.
		list.performItemClick(list.getChildAt(17 - list.getFirstVisiblePosition()), 17, 17);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(BitViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("bit_id"));
		assertEquals("1", open.getStringExtra("user_id"));
	}

	@Test
	public void emptyOrFailedFirstPageShowsTheList() throws Exception {
		signIn("alice");
		// With no bits the list must still become visible, without a loading footer.
		server.bits.clear();
		Intent alice = new Intent().putExtra("user_id", "1").putExtra("username", (CharSequence) "Alice Moreno");
		ListView empty = (ListView) Robolectric.buildActivity(MyBitsActivity.class, alice).setup().get().findViewById(R.id.list_view_my_bits);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, empty.getFooterViewsCount());
		server.stop();
		ListView failed = (ListView) Robolectric.buildActivity(MyBitsActivity.class, alice).setup().get().findViewById(R.id.list_view_my_bits);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals(0, failed.getFooterViewsCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jfb_error), ShadowToast.getTextOfLatestToast());
		// a reply without its keys fails the same way
		ShadowToast.reset();
		// A reply with success but without the page's keys must give the same error toast as no
		// reply.
		replyToAll("{\"success\":true}");
		ListView malformed = (ListView) Robolectric.buildActivity(MyBitsActivity.class, alice).setup().get().findViewById(R.id.list_view_my_bits);
		waitFor(() -> malformed.getVisibility() == View.VISIBLE);
		assertEquals(0, malformed.getFooterViewsCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jfb_error), ShadowToast.getTextOfLatestToast());
	}
}
