/*
 * Shows the video named by the "Video_Path" extra, scaled to fit its frame and looping, and on
 * Apply runs an ffmpeg command that writes a new mp4, then opens ShareActivity with it. onCreate
 * starts loading the ffmpeg binary and reads the video's duration. The Apply click builds the
 * arguments with command(), shows the progress dialog and hands them to execFFmpegBinary. Its
 * callbacks turn ffmpeg's "time=" lines into a percentage of that duration, and on success
 * result() builds the share intent from the output_path that command() chose. A subclass such as
 * VideoSpeedSlow assigns label and the filters in its constructor, which runs before onCreate
 * reads them.
 */
package videoeditor.aspiration.com.videoeditor.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.Util.VideoControl;

/**
 * Plays the chosen video in a loop and writes a copy twice as fast, sound included, with ffmpeg.
 * VideoSpeedSlow, VideoCropActivity and MusicExtracter are this screen with their own command.
 */
public class VideoSpeedFast extends BaseActivity {

    private static final String TAG = VideoSpeedFast.class.getSimpleName();
    ImageView btCancel;
    /**
     * durationInMs is the denominator of the progress percentage; progressDurationInMs holds the
     * latest time parsed from ffmpeg output.
     */
    private long durationInMs, progressDurationInMs;
    private int videoWidth;
    VideoView video_view;
    ProgressDialog progressDialog;
    String videoInputPath, output_path;
    LinearLayout surface_view;
    Button bt_apply;
    FFmpeg ffmpeg;
    /**
     * The layout, the button's word and the two speed filters; the other tool screens set their
     * own.
     */
    String label = "Fast", videoSpeed = "setpts=0.5*PTS", audioSpeed = "atempo=2.0";
    /**
     * Read only by setContentView in onCreate, so a subclass must assign it in its constructor for
     * it to take effect.
     */
    int layout = R.layout.video_tool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or they would all return null.
        setContentView(layout);
        setMyFont(findViewById(android.R.id.content));

        video_view = findViewById(R.id.video_view);
        surface_view = findViewById(R.id.surface_view);
        bt_apply = findViewById(R.id.bt_apply);
        bt_apply.setText(label);
        btCancel = findViewById(R.id.btCancel);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The dialog has to exist before Apply can be clicked, because the click shows it before
        // ffmpeg starts.
        initUI();
        // The load runs asynchronously, and a failure ends the screen through the
        // unsupported-device dialog.
        loadFFMpegBinary();

        videoInputPath = getIntent().getStringExtra("Video_Path");

        video_view.setVideoPath(videoInputPath);
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Fits the video inside surface_view with its aspect ratio kept: a 1920x1080 video
                // (1.78) in a 1080x1500 frame (0.72) is wider, so it becomes 1080 wide and 1080 /
                // 1.78 = 607 high.
                float video_Width = mp.getVideoWidth();

                videoWidth = (int) video_Width;
                int videoHeight = mp.getVideoHeight();
                float videoProportion = (float) videoWidth / (float) videoHeight;
                int screenWidth = surface_view.getWidth();
                int screenHeight = surface_view.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;

                ViewGroup.LayoutParams lp = video_view.getLayoutParams();
                if (videoProportion > screenProportion) {

                    // case - video view more wide than screen
                    lp.width = screenWidth;
                    lp.height = (int) (screenWidth / videoProportion);
                } else {

                    // case - video view taller than screen
                    lp.width = (int) (videoProportion * screenHeight);
                    lp.height = screenHeight;
                }

                video_view.setLayoutParams(lp);
                mp.start();
            }
        });

        //Loop when video completed
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting from 0 keeps the preview playing in a loop for as long as the screen
                // is open.
                mp.seekTo(0);
                mp.start();
            }
        });
        // Read once here and used by onProgress to compute the percentage.
        durationInMs = VideoControl.getDuration(this, Uri.parse(videoInputPath));
        bt_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] command = command();
                // An empty argument array is refused with a toast instead of being passed to
                // ffmpeg.
                if (command.length != 0) {
                    progressDialog.show();
                    execFFmpegBinary(command);
                } else {
                    Toast.makeText(VideoSpeedFast.this, "null command", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The ffmpeg arguments that write a new output_path from the input; VideoCropActivity crops
     * and MusicExtracter writes the sound instead.
     */
    String[] command() {
        // A fresh millisecond-stamped name on every call means each Apply writes a new file, and
        // result() later reads this same field, so command() must run first.
        output_path = makeSubAppFolder(makeAppFolder("MovieMaker"), "Video") + "/" + "VID_" + System.currentTimeMillis() + ".mp4";
        // setpts=0.5*PTS halves the video timestamps and atempo=2.0 plays the sound twice as
        // fast. Without an audio stream ffmpeg ignores the audio filter.
        return new String[]{"-y", "-i", videoInputPath, "-filter:v", videoSpeed, "-filter:a", audioSpeed, output_path};
    }

    /**
     * The share screen for output_path.
     */
    Intent result() {
        // Uses the output_path chosen by the last command() call, and the same "Video_Path" key
        // this screen reads its input from.
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("Video_Path", output_path);
        intent.putExtra("Create_Gif", false);
        intent.putExtra("Extract_Music", false);
        return intent;
    }

    /**
     * Creates the FFmpeg instance only once and reuses it. An unsupported device, reported either
     * as an exception or through onFailure, gets the blocking dialog, while other exceptions are
     * only logged.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg : " + "correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
            Log.d(TAG, "EXception no controlada : " + e);
        }
    }

    private void showUnsupportedExceptionDialog() {
        // Not cancelable, and OK finishes the activity, so the screen cannot be used without a
        // working ffmpeg binary.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.device_not_supported))
                .setMessage(getResources().getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        VideoSpeedFast.this.finish();
                    }
                })
                .create()
                .show();

    }

    private void initUI() {
        // Not cancelable, so it stays up until an ffmpeg callback dismisses it; its message is
        // later replaced with the percentage.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);

    }

    /**
     * Runs the arguments asynchronously; onSuccess and onFailure both dismiss the dialog. If
     * another command is still running, the exception is only logged.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "Failure command : ffmpeg " + s);
                    progressDialog.dismiss();
                    Toast.makeText(VideoSpeedFast.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "SUCCESS with output : " + s);
                    progressDialog.dismiss();
                    deleteFile(videoInputPath);
                    // The activity finishes after opening the share screen, so going back does not
                    // return to this screen.
                    startActivity(result());
                    finish();
                }

                @Override
                public void onProgress(String s) {
                    Log.e(TAG, "progress : " + s);

                    if (s.contains("time=")) {
                        // Takes the 11 characters after the last "time=", such as "00:00:05.00"
                        // from "time=00:00:05.00 bitrate=", and converts them with
                        // VideoControl.progressDurationInMs.
                        progressDurationInMs = VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16));
                        double progressDouble = (double) progressDurationInMs / (double) durationInMs;
                        // Truncated to a whole percent: 5000 ms of 20000 ms gives 0.25, shown as
                        // 25%.
                        int progressInPercent = (int) (progressDouble * 100);
                        progressDialog.setMessage("Please wait..." + progressInPercent + "%");
                    }

                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    // Resets the message in case an earlier run left a percentage in the dialog.
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader));
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + command);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "execFFmpegBinary: " + e);
            e.printStackTrace();

        }
    }
}
