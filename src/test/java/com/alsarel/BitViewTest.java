/*
 * Tests BitViewActivity: the header and counts of a seed bit, the share text, the player shown for
 * each content type, and opening a bit from browsable links, including loads that fail. Bits with
 * files are published through Bit.publishBit as the signed-in user. file() reads back the address
 * where the backend keeps each bit's file, so player and viewer addresses can be compared. openBit
 * waits until the title is shown, because the bit loads on a worker thread.
 */
package com.alsarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ActivityChooserModel;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvivik.models.Bit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Viewing one bit: its header, counts and content per type, sharing it, and opening it from a link. */
public class BitViewTest extends AppHarness {

	/** Publishes a public bit with a file of the given content type; returns its id. */
	private String publish(String file, int type) throws Exception {
		// Writes 2048 zero bytes to the cache dir and publishes them at sharing level 3. getString
		// throws if the reply has no bit_id, so a failed publish ends the test.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), file);
		Files.write(f.toPath(), new byte[2048]);
		return new Bit(RuntimeEnvironment.getApplication()).publishBit("Bit " + file, 3, new ArrayList<String>(),
				new ArrayList<String>(), new ArrayList<String>(), type, f.getPath()).getString("bit_id");
	}

	/** Where the server keeps the file of the given bit. */
	private String file(String bit) throws Exception {
		// Scans the bits the server holds for this id; it returns null when none matches, and the
		// assertions that use it then fail.
		for (JSONObject b : server.bits)
			if (b.getString("id").equals(bit))
				return "http://127.0.0.1:8765/files/" + b.getString("file");
		return null;
	}

	private static String text(BitViewActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(View v) {
		// The drawable resource the image was created from, as the shadow records it.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void viewBit() {
		signIn("alice");
		BitViewActivity a = openBit(new Intent().putExtra("bit_id", "1").putExtra("user_id", "1"));
		assertEquals("Sunset at the lake", text(a, R.id.bit_title));
		assertEquals("Alice Moreno", text(a, R.id.bit_user_name));
		// The date is shown relative to now.
		assertEquals("5 minutes ago", text(a, R.id.bit_item_date));
		assertEquals("1", text(a, R.id.bit_item_count_visits));
		assertEquals("1", text(a, R.id.bit_item_count_comments));
		// The file info joins the readable size and the extension with " | ".
		assertEquals("74 B | png", text(a, R.id.bit_item_file_info));
		// Level 1 shows the global icon.
		assertEquals(R.drawable.global_icon, icon(a.findViewById(R.id.bit_item_sharing_level_icon)));
		ImageView cover = (ImageView) a.findViewById(R.id.bit_cover);
		assertEquals(View.VISIBLE, cover.getVisibility());
		// The cover image loads on its own, so the test waits for its drawable.
		waitFor(() -> cover.getDrawable() != null);
		// The share intent is read from the ShareActionProvider's default history model, where the
		// activity sets it.
		Intent share = ActivityChooserModel.get(a, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
		assertEquals("#AlsaRel Sunset at the lake https://bitsh.example/b/1 via @BitShareTeam\n\nGet the AlsaRel app: https://bitshare.example/app",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mediaBitsShowTheirPlayer() throws Exception {
		signIn("alice");
		// Content types 2, 3 and 4 are video, document and audio, as publishBit takes them.
		String video = publish("clip.mp4", 2), document = publish("notes.pdf", 3), audio = publish("voice.3gp", 4);

		BitViewActivity v = openBit(new Intent().putExtra("bit_id", video).putExtra("user_id", "1"));
		VideoView player = (VideoView) v.findViewById(R.id.bit_view_video_player);
		assertEquals(View.VISIBLE, v.findViewById(R.id.frame_video_player).getVisibility());
		// The video view plays the file address the server keeps for this bit.
		assertEquals(file(video), shadowOf(player).getVideoURIString());
		// once the video plays, VideoView anchors its controller, which adds the full-screen button
		MediaController controller = ReflectionHelpers.getField(player, "mMediaController");
		controller.setAnchorView((View) player.getParent());
		// The full-screen button is the controller's last child, and tapping it starts a view
		// intent for the file typed as mp4.
		controller.getChildAt(controller.getChildCount() - 1).performClick();
		Intent full = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, full.getAction());
		assertEquals(Uri.parse(file(video)), full.getData());
		assertEquals("video/mp4", full.getType());

		BitViewActivity d = openBit(new Intent().putExtra("bit_id", document).putExtra("user_id", "1"));
		// A document is shown in a web view through a viewer address that carries the encoded file
		// address as its url parameter.
		assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(file(document)),
				shadowOf((WebView) d.findViewById(R.id.web_view_pdf)).getLastLoadedUrl());
		// A document bit hides the cover.
		assertEquals(View.GONE, d.findViewById(R.id.bit_cover).getVisibility());

		// The audio player needs media info registered for the file address before play can
		// prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file(audio)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		BitViewActivity au = openBit(new Intent().putExtra("bit_id", audio).putExtra("user_id", "1"));
		assertEquals(View.VISIBLE, au.findViewById(R.id.frame_media_player_audio).getVisibility());
		View play = au.findViewById(R.id.btn_bit_create_play_stop_audio);
		play.performClick();
		// Play switches the icon to pause, and a second tap switches it back.
		assertEquals(R.drawable.ic_media_pause, icon(play));
		play.performClick();
		assertEquals(R.drawable.ic_media_play, icon(play));
	}

	@Test
	public void openFromLinks() throws Exception {
		signIn("alice");
		// A short link, a full link and an app link; the ith link opens seed bit 2, 3 and 1, with
		// the title and sharing icon at the same index below.
		String[] links = {"https://bitsh.example/b/2", "https://bitshare.example/bit/3", "alsarelapp://bit/1?ref=mail"};
		String[] titles = {"Dinner plans https://example.com/menu", "Note to self", "Sunset at the lake"};
		int[] icons = {R.drawable.friends_icon, R.drawable.private_icon, R.drawable.global_icon};
		for (int i = 0; i < 3; i++) {
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(links[i])).addCategory(Intent.CATEGORY_BROWSABLE);
			// Each link must resolve to BitViewActivity through the package manager, so a missing
			// intent filter fails here.
			assertEquals(BitViewActivity.class.getName(),
					RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
			BitViewActivity a = openBit(link);
			assertEquals(titles[i], text(a, R.id.bit_title));
			assertEquals(icons[i], icon(a.findViewById(R.id.bit_item_sharing_level_icon)));
			// Only the first bit has a link in its title.
			if (i == 0) {
				// the link in the title is previewed
				assertEquals(View.VISIBLE, a.findViewById(R.id.layout_extract_url).getVisibility());
				assertEquals("example.com", text(a, R.id.extract_url_title));
				assertEquals("https://example.com/menu", text(a, R.id.extract_url_full_url));
			}
		}
		// a bit that is not found, no reply, and a reply without its keys: the error is shown and the loading view goes
		failedLoadEnds(BitViewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("alsarelapp://bit/999")), R.id.bit_view_loading, "Bit not found.");
		Intent bit = new Intent(Intent.ACTION_VIEW, Uri.parse("alsarelapp://bit/1"));
		String error = RuntimeEnvironment.getApplication().getString(R.string.jfb_error);
		server.stop();
		// With the backend stopped the load gets no reply and shows the general error.
		failedLoadEnds(BitViewActivity.class, bit, R.id.bit_view_loading, error);
		// The next case expects the same text, so the old toast is cleared first; without this its
		// check could pass before the new load ends.
		ShadowToast.reset();
		// Every call now gets success with no data, so parsing the bit fails and the general error
		// shows again.
		replyToAll("{\"success\":true}");
		failedLoadEnds(BitViewActivity.class, bit, R.id.bit_view_loading, error);
	}
}
