/*
 * Tests audio comments from start to end: recording in RecordAudioActivity, handing the clip back
 * to BitCommentsActivity, uploading it, adding a comment that names the uploaded file, and how
 * failures while recording, sending or playing show up. Each test runs against the backend that
 * AppHarness starts, and waitFor turns the main looper while the worker threads make their
 * requests. Recording and playback go through Robolectric's MediaRecorder and MediaPlayer shadows.
 * A test must register media info for a path before the player can prepare it, and it can swap in
 * a shadow whose start throws.
 */
package com.alsarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AudioCommentTest extends AppHarness {

	@Test
	public void recordAndSendAudioComment() throws Exception {
		signIn("carol");
		BitCommentsActivity a = CommentsTest.open("1", "1");
		ListView l = CommentsTest.list(a);
		// The bit's comment list loads on a worker thread, so the test waits until its single
		// starting comment is shown.
		waitFor(() -> l.getAdapter().getCount() == 1);
		View mic = a.findViewById(R.id.btn_bit_comment_send);
		// Backing out of the recorder sends nothing and gives the button back.
		mic.performClick();
		// The mic stays disabled while the recorder is open; only a result from the recorder, even
		// a cancel, enables it again.
		assertFalse(mic.isEnabled());
		// Hands a RESULT_CANCELED back for the recorder intent, as if the user backed out of the
		// recorder.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(mic.isEnabled());
		mic.performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The comments screen starts the recorder with request code 1, and the later RESULT_OK is
		// handed back for this same started intent.
		assertEquals(1, started.requestCode);
		RecordAudioActivity rec = Robolectric.buildActivity(RecordAudioActivity.class, new Intent(started.intent)).setup().get();
		// The file the recorder records into; the clear button deletes it, which the check after
		// that click shows.
		File clip = new File(Environment.getExternalStorageDirectory(), "alpha_temp.3gp");
		// Without a duration registered for this path, the shadow player can't prepare the clip,
		// as the last test shows.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		View record = rec.findViewById(R.id.btn_record_audio), useIt = rec.findViewById(R.id.btn_record_audio_use_it);
		TextView status = (TextView) rec.findViewById(R.id.txt_record_audio_status);
		record.performClick();
		// The first tap starts recording, and the status then offers to stop.
		assertEquals(rec.getString(R.string.label_record_audio_status_stop), status.getText().toString());
		record.performClick();
		// The test writes the clip's bytes itself once recording has stopped, so the upload has
		// known content to compare with.
		Files.write(clip.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		// Stopping a recording enables the use-it button.
		assertTrue(useIt.isEnabled());
		record.performClick();
		// Once a clip exists, the same button plays it and then stops it, and the status follows.
		assertEquals(rec.getString(R.string.label_record_audio_status_play_stop), status.getText().toString());
		record.performClick();
		assertEquals(rec.getString(R.string.label_record_audio_status_play), status.getText().toString());
		// Clearing deletes the clip and disables use-it, so only a new recording can be sent.
		rec.findViewById(R.id.btn_record_audio_crear).performClick();
		assertFalse(clip.exists() || useIt.isEnabled());
		record.performClick();
		record.performClick();
		// Different bytes for the second recording, so the upload check proves that the cleared
		// clip was not sent.
		Files.write(clip.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 4, 5, 6});
		useIt.performClick();
		assertTrue(rec.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
		// Passing the recorder's result intent back makes the comments screen upload the clip and
		// then add the comment.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(rec).getResultIntent());
		waitFor(() -> l.getAdapter().getCount() == 2);
		String audio = server.comments.get(1).optString("audio");
		// The new comment's audio value is the key of a stored file whose bytes equal the second
		// clip.
		assertArrayEquals(Files.readAllBytes(clip.toPath()), server.files.get(audio));
		View row = l.getAdapter().getView(1, null, l);
		assertEquals(View.VISIBLE, row.findViewById(R.id.frame_media_player_audio).getVisibility());
		// Only the row of an audio comment shows the player frame.
		assertEquals(View.GONE, l.getAdapter().getView(0, null, l).findViewById(R.id.frame_media_player_audio).getVisibility());
		// A recording that can't be uploaded is reported.
		server.stop();
		// The backend is down, so this upload fails: an error toast, the mic enabled again, and no
		// new row.
		mic.performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(rec).getResultIntent());
		waitFor(() -> a.getString(R.string.jfb_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(mic.isEnabled());
		assertEquals(2, l.getAdapter().getCount());
	}

	/** A microphone that another app holds: the recorder cannot start. */
	@Implements(MediaRecorder.class)
	public static class BusyMicrophone extends ShadowMediaRecorder {
		/**
		 * Each start throws, the way a busy microphone would.
		 */
		@Implementation
		protected void start() {
			throw new RuntimeException("start failed.");
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void aRecordingThatCannotStartSaysSoAndStaysReady() {
		RecordAudioActivity rec = Robolectric.buildActivity(RecordAudioActivity.class).setup().get();
		View record = rec.findViewById(R.id.btn_record_audio);
		TextView status = (TextView) rec.findViewById(R.id.txt_record_audio_status);
		// Two taps in a row check that a failed start leaves the recorder ready to try again.
		for (int tap = 0; tap < 2; tap++) {
			record.performClick();
			assertEquals(rec.getString(R.string.jfb_error), ShadowToast.getTextOfLatestToast());
			assertEquals(rec.getString(R.string.label_record_audio_status_start), status.getText().toString());
			assertFalse(rec.findViewById(R.id.btn_record_audio_use_it).isEnabled());
		}
	}

	@Test
	public void anAudioCommentThatCannotBeReadSaysSoAndDoesNotPlay() throws Exception {
		// A copy of the first comment with a new id and an audio key that the player is set to
		// fail on.
		server.comments.add(new JSONObject(server.comments.get(0).toString()).put("id", "900").put("audio", "gone"));
		// The player loads a comment's audio from the server's files path plus the audio key, so
		// this address makes its prepare throw.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:8765/files/gone"), new IOException("not found"));
		signIn("carol");
		BitCommentsActivity a = CommentsTest.open("1", "1");
		ListView l = CommentsTest.list(a);
		waitFor(() -> l.getAdapter().getCount() == 2);
		ImageButton play = l.getAdapter().getView(1, null, l).findViewById(R.id.btn_bit_create_play_stop_audio);
		play.performClick();
		assertEquals(a.getString(R.string.jfb_error), ShadowToast.getTextOfLatestToast());
		// After the failed load the button still shows the play icon.
		assertEquals(R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aClipThatCannotBePlayedSaysSoAndCanBePlayedLater() {
		RecordAudioActivity rec = Robolectric.buildActivity(RecordAudioActivity.class).setup().get();
		View record = rec.findViewById(R.id.btn_record_audio);
		TextView status = (TextView) rec.findViewById(R.id.txt_record_audio_status);
		record.performClick();
		record.performClick();
		// Start, stop, then play: no media info is registered for the clip, so playing it fails.
		record.performClick();
		assertEquals(rec.getString(R.string.jfb_error), ShadowToast.getTextOfLatestToast());
		// After the failure the status still offers to play.
		assertEquals(rec.getString(R.string.label_record_audio_status_play), status.getText().toString());
		File clip = new File(Environment.getExternalStorageDirectory(), "alpha_temp.3gp");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Once media info is registered, the same tap plays the clip.
		record.performClick();
		assertEquals(rec.getString(R.string.label_record_audio_status_play_stop), status.getText().toString());
	}
}
