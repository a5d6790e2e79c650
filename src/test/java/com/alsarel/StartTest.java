/*
 * Runs the start-up and sign-in flows under Robolectric, each beginning at the Load activity. The
 * flows cover a saved session, a password, and a Facebook session opened before or during Load.
 * The Facebook cases include a known user, an unknown one who gets signed up, and failures that
 * land back on LoginActivity with a toast. Outcomes are read from the started activities, the
 * toasts and the saved preferences. The last tests check MainActivity's drawer and screens, and
 * that signing out clears the session and the notification alarm.
 */
package com.alsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.alsarel.json.JsonFb;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Start, sign-in (password and Facebook), the main screen and sign-out. */
public class StartTest extends AppHarness {

	private LoginActivity loginScreen() {
		return next(Robolectric.buildActivity(Load.class).setup().get(), LoginActivity.class);
	}

	private void typeAndSignIn(LoginActivity login, String username, String password) {
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	private MainActivity mainAfter(Activity from) {
		// The next activity starts only after an asynchronous step, so it is awaited before next
		// looks for it; peek leaves it in the queue.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, MainActivity.class);
	}

	@Test
	public void startWithSavedSessionOpensMain() {
		// A saved session, here just s, sends Load straight to MainActivity, and Load then
		// finishes.
		prefs().saveValue(RuntimeEnvironment.getApplication().getString(R.string.session), "s");
		Load load = Robolectric.buildActivity(Load.class).setup().get();
		next(load, MainActivity.class);
		assertTrue(load.isFinishing());
	}

	@Test
	public void signInWithPasswordReachesMain() {
		LoginActivity login = loginScreen();
		// An e-mail address is accepted as the username.
		typeAndSignIn(login, "alice@example.com", "alice123");
		waitFor(() -> login.isFinishing());
		// Signing in stores the user's id and all-friends viewer id in preferences, then passes
		// through Load again on the way to MainActivity.
		assertEquals("1", pref(R.string.user_id));
		assertEquals("11", pref(R.string.all_friend_viewer_id));
		next(next(login, Load.class), MainActivity.class);
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		LoginActivity login = loginScreen();
		typeAndSignIn(login, "alice", "nope");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The toast shows the server's message, and no session is stored.
		assertEquals("Login incorrect.", ShadowToast.getTextOfLatestToast());
		assertEquals("", pref(R.string.session));
	}

	@Test
	public void facebookUserKnownToBackendSignsIn() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.loginfb).performClick();
		// Opening the Facebook session with a user the backend knows signs in as user 2.
		Session.getActiveSession().open(new GraphUser("100001", "Bob", "Reyes", "bob@example.com", "11/03/1988"));
		waitFor(() -> login.isFinishing());
		mainAfter(next(login, Load.class));
		assertEquals("2", pref(R.string.user_id));
	}

	@Test
	public void unknownFacebookUserIsSignedUp() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.loginfb).performClick();
		Session.getActiveSession().open(new GraphUser("555", "Eve", "Lopez", "eve@example.com", "02/29/2000"));
		waitFor(() -> login.isFinishing());
		mainAfter(next(login, Load.class));
		// The newest server user is the one just signed up; it is linked by its Facebook id and is
		// now the saved user.
		JSONObject eve = server.users.get(server.users.size() - 1);
		assertEquals("555", eve.getString("facebook_id"));
		assertEquals(eve.getString("id"), pref(R.string.user_id));
		// JsonFbJoinUs splits the Facebook birthday MM/DD/YYYY.
		assertEquals("02", eve.getString("birth_month"));
		assertEquals("29", eve.getString("birth_day"));
		assertEquals("2000", eve.getString("birth_year"));
	}

	@Test
	public void facebookReplyAfterLeavingLoadStillSignsIn() {
		Session.getActiveSession().open(new GraphUser("100001", "Bob", "Reyes", "bob@example.com", "11/03/1988"));
		ActivityController<Load> load = Robolectric.buildActivity(Load.class).create().start().resume();
		// Load is paused and stopped before the Facebook reply is handled, and MainActivity still
		// follows.
		load.pause().stop();
		mainAfter(load.get());
		assertEquals("2", pref(R.string.user_id));
	}

	@Test
	public void facebookUserWithoutEmailOrBirthYearIsToldJoiningFailed() {
		// With no e-mail and a birthday without its year, joining fails: Load returns to
		// LoginActivity with the jfb_error toast, and no Facebook e-mail is kept.
		Session.getActiveSession().open(new GraphUser("555", "Eve", "Lopez", null, "02/29"));
		Load load = Robolectric.buildActivity(Load.class).setup().get();
		waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
		next(load, LoginActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jfb_error), ShadowToast.getTextOfLatestToast());
		assertEquals("", pref(R.string.ufb_email));
	}

	@Test
	public void facebookReplies() {
		// JsonFb: success 1 (and the session saved), an unknown Facebook id 2 (sign up), no reply -1.
		assertEquals(1, new JsonFb(RuntimeEnvironment.getApplication(), "100001").getData());
		assertEquals("2", pref(R.string.user_id));
		assertEquals(2, new JsonFb(RuntimeEnvironment.getApplication(), "404").getData());
		server.stop();
		assertEquals(-1, new JsonFb(RuntimeEnvironment.getApplication(), "100001").getData());
	}

	@Test
	public void failedFacebookLoginReturnsToLogin() {
		Session.getActiveSession().open(new GraphUser("100001", "Bob", "Reyes", "bob@example.com", "11/03/1988"));
		// With the backend stopped before Load opens, the Facebook sign-in falls back to
		// LoginActivity.
		server.stop();
		Load load = Robolectric.buildActivity(Load.class).setup().get();
		waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
		next(load, LoginActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jfb_error), ShadowToast.getTextOfLatestToast());
	}

	/** Robolectric draws no frames, and a DrawerLayout slides its drawer as it is drawn: three frames a second apart. */
	private static void frames(Activity a) {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Only the drawing matters, not its pixels, so a 1x1 bitmap is enough.
			a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
	}

	@Test
	public void mainNavigationAndShowExtra() {
		prefs().saveValue(RuntimeEnvironment.getApplication().getString(R.string.user_id), "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("show", "3")).setup().get();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof NotificationsFragment);
		ListView nav = (ListView) main.findViewById(R.id.list_slidermenu);
		// The drawer lists four screens, and the third is Journals.
		assertEquals(4, nav.getCount());
		assertEquals("Journals", nav.getItemAtPosition(2));
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(drawer.isDrawerOpen(nav));
		// The drawer starts closed and leaves the frame container the drawer layout's full width.
		assertEquals("the screens get the full width", drawer.getWidth(), main.findViewById(R.id.frame_container).getWidth());
		shadowOf(main).clickMenuItem(android.R.id.home);
		frames(main);
		assertTrue(drawer.isDrawerOpen(nav));
		// Choosing the first item swaps in MyProfileFragment once pending transactions run, and
		// the drawer then closes.
		shadowOf(nav).performItemClick(0);
		main.getFragmentManager().executePendingTransactions();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof MyProfileFragment);
		frames(main);
		assertFalse(drawer.isDrawerOpen(nav));
	}

	@Test
	public void signOutReturnsToLogin() {
		MainActivity main = next(signIn("alice"), MainActivity.class);
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// Signing in schedules an alarm, which the message below calls the notification poll.
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		// show 0 brings up the screen with the logout button, and pending transactions must run
		// before its view can be found.
		main.onNewIntent(new Intent().putExtra("show", "0"));
		main.getFragmentManager().executePendingTransactions();
		main.findViewById(R.id.btn_logout).performClick();
		// Logging out finishes MainActivity, clears the session and cancels the alarm, and then
		// LoginActivity opens.
		assertTrue(main.isFinishing());
		assertEquals("", pref(R.string.session));
		assertNull("the notification poll stops", shadowOf(alarms).peekNextScheduledAlarm());
		next(main, LoginActivity.class);
	}
}
