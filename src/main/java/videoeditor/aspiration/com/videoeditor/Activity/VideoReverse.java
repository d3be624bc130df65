/*
 * Plays the video from the "Video_Path" extra in a loop, fitted to its container, and on tap runs
 * FFmpeg to write a reversed copy, reversing the audio when rev_audio_video is checked and
 * dropping it otherwise. Videos at least 720 px wide and 26 s long are first scaled to 480 px
 * wide; execFFmpegBinary's success handler sees isVideoScale, clears it and starts the reverse run
 * on the scaled file. A success with isVideoScale clear hands the result to ShareActivity and
 * closes the screen. One progress dialog spans both runs, showing a percent from FFmpeg's "time="
 * output against durationInMs.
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
import android.widget.CheckBox;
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
import videoeditor.aspiration.com.videoeditor.network.AdsClass;

public class VideoReverse extends BaseActivity {

    private static final String TAG = VideoReverse.class.getSimpleName();
    ImageView btCancel;
    Uri mVideoUri;
    /**
     * durationInMs is the source clip's length, read once in onCreate, and is the denominator of
     * every progress percent, including during the run on the scaled file.
     */
    private long durationInMs, progressDurationInMs;
    /**
     * Set just before the scale run and cleared in its success handler, so the next success, from
     * the reverse run, takes the final branch instead of chaining again.
     */
    private boolean isVideoScale = false;
    /**
     * Stays 0 until onPrepared runs, so a tap before the player is prepared takes the direct
     * reverse path without scaling.
     */
    private int videoWidth;
    VideoView video_view;
    ProgressDialog progressDialog;
    String videoInputPath, output_path, commandStr, scaleVideoPath;
    LinearLayout video_reverse, surface_view;
    FFmpeg ffmpeg;
    private CheckBox rev_audio_video;
    private String processLabel, videoprocess;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_reverse);
        setMyFont(findViewById(android.R.id.content));

        // An interstitial is shown only when the shared AdsClass in MainActivity already exists;
        // otherwise one is created and only starts loading, so no ad shows on this visit.
        if (MainActivity.adsClass != null) {
            MainActivity.adsClass.showFbInterstitial();
        } else {
            MainActivity.adsClass = new AdsClass(this);
            MainActivity.adsClass.loadFacebookFullscreenAds();
        }

        rev_audio_video = findViewById(R.id.rev_audio_video);
        video_view = findViewById(R.id.video_view);
        video_reverse = findViewById(R.id.video_reverse);
        surface_view = findViewById(R.id.surface_view);
        btCancel = findViewById(R.id.btCancel);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // initUI must run before any tap, because every command path calls progressDialog.show();
        // loading the binary here gives it time to finish before a run starts.
        initUI();
        loadFFMpegBinary();

        videoInputPath = getIntent().getStringExtra("Video_Path");

        video_view.setVideoPath(videoInputPath);
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                // Fits the video inside surface_view keeping its aspect ratio: a 1920x1080 video
                // (1.78) in a 1080x1500 container (0.72) is wider, so it becomes 1080 wide and
                // 1080 / 1.78 = 607 high; a 720x1280 video (0.5625) in the same container becomes
                // 0.5625 * 1500 = 843 wide and 1500 high.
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
                mp.seekTo(0);
                mp.start();
            }
        });
        durationInMs = VideoControl.getDuration(this, Uri.parse(videoInputPath));
        video_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the route: a 1280 px wide, 30000 ms clip is scaled then reversed, while a
                // 1280 px wide 20000 ms clip or a 640 px wide clip of any length is reversed
                // directly from the source.
                if (videoWidth >= 720) {
                    if (durationInMs >= 26000) {
                        // long wide videos are scaled down first, then reversed
                        isVideoScale = true;
                        Log.e(TAG, "isVideoScale: " + isVideoScale + " videoWidth:" + videoWidth);
                        // The intermediate file gets a millisecond timestamp name in the
                        // MovieMaker/Video folder; scaleVideoPath keeps it for the second run.
                        scaleVideoPath = makeSubAppFolder(makeAppFolder("MovieMaker"), "Video") + "/" + "VID_" + System.currentTimeMillis() + ".mp4";

                        // scale=480:-2 sets the width to 480 and derives an even height that keeps
                        // the aspect ratio, so 1280x720 becomes 480x270; -y overwrites an existing
                        // file, and the rest re-encodes to MPEG-4 video at 2097152 bit/s with
                        // 48000 bit/s, two-channel, 22050 Hz audio.
                        String[] complexCommand = {"-y", "-i", videoInputPath, "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", scaleVideoPath};
                        if (complexCommand.length != 0) {
                            progressDialog.show();
                            processLabel = "video scale.";
                            execFFmpegBinary(complexCommand);

                        } else {
                            Toast.makeText(VideoReverse.this, "null command", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        excuteCommand();
                    }
                } else {
                    excuteCommand();
                }
            }
        });
    }

    /**
     * Reverses in one pass straight from the source file, writing a new timestamp-named MP4 to
     * output_path, which the final success branch passes on to ShareActivity.
     */
    public void excuteCommand() {
        try {
            output_path = makeSubAppFolder(makeAppFolder("MovieMaker"), "Video") + "/" + "VID_" + System.currentTimeMillis() + ".mp4";
            String[] command;
            // Paths are passed as single arguments so spaces in them stay intact
            if (rev_audio_video.isChecked()) {
                // -af areverse plays the audio backwards along with the video; the other branch
                // uses -an, so the output has no audio track and the audio bitrate, channel and
                // rate options have nothing to apply to.
                command = new String[]{"-i", videoInputPath, "-vf", "reverse", "-af", "areverse", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", output_path};
            } else {
                command = new String[]{"-i", videoInputPath, "-vf", "reverse", "-an", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", output_path};
            }
            if (command.length != 0) {
                progressDialog.show();
                processLabel = "video reverse..";
                execFFmpegBinary(command);

            } else {
                Toast.makeText(VideoReverse.this, "null command", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the FFmpeg singleton once and starts loading its binary; only a load failure or
     * FFmpegNotSupportedException shows the unsupported dialog, while other exceptions are only
     * logged.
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

    /**
     * Not cancelable, and its only button finishes the activity, so the user can't stay on a
     * screen without a working binary.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.device_not_supported))
                .setMessage(getResources().getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        VideoReverse.this.finish();
                    }
                })
                .create()
                .show();

    }


    /**
     * Not cancelable, so it stays up during a run; it is dismissed only in the failure handler and
     * in the final success branch.
     */
    private void initUI() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);

    }

    /**
     * Starts one FFmpeg run whose onSuccess either chains the reverse run after a scale or ends
     * the flow; if a command is already running, the exception is only logged and this command
     * does not start.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "Failure command : ffmpeg " + s);
                    // A failure in either run closes the dialog and shows a toast; nothing is
                    // passed on to ShareActivity.
                    progressDialog.dismiss();
                    Toast.makeText(VideoReverse.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "SUCCESS with output : " + s);

                    if (isVideoScale) {
                        // scaling finished, now reverse the scaled video
                        isVideoScale = false;
                        // The reverse run writes to a fresh timestamped path, separate from the
                        // scaled file it reads.
                        output_path = makeSubAppFolder(makeAppFolder("MovieMaker"), "Video") + "/" + "VID_" + System.currentTimeMillis() + ".mp4";

                        if (rev_audio_video.isChecked()) {
                            commandStr = "-i " + scaleVideoPath + " -vf reverse -af areverse -vcodec mpeg4 -b:v 2097152 -b:a 48000 -ac 2 -ar 22050 " + output_path;
                        } else {
                            commandStr = "-i " + scaleVideoPath + " -vf reverse -an -vcodec mpeg4 -b:v 2097152 -b:a 48000 -ac 2 -ar 22050 " + output_path;
                        }
                        String[] command = commandStr.split(" ");
                        if (command.length != 0) {
                            progressDialog.show();
                            videoprocess = "Reverse_Video";
                            execFFmpegBinary(command);

                        } else {
                            Toast.makeText(VideoReverse.this, "null command", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The final pass is done: drop the scaled file, if any, hand the reversed
                        // file to ShareActivity and close this screen.
                        progressDialog.dismiss();
                        deleteFile(scaleVideoPath);
                        Intent intent = new Intent(VideoReverse.this, ShareActivity.class);
                        // ShareActivity gets the reversed file under the same "Video_Path" key
                        // this screen reads, with both flags false; finish() then takes this
                        // screen off the back stack.
                        intent.putExtra("Video_Path", output_path);
                        intent.putExtra("Create_Gif", false);
                        intent.putExtra("Extract_Music", false);
                        startActivity(intent);
                        finish();
                    }


                }

                @Override
                public void onProgress(String s) {
                    Log.e(TAG, "progress : " + s);

                    if (s.contains("time=")) {
                        // Takes the 11 characters after the last "time=" in the line, e.g.
                        // "00:00:12.34" from "time=00:00:12.34 bitrate=...", and passes them to
                        // VideoControl.progressDurationInMs; if that gives 12340 for a 30000 ms
                        // clip, 12340 / 30000 = 0.411 and the int cast shows 41%.
                        progressDurationInMs = VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16));
                        double progressDouble = (double) progressDurationInMs / (double) durationInMs;
                        int progressInPercent = (int) (progressDouble * 100);
                        progressDialog.setMessage("Please wait..." + progressInPercent + "%");
                    }

                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    // Resets the message at the start of each run, so the reverse run does not
                    // begin showing the scale run's last percent.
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
