/*
 * Drives CreateBitActivity, opened from the main menu or from a share intent, through its attach
 * buttons, sharing levels and recipients. publish then taps Done and returns the newest bit the
 * server stored. Asserts check the title, content_type (0 none, 1 image, 2 video, 3 document, 4
 * audio), sharing_level, viewers, recipients and the uploaded bytes. Media stands in for the
 * device's media store and a document provider. It is registered under two authorities before each
 * test, and it hands file paths, display names and streams to the shadow content resolver. attach
 * answers whatever activity a button started with a result intent, after picking a dialog item
 * when one is given.
 */
package com.alsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Publishing a bit: attachments, shares into the app, sharing levels and recipients. */
public class CreateBitTest extends AppHarness {

	/**
	 * The device's media store: the row content://media/.../<name> is the file DCIM/<name> on external storage. A row whose
	 * file is not on the device (kept in the cloud) has no file-path column, nor has any row under another authority (a
	 * document provider's).
	 */
	public static class Media extends ContentProvider {
		/**
		 * Only the last path segment is used, so rows under images, video or the documents
		 * authority all map by name. For example, …/images/media/g.jpg maps to DCIM/g.jpg.
		 */
		static File file(Uri uri) {
			return new File(Environment.getExternalStorageDirectory(), "DCIM/" + uri.getLastPathSegment());
		}

		/**
		 * The written content is what a test later expects the server to have received for this
		 * row.
		 */
		static Uri add(Uri table, String name, String content) throws IOException {
			Uri uri = Uri.withAppendedPath(table, name);
			file(uri).getParentFile().mkdirs();
			Files.write(file(uri).toPath(), content.getBytes());
			return uri;
		}

		public boolean onCreate() {
			return true;
		}

		/** A camera thumbnail saved by insertImage. */
		public Uri insert(Uri table, ContentValues v) {
			Uri uri = Uri.withAppendedPath(table, "camera.jpg");
			file(uri).getParentFile().mkdirs();
			shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
				try {
					return new FileOutputStream(file(uri));
				} catch (IOException e) {
					// The supplier cannot throw a checked exception, so the IOException is
					// wrapped.
					throw new UncheckedIOException(e);
				}
			});
			return uri;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// A row is local only if its DCIM file exists and it belongs to the "media" authority.
			// cloud.jpg, never added, and any documents row get just a display name, so no file
			// path can be read from them.
			boolean local = file(uri).exists() && uri.getAuthority().equals("media");
			MatrixCursor c = new MatrixCursor(new String[] { local ? MediaStore.MediaColumns.DATA : MediaStore.MediaColumns.DISPLAY_NAME });
			c.addRow(new Object[] { local ? file(uri).getPath() : uri.getLastPathSegment() });
			// The input stream supplier is registered on each query, so later reads of the URI
			// open the DCIM file.
			shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> {
				try {
					return new FileInputStream(file(uri));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			return c;
		}

		public String getType(Uri uri) {
			// Only .pdf paths get a MIME type; every other type is null.
			return uri.getPath().endsWith(".pdf") ? "application/pdf" : null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 1;
		}
	}

	/**
	 * External storage root, where files are written and where the app's kept copies are looked
	 * for.
	 */
	private File ext;

	@Before
	public void mediaStore() {
		// One provider per authority: the media store, and the document provider used by the
		// picker test.
		Robolectric.buildContentProvider(Media.class).create("media");
		Robolectric.buildContentProvider(Media.class).create("com.example.files.documents");
		ext = Environment.getExternalStorageDirectory();
	}

	private MainActivity signIn() {
		// next receives the sign-in result and MainActivity.class and yields the main screen the
		// tests start from.
		return next(signIn("alice"), MainActivity.class);
	}

	private CreateBitActivity create(MainActivity main, String title) {
		shadowOf(main).clickMenuItem(R.id.action_create_bit);
		CreateBitActivity c = next(main, CreateBitActivity.class);
		((EditText) c.findViewById(R.id.txtTitle)).setText(title);
		return c;
	}

	/** Taps an attach button (and a dialog item, if any) and answers the started activity with result. */
	private void attach(CreateBitActivity c, int button, int item, Intent result) {
		c.findViewById(button).performClick();
		if (item >= 0) {
			// Some buttons first open a choice dialog, and item picks its entry. For video, 0
			// gives the recorded clip and 1 the picked one.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		}
		// The intent the button started is fed back with RESULT_OK, as if the camera or picker had
		// answered.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	/** Taps Done and returns the bit the server then holds, after the app opened it. */
	private JSONObject publish(CreateBitActivity c) throws Exception {
		shadowOf(c).clickMenuItem(R.id.bit_create_menu_done);
		// Publishing finishes later, so this waits until BitViewActivity is queued. peek leaves
		// the intent queued for getNextStartedActivity below, and the null checks pass over
		// intents with no explicit component.
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null && shadowOf(c).peekNextStartedActivity().getComponent() != null
				&& shadowOf(c).peekNextStartedActivity().getComponent().getClassName().equals(BitViewActivity.class.getName()));
		// The server appends bits, so the last one is the bit just published.
		JSONObject bit = server.bits.get(server.bits.size() - 1);
		Intent open = shadowOf(c).getNextStartedActivity();
		assertEquals(bit.getString("id"), open.getStringExtra("bit_id"));
		// Done finishes the create screen once the bit is open.
		assertTrue(c.isFinishing());
		return bit;
	}

	private String file(JSONObject bit) throws Exception {
		// Uploads are stored by the bit's file name, and their bytes are compared as text.
		return new String(server.files.get(bit.getString("file")));
	}

	@Test
	public void publishesAPhotoForAllFriendsFromTheMainMenu() throws Exception {
		CreateBitActivity c = create(signIn(), "At the lake");
		// Item 0 with a "data" bitmap is the camera answer, and the thumbnail goes through
		// Media.insert.
		attach(c, R.id.btnBitCreateAddImage, 0, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		c.findViewById(R.id.btn_sharinglevel_friends).performClick();
		// Friends level with dialog item 0 gives the single viewer "11" asserted below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		JSONObject bit = publish(c);
		assertEquals("At the lake", bit.getString("title"));
		assertEquals(2, bit.getInt("sharing_level"));
		assertEquals("[\"11\"]", bit.getJSONArray("viewers").toString());
		assertEquals(1, bit.getInt("content_type"));
		// Exactly one copy is kept in the app's folder, byte for byte what was uploaded.
		File[] kept = new File(ext, "AlsaRel").listFiles();
		assertEquals(1, kept.length);
		assertTrue(Arrays.equals(Files.readAllBytes(kept[0].toPath()), server.files.get(bit.getString("file"))));
	}

	@Test
	public void eachPickedAttachmentIsUploadedWithItsType() throws Exception {
		MainActivity main = signIn();
		File doc = new File(ext, "Download/notes.pdf"), audio = new File(ext, "alpha_temp.3gp");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), "pdf".getBytes());
		Files.write(audio.toPath(), "3gp".getBytes());
		Object[][] kinds = {
				{ R.id.btnBitCreateAddImage, 1, Media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "g.jpg", "jpg"), 1, "jpg" },
				{ R.id.btnBitCreateAddVideo, 0, Media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", "recorded"), 2, "recorded" },
				{ R.id.btnBitCreateAddVideo, 1, Media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "w.mp4", "picked"), 2, "picked" },
				{ R.id.btnBitCreateAddDocument, -1, Uri.fromFile(doc), 3, "pdf" },
				{ R.id.btnBitCreateAddAudio, -1, Uri.parse(audio.getPath()), 4, "3gp" } };
		for (Object[] k : kinds) {
			CreateBitActivity c = create(main, "Kind " + k[3]);
			attach(c, (Integer) k[0], (Integer) k[1], new Intent().setData((Uri) k[2]));
			JSONObject bit = publish(c);
			assertEquals(k[3], bit.getInt("content_type"));
			assertEquals(k[4], file(bit));
		}
	}

	@Test
	public void textOrAFileSharedIntoTheAppStartsABit() throws Exception {
		signIn();
		File doc = new File(ext, "Download/plan.pdf");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), "plan".getBytes());
		// Each row is {MIME type, stream URI or null for plain text, expected content_type,
		// expected upload}.
		Object[][] shares = {
				{ "text/plain", null, 0, "" },
				{ "image/jpeg", Media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "s.jpg", "shot"), 1, "shot" },
				{ "video/mp4", Media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "s.mp4", "clip"), 2, "clip" },
				{ "application/pdf", Uri.fromFile(doc), 3, "plan" } };
		for (Object[] s : shares) {
			Intent send = new Intent(Intent.ACTION_SEND).setType((String) s[0]);
			if (s[1] == null) {
				send.putExtra(Intent.EXTRA_TEXT, "Look at this");
			} else {
				send.putExtra(Intent.EXTRA_STREAM, (Uri) s[1]);
			}
			// The component is the one the app's manifest resolves for this share, so the share
			// reaches its real entry point.
			send.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo.getComponentName());
			CreateBitActivity c = Robolectric.buildActivity(CreateBitActivity.class, send).setup().get();
			// A plain-text share takes its title from the text, while a shared file needs a title
			// typed in.
			if (s[1] != null) {
				((EditText) c.findViewById(R.id.txtTitle)).setText("Shared");
			}
			JSONObject bit = publish(c);
			assertEquals(s[1] == null ? "Look at this" : "Shared", bit.getString("title"));
			assertEquals(s[2], bit.getInt("content_type"));
			// A text share has an empty file name, so no upload is looked up.
			assertEquals(s[3], bit.getString("file").isEmpty() ? "" : file(bit));
		}
	}

	@Test
	public void levelDecidesWhoGetsTheBitAndATitleIsRequired() throws Exception {
		MainActivity main = signIn();
		CreateBitActivity c = create(main, "");
		// A new bit starts private, with the SMS and e-mail button disabled.
		assertFalse("the level starts private", c.findViewById(R.id.btn_share_sms_email).isEnabled());
		shadowOf(c).clickMenuItem(R.id.bit_create_menu_done);
		EditText title = c.findViewById(R.id.txtTitle);
		assertEquals(c.getString(R.string.error_field_required), title.getError().toString());
		// An empty title shows the required-field error and keeps the screen open.
		assertFalse(c.isFinishing());
		// {level button, level the server keeps (1 public, 2 friends, 3 private), SMS/e-mail recipients kept}
		Object[][] levels = { { R.id.btn_sharinglevel_private, 3, false }, { R.id.btn_sharinglevel_friends, 2, true },
				{ R.id.btn_sharinglevel_public, 1, true } };
		for (Object[] l : levels) {
			c = create(main, "Level " + l[1]);
			// Switching to public first enables the SMS and e-mail button, so recipients can be
			// chosen before the level under test is picked.
			c.findViewById(R.id.btn_sharinglevel_public).performClick();
			c.findViewById(R.id.btn_share_sms_email).performClick();
			Intent chosen = new Intent().putStringArrayListExtra("FRIENDS_SELECTED_SMS", new ArrayList<>(Arrays.asList("viewer_id-20")))
					.putStringArrayListExtra("FRIENDS_SELECTED_EMAIL", new ArrayList<>(Arrays.asList("viewer_id-30")));
			shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
			c.findViewById((Integer) l[0]).performClick();
			if (l[0].equals(R.id.btn_sharinglevel_friends)) {
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			}
			// Only private disables the button again, and only private drops the chosen
			// recipients. Every level keeps viewer "11".
			assertEquals(l[2], c.findViewById(R.id.btn_share_sms_email).isEnabled());
			JSONObject bit = publish(c);
			assertEquals(l[1], bit.getInt("sharing_level"));
			assertEquals("[\"11\"]", bit.getJSONArray("viewers").toString());
			JSONObject to = bit.getJSONObject("recipients");
			assertEquals((Boolean) l[2] ? "[\"viewer_id-20\"][\"viewer_id-30\"]" : "[][]", to.getJSONArray("sms").toString() + to.getJSONArray("emails"));
		}
	}

	@Test
	public void aDocumentPickerOffersItsDocumentsAndTheChosenOneIsUploaded() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName picker = new ComponentName("com.example.files", "com.example.files.Pick");
		IntentFilter pdf = new IntentFilter(Intent.ACTION_GET_CONTENT);
		pdf.addCategory(Intent.CATEGORY_OPENABLE);
		pdf.addCategory(Intent.CATEGORY_DEFAULT);
		pdf.addDataType("application/pdf");
		// A fake picker is registered that accepts openable PDFs for GET_CONTENT.
		shadowOf(pm).addActivityIfNotPresent(picker);
		shadowOf(pm).addIntentFilterForActivity(picker, pdf);
		CreateBitActivity c = create(signIn(), "Minutes");
		c.findViewById(R.id.btnBitCreateAddDocument).performClick();
		Intent chooser = shadowOf(c).getNextStartedActivityForResult().intent;
		// The document button starts a chooser whose wrapped intent resolves to that picker.
		assertEquals(picker, pm.resolveActivity((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), 0).activityInfo.getComponentName());
		// the provider gives no file path: a copy is uploaded
		Uri doc = Media.add(Uri.parse("content://com.example.files.documents/document"), "minutes.pdf", "minutes");
		shadowOf(c).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(doc));
		JSONObject bit = publish(c);
		assertEquals(3, bit.getInt("content_type"));
		assertEquals("minutes", file(bit));
		// The upload name keeps the .pdf extension.
		assertTrue(bit.getString("file").endsWith(".pdf"));
	}

	@Test
	public void anImageOrVideoWithNoFilePathIsRefused() throws Exception {
		CreateBitActivity c = create(signIn(), "From the cloud");
		// cloud.jpg was never added, so its row has no file path and the image is refused with a
		// toast. The video case below is refused the same way.
		attach(c, R.id.btnBitCreateAddImage, 1, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "cloud.jpg")));
		assertEquals(c.getString(R.string.image_not_valid), ShadowToast.getTextOfLatestToast());
		attach(c, R.id.btnBitCreateAddVideo, 1, new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "cloud.mp4")));
		assertEquals(c.getString(R.string.video_not_valid), ShadowToast.getTextOfLatestToast());
		// Publishing still works, with no attachment.
		assertEquals(0, publish(c).getInt("content_type"));
	}

	@Test
	public void theAudioPreviewShowsAFailureAndEndsWithTheScreen() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer created is recorded in order, so its state can be read after the
		// screen is gone.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		File gone = new File(ext, "gone.3gp"), audio = new File(ext, "alpha_temp.3gp");
		// Setting gone.3gp as a data source throws an IOException, while the audio file plays as a
		// 3000 ms clip.
		ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getPath()), new IOException("unreadable"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ActivityController<CreateBitActivity> screen = Robolectric.buildActivity(CreateBitActivity.class).setup();
		CreateBitActivity c = screen.get();
		ImageButton play = c.findViewById(R.id.btn_bit_create_play_stop_audio);
		attach(c, R.id.btnBitCreateAddAudio, -1, new Intent().setData(Uri.parse(gone.getPath())));
		play.performClick();
		// After the failure, the error toast is shown and the button goes back to the play icon.
		assertEquals(c.getString(R.string.jfb_error), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		attach(c, R.id.btnBitCreateAddAudio, -1, new Intent().setData(Uri.parse(audio.getPath())));
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		screen.pause().stop().destroy();
		// Destroying the screen moves the player to END.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}
}
