/*
 * Robolectric tests of the notifications list in MainActivity and of the alarm-driven poll that
 * posts a system notification when the unread count rises. Seed users act through the app's models
 * inside `by`, which swaps the stored session around the action, and MainActivity is then built
 * from the intent that signing in started. Each step that starts background work snapshots the
 * running threads first and joins the new ones afterwards, then idles the main looper so posted
 * results reach the UI before asserting. Assertions compare the stored unread count, read with
 * pref, with what the server's notification records hold.
 */
package com.alsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsarel.storage.MBcastNew;
import com.elvivik.models.BitComment;
import com.elvivik.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

public class NotificationsTest extends AppHarness {

	/**
	 * The Robolectric application, used as the Context for the models, the broadcast receiver and
	 * every system service these tests query.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Dave's follow plus bob's nine comments make the ten unread notifications alice starts with;
	 * the first page shows 8 of them, and scrolling to its last row fetches the remaining 2.
	 */
	@Test
	public void notificationsPageOnScrollAndOpenWhatTheyTellOf() throws Exception {
		by("dave", () -> new User(app).follow("1"));
		by("bob", () -> {
			// Nine comments with distinct texts, "Nice 0" to "Nice 8", so each is a separate
			// notification.
			for (int i = 0; i < 9; i++) {
				new BitComment(app).addComment("1", "Nice " + i);
			}
		});
		MainActivity main = main("alice").get();
		assertEquals("10", pref(R.string.count_unread));
		// Row 3 of the navigation list opens the notifications fragment; idling the looper lets
		// its transaction and first fetch start.
		shadowOf((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(3);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.notifications);
		waitFor(() -> count(list) == 8);
		settle();
		// Selecting row 7, the last of the first 8, is what asks for the next page, giving 8 + 2 =
		// 10.
		list.setSelection(7);
		waitFor(() -> count(list) == 10);
		settle();

		// Rows run in reverse of the server's list: row 0 is server entry 9 (checked below) and
		// row 9 is entry 0.
		TextView read = (TextView) click(list, 0).findViewById(R.id.notification_read);
		assertEquals(app.getString(R.string.read), read.getText().toString());
		Intent bit = shadowOf(main).getNextStartedActivity();
		assertEquals(BitViewActivity.class.getName(), bit.getComponent().getClassName());
		assertEquals("1", bit.getStringExtra("bit_id"));
		assertEquals("1", bit.getStringExtra("user_id"));
		// The count drops from 10 to 9 only after the mark-as-read call returns, so it is waited
		// for rather than asserted at once.
		waitFor(() -> "9".equals(pref(R.string.count_unread)));
		assertEquals("1", server.notifications.get(9).getString("viewed"));

		// Entry 0 carries a url_link, so its row opens a VIEW intent with that link instead of a
		// bit, and the count drops again to 8.
		click(list, 9);
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(server.notifications.get(0).getString("url_link"), link.getDataString());
		waitFor(() -> "8".equals(pref(R.string.count_unread)));
	}

	/**
	 * Before the first page arrives the only adapter row is the loading row, and tapping it must
	 * start nothing; the second half opens the list again and leaves for row 0 once the fetch
	 * thread has ended.
	 */
	@Test
	public void tapOnTheLoadingRowThenLeavingBeforeThePageArrives() throws Exception {
		MainActivity main = main("alice").get();
		ListView nav = (ListView) main.findViewById(R.id.list_slidermenu);
		// Snapshot of live threads, so join waits only for threads the tap starts.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		shadowOf(nav).performItemClick(3);
		// Runs the fragment transaction without idling the looper, so the first page has not yet
		// been delivered.
		main.getFragmentManager().executePendingTransactions();
		ListView list = (ListView) main.findViewById(R.id.notifications);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		join(before);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("a page fetch ends without an error", ShadowToast.getLatestToast());

		before = Thread.getAllStackTraces().keySet();
		shadowOf(nav).performItemClick(3);
		main.getFragmentManager().executePendingTransactions();
		join(before);
		// Leaving for row 0, then idling, runs any callback the finished fetch posted against a
		// fragment that is no longer shown; the test only requires that nothing throws.
		shadowOf(nav).performItemClick(0);
		main.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offlineNotificationsCanBeLeft() {
		MainActivity main = main("alice").get();
		// A null active network makes the app see no connection while notifications open and are
		// left.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ListView nav = (ListView) main.findViewById(R.id.list_slidermenu);
		shadowOf(nav).performItemClick(3);
		main.getFragmentManager().executePendingTransactions();
		shadowOf(nav).performItemClick(1);
		main.getFragmentManager().executePendingTransactions();
	}

	@Test
	public void alarmPollAlertsOnRiseAndOpensNotifications() throws Exception {
		ActivityController<MainActivity> main = main("alice");
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The poll alarm scheduled during activity setup; its PendingIntent is fired by hand with
		// EXTRA_ALARM_COUNT 1, as the alarm would.
		PendingIntent poll = shadowOf(am).getNextScheduledAlarm().operation;
		by("bob", () -> new BitComment(app).addComment("1", "Nice"));
		poll.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Bob's comment raises alice's unread count from 0 to 1, so exactly one notification is
		// posted.
		waitFor(() -> shadowOf(nm).size() == 1);
		assertEquals("1", pref(R.string.count_unread));
		PendingIntent open = shadowOf(nm).getAllNotifications().get(0).contentIntent;
		open.send();
		Intent i = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		// Delivers the notification's intent to the existing activity, and idling commits the
		// fragment it switches to.
		main.newIntent(i);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.get().getFragmentManager().findFragmentById(R.id.frame_container) instanceof NotificationsFragment);
	}

	/**
	 * Each pair starts from a stored count and expects no notification: equal (1 to 1), falling (3
	 * to 1) and an empty stored count, which stays empty.
	 */
	@Test
	public void onlyARiseAlerts() throws Exception {
		by("bob", () -> new BitComment(app).addComment("1", "Nice"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		by("alice", () -> {
			// stored count before the poll (alice has 1 unread), stored count after
			for (String[] c : new String[][] { { "1", "1" }, { "3", "1" }, { "", "" } }) {
				prefs().saveValue(app.getString(R.string.count_unread), c[0]);
				receive();
				assertEquals(c[1], pref(R.string.count_unread));
				assertEquals(0, shadowOf(nm).size());
			}
			// With the server stopped the poll fails, and the message below requires the stored
			// count to be left as it was.
			server.stop();
			prefs().saveValue(app.getString(R.string.count_unread), "1");
			receive();
			assertEquals("a failed poll keeps the count", "1", pref(R.string.count_unread));
		});
	}

	/**
	 * The wake lock must be held right after onReceive returns, while the poll thread runs, and
	 * released once that thread is joined and the looper idled; checking after the join would miss
	 * the held state.
	 */
	private void receive() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		new MBcastNew().onReceive(app, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		assertTrue("the CPU stays on for the poll", ShadowPowerManager.getLatestWakeLock().isHeld());
		join(before);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Waits for the threads started since before. */
	private static void join(Set<Thread> before) throws Exception {
		// Only names starting with "Thread-", the default name Java gives an unnamed Thread, are
		// joined, so other new threads are not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join();
			}
		}
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so model calls can run inside by.
	 */
	private interface Act {
		void run() throws Exception;
	}

	/** Does what the given seed user does through the app's models, then puts back the stored session. */
	private void by(String user, Act act) throws Exception {
		// The current session value is read first so it can be written back after the action; seed
		// passwords are the user name followed by "123".
		String key = app.getString(R.string.session), session = prefs().getValue(key);
		prefs().saveValue(key, new User(app).login(user, user + "123").getString("session"));
		act.run();
		prefs().saveValue(key, session);
	}

	private ActivityController<MainActivity> main(String user) {
		// Builds MainActivity from the intent that signing in started, so it receives the same
		// extras a real launch would.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(signIn(user)).getNextStartedActivity()).setup();
	}

	private static int count(ListView list) {
		// The adapter count includes the loading footer, so footers are subtracted to count
		// notifications alone.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private void settle() {
		// Advances the main looper clock by one second, running posted and delayed work such as
		// layout and page delivery.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * setSelection scrolls the row into view; ListView only has children for visible rows, so the
	 * child index is relative to the first visible position, e.g. position 9 with first visible 5
	 * is child 4.
	 */
	private View click(ListView list, int position) {
		list.setSelection(position);
		settle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, position);
		return row;
	}
}
