/*
 * Drives BitCommentsActivity: loading a bit's comments, sending one, the rules for a blank text, a
 * bit the user may not see and an unreachable server, and deletion through a selection mode that
 * only the bit's owner gets. The screen is opened with the bit_id and owner user_id extras. Rows
 * are read by inflating them through the adapter. The send button's state is read from the
 * drawable resource it shows: a microphone while the text is empty, a send icon once text is
 * typed. shown searches the whole window, action bar included, so it can find the Delete action
 * and the "N selected" title.
 */
package com.alsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivik.models.BitComment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends AppHarness {

	/** The comments screen of a bit, with the extras BitViewActivity and BitAdapter give it. */
	static BitCommentsActivity open(String bitId, String ownerId) {
		// bit_id picks the bit, and user_id is its owner, which decides whether deletion is
		// offered.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BitCommentsActivity.class).putExtra("bit_id", bitId).putExtra("user_id", ownerId);
		return Robolectric.buildActivity(BitCommentsActivity.class, i).setup().get();
	}

	static ListView list(BitCommentsActivity a) {
		return (ListView) a.findViewById(R.id.list_view_bit_comments);
	}

	static String text(ListView l, int row, int id) {
		return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
	}

	static int icon(BitCommentsActivity a) {
		// getCreatedFromResId gives the drawable resource the button was last set to.
		return shadowOf(((ImageButton) a.findViewById(R.id.btn_bit_comment_send)).getDrawable()).getCreatedFromResId();
	}

	/** The view on screen (action bar included) that shows the given text, or null. */
	static View shown(View v, String text) {
		// Idling the main looper first applies posted UI changes, such as a new action-mode title,
		// before the search.
		shadowOf(Looper.getMainLooper()).idle();
		// Only a view that is shown can match, so a closed action mode's title yields null.
		View found = v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text) ? v : null;
		// Depth-first, and the search stops at the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount() && found == null; i++)
			found = shown(((ViewGroup) v).getChildAt(i), text);
		return found;
	}

	private void send(BitCommentsActivity a, String subject) {
		((EditText) a.findViewById(R.id.txt_bit_comment_subject)).setText(subject);
		a.findViewById(R.id.btn_bit_comment_send).performClick();
	}

	@Test
	public void readAndWriteTextComment() {
		signIn("carol");
		BitCommentsActivity a = open("1", "1");
		ListView l = list(a);
		// Bit 1 has one seeded comment, by Bob.
		waitFor(() -> l.getAdapter().getCount() == 1);
		assertEquals("Beautiful colours!", text(l, 0, R.id.bit_comment_subject));
		assertEquals("Bob Reyes", text(l, 0, R.id.bit_comment_user_name));
		assertEquals(R.drawable.ic_bit_microphone, icon(a));
		((EditText) a.findViewById(R.id.txt_bit_comment_subject)).setText("Lovely light");
		// Typing alone switches the button from the microphone to the send icon.
		assertEquals(R.drawable.ic_social_send_now_blue, icon(a));
		a.findViewById(R.id.btn_bit_comment_send).performClick();
		waitFor(() -> l.getAdapter().getCount() == 2);
		assertEquals("Lovely light", text(l, 1, R.id.bit_comment_subject));
		assertEquals("Carol Diaz", text(l, 1, R.id.bit_comment_user_name));
		// The server keeps comments in order, so index 1 is the one just sent.
		assertEquals("Lovely light", server.comments.get(1).optString("subject"));
		// After a successful send the field is cleared and the microphone comes back.
		assertEquals("", ((EditText) a.findViewById(R.id.txt_bit_comment_subject)).getText().toString());
		assertEquals(R.drawable.ic_bit_microphone, icon(a));
	}

	@Test
	public void commentRules() {
		signIn("carol");
		// A blank comment is refused on the screen and never sent.
		BitCommentsActivity a = open("1", "1");
		waitFor(() -> list(a).getAdapter().getCount() == 1);
		// Spaces alone count as blank.
		send(a, "   ");
		assertEquals(a.getString(R.string.error_field_required), ((EditText) a.findViewById(R.id.txt_bit_comment_subject)).getError().toString());
		assertTrue(a.findViewById(R.id.btn_bit_comment_send).isEnabled());
		// The server still holds only the seeded comment.
		assertEquals(1, server.comments.size());
		// A bit the user may not see: the server's refusal is shown and the button comes back.
		BitCommentsActivity hidden = open("3", "1");
		waitFor(() -> "Bit not found.".equals(ShadowToast.getTextOfLatestToast()));
		// Resetting makes the next wait need the toast raised by the send, not the one from
		// loading.
		ShadowToast.reset();
		send(hidden, "Hi");
		waitFor(() -> "Bit not found.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(hidden.findViewById(R.id.btn_bit_comment_send).isEnabled());
		assertEquals(0, list(hidden).getAdapter().getCount());
		assertEquals(1, server.comments.size());
		// Without a reply the error is shown, and the text and the button come back.
		server.stop();
		send(a, "Lost");
		waitFor(() -> a.getString(R.string.jfb_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.findViewById(R.id.btn_bit_comment_send).isEnabled());
		assertEquals("Lost", ((EditText) a.findViewById(R.id.txt_bit_comment_subject)).getText().toString());
		// The failed comment is not added to the list.
		assertEquals(1, list(a).getAdapter().getCount());
	}

	@Test
	public void ownerDeletesComments() {
		signIn("alice");
		BitCommentsActivity a = open("1", "1");
		ListView l = list(a);
		View decor = a.getWindow().getDecorView();
		waitFor(() -> l.getAdapter().getCount() == 1);
		send(a, "Thanks");
		waitFor(() -> l.getAdapter().getCount() == 2);
		// Tapping Delete the first time only starts the selection mode, with nothing selected.
		shown(decor, "Delete").performClick();
		assertNotNull(shown(decor, "0 selected"));
		// Row 0 is selected, then row 1 is selected and unselected again, which leaves one row
		// selected.
		shadowOf(l).performItemClick(0);
		shadowOf(l).performItemClick(1);
		shadowOf(l).performItemClick(1);
		assertNotNull(shown(decor, "1 selected"));
		// Tapping Delete inside the mode deletes the selected rows and ends the mode.
		shown(decor, "Delete").performClick();
		waitFor(() -> server.comments.size() == 1);
		assertEquals("Thanks", server.comments.get(0).optString("subject"));
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("Thanks", text(l, 0, R.id.bit_comment_subject));
		assertNull(shown(decor, "1 selected"));
		// A long press also starts the selection; unselecting the last row ends it.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(0), 0, 0);
		assertNotNull(shown(decor, "1 selected"));
		shadowOf(l).performItemClick(0);
		assertNull(shown(decor, "1 selected"));
		// Ending the mode by unselecting deletes nothing.
		assertEquals(1, server.comments.size());
	}

	@Test
	public void othersCannotDelete() {
		signIn("bob");
		BitCommentsActivity a = open("1", "1");
		ListView l = list(a);
		waitFor(() -> l.getAdapter().getCount() == 1);
		// A user who does not own the bit gets no Delete action and no long-press listener.
		assertNull(shown(a.getWindow().getDecorView(), "Delete"));
		assertNull(l.getOnItemLongClickListener());
		// Even the comment's own author is refused by the server when the bit is someone else's.
		assertFalse(new BitComment(a).deleteComment(server.comments.get(0).optString("id")).optBoolean("success"));
		assertEquals(1, server.comments.size());
	}
}
