/*
 * Tests that opening bob's bit 4 offers Rebit in the action bar, that RebitActivity starts with
 * the bit's title, and that saving a new title creates a server bit with rebit_of "4" under the
 * signed-in user, then shows it in BitViewActivity without Rebit. A second test checks that an
 * empty title is refused with a field error and adds no bit.
 */
package com.alsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Rebitting a bit under a new title. */
public class RebitTest extends AppHarness {

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.bit_title)).getText().toString();
	}

	/** Whether the action bar offers Rebit. */
	private static boolean rebitShown(Activity a) {
		// The action bar is found by the framework's "action_bar" id, and its menu is read from
		// the private mOptionsMenu field to check the item's visibility.
		View bar = a.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
		return ReflectionHelpers.<Menu>getField(bar, "mOptionsMenu").findItem(R.id.menu_item_rebit).isVisible();
	}

	@Test
	public void rebitUnderNewTitle() throws Exception {
		signIn("alice");
		BitViewActivity bobs = openBit(new Intent().putExtra("bit_id", "4").putExtra("user_id", "2"));
		assertTrue(rebitShown(bobs));
		shadowOf(bobs).clickMenuItem(R.id.menu_item_rebit);
		RebitActivity rebit = next(bobs, RebitActivity.class);
		EditText field = (EditText) rebit.findViewById(R.id.txt_title_rebit);
		assertEquals("Family picnic on Sunday", field.getText().toString());
		field.setText("See you at the picnic");
		rebit.findViewById(R.id.btn_create_rebit).performClick();
		waitFor(() -> rebit.isFinishing());
		// The last entry in server.bits is the one just created.
		JSONObject made = server.bits.get(server.bits.size() - 1);
		assertEquals("4", made.getString("rebit_of"));
		assertEquals("1", made.getString("user_id"));
		BitViewActivity mine = next(rebit, BitViewActivity.class);
		waitFor(() -> title(mine).length() > 0);
		assertEquals("See you at the picnic", title(mine));
		assertEquals("Alice Moreno", ((TextView) mine.findViewById(R.id.bit_user_name)).getText().toString());
		// one's own bit offers no rebit
		assertFalse(rebitShown(mine));
	}

	@Test
	public void rebitNeedsTitle() {
		signIn("alice");
		// Built directly with the extras the rebit screen reads, without opening the bit first.
		RebitActivity rebit = Robolectric.buildActivity(RebitActivity.class, new Intent()
				.putExtra("user_id", "1").putExtra("bit_id", "4").putExtra("bit_title", "Family picnic on Sunday")).setup().get();
		EditText field = (EditText) rebit.findViewById(R.id.txt_title_rebit);
		field.setText("");
		// The bit count is taken before the click and compared after, so a refused save must leave
		// it unchanged.
		int bits = server.bits.size();
		rebit.findViewById(R.id.btn_create_rebit).performClick();
		assertEquals("This field is required", field.getError().toString());
		assertFalse(rebit.isFinishing());
		waitFor(() -> true);
		assertEquals(bits, server.bits.size());
	}
}
