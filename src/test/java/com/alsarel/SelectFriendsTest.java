/*
 * Drives the friend picker that CreateBitActivity opens at the friends sharing level: choose opens
 * it, rows reads the visible list back as text, and tap clicks rows by name. The first test ticks
 * a group, a friend found through the search box and a contact, then follows that choice back into
 * CreateBitActivity, into a reopened picker and into the published bit. The second test covers an
 * empty list and two failed loads. Results are delivered by hand through receiveResult, which
 * takes each started-for-result intent off the queue so that the next peek finds the new one.
 */
package com.alsarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Choosing groups, friends and contacts to share a bit with. */
public class SelectFriendsTest extends AppHarness {

	/** Friends level, "choose friends": the picker CreateBitActivity starts, once its list is shown. */
	private SelectFriendsActivity choose(CreateBitActivity c) {
		c.findViewById(R.id.btn_sharinglevel_friends).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// peek leaves the started intent queued, so the test can later take it with
		// getNextStartedActivityForResult and answer it.
		SelectFriendsActivity s = Robolectric.buildActivity(SelectFriendsActivity.class, shadowOf(c).peekNextStartedActivityForResult().intent)
				.setup().get();
		waitFor(() -> ((ExpandableListView) s.findViewById(R.id.user_group_list)).getExpandableListAdapter() != null);
		return s;
	}

	/** The rows on screen: section headings, then names, "[x]" for a checked one. */
	private List<String> rows(Activity s) {
		// Idling the main looper first applies pending filtering and list updates; only the child
		// views currently laid out are read.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = s.findViewById(R.id.user_group_list);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			CheckBox chk = v.findViewById(R.id.chk_item);
			TextView t = v.findViewById(chk == null ? R.id.heading : R.id.txt_full_name);
			l.add((chk != null && chk.isChecked() ? "[x] " : "") + t.getText());
		}
		return l;
	}

	private void tap(Activity s, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = s.findViewById(R.id.user_group_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.txt_full_name);
			if (t != null && t.getText().toString().equals(name)) {
				list.getChildAt(i).performClick();
			}
		}
	}

	/**
	 * ShadowSlowSectionTitles makes reading the section titles slow, yet all three headings with
	 * their counts are still expected below.
	 */
	@Test
	@Config(shadows = ShadowSlowSectionTitles.class)
	public void chosenGroupFriendAndContactGetTheBit() throws Exception {
		server.contacts.add(new JSONObject().put("id", "90").put("user_id", "1").put("firstname", "Eve").put("lastname", "Stone")
				.put("email", "eve@example.com").put("phone", "").put("flag", new JSONObject().put("id", "1").put("code", "+1")));
		CreateBitActivity c = create("alice");
		((EditText) c.findViewById(R.id.txtTitle)).setText("Picnic");
		SelectFriendsActivity s = choose(c);
		assertEquals("[Groups (1), Family, Friends (2), Bob Reyes, Carol Diaz, Contacts (1), Eve Stone]", rows(s).toString());
		SearchView search = s.findViewById(R.id.user_group_search);
		// The filter ignores case: CAR keeps only Carol Diaz, drops the empty sections and lowers
		// the Friends heading's count from two to one.
		search.setQuery("CAR", false);
		assertEquals("[Friends (1), Carol Diaz]", rows(s).toString());
		tap(s, "Carol Diaz");
		search.setQuery("", false);
		tap(s, "Family");
		tap(s, "Eve Stone");
		assertEquals("[Groups (1), [x] Family, Friends (2), Bob Reyes, [x] Carol Diaz, Contacts (1), [x] Eve Stone]", rows(s).toString());
		shadowOf(s).clickMenuItem(R.id.select_friends_menu_done);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent chosen = shadowOf(s).getResultIntent();
		// The group and the friend come back as viewer_id- entries, and the contact added above
		// comes back as contact_id-90.
		assertEquals("[viewer_id-50, viewer_id-30, contact_id-90]", chosen.getStringArrayListExtra("FRIENDS_SELECTED").toString());
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);

		// Opening the picker again shows the choice made.
		s = choose(c);
		assertEquals("[Groups (1), [x] Family, Friends (2), Bob Reyes, [x] Carol Diaz, Contacts (1), [x] Eve Stone]", rows(s).toString());
		s.onBackPressed();
		// Back gives no result intent, yet the bit published below still carries all three
		// choices, so leaving this way keeps the earlier choice.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, shadowOf(s).getResultCode(), null);

		shadowOf(c).clickMenuItem(R.id.bit_create_menu_done);
		waitFor(() -> c.isFinishing() && server.bits.size() == 6);
		// The new bit is the sixth one. Its ids are stored without their prefixes: viewer ids as
		// viewers, and the contact's id under recipients.
		JSONObject bit = server.bits.get(5);
		assertEquals(2, bit.getInt("sharing_level"));
		assertEquals("[\"50\",\"30\"]", bit.getJSONArray("viewers").toString());
		assertEquals("[\"90\"]", bit.getJSONObject("recipients").getJSONArray("contact_ids").toString());
	}

	@Test
	public void noGroupsFriendsNorContactsShowAnEmptyListAndNoReplyAToast() throws Exception {
		// Once the friends stored under id 3 are emptied, the picker is expected to show no row at
		// all, not even a heading.
		server.friends.get("3").clear();
		CreateBitActivity c = create("carol");
		assertEquals("[]", rows(choose(c)).toString());
		// With the server stopped, the same picker intent must end in the generic jfb_error text;
		// after that, a failure reply must show the server's own message.
		server.stop();
		Intent picker = shadowOf(c).peekNextStartedActivityForResult().intent;
		failedLoadEnds(SelectFriendsActivity.class, picker, R.id.select_friends_loading, c.getString(R.string.jfb_error));
		replyToAll("{\"success\":false,\"message\":\"Try again later.\"}");
		failedLoadEnds(SelectFriendsActivity.class, picker, R.id.select_friends_loading, "Try again later.");
	}
}
