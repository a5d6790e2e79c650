/*
 * Drives the SMS and e-mail recipients screen that CreateBitActivity opens at the public sharing
 * level, and the add-contact screen started from it. recipients opens the screen and waits for its
 * list, rows renders each visible row with its two boxes through box, and tick clicks one box on
 * rows found by name. The tests follow ticks into the bit's sms and emails recipients and check
 * that a contact added with only a phone comes back as an SMS-only row. They also clear ticks
 * through the adapter and cover an empty list and failed loads.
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Choosing SMS and e-mail recipients for a bit, and adding a contact among them. */
public class ShareSmsEmailTest extends AppHarness {

	/** Public level, then the SMS/e-mail button: the recipients screen CreateBitActivity starts, once its list is shown. */
	private ShareSmsEmailActivity recipients(CreateBitActivity c) {
		c.findViewById(R.id.btn_sharinglevel_public).performClick();
		c.findViewById(R.id.btn_share_sms_email).performClick();
		// peek keeps the intent queued for the receiveResult call that answers it later.
		ShareSmsEmailActivity s = Robolectric.buildActivity(ShareSmsEmailActivity.class, shadowOf(c).peekNextStartedActivityForResult().intent)
				.setup().get();
		waitFor(() -> ((ExpandableListView) s.findViewById(R.id.user_group_list)).getExpandableListAdapter() != null);
		return s;
	}

	/** Section headings, then "name sms email" with each box shown as x (checked), o (free) or - (disabled). */
	private List<String> rows(Activity s) {
		// Idling first applies pending filtering and reloads. A row with a heading view is a
		// section title; every other row must have a name and both boxes.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = s.findViewById(R.id.user_group_list);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v.findViewById(R.id.heading) != null) {
				l.add(((TextView) v.findViewById(R.id.heading)).getText().toString());
			} else {
				l.add(((TextView) v.findViewById(R.id.txt_full_name)).getText() + box(v, R.id.chk_item_sms) + box(v, R.id.chk_item_email));
			}
		}
		return l;
	}

	private static String box(View row, int id) {
		CheckBox b = row.findViewById(id);
		// A ticked box reads x even when it is disabled; otherwise an enabled box reads o and a
		// disabled one reads -.
		return b.isChecked() ? " x" : b.isEnabled() ? " o" : " -";
	}

	private void tick(Activity s, String name, int box) {
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = s.findViewById(R.id.user_group_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.txt_full_name);
			if (t != null && t.getText().toString().equals(name)) {
				// The click goes to the given box, not to the row, on every row with that name.
				list.getChildAt(i).findViewById(box).performClick();
			}
		}
	}

	@Test
	@Config(shadows = ShadowSlowSectionTitles.class)
	public void ticksGoBackAsSmsAndEmailRecipientsOfTheBit() throws Exception {
		CreateBitActivity c = create("alice");
		((EditText) c.findViewById(R.id.txtTitle)).setText("Party");
		ShareSmsEmailActivity s = recipients(c);
		// Carol's SMS box starts disabled while her e-mail box is free; Bob can take both.
		assertEquals("[Friends (2), Bob Reyes o o, Carol Diaz - o, Contacts (0)]", rows(s).toString());
		SearchView search = s.findViewById(R.id.user_group_search);
		search.setQuery("bob", false);
		// Lower-case bob still finds Bob Reyes, and the Friends heading counts only the rows that
		// are left.
		assertEquals("[Friends (1), Bob Reyes o o]", rows(s).toString());
		tick(s, "Bob Reyes", R.id.chk_item_sms);
		search.setQuery("", false);
		tick(s, "Carol Diaz", R.id.chk_item_email);
		assertEquals("[Friends (2), Bob Reyes x o, Carol Diaz - x, Contacts (0)]", rows(s).toString());
		shadowOf(s).clickMenuItem(R.id.share_sms_email_menu_done);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());

		shadowOf(c).clickMenuItem(R.id.bit_create_menu_done);
		waitFor(() -> c.isFinishing() && server.bits.size() == 6);
		JSONObject to = server.bits.get(5).getJSONObject("recipients");
		// Ticked friends come back with the viewer_id- prefix kept: Bob, ticked for SMS, as
		// viewer_id-20, and Carol, ticked for e-mail, as viewer_id-30.
		assertEquals("[\"viewer_id-20\"]", to.getJSONArray("sms").toString());
		assertEquals("[\"viewer_id-30\"]", to.getJSONArray("emails").toString());
	}

	@Test
	public void addedContactShowsAmongRecipientsAndNeedsANameAndAnAddress() throws Exception {
		ShareSmsEmailActivity s = recipients(create("alice"));
		tick(s, "Bob Reyes", R.id.chk_item_sms);
		s.findViewById(R.id.btn_add_contact).performClick();
		Intent add = shadowOf(s).peekNextStartedActivityForResult().intent;
		AddContactActivity a = Robolectric.buildActivity(AddContactActivity.class, add).setup().get();
		EditText first = a.findViewById(R.id.txt_firstname), email = a.findViewById(R.id.txt_email);
		a.findViewById(R.id.btn_create_add_contact).performClick();
		// With every field empty, the first name is the field flagged as required.
		assertEquals(a.getString(R.string.error_field_required), first.getError().toString());
		first.setText("Eve");
		((EditText) a.findViewById(R.id.txt_lastname)).setText("Stone");
		a.findViewById(R.id.btn_create_add_contact).performClick();
		// With names given but neither an e-mail nor a phone, the e-mail field is flagged and
		// nothing reaches the server.
		assertEquals(a.getString(R.string.error_field_required), email.getError().toString());
		assertEquals(0, server.contacts.size());

		((EditText) a.findViewById(R.id.txt_mobile_number_code)).setText("+52");
		((EditText) a.findViewById(R.id.txt_mobile_number)).setText("3312345678");
		// A phone number alone is accepted in place of the e-mail.
		a.findViewById(R.id.btn_create_add_contact).performClick();
		waitFor(a::isFinishing);
		JSONObject eve = server.contacts.get(0);
		// The stored phone is the code and number joined, +52 followed by 3312345678, and the flag
		// carries the same +52.
		assertEquals("Eve Stone +523312345678 +52", eve.getString("firstname") + " " + eve.getString("lastname") + " "
				+ eve.getString("phone") + " " + eve.getJSONObject("flag").getString("code"));
		shadowOf(s).receiveResult(add, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// Done while the list reloads returns the ticks on screen.
		shadowOf(s).clickMenuItem(R.id.share_sms_email_menu_done);
		assertEquals("[viewer_id-20]", shadowOf(s).getResultIntent().getStringArrayListExtra("FRIENDS_SELECTED_SMS").toString());
		SearchView search = s.findViewById(R.id.user_group_search);
		// After reloading, the screen puts the new contact's name in the search box, which leaves
		// only its row.
		waitFor(() -> search.getQuery().toString().equals("Eve Stone"));
		// The contact has a phone but no e-mail, so its SMS box is free and its e-mail box is
		// disabled.
		assertEquals("[Contacts (1), Eve Stone o -]", rows(s).toString());
		tick(s, "Eve Stone", R.id.chk_item_sms);
		shadowOf(s).clickMenuItem(R.id.share_sms_email_menu_done);
		// The new contact's SMS tick follows the earlier one, as contact_id- plus the id the
		// server gave it.
		assertEquals("[viewer_id-20, contact_id-" + eve.getString("id") + "]",
				shadowOf(s).getResultIntent().getStringArrayListExtra("FRIENDS_SELECTED_SMS").toString());
	}

	@Test
	public void clearingTicksUnticksTheRows() {
		ShareSmsEmailActivity s = recipients(create("alice"));
		tick(s, "Bob Reyes", R.id.chk_item_sms);
		tick(s, "Bob Reyes", R.id.chk_item_email);
		ContactsAdapter a = (ContactsAdapter) ((ExpandableListView) s.findViewById(R.id.user_group_list)).getExpandableListAdapter();
		// removeSelectionSms clears only the SMS ticks and leaves Bob's e-mail tick;
		// removeSelectionEmail then clears the rest.
		a.removeSelectionSms();
		assertEquals("[Friends (2), Bob Reyes o x, Carol Diaz - o, Contacts (0)]", rows(s).toString());
		a.removeSelectionEmail();
		assertEquals("[Friends (2), Bob Reyes o o, Carol Diaz - o, Contacts (0)]", rows(s).toString());
	}

	@Test
	public void noFriendsNorContactsShowAnEmptyListAndNoReplyAToast() throws Exception {
		// These are the same checks as in the friend picker's test: no rows at all, then jfb_error
		// with the server stopped, then the server's message for a failure reply.
		server.friends.get("3").clear();
		CreateBitActivity c = create("carol");
		assertEquals("[]", rows(recipients(c)).toString());
		server.stop();
		Intent picker = shadowOf(c).peekNextStartedActivityForResult().intent;
		failedLoadEnds(ShareSmsEmailActivity.class, picker, R.id.select_friends_loading, c.getString(R.string.jfb_error));
		replyToAll("{\"success\":false,\"message\":\"Try again later.\"}");
		failedLoadEnds(ShareSmsEmailActivity.class, picker, R.id.select_friends_loading, "Try again later.");
	}
}
