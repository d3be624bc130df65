/*
 * Plays the video whose path arrives in the "Video_Path" extra on a loop, scaled to fit its
 * container, and on a button tap runs an ffmpeg command that writes the video out as numbered JPEG
 * frames into a "TestImage" subfolder of the app folder. onCreate sets things up in order: the
 * ffmpeg binary is loaded, the progress dialog is built and the output frame rate is read from the
 * file, all before the extract listener can fire. The ffmpeg callbacks then close the dialog and
 * either open ShareImage with the output pattern and finish, or show a toast.
 */
package videoeditor.aspiration.com.videoeditor.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import java.io.IOException;

import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.Util.Preferen;
import videoeditor.aspiration.com.videoeditor.network.AdsClass;

public class ImageExtracterActivity extends BaseActivity {
    private static final String TAG = "ImageExtracterActivity";
    /**
     * image_path is built only when the extract button is tapped and read again in onSuccess, so
     * both must refer to the same output pattern; image_name is the "videoname" value stored
     * through Preferen.
     */
    String image_path, image_name;
    FFmpeg ffmpeg;
    String video_path, commandStr;
    /**
     * frameRate is filled by getFrames and sent to ffmpeg as the -r value; videoWidth is filled
     * only once the player is prepared.
     */
    int videoWidth, frameRate;
    LinearLayout surface_view;
    Preferen preferen;
    Button bt_extract_image;
    ProgressDialog progressDialog;
    VideoView video_view;
    ImageView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_extractor);

        deleteFolder();

        // The ad helper is a static field shared with MainActivity: if one already exists it shows
        // its interstitial, otherwise a new one bound to this activity is created and starts
        // loading full-screen ads.
        if (MainActivity.adsClass != null) {
            MainActivity.adsClass.showFbInterstitial();
        } else {
            MainActivity.adsClass = new AdsClass(ImageExtracterActivity.this);
            MainActivity.adsClass.loadFacebookFullscreenAds();
        }
        setMyFont(findViewById(android.R.id.content));

        preferen = new Preferen(ImageExtracterActivity.this);
        image_name = preferen.getString("videoname");
        surface_view = findViewById(R.id.surface_view);
        bt_extract_image = findViewById(R.id.bt_extract_image);
        back = findViewById(R.id.btCancel);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        video_path = getIntent().getStringExtra("Video_Path");
        video_view = findViewById(R.id.video_view);
        // These three calls must come before the click listener is used, because the listener
        // relies on ffmpeg, progressDialog and frameRate all being set.
        loadFFMpegBinary();
        initUI();
        getFrames();
        bt_extract_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The %04d is filled in by ffmpeg with a four-digit running number, so an
                // image_name of "clip" gives clip_0001.jpg, clip_0002.jpg and so on.
                image_path = BaseActivity.makeSubAppFolder(makeAppFolder("MovieMaker"), "TestImage") + "/" + image_name + "_%04d.jpg";
                video_view.pause();
                // Because -r comes after the input and before the output, it sets the output frame
                // rate: at 10, a 6-second video gives about 60 images.
                String[] command = new String[]{"-i", video_path, "-r", String.valueOf(frameRate), image_path};
                if (command.length != 0) {
                    // The dialog cannot be cancelled, so it stays up until onSuccess or onFailure
                    // dismisses it.
                    progressDialog.show();
                    execFFmpegBinary(command);
                } else {
                    Toast.makeText(ImageExtracterActivity.this, "null command", Toast.LENGTH_LONG).show();
                }
            }
        });
        video_view.setVideoPath(video_path);
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Fit the video view into the container while keeping the video's aspect ratio
                videoWidth = mp.getVideoWidth();
                int video_Height = mp.getVideoHeight();
                // Example: a 1920x1080 video (ratio 1.78) in a 1080x1500 container (ratio 0.72) is
                // wider, so the view gets width 1080 and height 1080 / 1.78 = 607.
                float videoProportion = (float) videoWidth / (float) video_Height;
                int screenWidth = surface_view.getWidth();
                int screenHeight = surface_view.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;
                ViewGroup.LayoutParams lp = video_view.getLayoutParams();

                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) (screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * screenHeight);
                    lp.height = screenHeight;
                }
                video_view.setLayoutParams(lp);
                // Playback starts only after the view has been resized, so the first frame already
                // has the fitted size.
                mp.start();

            }
        });
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer playerMp) {
                // Seeking back to 0 and starting again makes the preview loop for as long as the
                // screen is open.
                playerMp.seekTo(0);
                playerMp.start();
            }
        });
    }

    /**
     * Reads the file's tracks with MediaExtractor to set the frame rate used in the ffmpeg
     * command; the extractor is released in the finally block whether or not reading succeeds.
     */
    private void getFrames() {
        MediaExtractor extractor = new MediaExtractor();
        // 24 is set before the try block, so it stays in place when setDataSource throws or when
        // no video track reports a frame rate.
        frameRate = 24;
        try {
            extractor.setDataSource(video_path);
            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        // When a video track has KEY_FRAME_RATE, the value read here is replaced
                        // by 10 on the next line, so the command gets 10 in that case and 24 in
                        // every other case.
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                        frameRate = 10;
                        Log.e(TAG, "getFrames: " + frameRate);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
    }

    private void initUI() {

        // The dialog is created once here and reused for each extraction; its message is reset to
        // the loader text in onStart.
        progressDialog = new ProgressDialog(ImageExtracterActivity.this);
        progressDialog.setMessage(ImageExtracterActivity.this.getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);
    }

    /**
     * Runs the command through the shared FFmpeg instance; the library reports back through the
     * handler callbacks, and it throws FFmpegCommandAlreadyRunningException, which is only logged
     * here, when another command is still running.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "SUCCESS with output : " + s);

                    // The dialog is dismissed first, then ShareImage is opened and this screen is
                    // finished, so going back does not return to the extractor.
                    progressDialog.dismiss();
                    Intent intent = new Intent(ImageExtracterActivity.this, ShareImage.class);
                    // What gets passed on is the printf-style pattern, not a single file, and it
                    // is stored under the "Video_Path" key.
                    intent.putExtra("Video_Path", image_path);
                    startActivity(intent);
                    finish();
                    deleteFile(video_path);

                }

                @Override
                public void onProgress(String s) {
                    Log.e(TAG, "progress : " + s);

                    // ffmpeg's progress lines contain "time=", and the first one switches the
                    // loader text to a fixed wait message.
                    if (s.contains("time=")) {
                        progressDialog.setMessage("Please wait...");
                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "Failure command : ffmpeg " + s);

                    // On failure the dialog is closed so the user can try again, and the activity
                    // stays open.
                    progressDialog.dismiss();
                    Toast.makeText(ImageExtracterActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);

                    progressDialog.setMessage(ImageExtracterActivity.this.getResources().getString(R.string.apply_loader));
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

    /**
     * Gets the library's FFmpeg instance, creating it only if the field is null, and asks it to
     * load its binary; if loading fails or the device is not supported, a blocking dialog is
     * shown.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg : correct Loaded");
                }

                @Override
                public void onFailure() {

                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Thrown when the library has no binary for this device's CPU, which is handled the
            // same way as a failed load.
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
            Log.d(TAG, "EXception no controlada : " + e);
        }
    }

    /**
     * Builds an alert that cannot be dismissed any other way, so the only way out is OK, which
     * closes this activity.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(ImageExtracterActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.device_not_supported))
                .setMessage(getResources().getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ImageExtracterActivity.this.finish();
                    }
                })
                .create()
                .show();
    }
}
