/*
 * Lets the user pick an audio track from the device library, preview it, choose a start point on a
 * two-thumb slider, and put that audio under a given video with ffmpeg. Picking a track builds a
 * new MediaPlayer and starts a handler that polls every 50 ms. The handler moves the slider's play
 * marker and loops playback between the thumbs. Saving runs as a chain: an AsyncTask copies the
 * track to a fixed file, its completion runs an ffmpeg trim from the stored start time, and the
 * ffmpeg success callback, keyed on audioFlag, first muxes video and trimmed audio, then cleans up
 * and opens the share screen. The click handlers, the slider listener, the observer and these
 * callbacks all share the player, startPos, command and the path fields.
 */
package videoeditor.aspiration.com.videoeditor.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import videoeditor.aspiration.com.videoeditor.Adapter.MyLibraryAdapter;
import videoeditor.aspiration.com.videoeditor.Model.AudioInfo;
import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.Util.Preferen;
import videoeditor.aspiration.com.videoeditor.Util.VideoControl;
import videoeditor.aspiration.com.videoeditor.listener.SingleCallback;
import videoeditor.aspiration.com.videoeditor.network.AdsClass;

/**
 * The lifecycle methods pause, resume and release the preview player, and the save button drives
 * the copy, trim and mux chain.
 */
public class AddMusicActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "AddMusicActivity";
    Uri mVideoUri;
    public ArrayList<AudioInfo> allAudio = new ArrayList<>();
    TextView album_name;
    public static MyLibraryAdapter myLibraryAdapter;
    RecyclerView audioLibraryRecyclerView;
    private TextView start_time;
    private TextView end_time;
    private TextView play_stop;
    private TextView song_name;
    private VideoSliceSeekBar seekbar = null;
    private MediaPlayer mp = new MediaPlayer();
    private ImageView btn_play;
    private TextView titleBar;
    private Typeface tf;
    private LinearLayout music_control_layout;
    /**
     * Thumb positions in whole seconds, from the millisecond values the slider reports; for
     * example 65400 ms gives 65.
     */
    private int mStartPos;
    private int mEndPos;
    /**
     * Stays 0 until the user first moves a slider thumb. While it is 0 the observer only tracks
     * position and never loops back at the right thumb.
     */
    private int oneTimeFlag;
    /**
     * Path of the picked track, played in the preview and copied when saving.
     */
    private String audioPath;
    private String videoPath;
    private String video_output_path;
    private Preferen pref;
    public static ImageView btn_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_music_activity);

        setMyFont(findViewById(android.R.id.content));

        // When an ad helper already exists its interstitial is shown. Otherwise one is created
        // here and starts loading, and nothing is shown on this visit.
        if (MainActivity.adsClass != null) {
            MainActivity.adsClass.showFbInterstitial();
        } else {
            MainActivity.adsClass = new AdsClass(AddMusicActivity.this);
            MainActivity.adsClass.loadFacebookFullscreenAds();
        }
        pref = new Preferen(getApplicationContext());

        allAudio = getAllAudioFiles();
        // The video comes from the caller's "Video_Path" extra. ShareActivity gets it unchanged if
        // no track is picked before saving.
        videoPath = getIntent().getStringExtra("Video_Path");
        mVideoUri = Uri.parse(videoPath);
        makeSubAppFolder(makeAppFolder("MovieMaker"), "audio");


        album_name = findViewById(R.id.album_name);

        titleBar = findViewById(R.id.txt_TitleBar);
        titleBar.setTypeface(tf);

        audioLibraryRecyclerView = findViewById(R.id.audio_recyclerview);
        audioLibraryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        audioLibraryRecyclerView.setAdapter(myLibraryAdapter = new MyLibraryAdapter(getApplicationContext(), allAudio));

        music_control_layout = findViewById(R.id.player_layout);

        // Runs when a library row is tapped; a null audio is ignored.
        myLibraryAdapter.setItemClickCallback(new SingleCallback<Boolean, AudioInfo, Integer>() {
            @Override
            public void onSingleCallback(Boolean isSelected, AudioInfo audio, Integer postion) {

                if (audio != null) {

                    music_control_layout.setVisibility(View.VISIBLE);
                    audioPath = audio.getAudioPath();
                    // The track length is kept for the percentage shown in onProgress.
                    durationInMs = VideoControl.getDuration(AddMusicActivity.this
                            , Uri.parse(audioPath));
                    song_name.setText(getFileName(audioPath));

                    try {
                        if (mp != null && mp.isPlaying()) {
                            mp.pause();

                        }
                        // A fresh player for each pick. The previous one is paused and released
                        // first, so two tracks do not play at once.
                        mp.release();
                        mp = new MediaPlayer();

                        try {
                            mp.setDataSource(audioPath);
                            mp.prepare();
                            // The slider range becomes the track length in ms and both thumbs are
                            // reset to cover the whole track, so a new pick drops any earlier
                            // trim.
                            seekbar.setMaxValue(mp.getDuration());
                            mp.seekTo(0);
                            seekbar.setLeftProgress(0);
                            seekbar.setRightProgress(mp.getDuration());
                            seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                            mp.start();
                            // Starts the 50 ms polling that moves the play marker; see
                            // StateObserver.
                            videoStateObserver.startVideoProgressObserving();
                            // The label text doubles as the play state read by onClick and
                            // onResume, so these exact strings must stay in step across all three
                            // places.
                            play_stop.setText("isPlaying");
                            btn_play.setImageResource(R.drawable.ic_btn_pause);
                            start_time.setText(getTotalTime(mp.getCurrentPosition()));


                        } catch (Exception e) {
                            // If the file can't be prepared, the error is only logged and the
                            // controls stay shown.
                            e.printStackTrace();
                        }

                        seekbar.setMaxValue(mp.getDuration());

                        // The completion listener starts the track again, so the preview loops
                        // until paused.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.start();
                            }
                        });

                        // Setting command to anything other than "null" makes the save button take
                        // the ffmpeg path. The trim command actually run is built again in
                        // copyAudioFile.onPostExecute, after tempAudioPath has been set by the
                        // copy.
                        command = "-i " + tempAudioPath + " -strict experimental -acodec copy -ss "
                                + pref.getString("startingTime") +
                                " -b 2097152 "
                                + output_audio_path;

                    } catch (IllegalArgumentException ie) {
                        ie.printStackTrace();
                    } catch (RuntimeException re) {
                        re.printStackTrace();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Video error",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        btn_play = findViewById(R.id.btn_play_pause);
        btn_play.setOnClickListener(this);

        start_time = findViewById(R.id.total_time);
        song_name = findViewById(R.id.song_name);
        song_name.setSelected(true);
        end_time = findViewById(R.id.current_time);

        seekbar = findViewById(R.id.seek_bar);
        play_stop = findViewById(R.id.play_stop);

        // Called with both thumb positions in ms whenever the slider moves.
        seekbar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                Log.e("leftThumb:", leftThumb + " rightThumb:" + rightThumb);

                start_time.setText(getTimeForTrackFormat(leftThumb, true));

                // The left thumb time, prefixed with "00:", is kept in preferences and later read
                // as the -ss start of the trim command.
                pref.putString("startingTime", "00:" + getTimeForTrackFormat(leftThumb, true));

                end_time.setText(getTimeForTrackFormat(rightThumb, true));


                // From here on the observer treats the right thumb as the loop end.
                oneTimeFlag = 1;

                mStartPos = leftThumb / 1000;
                mEndPos = rightThumb / 1000;


                // Playback moves only when the left thumb changed while the track is playing: it
                // jumps to the new left edge and startPos follows. While paused, or when only the
                // right thumb moved, nothing changes here.
                if (startPos == leftThumb) {
                    startPos = leftThumb;

                } else if (startPos != leftThumb) {

                    if (mp.isPlaying()) {
                        mp.pause();
                        mp.seekTo(seekbar.getLeftProgress());
                        startPos = leftThumb;
                        seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                        mp.start();
                        videoStateObserver.startVideoProgressObserving();
                    }
                }
            }
        });

        initUI();


        // The ffmpeg binary is loaded once per screen. If loading fails, a dialog appears whose
        // button closes the activity.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
    }


    /**
     * Builds a default dialog; copyAudioFile later replaces it with its own spinner.
     */
    private void initUI() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnback_text:
                onBackPressed();
                break;
            case R.id.btn_play_pause:
                // Pausing stores the position in startPos, so resuming continues from the same
                // spot.
                if (play_stop.getText().equals("isPlaying")) {
                    startPos = mp.getCurrentPosition();
                    mp.pause();
                    play_stop.setText("isPause");
                    btn_play.setImageResource(R.drawable.ic_btn_play);
                } else {
                    mp.seekTo(startPos);
                    seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                    mp.start();
                    videoStateObserver.startVideoProgressObserving();
                    play_stop.setText("isPlaying");
                    btn_play.setImageResource(R.drawable.ic_btn_pause);
                }
                break;
            case R.id.btn_save:
                // Marks the trim as the running step, so onSuccess knows the first ffmpeg run has
                // finished.
                audioFlag = 1;
                // "null" is the initial text and means no track was picked. In that case the
                // unchanged video goes straight to ShareActivity.
                if (command.equals("null")) {
                    Intent intent = new Intent(AddMusicActivity.this, ShareActivity.class);
                    intent.putExtra("Video_Path", videoPath);
                    intent.putExtra("Create_Gif", false);
                    intent.putExtra("Extract_Music", false);
                    startActivity(intent);
                    finish();
                } else {
                    // The preview is paused, if it plays, and copying and the ffmpeg chain start.
                    if (mp != null) {
                        mp.pause();
                        copyAudioFile(audioPath);
                    }
                }
                break;
        }
    }

    /**
     * Shows a non-cancelable spinner that stays up through the copy and both ffmpeg runs. It is
     * dismissed by the copy failure path, by an ffmpeg failure, or after the final success.
     */
    private void copyAudioFile(String audioPath) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        copyAudioFile copyAudio = new copyAudioFile(audioPath);
        copyAudio.execute("");
    }

    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new loadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(R.drawable.ic_launcher))
                .setTitle("devise not supported")
                .setMessage("devise not supported")
                .setCancelable(false)
                .setPositiveButton("Cancel", new progressDialogInterface())
                .create()
                .show();
    }

    /**
     * If a command is already running, the exception is swallowed and this command does not run.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new executeBinaryResponseHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    @Override
    public void onBackPressed() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mp != null) {
            mp.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a track that was playing is resumed; one paused with the button stays paused.
        if (mp != null && play_stop.getText().equals("isPlaying")) {
            mp.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending observer messages are dropped before the player is released, so a queued tick
        // can't read a released player.
        videoStateObserver.removeCallbacksAndMessages(null);
        if (mp != null) {
            mp.stop();
            mp.release();
        }

    }


    /**
     * Called by the ffmpeg library when loading its binary fails; it shows the same dialog as the
     * unsupported-device case.
     */
    class loadBinaryResponseHandler extends LoadBinaryResponseHandler {

        @Override
        public void onFailure() {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * The dialog's only button closes the activity, since nothing can be saved without ffmpeg.
     */
    class progressDialogInterface implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AddMusicActivity.this.finish();
        }
    }


    /**
     * A new handler is made for each ffmpeg run, and audioFlag tells the trim run apart from the
     * mux run.
     */
    class executeBinaryResponseHandler extends ExecuteBinaryResponseHandler {

        final String[] commandArgs;

        executeBinaryResponseHandler(final String[] commandArgs) {
            this.commandArgs = commandArgs;
        }

        @Override
        public void onFailure(final String s) {
            // A failure at either step leaves audioFlag as it is and does not delete the temporary
            // audio files.
            Log.e(TAG, "Failure command : ffmpeg " + s);
            progressDialog.dismiss();
            Toast.makeText(AddMusicActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(final String s) {

            // Step one is done and the trimmed audio exists, so the mux run starts with this same
            // handler class.
            if (audioFlag == 1) {
                audioFlag = 2;
                // The time-based name gives each saved video its own file.
                video_output_path = makeSubAppFolder(makeAppFolder("MovieMaker")
                        , "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";

                // Takes the video stream from the first input and the audio from the trimmed
                // track, copied without re-encoding. -shortest ends the file at the shorter of the
                // two.
                // Paths are passed as single arguments so spaces in them stay intact
                String cmd[] = new String[]{"-i", videoPath, "-i", output_audio_path, "-strict", "experimental",
                        "-vcodec", "mpeg4", "-b", "2097152", "-c", "copy", "-map", "0:v:0", "-map", "1:a:0",
                        "-shortest", video_output_path};
                if (cmd.length != 0) {
                    execFFmpegBinary(cmd);
                } else {
                    Toast.makeText(AddMusicActivity.this, "null command", Toast.LENGTH_LONG).show();
                }

            } else if (audioFlag == 2) {
                // Step two is done: the dialog closes, both temporary audio files are deleted and
                // the new video goes to ShareActivity.
                progressDialog.dismiss();
                try {
                    deleteFile(output_audio_path);
                    deleteFile(tempAudioPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(AddMusicActivity.this, ShareActivity.class);
                intent.putExtra("Video_Path", video_output_path);
                intent.putExtra("Create_Gif", false);
                intent.putExtra("Extract_Music", false);
                startActivity(intent);
                finish();
            }


        }

        @Override
        public void onProgress(final String s) {
            Log.e(TAG, "Progress command : ffmpeg " + s);
            if (s.contains("time=")) {
                // The 11 characters after the last "time=" in ffmpeg's log line, such as
                // "00:00:05.00", are passed to VideoControl.progressDurationInMs. The result is
                // divided by durationInMs, multiplied by 100 and truncated, so 5000 against a
                // 20000 track shows 25%.
                progressDialog.setMessage("Please wait. " + ((int) ((double) VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16)) / durationInMs * 100.0) + "%             "));
            }
        }

        @Override
        public void onStart() {
            Log.d(TAG, "Started command : ffmpeg " + commandArgs);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : ffmpeg " + commandArgs);
        }


    }


    private ImageView btn_save;
    private ProgressDialog progressDialog;
    /**
     * Holds "null" until a track is picked; the save branch compares against that exact text.
     */
    private String command = "null";
    private String output_audio_path;
    /**
     * 0 before saving, 1 while the trim runs, 2 while the mux runs.
     */
    private int audioFlag = 0;


    FFmpeg ffmpeg;


    /**
     * Created as a field while the activity is constructed, so its messages run on the main thread
     * and it can touch the slider and the player directly.
     */
    private class StateObserver extends Handler {

        /**
         * Prevents queuing a second message while one is pending, so repeated start calls don't
         * create parallel polling loops.
         */
        private boolean alreadyStarted = false;

        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so the delayed runnable's call to startVideoProgressObserving can
            // queue the next tick.
            alreadyStarted = false;

            seekbar.videoPlayingProgress(mp.getCurrentPosition());

            if (oneTimeFlag == 0) {
                postDelayed(observerWork, 50);
            } else if (!mp.isPlaying() || mp.getCurrentPosition() >= seekbar.getRightProgress()) {

                if (mp.isPlaying()) {
                    mp.pause();
                    mp.seekTo(seekbar.getLeftProgress());

                    seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                    mp.start();
                    videoStateObserver.startVideoProgressObserving();
                }

                seekbar.setSliceBlocked(false);
                seekbar.removeVideoStatusThumb();

            } else {
                postDelayed(observerWork, 50);
            }
        }
    }

    /**
     * Playback position in ms, shared by pause, resume and the slider listener.
     */
    int startPos;
    private StateObserver videoStateObserver = new StateObserver();

    private long durationInMs;


    /**
     * Copies the picked track byte for byte to a fixed audio.mp3 in the app's audio folder, off
     * the main thread, so the trim always reads from one known path.
     */
    private class copyAudioFile extends AsyncTask<String, Void, Boolean> {

        String audioPath;

        public copyAudioFile(String audioPath) {
            this.audioPath = audioPath;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                deleteFile(makeSubAppFolder(makeAppFolder("MovieMaker"), "audio") + "/" + "audio.mp3");

                FileInputStream fis = new FileInputStream(audioPath);

                File temp_path = new File(makeSubAppFolder(makeAppFolder("MovieMaker"), "audio") + "/" + "audio.mp3");
                // Any earlier copy is removed before the new one is written.
                if (temp_path.exists()) {
                    temp_path.delete();
                }

                tempAudioPath = makeSubAppFolder(makeAppFolder("MovieMaker"), "audio") + "/" + "audio.mp3";
                FileOutputStream fos = new FileOutputStream(tempAudioPath);

                byte[] buf = new byte[1024];
                int len;

                // Reads up to 1024 bytes at a time, and the loop stops when read returns -1 at the
                // end of the file.
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }

                fis.close();
                fos.close();


            } catch (Exception e) {
                e.printStackTrace();
                // Any error during the copy gives false instead of reaching the trim.
                return false;
            }
            // False when the copy failed; onPostExecute then reports it and runs no trim.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread after the copy; a failed copy closes the dialog and stops
            // the chain here.
            if (!aBoolean) {
                progressDialog.dismiss();
                Toast.makeText(AddMusicActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The trim always writes to a fixed temp.mp3, and an old one is deleted first so
                // ffmpeg does not find an existing file.
                output_audio_path = makeSubAppFolder(makeAppFolder("MovieMaker"), "audio") + "/" + "temp.mp3";
                File temp_path = new File(output_audio_path);
                if (temp_path.exists()) {
                    temp_path.delete();
                }

                // Built now that tempAudioPath holds the copy. With -acodec copy, the track is cut
                // from the stored start time to its end without re-encoding.
                command = "-i " + tempAudioPath + " -strict experimental -acodec copy -ss "
                        + pref.getString("startingTime") +
                        " -b 2097152 "
                        + output_audio_path;

                // Split on single spaces, so each token becomes one ffmpeg argument.
                String cmd[] = command.split(" ");

                if (cmd.length != 0) {
                    execFFmpegBinary(cmd);
                } else {
                    Toast.makeText(AddMusicActivity.this, command, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private String tempAudioPath;


}
