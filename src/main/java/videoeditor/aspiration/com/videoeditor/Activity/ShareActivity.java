/*
 * Shows the finished result of an edit and lets the user save a copy or share it. The intent
 * extras pick one of three modes: audio playback with a seek bar, a silent looping GIF preview, or
 * a looping video preview. onCreate must read these extras and the paths before any click, because
 * onClick and every share and save method branch on the is_gif and is_audio flags. Saves copy the
 * file on an AsyncTask into a folder under the app folder and then register the copy with
 * MediaStore. The three save paths share one progress dialog field and keep a separate once-only
 * flag each.
 */
package videoeditor.aspiration.com.videoeditor.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.Util.Preferen;
import videoeditor.aspiration.com.videoeditor.network.AdsClass;

/**
 * All taps on the screen's buttons arrive in onClick, so any view given this activity as its
 * listener needs a matching case in the switch.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ShareActivity";
    /**
     * play_stop is never meant to be seen: its text, either "isPlaying" or "isPause", is the audio
     * player's state, and the toggle compares that text.
     */
    TextView play_stop, audio_name, duration_txt;
    ImageView ic_whatsapp, ic_twitter, ic_facebook, ic_messanger, ic_insta, ic_save, ic_share, ic_more, back;
    Uri video_uri;
    /**
     * Created only in the audio mode and null in the video and GIF modes, which is why
     * onBackPressed and onDestroy check it before release.
     */
    MediaPlayer mp;
    ImageView music_play_pause, save_audio,ic_share_audio;
    SeekBar music_seek;
    RelativeLayout music_view;
    LinearLayout surface_view;
    /**
     * Position in ms saved on pause and sought to on resume, so playback continues from where it
     * stopped.
     */
    int startPos;
    /**
     * Runs only in the audio mode; onDestroy interrupts it so the polling loop ends.
     */
    Thread updateSeekBar;
    int mediaPos, mediaMax;
    LinearLayout share_audio_file, adlayout, video_share;

    /**
     * Static, so its value is shared by every instance of this screen; rateDialog offers the
     * dialog only while it is 0.
     */
    public static int rateAppFlag = 0;
    /**
     * One field for all three save kinds: each save replaces it with a new dialog, and the task it
     * starts dismisses whatever dialog the field holds when the task finishes.
     */
    private ProgressDialog mProgressDialog;
    Preferen preferen;
    File outputFolder;
    /**
     * Each once-only save flag uses 0 to allow a save and 1 to refuse it; this one covers audio,
     * the next two cover GIF and video.
     */
    private int oneTimeSave = 0;
    private int oneTimeSave_gif = 0;
    private int oneTimeSave_video = 0;
    Boolean is_gif = false;
    Boolean is_audio = false;
    String audioInputPath;
    /**
     * Set only in the GIF mode; the GIF branches of the share and save methods read it.
     */
    String gif_path;

    VideoView videoView;

    /**
     * Read from the intent in both the video and GIF modes and left null in the audio mode; in the
     * GIF mode it still drives the looping preview.
     */
    String videoInputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the flags and paths are read before the player is set up, because
        // setup branches on is_audio and the video path.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        adlayout = findViewById(R.id.linearLayout2);
        // Reuses the static ads object if one exists; otherwise it creates one and loads the
        // fullscreen ad instead of showing it.
        if (MainActivity.adsClass != null) {
            MainActivity.adsClass.showFbInterstitial();
            MainActivity.adsClass.loadFacebookNativeAd(adlayout);
        } else {
            MainActivity.adsClass = new AdsClass(this);
            MainActivity.adsClass.loadFacebookFullscreenAds();
            MainActivity.adsClass.loadFacebookNativeAd(adlayout);
        }
        setMyFont(findViewById(android.R.id.content));
        preferen = new Preferen(getApplicationContext());
        back = findViewById(R.id.back);
        play_stop = findViewById(R.id.play_stop);
        music_play_pause = findViewById(R.id.music_play_pause);
        audio_name = findViewById(R.id.audio_name);
        music_seek = findViewById(R.id.music_seek);
        duration_txt = findViewById(R.id.duration_txt);
        music_view = findViewById(R.id.music_view);
        save_audio = findViewById(R.id.save_audio);
        share_audio_file = findViewById(R.id.share_audio_file);
        video_share = findViewById(R.id.video_share);
        ic_share_audio = findViewById(R.id.ic_share_audio);
        videoView = findViewById(R.id.share_videoplayer);
        surface_view = findViewById(R.id.surface_view);
        ic_whatsapp = findViewById(R.id.ic_whatsapp);
        ic_twitter = findViewById(R.id.ic_twitter);
        ic_facebook = findViewById(R.id.ic_facebook);
        ic_messanger = findViewById(R.id.ic_messanger);
        ic_insta = findViewById(R.id.ic_insta);
        ic_save = findViewById(R.id.ic_save);
        ic_share = findViewById(R.id.ic_share);
        ic_more = findViewById(R.id.ic_more);

        ic_share_audio.setOnClickListener(this);
        save_audio.setOnClickListener(this);

        ic_whatsapp.setOnClickListener(this);
        ic_twitter.setOnClickListener(this);
        ic_facebook.setOnClickListener(this);
        ic_messanger.setOnClickListener(this);
        ic_insta.setOnClickListener(this);
        ic_save.setOnClickListener(this);
        ic_share.setOnClickListener(this);
        ic_more.setOnClickListener(this);

        // Both extras default to false, so an intent without them opens the plain video mode.
        is_gif = getIntent().getBooleanExtra("Create_Gif", false);
        is_audio = getIntent().getBooleanExtra("Extract_Music", false);

        // The audio flag wins over the GIF flag; with both set the screen runs as the audio player
        // and gif_path is never read.
        if (is_audio) {
            audioInputPath = getIntent().getStringExtra("Audio_Path");
            // If the Audio_Path extra is missing, audioInputPath is null and the File constructor
            // throws, so the screen cannot open in the audio mode.
            File file = new File(audioInputPath);
            String song_name = file.getName();
            audio_name.setText(song_name);
            music_view.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            video_share.setVisibility(View.GONE);
            share_audio_file.setVisibility(View.VISIBLE);
        } else {
            // Both branches read Video_Path; the GIF branch also reads Gif_Path, the file that the
            // GIF share and save methods use.
            if (!is_gif) {
                videoInputPath = getIntent().getStringExtra("Video_Path");
            } else {
                videoInputPath = getIntent().getStringExtra("Video_Path");
                gif_path = getIntent().getStringExtra("Gif_Path");
            }
            music_view.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            video_share.setVisibility(View.VISIBLE);
            share_audio_file.setVisibility(View.GONE);
        }
        back.setOnClickListener(this);

        music_play_pause.setOnClickListener(this);
        if (is_audio) {
            // Tied to the main looper, so a runnable posted from the polling thread runs where
            // views may be changed.
            final Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
            final Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // A screen that is leaving has released its player.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // Hours are dropped: 3725000 ms gives 3725 s, the remainder 125, then 2
                    // minutes and 5 seconds, shown as "02:05".
                    int milisecond = mp.getCurrentPosition();
                    int second = milisecond / 1000;
                    int rem = second % 3600;
                    int minutes = rem / 60;
                    int seconds = rem % 60;
                    duration_txt.setText(String.format("%02d:%02d", minutes, seconds));
                }
            };
            // Polls the player every 500 ms and stops once the position reaches the duration taken
            // at start, or once the screen is destroyed; text updates go through mainHandler
            // because views may only be changed on the main thread.
            updateSeekBar = new Thread() {
                @Override
                public void run() {
                    // The maximum is the track length in ms, so a progress value can be passed
                    // straight to seekTo.
                    music_seek.setMax(mp.getDuration());
                    music_seek.setProgress(0);
                    int totalDuration = mp.getDuration();
                    int currentPosition = 0;
                    // Reads the duration once; if playback stops before the end, the loop keeps
                    // polling until the thread is interrupted or the player is released.
                    while (currentPosition < totalDuration) {
                        try {
                            sleep(500);
                            currentPosition = mp.getCurrentPosition();
                            music_seek.setProgress(currentPosition);
                            mainHandler.post(myRunnable);
                        } catch (InterruptedException | IllegalStateException e) {
                            // Interrupted at destroy, or the player was released: polling ends.
                            return;
                        }
                    }
                }
            };

            // The player is prepared synchronously before start, so the duration is known when the
            // polling thread reads it.
            mp = new MediaPlayer();
            try {
                mp.setDataSource(audioInputPath);
                mp.prepare();
                mp.start();
                play_stop.setText("isPlaying");
                // The polling thread starts only if start succeeded; if prepare throws, the thread
                // is never started and the seek bar stays at 0.
                if (mp.isPlaying()) {
                    updateSeekBar.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPos = mp.getCurrentPosition();
            mediaMax = mp.getDuration();
            // At the end of playback the track is rewound and the UI is put back to the paused
            // state, so the next toggle tap calls start from 0.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    music_play_pause.setImageResource(R.drawable.ic_play);
                    mp.seekTo(0);
                    music_seek.setProgress(0);
                    play_stop.setText("isPause");
                    duration_txt.setText("00:00");
                }
            });

            music_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Drag-to-seek always resumes playback, even if the player was paused before
                    // the drag.
                    mp.pause();
                    mp.seekTo(seekBar.getProgress());
                    mp.start();
                    // The text comes from getDuration, so it shows the track length: 125000 ms
                    // shows "02:05".
                    int milisecond = mp.getDuration();
                    int second = milisecond / 1000;
                    int rem = second % 3600;
                    int minutes = rem / 60;
                    int seconds = rem % 60;
                    duration_txt.setText(String.format("%02d:%02d", minutes, seconds));
                    music_play_pause.setImageResource(R.drawable.ic_pause);
                    play_stop.setText("isPlaying");
                }
            });


        } else {
            // Video and GIF modes both preview the video file; only the volume differs.
            videoView.setVideoPath(videoInputPath);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Adjust the size of the video
                    // so it fits on the screen
                    int videoWidth = mediaPlayer.getVideoWidth();
                    int videoHeight = mediaPlayer.getVideoHeight();
                    // Letterboxing example: a 1920x1080 video gives 1.778 and a 1080x1920 surface
                    // gives 0.5625, so the first branch sets the width to 1080 and the height to
                    // 1080 / 1.778, which is 607.
                    float videoProportion = (float) videoWidth / (float) videoHeight;
                    int screenWidth = surface_view.getWidth();
                    int screenHeight = surface_view.getHeight();
                    float screenProportion = (float) screenWidth / (float) screenHeight;

                    ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                    // A wider video is fitted to the surface width and a taller one to the surface
                    // height, so the whole frame stays visible and the aspect ratio is kept.
                    if (videoProportion > screenProportion) {
                        lp.width = screenWidth;
                        lp.height = (int) (screenWidth / videoProportion);
                    } else {
                        lp.width = (int) (videoProportion * screenHeight);
                        lp.height = screenHeight;
                    }
                    videoView.setLayoutParams(lp);


                    mediaPlayer.start();
                    // GIF previews play muted; setVolume(0) sets both channels to 0.
                    if (is_gif) {
                        setVolume(0, mediaPlayer);
                    }
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Rewinding and restarting on completion makes the preview loop with no end.
                    mp.seekTo(0);
                    mp.start();
                }
            });
        }
    }


    // Logarithmic volume: an argument of `0` mutes the player, higher values raise the volume
    private void setVolume(int mute, MediaPlayer mediaPlayer) {
        final int MAX_VOLUME = 100;
        int value = MAX_VOLUME - mute;
        // With a mute value of 50, value is 50, log(50)/log(100) is about 0.849, and the volume is
        // about 0.151; a value of 0 or less makes percent 0 and the volume 1.
        final float percent = (value > 0) ? (float) (Math.log(value) / Math.log(MAX_VOLUME)) : 0;

        float volume = 1 - percent;
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void onBackPressed() {
        // The player is released here and again in onDestroy; the null check covers the modes with
        // no player.
        if (mp != null) {
            mp.release();
        }

        deleteFile(videoInputPath);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Interrupting first makes the polling thread leave its sleep and return; if it is already
        // calling the player, the IllegalStateException catch ends it.
        super.onDestroy();
        if (updateSeekBar != null) {
            updateSeekBar.interrupt();
        }
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    public void onClick(View v) {
        // Share and save taps run their action first and then may offer the rating dialog, so the
        // dialog can open over the share sheet.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.music_play_pause:
                // Installs the real toggle listener on this view, replacing this activity as its
                // listener, and runs it for this first tap.
                music_play_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check uses the text state and not mp.isPlaying, so the label must be
                        // kept in step at every start and pause.
                        if (play_stop.getText().equals("isPlaying")) {
                            // The position is read before pause so the resume branch can seek back
                            // to it.
                            startPos = mp.getCurrentPosition();
                            mp.pause();
                            play_stop.setText("isPause");
                            music_play_pause.setImageResource(R.drawable.ic_play);
                        } else {
                            mp.seekTo(startPos);
                            mp.start();
                            play_stop.setText("isPlaying");
                            music_play_pause.setImageResource(R.drawable.ic_pause);
                        }
                    }
                });
                music_play_pause.callOnClick();
                break;
            case R.id.ic_whatsapp:
                sendwhatsupVideo(videoInputPath, v);
                rateDialog();
                break;
            case R.id.ic_twitter:
                sendTwitter(videoInputPath, v);
                rateDialog();
                break;
            case R.id.ic_facebook:
                sendFacebookAppMsg(videoInputPath, v);
                rateDialog();
                break;
            case R.id.ic_messanger:
                sendMessangerAppMsg(videoInputPath, v);
                rateDialog();
                break;
            case R.id.ic_insta:
                sendInstagramAppMsg(videoInputPath, v);
                rateDialog();
                break;
            case R.id.ic_save:
                save_file(videoInputPath, v);
                rateDialog();
                break;
            case R.id.ic_share:
                shareVideo(videoInputPath);
                rateDialog();
                break;
            case R.id.ic_share_audio:
                shareAudio();
                rateDialog();
                break;
            case R.id.save_audio:

                saveFile(v);
                rateDialog();
                break;
        }
    }


    private void rateDialog() {
        // nextInt(2) returns 0 or 1, so number is 1 or 2 and the dialog opens on about half of the
        // qualifying taps.
        Log.e(TAG, "rateDialog: " + rateAppFlag);
        if (rateAppFlag == 0) {

            Random random = new Random();
            int number = random.nextInt(2) + 1;
            if (number == 2) {
                RateThisApp.showRateDialog(this, R.style.MyAlertDialogStyle2);
            }
        }
    }

    private void saveFile(View v) {

        // The dialog is shown before the once-only check; the refused branch below has to dismiss
        // it again.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        mProgressDialog.setIndeterminateDrawable(drawable);
        mProgressDialog.show();
        // mkdir creates only the last folder level, so the parent app folder must already exist
        // for this call to succeed.
        outputFolder = new File(makeSubAppFolder(makeAppFolder("MovieMaker"), "Audio"));
        if (!outputFolder.exists()) {
            outputFolder.mkdir();
        }

        // Each save kind is allowed once per activity instance, and again after a failed copy; the
        // flag is set before the copy starts, so a second tap while the task runs is also refused.
        if (oneTimeSave == 0) {
            oneTimeSave = 1;
            saveAudioFile(audioInputPath, v);
        } else {
            // A refused save never starts a task, so nothing else would dismiss this dialog.
            mProgressDialog.dismiss();
            Snackbar.make(v, "File Already Saved", Snackbar.LENGTH_LONG).show();
        }
    }

    private void saveAudioFile(String audioInputPath, View v) {

        // The string passed to execute is ignored; the task takes its input from the constructor.
        new saveAudioFile(audioInputPath, v).execute("");
    }

    /**
     * Copies the extracted audio into the app's Audio folder off the main thread and reports the
     * result on it.
     */
    private class saveAudioFile extends AsyncTask<String, Void, Boolean> {
        String audioPath, savedPath;
        View v;

        public saveAudioFile(String path, View view) {
            audioPath = path;
            v = view;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The streams are closed only on the success path; if the copy fails partway, the
            // method returns false from the catch.
            try {
                FileInputStream fis = new FileInputStream(audioPath);

                // The file name comes from the "videoname" preference, so two saves under the same
                // name write to the same file.
                String audio_name = preferen.getString("videoname");

                // The .mp3 extension is added no matter what format the source file has, for
                // example "Audio/clip.mp3" for the name "clip".
                savedPath = makeSubAppFolder(makeAppFolder("MovieMaker"), "Audio") + "/" + audio_name + ".mp3";

                FileOutputStream fos = new FileOutputStream(savedPath);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream; the loop writes only the bytes read in each
                // pass, up to 1024.
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fis.close();
                fos.close();

                // The copy is added to MediaStore so media apps can list it without waiting for a
                // rescan.
                addAudioToPlayer(savedPath, "audio/mp3", audioPath, getApplicationContext());
            } catch (Exception e) {

                e.printStackTrace();
                return false;
            }
            // False when the copy failed, so onPostExecute reports it and allows another try.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the main thread, so dismissing the dialog and showing the Snackbar are
            // allowed here.
            mProgressDialog.dismiss();
            super.onPostExecute(aBoolean);
            if (!aBoolean) {
                oneTimeSave = 0;
            }
            Snackbar.make(v, aBoolean ? "File Saved" : "Failed to save File", Snackbar.LENGTH_LONG).show();
        }
    }

    //ShareAudio
    public void shareAudio() {
        // Shares the working file, not the saved copy, as a plain file URI through a chooser with
        // no target app set.
        try {
            File file = new File(audioInputPath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            Uri uriAudio = Uri.fromFile(file);
            intent.putExtra(Intent.EXTRA_STREAM, uriAudio);
            startActivity(Intent.createChooser(intent, "Share Audio"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * The GIF flag is checked first, so the GIF mode saves the GIF file and not the video; in the
     * audio mode nothing happens here.
     */
    private void save_file(String videoInputPath, View v) {

        if (is_gif) {
            if (oneTimeSave_gif == 0) {
                oneTimeSave_gif = 1;
                saveGifFile(gif_path, v);
            } else {
                Snackbar.make(v, "Gif Already Saved", Snackbar.LENGTH_LONG).show();
            }

        } else if (!is_audio) {
            if (oneTimeSave_video == 0) {
                oneTimeSave_video = 1;
                saveVideo(videoInputPath, v);
            } else {
                Snackbar.make(v, "Video Already Saved", Snackbar.LENGTH_LONG).show();
            }
        }
    }


    /**
     * The dialog stays up until saveVideoFile's onPostExecute dismisses it.
     */
    private void saveVideo(String videoPath, View view) {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loaderTitle));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.view_9), PorterDuff.Mode.SRC_IN);
        mProgressDialog.setIndeterminateDrawable(drawable);
        mProgressDialog.show();

        new saveVideoFile(videoPath, view).execute("");

    }

    private void saveGifFile(String path, View view) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.apply_loader));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.view_9), PorterDuff.Mode.SRC_IN);
        mProgressDialog.setIndeterminateDrawable(drawable);
        mProgressDialog.show();

        new saveGifFile(path, view).execute("");

    }

    /**
     * Copies the preview video into the app's Video folder and registers it in the gallery.
     */
    private class saveVideoFile extends AsyncTask<String, Void, Boolean> {
        String videoPath;
        View v;

        public saveVideoFile(String path, View view) {

            videoPath = path;
            v = view;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {


                FileInputStream fis = new FileInputStream(videoPath);


                // The name comes from the current time in ms, so saves never overwrite each other
                // unless they start in the same millisecond.
                String savedPath = makeSubAppFolder(makeAppFolder("MovieMaker"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";
                FileOutputStream fos = new FileOutputStream(savedPath);
                byte[] buf = new byte[1024];
                int len;
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fis.close();
                fos.close();
                // Registration comes after both streams are closed, so the gallery entry points at
                // a complete file.
                addVideoToGallery(savedPath);


            } catch (Exception e) {

                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mProgressDialog.dismiss();
            super.onPostExecute(aBoolean);
            // Resetting the flag on failure lets the user try the save again.
            if (!aBoolean) {
                oneTimeSave_video = 0;
            }
            Snackbar.make(v, aBoolean ? "Video Saved" : "Failed to save Video", Snackbar.LENGTH_LONG).show();
        }
    }

    //for gif
    private class saveGifFile extends AsyncTask<String, Void, Boolean> {
        String gifPath;
        View v;

        public saveGifFile(String path, View view) {

            gifPath = path;
            v = view;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {


                // The stream is opened before the exists check, so a missing file already throws
                // FileNotFoundException here and skips the copy.
                FileInputStream fis = new FileInputStream(gifPath);
                File f = new File(gifPath);
                if (f.exists()) {
                    // Named by time in ms, like the video copies, under a Gif subfolder.
                    String savedPath = makeSubAppFolder(makeAppFolder("MovieMaker"), "Gif") + "/Gif_" + System.currentTimeMillis() + ".gif";

                    FileOutputStream fos = new FileOutputStream(savedPath);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = fis.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fis.close();
                    fos.close();
                    addImageToGallery(savedPath, getApplicationContext());

                    Snackbar.make(v, getResources().getString(R.string.gif_saved), Snackbar.LENGTH_LONG).show();

                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Only the dialog is dismissed; oneTimeSave_gif stays 1 after any outcome, so each
            // screen instance saves the GIF once.
            mProgressDialog.dismiss();
            super.onPostExecute(aBoolean);
        }
    }

    // sendMessangerAppMsg
    private void sendMessangerAppMsg(String videoInputPath, View v) {

        // The launch-intent lookup tells whether the target app is installed; if it is not, the
        // user is sent to its store page.
        if (is_gif) {

            File f = new File(gif_path);
            Uri uri = Uri.parse("file://" + f.getAbsolutePath());

            Intent share = new Intent(android.content.Intent.ACTION_SEND);

            share.setPackage("com.facebook.orca");

            PackageManager pm = getApplicationContext().getPackageManager();
            Intent appIntent = pm.getLaunchIntentForPackage("com.facebook.orca");
            if (appIntent != null) {
                try {
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setType("image/gif");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The intent is limited to one package, so the chooser lists only that app's
                    // share targets.
                    startActivity(Intent.createChooser(share, "Share Gif."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setData(Uri.parse("market://details?id=com.facebook.orca"));
                // The market: scheme opens the store app; FLAG_ACTIVITY_NEW_TASK starts it as a
                // task of its own.
                startActivity(intent1);
            }

        } else if (!is_audio) {

            File f = new File(videoInputPath);
            Uri uri = Uri.parse("file://" + f.getAbsolutePath());

            Intent share = new Intent(android.content.Intent.ACTION_SEND);

            share.setPackage("com.facebook.orca");

            PackageManager pm = getApplicationContext().getPackageManager();
            Intent appIntent = pm.getLaunchIntentForPackage("com.facebook.orca");
            if (appIntent != null) {
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("video/mp4");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Gif."));
            } else {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setData(Uri.parse("market://details?id=com.facebook.orca"));
                startActivity(intent1);
            }


        }
    }


    //function for Twitter
    private void sendTwitter(String videoInputPath, View v) {

        // The launch intent only confirms the app is installed; the target activity is chosen by
        // searching the activities that handle the send intent.
        if (is_gif) {
            try {
                PackageManager pm = getApplicationContext().getPackageManager();
                Intent appIntent = pm.getLaunchIntentForPackage("com.twitter.android");
                if (appIntent != null) {

                    try {
                        final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                        tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(gif_path)));

                        tweetIntent.setType("image/jpeg");

                        PackageManager manager = getPackageManager();
                        // MATCH_DEFAULT_ONLY keeps only activities that accept implicit intents,
                        // the same set a chooser would offer.
                        List<ResolveInfo> list = manager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        boolean found = false;
                        for (ResolveInfo info : list) {
                            // The first activity whose class name contains "twitter" is chosen and
                            // set as the explicit target.
                            if (info.activityInfo.name.contains("twitter")) {
                                tweetIntent.setClassName(
                                        info.activityInfo.packageName, info.activityInfo.name);
                                found = true;
                                break;
                            }
                        }
                        // If no activity matches, nothing is launched and the user gets no
                        // message.
                        if (found) {
                            startActivity(tweetIntent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.setData(Uri.parse("market://details?id=com.twitter.android"));
                    startActivity(intent1);
                }
            } catch (ActivityNotFoundException e) {
                // Only ActivityNotFoundException reaches here, for example when the store page
                // cannot be opened.
                Toast.makeText(getApplicationContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
            }
        } else if (!is_audio) {
            try {
                PackageManager pm = getApplicationContext().getPackageManager();
                Intent appIntent = pm.getLaunchIntentForPackage("com.twitter.android");

                if (appIntent != null) {
                    final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                    tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoInputPath)));
                    tweetIntent.setType("video/mp4");
                    PackageManager manager = getPackageManager();
                    List<ResolveInfo> list = manager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    boolean found = false;
                    for (ResolveInfo info : list) {
                        if (info.activityInfo.name.contains("twitter")) {
                            tweetIntent.setClassName(
                                    info.activityInfo.packageName, info.activityInfo.name);
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        startActivity(tweetIntent);
                    }
                } else {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.setData(Uri.parse("market://details?id=com.twitter.android"));
                    startActivity(intent1);
                }

            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
            }

        }
    }


    //function for Instagram
    public void sendInstagramAppMsg(String videoPath, View v) {
        // The GIF branch sends to the target package without checking that it is installed; if it
        // is missing, the catch below swallows the error.
        if (is_gif) {
            try {

                String type = "image/*";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(type);
                File media = new File(gif_path);
                Uri uri = Uri.fromFile(media);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setPackage("com.instagram.android");
                startActivity(share);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!is_audio) {
            // The video branch checks for the app first and opens its store page if it is not
            // installed.
            PackageManager pm = getApplicationContext().getPackageManager();
            Intent appIntent = pm.getLaunchIntentForPackage("com.instagram.android");
            if (appIntent != null) {
                Uri uri = Uri.fromFile(new File(videoPath));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setPackage("com.instagram.android");
                startActivity(intent);

            } else {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setData(Uri.parse("market://details?id=com.instagram.android"));
                startActivity(intent1);
            }

        }
    }

    //function for facebook
    public void sendFacebookAppMsg(String videoPath, View v) {
        // Same pattern as the messaging method: an installed check, a package-limited chooser, and
        // the store page as the fallback.
        if (is_gif) {
            File f = new File(gif_path);
            Uri uri = Uri.parse("file://" + f.getAbsolutePath());
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setPackage("com.facebook.katana");

            PackageManager pm = getApplicationContext().getPackageManager();
            Intent appIntent = pm.getLaunchIntentForPackage("com.facebook.katana");
            if (appIntent != null) {
                try {
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setType("image/gif");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, "Share Gif."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setData(Uri.parse("market://details?id=com.facebook.katana"));
                startActivity(intent1);
            }

        } else if (!is_audio) {
            File f = new File(videoPath);
            // The URI is a plain file URI; FLAG_GRANT_READ_URI_PERMISSION has effect only on
            // content URIs.
            Uri uri = Uri.parse("file://" + f.getAbsolutePath());
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setPackage("com.facebook.katana");

            PackageManager pm = getApplicationContext().getPackageManager();
            Intent appIntent = pm.getLaunchIntentForPackage("com.facebook.katana");
            if (appIntent != null) {
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("video/mp4");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Gif."));
            } else {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setData(Uri.parse("market://details?id=com.facebook.katana"));
                startActivity(intent1);
            }

        }
    }


    //function for whatsup
    public void sendwhatsupVideo(String videoPath, View v) {

        // The send is restricted to the app package, so no chooser is shown; the GIF and video
        // paths are sent as file URIs.
        if (is_gif) {

            // The GIF branch catches every exception from the send; the video branch below has no
            // catch, so an ActivityNotFoundException there propagates.
            PackageManager pm = getApplicationContext().getPackageManager();
            Intent appIntent = pm.getLaunchIntentForPackage("com.whatsapp");
            if (appIntent != null) {

                try {
                    Uri uri = Uri.fromFile(new File(gif_path));
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/gif");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setPackage("com.whatsapp");
                    startActivity(intent);
                }catch (Exception e) {
                    e.printStackTrace();
                }




            } else {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setData(Uri.parse("market://details?id=com.whatsapp"));
                startActivity(intent1);
            }


        } else if (!is_audio) {

            PackageManager pm = getApplicationContext().getPackageManager();
            Intent appIntent = pm.getLaunchIntentForPackage("com.whatsapp");
            if (appIntent != null) {

                Uri uri = Uri.fromFile(new File(videoPath));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setPackage("com.whatsapp");
                startActivity(intent);

            } else {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setData(Uri.parse("market://details?id=com.whatsapp"));
                startActivity(intent1);
            }


        }
    }

    public void shareVideo(String videoPath) {
        // Unlike the per-app methods, this chooser has no package limit and lists every app that
        // accepts the type.
        if (is_gif) {

            try {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                File file = new File(gif_path);
                Uri uri = Uri.fromFile(file);

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The write grant is added only for the GIF share; the video share sets no grant
                // flags.
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (!is_audio) {

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            File file = new File(videoPath);
            Uri uri = Uri.fromFile(file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);


            startActivity(Intent.createChooser(shareIntent, "Share with"));

        }
    }


    /**
     * Static so it can be called with any Context; the bucket id is the hash of the lower-cased
     * full path, so it differs for each file.
     */
    public static void addImageToGallery(final String filePath, final Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, new File(filePath).getName());
        // DATE_TAKEN is in ms, while addAudioToPlayer stores DATE_ADDED in seconds.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        values.put(MediaStore.Images.ImageColumns.TITLE, new File(filePath).getName());
        values.put(MediaStore.Images.Media.DATA, filePath);
        // String.hashCode is deterministic, so saving the same path again gives the same bucket
        // id.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, filePath.toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, new File(filePath).getName().toLowerCase(Locale.US));

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Uses this activity's ContentResolver; it is called from the background thread of
     * saveVideoFile.
     */
    public void addVideoToGallery(String filePath) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Video.Media.TITLE, new File(filePath).getName());
        values.put(MediaStore.Video.Media.DESCRIPTION, "");
        values.put(MediaStore.Video.Media.DATA, filePath);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.BUCKET_ID, filePath.toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, new File(filePath).getName().toLowerCase(Locale.US));
        values.put(MediaStore.Video.Media.DATA, filePath);

        ContentResolver cr = getContentResolver();
        cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Only the date, type and path are written; the fileTitle argument is not stored.
     */
    public static void addAudioToPlayer(String filePath, String fileType,
                                        String fileTitle, Context context) {
        ContentValues values = new ContentValues();
        // DATE_ADDED is in seconds, so the ms clock is divided by 1000: 1700000000123 ms becomes
        // 1700000000.
        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Media.MIME_TYPE, fileType);
        values.put(MediaStore.Audio.Media.DATA, filePath);

        // The insert needs the file to be fully written, so callers copy the file first and close
        // both streams before they call this.
        context.getContentResolver().insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }


}
