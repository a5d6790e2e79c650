package com.elvivik.helpers;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.alsarel.R;

import java.io.IOException;

/**
 * Plays the file at file_path with the play/pause button and seek bar inside view. Seek bar values
 * are milliseconds.
 */
public class MediaPlayerAudio {

    private MediaPlayer myAudioPlayer;
    private SeekBar seekBarAudio;
    private ImageButton btn_play_stop_audio;
    Handler handler;

    private View view;

    private String file_path;

    private boolean isStarted = false;
    /**
     * isMoveingSeekBar is true only during a user drag. wasMovedSeekBar remembers a drag made
     * before playback, so startPlay can apply it.
     */
    private boolean isMoveingSeekBar = false;
    private boolean wasMovedSeekBar = false;

    private MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            stopPlay();
        }
    };

    private MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false makes MediaPlayer call the completion listener, which resets
            // playback.
            return false;
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarOnSeekChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isMoveingSeekBar = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isMoveingSeekBar = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // updatePosition's setProgress also fires this. The flag keeps those ticks from
            // seeking.
            if (isMoveingSeekBar) {
                myAudioPlayer.seekTo(progress);
                wasMovedSeekBar = true;
            }
        }
    };

    private final Runnable updatePositionRunnable = new Runnable() {

        @Override
        public void run() {
            updatePosition();
        }

    };

    public MediaPlayerAudio(View v, String path){

        this.view = v;
        this.file_path = path;
        initAudioPlayer();

    }

    private void initAudioPlayer(){

        btn_play_stop_audio = (ImageButton) view.findViewById(R.id.btn_bit_create_play_stop_audio);
        seekBarAudio = (SeekBar) view.findViewById(R.id.seek_bar_audio_status);

        btn_play_stop_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });

        seekBarAudio.setOnSeekBarChangeListener(seekBarOnSeekChangeListener);

        handler = new Handler();

        myAudioPlayer = new MediaPlayer();
        myAudioPlayer.setOnCompletionListener(onCompletion);
        myAudioPlayer.setOnErrorListener(onError);

    }

    /**
     * If playing, it pauses. If paused after a start, it resumes. Otherwise it prepares the file
     * from the beginning.
     */
    public void playAudio() {
        if (myAudioPlayer.isPlaying()) {
            Log.i("myAudioPlayer: ", "isPlaying");
            handler.removeCallbacks(updatePositionRunnable);
            myAudioPlayer.pause();
            btn_play_stop_audio.setImageResource(R.drawable.ic_media_play);
        } else if (isStarted) {
            Log.i("myAudioPlayer: ", "isStarted");
            myAudioPlayer.start();
            btn_play_stop_audio.setImageResource(R.drawable.ic_media_pause);
            updatePosition();
        } else {
            Log.i("myAudioPlayer: ", "startPlay");
            startPlay();
        }
    }

    private void startPlay() {

        Log.i("File Path Audio: ",file_path);
        // stop and reset return the player to idle, so setDataSource is allowed even after earlier
        // use.
        myAudioPlayer.stop();
        myAudioPlayer.reset();

        try{
            myAudioPlayer.setDataSource(file_path);
            // prepare is synchronous and blocks this thread until the file is ready.
            myAudioPlayer.prepare();
            myAudioPlayer.start();
            if (wasMovedSeekBar) {
                myAudioPlayer.seekTo(seekBarAudio.getProgress());
                wasMovedSeekBar = false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(view.getContext(), R.string.jfb_error, Toast.LENGTH_LONG).show();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(view.getContext(), R.string.jfb_error, Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(view.getContext(), R.string.jfb_error, Toast.LENGTH_LONG).show();
            return;
        }

        // The duration becomes the maximum so progress and position share milliseconds; for
        // example, a 90 s file gives 90000.
        seekBarAudio.setMax(myAudioPlayer.getDuration());
        btn_play_stop_audio.setImageResource(R.drawable.ic_media_pause);
        updatePosition();
        isStarted = true;

    }

    /**
     * Runs on completion and leaves the player idle, so the next press prepares again.
     */
    private void stopPlay() {
        myAudioPlayer.stop();
        myAudioPlayer.reset();
        btn_play_stop_audio.setImageResource(R.drawable.ic_media_play);
        handler.removeCallbacks(updatePositionRunnable);
        seekBarAudio.setProgress(0);
        isStarted = false;
    }

    private void updatePosition() {
        // Removing first keeps at most one update pending. It then repeats every 250 ms until
        // removed.
        handler.removeCallbacks(updatePositionRunnable);
        seekBarAudio.setProgress(myAudioPlayer.getCurrentPosition());
        handler.postDelayed(updatePositionRunnable, 250);
    }

}
