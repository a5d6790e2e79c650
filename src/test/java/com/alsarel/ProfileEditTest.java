/*
 * Robolectric tests of the profile edit screens reached from MyProfileEditListActivity: general
 * information and its privacy levels, birthday, birthplace and contact numbers. Each test signs
 * alice in, opens her own profile, taps Edit, opens a row of the edit list (0 general, 1 birthday,
 * 2 birthplace, 3 contact numbers), changes fields and saves. save waits until the screen finishes
 * and its worker thread has ended, so the server's record for alice can be read back directly.
 * Real spinner selection is switched on for the whole class so selection listeners fire once per
 * change.
 */
package com.alsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileEditTest extends AppHarness {

	/**
	 * The edit list opened by openEditList; edit and birthplaceLeftWhileCitiesLoad pick rows from
	 * it, so openEditList must run first.
	 */
	private MyProfileEditListActivity list;

	/** Robolectric's Spinner.setSelection otherwise reports a selection twice, which no device does. */
	@BeforeClass
	public static void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void fakeSpinners() {
		// Cleared after the class so later test classes get Robolectric's default spinner
		// behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Signs alice in and opens her profile (which stores the local profile row), then Edit. */
	private void openEditList() {
		signIn("alice");
		MainActivity main = ProfileTest.ownProfile(this);
		main.findViewById(R.id.btn_edit_profile).performClick();
		list = next(main, MyProfileEditListActivity.class);
	}

	/**
	 * Clicks row `row` with a null view, then takes the next started activity from the list as
	 * type cls.
	 */
	private <T extends Activity> T edit(int row, Class<T> cls) {
		((ListView) list.findViewById(R.id.list_menu_edit_profile)).performItemClick(null, row, row);
		return next(list, cls);
	}

	/** Saves and waits for the screen to close and its worker to end: no error was shown. */
	private void save(Activity a) throws Exception {
		a.findViewById(R.id.btnsavesettings).performClick();
		// Finishing is awaited before the worker is read, the join makes the server write complete
		// before the caller asserts on it, and idling runs any posted toast before checking that
		// none was the error.
		waitFor(a::isFinishing);
		worker(a).join();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowToast.showedToast(a.getString(R.string.jfb_error)));
	}

	/** The screen's latest worker thread (its field tr). */
	private static Thread worker(Activity a) throws Exception {
		// getDeclaredField looks only at the activity's own class, so a field named tr declared in
		// a superclass would throw NoSuchFieldException here.
		Field tr = a.getClass().getDeclaredField("tr");
		tr.setAccessible(true);
		return (Thread) tr.get(a);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JSONObject alice() {
		// Entry 0 of the server's users is alice's record, used both to seed values before a
		// screen opens and to read saved ones.
		return server.users.get(0);
	}

	/** Opens the level dialog of a privacy icon and picks a row; returns the row that was checked. */
	private int level(Activity a, int icon, int row) {
		// The checked position is read before the click, so callers see which level the dialog
		// opened with.
		a.findViewById(icon).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		int checked = d.getListView().getCheckedItemPosition();
		shadowOf(d).clickOnItem(row);
		return checked;
	}

	@Test
	public void generalInformationIsSaved() throws Exception {
		openEditList();
		MyProfileEditGeneralActivity g = edit(0, MyProfileEditGeneralActivity.class);
		assertEquals("Alice", text(g, R.id.txt_firstname));
		assertEquals("Female", ((Spinner) g.findViewById(R.id.spgender)).getSelectedItem());
		((EditText) g.findViewById(R.id.txt_lastname)).setText("Vega");
		((EditText) g.findViewById(R.id.txt_about_me)).setText("Hiking");
		((Spinner) g.findViewById(R.id.spgender)).setSelection(2);
		save(g);
		assertEquals("Vega", alice().getString("lastname"));
		assertEquals("Hiking", alice().getString("about_me"));
		// Spinner position 2, shown as "Other", is stored as "o".
		assertEquals("o", alice().getString("sex"));
		g = edit(0, MyProfileEditGeneralActivity.class);
		assertEquals("Hiking", text(g, R.id.txt_about_me));
		assertEquals("Other", ((Spinner) g.findViewById(R.id.spgender)).getSelectedItem());
	}

	/**
	 * Stored codes map to dialog rows: "10" opens on row 2, an unset email level on row 0; picking
	 * row 0 saves "1", row 1 "11" and row 2 "10".
	 */
	@Test
	public void levelRowsArePublicFriendsPrivate() throws Exception {
		alice().put("about_me_viewer_id", "10");
		openEditList();
		MyProfileEditGeneralActivity g = edit(0, MyProfileEditGeneralActivity.class);
		assertEquals(2, level(g, R.id.viewer_about, 0));
		assertEquals(0, level(g, R.id.viewer_email, 1));
		level(g, R.id.viewer_gender, 2);
		save(g);
		assertEquals("1", alice().getString("about_me_viewer_id"));
		assertEquals("11", alice().getString("email_viewer_id"));
		assertEquals("10", alice().getString("sex_viewer_id"));
	}

	@Test
	public void birthdayIsPickedAndSaved() throws Exception {
		openEditList();
		MyProfileEditBirthdayActivity b = edit(1, MyProfileEditBirthdayActivity.class);
		b.findViewById(R.id.txt_day).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker p = d.getDatePicker();
		// DatePicker months are zero-based, so "1990-3-12" is 12 April 1990, matching the stored
		// month 4 checked in the next test.
		assertEquals("1990-3-12", p.getYear() + "-" + p.getMonth() + "-" + p.getDayOfMonth());
		// Zero-based month 6 is July, so the screen shows month "7" and the server receives
		// birth_month 7.
		d.updateDate(1991, 6, 28);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(b, R.id.txt_year).equals("1991"));
		assertEquals("7", text(b, R.id.txt_month));
		save(b);
		assertEquals("7 28 1991", alice().getString("birth_month") + " " + alice().getString("birth_day") + " " + alice().getString("birth_year"));
	}

	@Test
	public void birthdayWithoutAYearIsNotSaved() throws Exception {
		// With an empty year the save is refused with the empty_inputs toast, the screen stays
		// open and the server keeps month 4, day 12.
		alice().put("birth_year", "");
		openEditList();
		MyProfileEditBirthdayActivity b = edit(1, MyProfileEditBirthdayActivity.class);
		b.findViewById(R.id.btnsavesettings).performClick();
		assertEquals(b.getString(R.string.empty_inputs), ShadowToast.getTextOfLatestToast());
		assertFalse(b.isFinishing());
		assertEquals("4 12", alice().getString("birth_month") + " " + alice().getString("birth_day"));
	}

	@Test
	public void birthplaceCascadesSavesAndIsRestored() throws Exception {
		// Country id 2 selects Mexico, whose second state is Jalisco.
		alice().put("birth_country_id", "2");
		openEditList();
		MyProfileEditBirthplaceActivity p = edit(2, MyProfileEditBirthplaceActivity.class);
		Spinner country = (Spinner) p.findViewById(R.id.spcountry), state = (Spinner) p.findViewById(R.id.spregion),
				city = (Spinner) p.findViewById(R.id.spcity);
		waitFor(() -> city.getAdapter() != null);
		assertEquals("Mexico", country.getSelectedItem());
		assertEquals("Jalisco", state.getItemAtPosition(1));
		// A one-element array lets the lambdas compare against the latest city adapter; a new
		// adapter object means the cascade reloaded the cities.
		SpinnerAdapter[] cities = {city.getAdapter()};
		country.setSelection(0);
		waitFor(() -> city.getAdapter() != cities[0]);
		cities[0] = city.getAdapter();
		state.setSelection(1);
		waitFor(() -> city.getAdapter() != cities[0]);
		city.setSelection(2);
		// Country row 0, state row 1 and city row 2 are saved as the ids "1 1 2".
		save(p);
		assertEquals("1 1 2", alice().getString("birth_country_id") + " " + alice().getString("birth_state_id") + " " + alice().getString("birth_city_id"));
		MyProfileEditBirthplaceActivity again = edit(2, MyProfileEditBirthplaceActivity.class);
		Spinner city2 = (Spinner) again.findViewById(R.id.spcity);
		// The dialog is also awaited because the saved state and city are selected again only
		// after the lists reload.
		waitFor(() -> city2.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("California", ((Spinner) again.findViewById(R.id.spregion)).getSelectedItem());
		assertEquals("San Francisco", city2.getSelectedItem());
		assertNotNull(((BitmapDrawable) ((ImageView) again.findViewById(R.id.viewer_country)).getDrawable()).getBitmap());
	}

	@Test
	public void birthplaceLoadWithoutConnectionEndsAndIsNotSaved() throws Exception {
		openEditList();
		MyProfileEditBirthplaceActivity p = edit(2, MyProfileEditBirthplaceActivity.class);
		Spinner state = (Spinner) p.findViewById(R.id.spregion), city = (Spinner) p.findViewById(R.id.spcity);
		waitFor(() -> city.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		SpinnerAdapter states = state.getAdapter();
		// With the server stopped the country change still replaces the state list and closes its
		// dialog, but leaves nothing valid to save, so saving is refused with empty_inputs.
		server.stop();
		((Spinner) p.findViewById(R.id.spcountry)).setSelection(1);
		waitFor(() -> state.getAdapter() != states);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		p.findViewById(R.id.btnsavesettings).performClick();
		assertEquals(p.getString(R.string.empty_inputs), ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
	}

	@Test
	public void birthplaceLeftWhileCitiesLoad() throws Exception {
		openEditList();
		((ListView) list.findViewById(R.id.list_menu_edit_profile)).performItemClick(null, 2, 2);
		// Built through a controller so the test can pause, stop and destroy the screen while its
		// city load runs.
		ActivityController<MyProfileEditBirthplaceActivity> c = Robolectric.buildActivity(MyProfileEditBirthplaceActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		Spinner state = (Spinner) c.get().findViewById(R.id.spregion), city = (Spinner) c.get().findViewById(R.id.spcity);
		waitFor(() -> city.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		// Calls the listener directly to start loading the cities of state 1, then captures that
		// worker before destroying the screen; the test passes if the late result runs without
		// throwing.
		state.getOnItemSelectedListener().onItemSelected(state, null, 1, 1);
		Thread cities = worker(c.get());
		c.pause().stop().destroy();
		cities.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void contactNumbersAreMaskedAndSaved() throws Exception {
		openEditList();
		MyProfileEditContactNumberActivity c = edit(3, MyProfileEditContactNumberActivity.class);
		// Ten digits format as "(555) 123-4567"; 14 digits add the last four as an extension.
		type(c, R.id.txtepresidential, "5551234567");
		type(c, R.id.txtepbusiness, "55598765431234");
		save(c);
		assertEquals("(555) 123-4567", alice().getString("residential_number"));
		assertEquals("(555) 987-6543 ext 1234", alice().getString("business_number"));
	}

	@Test
	public void masksFormatAsTyped() {
		openEditList();
		MyProfileEditContactNumberActivity c = edit(3, MyProfileEditContactNumberActivity.class);
		// Formatting happens per key: "555" shows "(555" and a fourth digit adds ") 1".
		assertEquals("(555", type(c, R.id.txtepmobile, "555"));
		assertEquals("(555) 1", type(c, R.id.txtepmobile, "1"));
		EditText mobile = (EditText) c.findViewById(R.id.txtepmobile);
		// Removing the "1" at index 6 leaves "(555) ", which is reformatted back to "(555".
		mobile.getText().delete(6, 7);
		assertEquals("(555", text(c, R.id.txtepmobile));
		// The letter is dropped and only ten digits are kept on the mobile field, so "2x34567890"
		// after "555" shows "(555) 234-5678".
		assertEquals("(555) 234-5678", type(c, R.id.txtepmobile, "2x34567890"));
		// Eighteen digits on the business field keep ten plus a five-digit extension; the last
		// three are dropped.
		assertEquals("(123) 456-7890 ext 12345", type(c, R.id.txtepbusiness, "123456789012345678"));
	}

	/** Types the keys one by one at the end of a field; returns what the field shows. */
	private static String type(Activity a, int id, String keys) {
		EditText e = (EditText) a.findViewById(id);
		// Appending one character at a time makes any text watcher run after each key, as typing
		// would.
		for (char k : keys.toCharArray())
			e.getText().append(k);
		return e.getText().toString();
	}
}
