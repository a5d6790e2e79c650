/*
 * Robolectric tests of the profile screens: alice's own profile in MainActivity and
 * UserViewActivity, other users' profiles and the follow, unfollow and add friend actions. Photo
 * changes are driven by answering the gallery pick with a MediaStore row whose file holds PHOTO,
 * then checking the server's stored file, the local copy and the shown drawable. buttons encodes
 * which action buttons show as a five-character string. Some tests stop the server or hold a
 * connection open to check that failures show an error toast and that leaving a loading screen
 * does not crash. The server's user 0 is alice (id 1), and its following and friends maps are
 * keyed by user id.
 */
package com.alsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsarel.listener.UserViewOnClickListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

public class ProfileTest extends AppHarness {

	/** A 1x1 PNG, unlike the seed picture every profile starts with. */
	static final byte[] PHOTO = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/** MainActivity with the own profile picked from the navigation list (row 0), once it has loaded. */
	static MainActivity ownProfile(AppHarness h) {
		// Built without an intent, so it relies on the sign-in already stored; a non-empty bits
		// statistic marks the profile as loaded.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 0, 0);
		h.waitFor(() -> text(main, R.id.lbl_statistics_bits_all).length() > 0);
		return main;
	}

	static String text(Activity a, int id) {
		TextView t = (TextView) a.findViewById(id);
		// Returns "" for a missing view, so wait conditions can poll before the layout exists.
		return t == null ? "" : t.getText().toString();
	}

	/** Taps the photo and answers the pick as a gallery does: with the content Uri of a picture it lists. */
	private void pickPhoto(Activity host) throws Exception {
		ContentResolver cr = host.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
		cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The inserted row is what the query below finds, standing for a photo the gallery lists.
		cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
		host.findViewById(R.id.profileimg).performClick();
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The user's photos are on external storage.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Column 0 is the row id and column 1 the file path the provider assigned, used below to
		// write the bytes and build the result Uri.
		Cursor c = cr.query(pick.getData(), new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null);
		assertTrue("the gallery lists the user's photo", c.moveToFirst());
		File f = new File(c.getString(1));
		f.getParentFile().mkdirs();
		// The file must exist with PHOTO's bytes so that opening the returned content Uri reads
		// them.
		Files.write(f.toPath(), PHOTO);
		Intent result = new Intent().setData(ContentUris.withAppendedId(pick.getData(), c.getLong(0)));
		c.close();
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, result);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private void changePhoto(Activity host) throws Exception {
		Drawable before = ((ImageView) host.findViewById(R.id.profileimg)).getDrawable();
		pickPhoto(host);
		String picture = server.users.get(0).getString("picture");
		// The key into server.files is the picture value's last path segment, e.g. a value ending
		// in "/p.jpg" gives "p.jpg".
		assertTrue(picture, Arrays.equals(PHOTO, server.files.get(picture.substring(picture.lastIndexOf('/') + 1))));
		assertTrue(Arrays.equals(PHOTO, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "AlsaRel/profile_image.jpg").toPath())));
		assertNotSame(before, ((ImageView) host.findViewById(R.id.profileimg)).getDrawable());
	}

	private UserViewActivity view(String id) {
		// A bare Activity hosts the click, since the listener starts UserViewActivity from the
		// clicked view's context.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new UserViewOnClickListener(id).onClick(new View(host));
		UserViewActivity v = next(host, UserViewActivity.class);
		waitFor(() -> text(v, R.id.lbl_statistics_bits_all).length() > 0);
		return v;
	}

	/** Which of edit, add friend, follow, unfollow and the friendship status show, as "V" or "-". */
	private static String buttons(Activity a) {
		// Order is edit, add friend, follow, unfollow, status; e.g. "-VV--" means only add friend
		// and follow show.
		String s = "";
		for (int id : new int[] {R.id.btn_edit_profile, R.id.btn_add_friend, R.id.btn_follow, R.id.btn_unfollow, R.id.btn_friendship_status})
			s += a.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-";
		return s;
	}

	private void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Waits for the latest dialog to close, marking the tapped action as finished.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ownProfileShowsChangesPhotoAndShares() throws Exception {
		signIn("alice");
		MainActivity main = ownProfile(this);
		assertEquals("Alice Moreno", text(main, R.id.lbl_username));
		assertEquals("Photos and travel.", text(main, R.id.lbl_about_me));
		assertEquals("3", text(main, R.id.lbl_statistics_bits_all));
		assertEquals("2", text(main, R.id.lbl_statistics_friends_all));
		changePhoto(main);
		main.findViewById(R.id.btn_share_profile).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Alice Moreno https://app.example/user/alice"));
	}

	@Test
	public void ownProfileOnUserViewChangesPhoto() throws Exception {
		signIn("alice");
		UserViewActivity me = view("1");
		assertEquals("V----", buttons(me));
		changePhoto(me);
	}

	@Test
	public void failedCallsShowAnError() throws Exception {
		signIn("alice");
		MainActivity main = ownProfile(this);
		UserViewActivity me = view("1"), dave = view("4");
		// Alice now follows dave, so this third view offers unfollow.
		server.following.get("1").put("4", 0L);
		UserViewActivity followed = view("4");
		server.stop();
		pickPhoto(main);
		pickPhoto(me);
		tap(dave, R.id.btn_follow);
		tap(dave, R.id.btn_add_friend);
		tap(followed, R.id.btn_unfollow);
		// Five failures: two photo picks, follow, add friend and unfollow, each showing one toast;
		// the buttons stay as before.
		assertEquals(5, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.jfb_error), ShadowToast.getTextOfLatestToast());
		assertEquals("-VV--", buttons(dave));
		assertEquals("-V-V-", buttons(followed));
	}

	@Test
	public void whileTheProfileLoadsShareWaitsAndLeavingIsSafe() throws Exception {
		signIn("alice");
		// A request still arriving holds the stand-in, so the profile fetch waits until it is closed.
		Socket hold = new Socket("127.0.0.1", 8765);
		hold.getOutputStream().write("GET /".getBytes());
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		MyProfileFragment f = new MyProfileFragment();
		c.get().getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		// Clears activities started during setup, so the null check below concerns only the share
		// click.
		shadowOf(c.get()).clearNextStartedActivities();
		c.get().findViewById(R.id.btn_share_profile).performClick();
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		Field tr = MyProfileFragment.class.getDeclaredField("tr");
		tr.setAccessible(true);
		Thread worker = (Thread) tr.get(f);
		Throwable[] crash = {null};
		// An exception on the worker would not fail the test by itself, so it is recorded and
		// asserted null at the end.
		worker.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
		// The screen is destroyed before the connection is released, so the fetch completes only
		// after the fragment is gone; 15 seconds bounds the join.
		c.pause().stop().destroy();
		hold.close();
		worker.join(15000);
		assertFalse(worker.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(crash[0]);
	}

	@Test
	public void otherUsersProfileShowsTheirPicture() throws Exception {
		signIn("alice");
		File mine = new File(Environment.getExternalStorageDirectory(), "AlsaRel/profile_image.jpg");
		mine.getParentFile().mkdirs();
		// Alice's own picture is cached locally; with user_id "4" in the arguments the fragment
		// must show dave's instead.
		Files.write(mine.toPath(), PHOTO);
		// alice's stored picture is 1 pixel wide, dave's (the seed picture) 8.
		MyProfileFragment f = new MyProfileFragment();
		Bundle args = new Bundle();
		args.putString(RuntimeEnvironment.getApplication().getString(R.string.user_id), "4");
		f.setArguments(args);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		ImageView img = (ImageView) a.findViewById(R.id.profileimg);
		waitFor(() -> img.getDrawable() != null && img.getDrawable().getIntrinsicWidth() == 8);
	}

	/** What a user reads of alice's about text, signed in afresh. */
	private String aboutSeenBy(String user) {
		// Clearing the stored values drops the previous user's session before the next sign-in.
		prefs().clearAll();
		signIn(user);
		return text(view("1"), R.id.lbl_about_me);
	}

	@Test
	public void aboutTextShowsOnlyToItsLevel() throws Exception {
		// With level "11" carol reads the text and dave does not; with "10" only alice, the owner,
		// does.
		server.users.get(0).put("about_me_viewer_id", "11");
		assertEquals("Photos and travel.", aboutSeenBy("carol"));
		assertEquals("", aboutSeenBy("dave"));
		server.users.get(0).put("about_me_viewer_id", "10");
		assertEquals("", aboutSeenBy("carol"));
		assertEquals("Photos and travel.", aboutSeenBy("alice"));
	}

	@Test
	public void otherUserIsFollowedUnfollowedAndAdded() {
		signIn("alice");
		UserViewActivity dave = view("4");
		assertEquals("dave", text(dave, R.id.lbl_username));
		assertEquals("-VV--", buttons(dave));
		tap(dave, R.id.btn_follow);
		assertTrue(server.following.get("1").containsKey("4"));
		assertEquals("-V-V-", buttons(dave));
		tap(dave, R.id.btn_unfollow);
		assertFalse(server.following.get("1").containsKey("4"));
		assertEquals("-VV--", buttons(dave));
		tap(dave, R.id.btn_add_friend);
		assertTrue(server.friends.get("1").containsKey("4"));
		// After add friend the button stays visible but no longer accepts clicks.
		assertFalse(dave.findViewById(R.id.btn_add_friend).isClickable());
	}

	@Test
	public void nameAndButtonsFollowTheRelation() {
		signIn("alice");
		UserViewActivity bob = view("2");
		assertEquals("Bob Reyes", text(bob, R.id.lbl_username));
		// Bob is already a friend: only the status shows, with lbl_is_my_friend.
		assertEquals("----V", buttons(bob));
		assertEquals(bob.getString(R.string.lbl_is_my_friend), text(bob, R.id.btn_friendship_status));
		// Dave following alice shows lbl_is_my_follower; once alice follows back, unfollow
		// replaces follow and the status reads lbl_following_us.
		server.following.get("4").put("1", 0L);
		UserViewActivity dave = view("4");
		assertEquals("-VV-V", buttons(dave));
		assertEquals(dave.getString(R.string.lbl_is_my_follower), text(dave, R.id.btn_friendship_status));
		server.following.get("1").put("4", 0L);
		dave = view("4");
		assertEquals("-V-VV", buttons(dave));
		assertEquals(dave.getString(R.string.lbl_following_us), text(dave, R.id.btn_friendship_status));
	}
}
