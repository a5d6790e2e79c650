/*
 * Records a microphone clip of up to ten seconds into one fixed 3GP file on external storage. The
 * user can play the clip back, discard it, or return it to the calling activity. A single record
 * button steps through the cycle held in record_status. Clear resets everything to the starting
 * state, and use-it returns the file path as the result intent's data with RESULT_OK. The
 * MediaRecorder is configured by innitRecorder and released by stop, while a new MediaPlayer is
 * created for each playback. A java.util.Timer advances the progress bar in 500 ms steps during
 * both recording and playback.
 */
package com.alsarel;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvivik.helpers.GAHelper;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordAudioActivity extends Activity {

	private String TAG = "RecordAudioActivity";

	/**
	 * Configured and ready while record_status is ""; stop() releases it and sets it to null, so
	 * another recording needs innitRecorder, which clear calls.
	 */
	private MediaRecorder myRecorder;
	private MediaPlayer myPlayer;
	/**
	 * Every recording uses this same path, so a new recording overwrites the previous clip.
	 */
	private String outputFile = null;
	private Button bntClear;
	private Button bntUseIt;
	private ImageView bntRecord;
	private TextView text;
	private TextView lbl_time_end;
	/**
	 * Holds one of "", "START", "STOP" or "PLAY"; besides the record button, the max-duration and
	 * playback-completion callbacks also set it to "STOP".
	 */
	private String record_status = "";

	private ProgressBar progressBar;
	private Timer progressBarAdvancer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_audio);

		text = (TextView) findViewById(R.id.txt_record_audio_status);
		progressBar = (ProgressBar) findViewById(R.id.pb_record_audio);
		lbl_time_end = (TextView) findViewById(R.id.lbl_record_time_end);

		outputFile = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/alpha_temp.3gp";

		// innit MediaRecorder
		innitRecorder();

		// criar, parar e iniciar a gravatiçao
		bntRecord = (ImageView) findViewById(R.id.btn_record_audio);

		bntRecord.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Each tap moves record_status one step: "" starts recording, "START" stops it,
				// "STOP" plays the clip, "PLAY" stops playback and returns to "STOP". A recording or
				// playback that cannot start leaves the step where it was.
				if (record_status.equals("")) {

					if (start()) {
						record_status = "START";
					}

				} else if (record_status.equals("START")) {

					stop();
					record_status = "STOP";

				} else if (record_status.equals("STOP")) {

					if (play()) {
						record_status = "PLAY";
					}

				} else if (record_status.equals("PLAY")) {

					stopPlay();
					record_status = "STOP";
				}
			}

		});

		// limpar o audio ja criado
		bntClear = (Button) findViewById(R.id.btn_record_audio_crear);

		bntClear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Ends any active recording or playback before the file it uses is deleted.
				if (!record_status.equals("")) {
					if (record_status.equals("START")) {
						stop();
					} else if (record_status.equals("STOP")) {
						// already stopped, nothing to do
					} else if (record_status.equals("PLAY")) {
						stopPlay();
					}
				}

				File file = new File(outputFile);
				// The boolean result of delete is ignored, so clearing when no file exists yet
				// simply continues with the reset.
				file.delete();

				// stop() has released and nulled the recorder, so a fresh one is needed before the
				// next tap can start recording.
				innitRecorder();

				record_status = "";
				text.setText(R.string.label_record_audio_status_start);
				lbl_time_end.setText(R.string.label_record_time_end);
				bntRecord.setImageResource(R.drawable.ic_micro_off);
				progressBar.setProgress(0);
				bntUseIt.setEnabled(false);
			}
		});

		// chamar a intent para usar it
		bntUseIt = (Button) findViewById(R.id.btn_record_audio_use_it);
		// Disabled until stop() completes, so no result can be returned before a clip exists.
		bntUseIt.setEnabled(false);

		bntUseIt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The plain file path is parsed into a Uri without a scheme and returned inside
				// the intent that started this activity.
				getIntent().setData(Uri.parse(outputFile));
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		});

		// start Google Analytics report
		GAHelper ga = new GAHelper(this);
		ga.triggerGA(TAG);
	}

	/**
	 * Releases any previous recorder before replacing it. The setters run in the order
	 * MediaRecorder requires: source, then output format, then encoder and output file.
	 */
	public void innitRecorder() {
		if (myRecorder != null) {
			myRecorder.release();
		}
		myRecorder = new MediaRecorder();
		myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		myRecorder.setOutputFile(outputFile);
	}

	public boolean start() {

		try {
			// 10000 ms matches the default DURATION in progressBarRecordAudio(), so the bar's span
			// equals the recording limit.
			myRecorder.setMaxDuration(10000);
			myRecorder.prepare();
			myRecorder.start();
			progressBarRecordAudio();
		} catch (RuntimeException e) {
			// A busy microphone makes start() throw. Nothing records, so a new recorder waits for
			// the next tap.
			e.printStackTrace();
			innitRecorder();
			Toast.makeText(this, R.string.jfb_error, Toast.LENGTH_LONG).show();
			return false;
		} catch (IOException e) {
			// prepare() throws IOException when it cannot set up the output, for example when the
			// file cannot be opened; recovery is the same as in the RuntimeException branch.
			e.printStackTrace();
			innitRecorder();
			Toast.makeText(this, R.string.jfb_error, Toast.LENGTH_LONG).show();
			return false;
		}
		text.setText(R.string.label_record_audio_status_stop);
		bntRecord.setImageResource(R.drawable.ic_micro_on);
		// When the recorder reports its limit, this callback runs the same stop and "STOP"
		// transition as a manual tap.
		myRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {

				// max duration reached
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					stop();
					record_status = "STOP";
				}
			}
		});
		return true;
	}

	public void stop() {

		try {
			myRecorder.stop();
			// After release this recorder cannot be used again; innitRecorder must create a new
			// one.
			myRecorder.release();
			myRecorder = null;
			stopProgressBarRecordAudio();
			bntRecord.setImageResource(R.drawable.ic_record_audio_play);
			text.setText(R.string.label_record_audio_status_play);
			bntUseIt.setEnabled(true);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

	}

	public boolean play() {

		try {
			myPlayer = new MediaPlayer();

			myPlayer.setDataSource(outputFile);
			myPlayer.prepare();
			myPlayer.start();
			// For playback the bar spans the clip's real length in ms; for example, a 4200 ms clip
			// shows "4 sec".
			progressBarRecordAudio(myPlayer.getDuration());
			bntRecord.setImageResource(R.drawable.ic_record_audio_stop);
			text.setText(R.string.label_record_audio_status_play_stop);
			myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					stopProgressBarRecordAudio();
					bntRecord.setImageResource(R.drawable.ic_record_audio_play);
					record_status = "STOP";
					// Returning to "STOP" and freeing the player means the next tap plays the clip
					// again from a new MediaPlayer.
					myPlayer.release();
					myPlayer = null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			myPlayer.release();
			myPlayer = null;
			Toast.makeText(this, R.string.jfb_error, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public void stopPlay() {
		try {
			// The completion callback may already have released the player and set it to null, in
			// which case nothing is done here.
			if (myPlayer != null) {
				myPlayer.stop();
				myPlayer.release();
				myPlayer = null;
				stopProgressBarRecordAudio();
				bntRecord.setImageResource(R.drawable.ic_record_audio_play);
				text.setText(R.string.label_record_audio_status_play);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void progressBarRecordAudio() {
		int DURATION = 10 * 1000;
		progressBarRecordAudio(DURATION);
	}

	public void progressBarRecordAudio(final int max_duration) {
		final int DURATION = max_duration;

		// Integer division drops the remainder, so 10000 shows "10 sec" and 9999 shows "9 sec".
		lbl_time_end.setText((DURATION / 1000) + " sec");

		progressBar.setMax(DURATION);
		progressBar.setProgress(0);

		progressBarAdvancer = new Timer();
		// The task runs on the Timer's own background thread, firing immediately and then every
		// 500 ms. Each tick adds 500 to the progress, so a 10000 ms span takes 20 ticks to fill.
		progressBarAdvancer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				if (progressBar.getProgress() <= DURATION) {
					progressBar.setProgress(progressBar.getProgress() + 500);
				} else {
					stopProgressBarRecordAudio();
				}
			}

		}, 0, 500);
	}

	public void stopProgressBarRecordAudio() {
		// A cancelled Timer cannot be rescheduled, which is why progressBarRecordAudio creates a
		// new one each time; purge clears the cancelled task from its queue.
		progressBarAdvancer.cancel();
		progressBarAdvancer.purge();
	}
}
