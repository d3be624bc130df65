/*
 * Lets the user pick a range of a chosen video and hands the result to the editing screen named by
 * the Edit_Type extra. onCreate resolves the source file path, makes this activity the trimmer
 * view's listener and loads the FFmpeg binary. The view then calls back through getPosition,
 * skipAction or cancelAction. A whole video whose frame is at most 720 wide or at most 1079 high
 * goes on unchanged. Anything else is re-encoded by FFmpeg to a 480-wide MPEG-4 file, registered
 * through updateUri and then dispatched, while Create_Gif instead opens a quality dialog whose
 * choice runs a second FFmpeg pass to a GIF. The fields mVideoUri, videoOutputPath,
 * scaledVideoPath, gifOutPutPath and durationInMs carry state between these asynchronous steps.
 */
package videoeditor.aspiration.com.videoeditor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import net.protyposis.android.mediaplayer.MediaSource;

import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.Util.Utils;
import videoeditor.aspiration.com.videoeditor.Util.VideoControl;
import videoeditor.aspiration.com.videoeditor.network.AdsClass;
import videoeditor.aspiration.com.videoeditor.videotrim.interfaces.OnTrimVideoListener;
import videoeditor.aspiration.com.videoeditor.videotrim.view.K4LVideoTrimmerNew;

/**
 * Implements OnTrimVideoListener so the trimmer view reports trim start, the chosen range, skip,
 * cancel and errors back to this activity.
 */
public class VideoTrimmerActivity extends BaseActivity implements OnTrimVideoListener {

    /**
     * Static, so the trimmer view can be reached without this instance; it is reassigned each time
     * onCreate runs.
     */
    public static K4LVideoTrimmerNew mVideoTrimmer;
    /**
     * The source video uri from the launching intent; updateUri later replaces it with the content
     * uri of a re-encoded file.
     */
    private Uri mVideoUri;
    /**
     * videoPath1 is the source file path, resolved once in onCreate and used as FFmpeg input;
     * scaledVideoPath is the timestamped output of the latest re-encode.
     */
    private String videoPath1, scaledVideoPath;
    /**
     * videoOutputPath is the file handed to the next screen and the GIF pass's input;
     * gifOutPutPath stays null until exportGif runs.
     */
    String videoOutputPath, gifOutPutPath, command;
    private static final String TAG = "VideoTrimmerActivity";
    /**
     * Value of the Edit_Type extra; every dispatch compares it against fixed names, and a value
     * matching none of them leaves the activity open.
     */
    String Operation_From;
    /**
     * Shared by showDialog and the FFmpeg callbacks; the callbacks dismiss whichever dialog the
     * field holds at the moment they fire.
     */
    private ProgressDialog progressDialog;
    LinearLayout layout1;
    private FFmpeg ffmpeg;
    /**
     * Denominator of the progress percentage in onProgress, in milliseconds.
     */
    private long durationInMs;
    Dialog completeDialog;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotrimmer);

        // Reuses the shared ad holder to show an interstitial; when none exists yet, one is
        // created and only starts loading, so no ad is shown on this visit.
        if (MainActivity.adsClass != null) {
            MainActivity.adsClass.showFbInterstitial();
        } else {
            MainActivity.adsClass = new AdsClass(VideoTrimmerActivity.this);
            MainActivity.adsClass.loadFacebookFullscreenAds();
        }

        setMyFont(findViewById(android.R.id.content));
        // The video to trim arrives as the intent's data uri.
        mVideoUri = getIntent().getData();

        Operation_From = getIntent().getStringExtra("Edit_Type");

        layout1 = findViewById(R.id.layout1);

        mVideoTrimmer = findViewById(R.id.videotrimmer);

        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration(10000000);
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setVideoURI(mVideoUri, getApplicationContext());
            mVideoTrimmer.setVideoInformationVisibility(true);

            // The skip control is shown only for plain trimming; every other edit type hides it.
            if (Operation_From.equals("Trim_Video")) {
                mVideoTrimmer.hideskip(false);
            } else {
                mVideoTrimmer.hideskip(true);
            }

        }
        // Loading starts here so the binary can be ready by the time a range or a skip leads to
        // execFFmpegBinary.
        loadFFMpegBinary();
        // videoPath1 stays null when the uri has no file path in MediaStore.
        if (convertMediaUriToPath(mVideoUri) != null) {
            videoPath1 = convertMediaUriToPath(mVideoUri);
        }

        frameLayout = findViewById(R.id.fl_adplaceholder);

    }

    /**
     * Maps a MediaStore uri to its file path through the DATA column. Any failure along the way,
     * such as a null cursor or an empty result, is caught and yields null, so callers test for
     * null before using the path.
     */
    @Override
    protected String convertMediaUriToPath(Uri uri) {
        String path = null;
        try {
            String[] proj = {MediaStore.Video.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    public void onTrimStarted() {
        Log.e(TAG, "onTrimStarted: ");
        showDialog();
    }

    @Override
    public void getResult(Uri uri) {
        Log.e(TAG, "getResult: ");
    }

    @Override
    public void getPosition(float startPos, float endPos, boolean isAudioFound) {
        Log.e(TAG, "getPosition: ");
        float startSeconds = startPos / 1000;
        float endSeconds = endPos / 1000;

        // Length of the range in seconds, still fractional at this point.
        float resultPosition = endSeconds - startSeconds;

        // The cast drops the fraction before conversion: start 1500 and end 8700 give 7.2 seconds,
        // stored as 7000 ms. A range shorter than one second stores 0, and onProgress then shows
        // 100% once any progress is reported.
        durationInMs = TimeUnit.SECONDS.toMillis((long) resultPosition);


        // Only the whole video (a zero start and the end at its full length) on a frame within the
        // size limit forwards the source file as it is. Any other range always re-encodes,
        // whatever the size.
        if (0.0 == startSeconds && endPos >= VideoControl.getDuration(this, Uri.parse(videoPath1))) {

            // Reads the source frame size to choose between forwarding and downscaling.
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(videoPath1);

            // extractMetadata returns strings, parsed here; a video without these keys makes
            // parseInt throw.
            int videoHeight = Integer.parseInt(metaRetriever.extractMetadata(metaRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // Both sides must exceed the limits: 1080x1920 and 1920x1080 are downscaled, while
            // 720x1280 is forwarded because 720 is not above 720.
            int videoWidth = Integer.parseInt(metaRetriever.extractMetadata(metaRetriever.METADATA_KEY_VIDEO_WIDTH));

            // Large videos are downscaled before being handed on
            if ((videoWidth > 720) && (videoHeight > 1079)) {
                // The timestamped name means each run writes a new file under MovieMaker/Video.
                scaledVideoPath = makeSubAppFolder(makeAppFolder("MovieMaker"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";
                // -ss before -i seeks the input to the start, -t limits output to the range length
                // and -y overwrites; start 1500 and end 8700 yield -ss 1.5 and -t 7.2.
                // scale=480:-2 sets width 480 and an even height keeping the aspect ratio; video
                // is MPEG-4 at 2097152 bit/s, audio 48000 bit/s stereo at 22050 Hz.
                String[] complexCommand = new String[]{"-ss", "" + startPos / 1000, "-y", "-i",
                        videoPath1,
                        "-t", "" + (endPos - startPos) / 1000, "-filter:v", "scale=480:-2",
                        "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050",
                        scaledVideoPath};

                // Runs asynchronously; the wait dialog from onTrimStarted stays up until a
                // callback dismisses it.
                execFFmpegBinary(complexCommand);

            } else {

                // The untouched source path becomes the output handed on.
                if (convertMediaUriToPath(mVideoUri) != null) {
                    videoOutputPath = convertMediaUriToPath(mVideoUri);
                }

                // Each edit type opens its own screen with the path and finishes this one;
                // Trim_Video goes straight to sharing with the GIF and music flags off.
                if (Operation_From.equals("Trim_Video")) {

                    Intent intent = new Intent(this, ShareActivity.class);
                    intent.putExtra("Video_Path", videoOutputPath);
                    intent.putExtra("Create_Gif", false);
                    intent.putExtra("Extract_Music", false);

                    startActivity(intent);
                    finish();
                } else if (Operation_From.equals("Reverse_Video")) {
                    Intent intent = new Intent(this, VideoReverse.class);
                    intent.putExtra("Video_Path", videoOutputPath);
                    startActivity(intent);
                    finish();
                } else if (Operation_From.equals("Fast_Video")) {
                    Intent intent = new Intent(this, VideoSpeedFast.class);
                    intent.putExtra("Video_Path", videoOutputPath);
                    startActivity(intent);
                    finish();
                } else if (Operation_From.equals("Slow_Video")) {
                    Intent intent = new Intent(this, VideoSpeedSlow.class);
                    intent.putExtra("Video_Path", videoOutputPath);
                    startActivity(intent);
                    finish();
                } else if (Operation_From.equals("Filter_Video")) {
                    Intent intent = new Intent(this, VideoFilter.class);
                    intent.putExtra("Video_Path", videoOutputPath);
                    startActivity(intent);
                    finish();
                } else if (Operation_From.equals("Add_Music")) {
                    Intent intent = new Intent(this, AddMusicActivity.class);
                    intent.putExtra("Video_Path", videoOutputPath);
                    startActivity(intent);
                    finish();
                } else if (Operation_From.equals("Crop_Video")) {
                    Intent intent = new Intent(this, VideoCropActivity.class);
                    intent.putExtra("Video_Path", videoOutputPath);
                    startActivity(intent);
                    finish();
                } else if (Operation_From.equals("Add_Text_Video")) {
                    Intent intent = new Intent(this, VideoTextActivity.class);
                    intent.putExtra("Video_Path", videoOutputPath);
                    intent.putExtra("default_text", "Double Tap To Edit");
                    startActivity(intent);
                    finish();
                } else if (Operation_From.equals("Image_Extract")) {
                    Intent intent = new Intent(this, ImageExtracterActivity.class);
                    intent.putExtra("Video_Path", videoOutputPath);
                    startActivity(intent);
                    finish();
                } else if (Operation_From.equals("Create_Gif")) {

                    // Create_Gif stays here and asks for a quality; runOnUiThread runs the dialog
                    // on the main thread, at once when already on it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showQualityDialog();
                        }
                    });
                } else if (Operation_From.equals("Extract_Music")) {
                    Intent intent = new Intent(this, MusicExtracter.class);
                    intent.putExtra("Video_Path", videoOutputPath);
                    startActivity(intent);
                    finish();
                }
            }

        } else {

            // Partial ranges use the same command as large whole videos, so their output is 480
            // wide even when the source is smaller.
            scaledVideoPath = makeSubAppFolder(makeAppFolder("MovieMaker"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";
            String[] complexCommand = new String[]{"-ss", "" + startPos / 1000, "-y", "-i",
                    videoPath1,
                    "-t", "" + (endPos - startPos) / 1000, "-filter:v", "scale=480:-2",
                    "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050",
                    scaledVideoPath};

            execFFmpegBinary(complexCommand);

        }
    }

    @Override
    public void cancelAction() {
        Log.e(TAG, "cancelAction: ");
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The source path is passed to deleteFile before leaving, whether the user cancels in the
        // trimmer or presses back.
        deleteFile(videoPath1);
        super.onBackPressed();
    }

    @Override
    public void skipAction() {

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(videoPath1);


        int videoHeight = Integer.parseInt(metaRetriever.extractMetadata(metaRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int videoWidth = Integer.parseInt(metaRetriever.extractMetadata(metaRetriever.METADATA_KEY_VIDEO_WIDTH));


        // Large videos are downscaled before being handed on
        if ((videoWidth > 720) && (videoHeight > 1079)) {
            scaledVideoPath = makeSubAppFolder(makeAppFolder("MovieMaker"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";
            // Same encode settings as in getPosition but with no -ss or -t, so the entire file is
            // converted.
            String[] complexCommand = new String[]{"-y", "-i",
                    videoPath1,
                    "-filter:v", "scale=480:-2",
                    "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", scaledVideoPath};

            // skipAction shows its own wait dialog before FFmpeg starts.
            showDialog();

            // The full duration is the progress denominator, since the whole file is encoded.
            durationInMs = VideoControl.getDuration(VideoTrimmerActivity.this, Uri.parse(videoPath1));

            execFFmpegBinary(complexCommand);
        } else {

            // Videos within the size limit are forwarded from their original path.
            if (convertMediaUriToPath(mVideoUri) != null) {
                videoOutputPath = convertMediaUriToPath(mVideoUri);
            }

            // This dispatch mirrors the ones in getPosition and updateUri; a change to the
            // destinations has to be made in all three.
            if (Operation_From.equals("Trim_Video")) {

                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("Video_Path", videoOutputPath);
                intent.putExtra("Create_Gif", false);
                intent.putExtra("Extract_Music", false);

                startActivity(intent);
                finish();
            } else if (Operation_From.equals("Reverse_Video")) {
                Intent intent = new Intent(this, VideoReverse.class);
                intent.putExtra("Video_Path", videoOutputPath);
                startActivity(intent);
                finish();
            } else if (Operation_From.equals("Fast_Video")) {
                Intent intent = new Intent(this, VideoSpeedFast.class);
                intent.putExtra("Video_Path", videoOutputPath);
                startActivity(intent);
                finish();
            } else if (Operation_From.equals("Slow_Video")) {
                Intent intent = new Intent(this, VideoSpeedSlow.class);
                intent.putExtra("Video_Path", videoOutputPath);
                startActivity(intent);
                finish();
            } else if (Operation_From.equals("Filter_Video")) {
                Intent intent = new Intent(this, VideoFilter.class);
                intent.putExtra("Video_Path", videoOutputPath);
                startActivity(intent);
                finish();
            } else if (Operation_From.equals("Add_Music")) {
                Intent intent = new Intent(this, AddMusicActivity.class);
                intent.putExtra("Video_Path", videoOutputPath);
                startActivity(intent);
                finish();
            } else if (Operation_From.equals("Crop_Video")) {
                Intent intent = new Intent(this, VideoCropActivity.class);
                intent.putExtra("Video_Path", videoOutputPath);
                startActivity(intent);
                finish();
            } else if (Operation_From.equals("Add_Text_Video")) {
                Intent intent = new Intent(this, VideoTextActivity.class);
                intent.putExtra("Video_Path", videoOutputPath);
                intent.putExtra("default_text", "Double Tap To Edit");
                startActivity(intent);
                finish();
            } else if (Operation_From.equals("Image_Extract")) {
                Intent intent = new Intent(this, ImageExtracterActivity.class);
                intent.putExtra("Video_Path", videoOutputPath);
                startActivity(intent);
                finish();
            } else if (Operation_From.equals("Create_Gif")) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        showQualityDialog();
                    }
                });
            } else if (Operation_From.equals("Extract_Music")) {
                Intent intent = new Intent(this, MusicExtracter.class);
                intent.putExtra("Video_Path", videoOutputPath);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onError(String message) {
        Log.e(TAG, "onError: ");
    }


    /**
     * Builds the GIF quality dialog with a transparent window background so only the layout draws,
     * sized to its content; setupDialogPermission then shows it and wires its buttons.
     */
    private void showQualityDialog() {
        completeDialog = new Dialog(this, R.style.creativeDialogTheme);
        completeDialog.setContentView(R.layout.quality_dialog);
        completeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        completeDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        setMyFont(completeDialog.findViewById(android.R.id.content));

        setupDialogPermission(completeDialog);

    }

    /**
     * Shows the dialog and maps each button to a GIF width: high 720, medium 480, low 320. Touches
     * outside do not close it, so the user picks one of the buttons.
     */
    private void setupDialogPermission(final Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final Button bt_high = dialog.findViewById(R.id.bt_high);
        final Button bt_medium = dialog.findViewById(R.id.bt_medium);
        final Button bt_low = dialog.findViewById(R.id.bt_low);

        // Showing before the listeners are set works because both happen on this thread before any
        // click can be handled.
        dialog.show();

        bt_high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The export starts first and the quality dialog closes right after; the wait
                // dialog from exportGif then takes its place.
                exportGif("720");
                dialog.dismiss();

            }
        });
        bt_medium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportGif("480");
                dialog.dismiss();


            }
        });
        bt_low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportGif("320");
                dialog.dismiss();

            }
        });
    }

    /**
     * Converts videoOutputPath to a GIF of the given width with FFmpeg, writing it to a Gif folder
     * under the app's directory on external storage.
     */
    public void exportGif(String size) {

        try {

            // The folder is created on first use.
            File mediaStorageDir = new File((Environment.getExternalStorageDirectory() + "/Android/data/") + getApplicationContext().getPackageName()
                    + "/" + "Gif");

            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            // Timestamped, so repeated exports never overwrite one another.
            gifOutPutPath = mediaStorageDir.toString() + "/" + "Gif_" + System.currentTimeMillis() + ".gif";


            command = "-i " + videoOutputPath + " -strict experimental -filter:v scale="+size+":-2 " + gifOutPutPath;

            // Paths are passed as single arguments so spaces in them stay intact
            String cmd[] = new String[]{"-i", videoOutputPath, "-strict", "experimental",
                    "-filter:v", "scale=" + size + ":-2", gifOutPutPath};
            if (cmd.length != 0) {
                // The quality dialog is being dismissed, so a fresh wait dialog covers the encode.
                showDialog();
                execFFmpegBinary(cmd);
            } else {
                Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Exceptions while building the path or starting the run are only printed.
            e.printStackTrace();
        }
    }

    /**
     * Creates a new non-cancelable wait dialog on each call and stores it in progressDialog, so
     * the user cannot dismiss it while FFmpeg runs.
     */
    private void showDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait... ");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Gets the FFmpeg singleton once and loads its binary asynchronously; a failure only shows a
     * toast.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : null");
                ffmpeg = FFmpeg.getInstance(VideoTrimmerActivity.this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Toast.makeText(VideoTrimmerActivity.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(VideoTrimmerActivity.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d(TAG, "EXception not supported :" + e);
        }
    }

    /**
     * Runs an FFmpeg argument array asynchronously and reacts to its outcome through the handler.
     * A failure only dismisses the wait dialog, and the activity stays open.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "onFailure: " + s);
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "onSuccess: " + s);
                    // Passes the current mVideoUri's path to deleteVideoContentUri; after a
                    // Create_Gif re-encode, updateUri has already pointed mVideoUri at the scaled
                    // file, so the GIF success passes that file's path.
                    deleteVideoContentUri(getApplicationContext(), new File(mVideoUri.getPath()));
                    progressDialog.dismiss();

                    // Only the GIF export sets gifOutPutPath, so only its success opens
                    // ShareActivity with the GIF. A re-encode, Create_Gif's included, is
                    // registered as a content uri and dispatched by updateUri.
                    if (gifOutPutPath != null) {
                        Intent intent = new Intent(VideoTrimmerActivity.this, ShareActivity.class);
                        intent.putExtra("Video_Path", videoOutputPath);
                        intent.putExtra("Gif_Path", gifOutPutPath);
                        intent.putExtra("Create_Gif", true);
                        intent.putExtra("Extract_Music", false);

                        startActivity(intent);
                        finish();
                    } else {
                        updateUri(getVideoContentUri(getApplicationContext(), new File(scaledVideoPath)));
                    }


                    // For Create_Gif the source is kept: when it was forwarded, videoOutputPath is
                    // that same file and still feeds the GIF pass.
                    if (!Operation_From.equals("Create_Gif")) {
                        deleteFile(videoPath1);
                    }
                }

                @Override
                public void onProgress(String s) {
                    // Only non-GIF runs show a percentage; Create_Gif runs show a plain message.
                    if (!Operation_From.equals("Create_Gif")) {
                        if (s.contains("time=")) {

                            // FFmpeg progress lines carry time=HH:MM:SS.xx; the 11 characters
                            // after the last time= are taken and turned into milliseconds.
                            double progressDurationInMs = VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16));

                            // With durationInMs 7000 and a parsed 3500 this gives 50; values past
                            // the range are shown as 100.
                            int percentage = (int) ((progressDurationInMs / durationInMs) * 100);

                            if (percentage >= 100) {
                                progressDialog.setMessage("Please wait..." + "100%");
                            } else {
                                progressDialog.setMessage("Please wait..." + (int) ((progressDurationInMs / durationInMs) * 100) + "%             ");
                            }
                        }
                        Log.e(TAG, "onProgress: " + s);
                    } else {
                        progressDialog.setMessage("Please wait...");
                    }

                }

                @Override
                public void onStart() {
                    Log.e(TAG, "onStart: ");
                }

                @Override
                public void onFinish() {
                    Log.e(TAG, "onFinish: ");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // When a command is already running this one is dropped; only a log line records it,
            // and the wait dialog stays up.
            Log.e(TAG, "execFFmpegBinary: ");
        }
    }


    /**
     * Probes that the re-encoded file's uri can be opened, then loads it as a media source
     * asynchronously and dispatches to the edit type's screen once it has loaded. Returns false
     * when the probe fails and true otherwise, including for a null uri; the FFmpeg success
     * handler ignores the result.
     */
    private boolean updateUri(final Uri uri) {

        if (uri != null) {


            updateUri(null);

            try {
                // For content uris the stream is opened and closed at once only to prove the file
                // is readable; any failure, including a uri without a scheme, returns false and
                // nothing is dispatched.
                if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                    final ContentResolver cr = getContentResolver();
                    final InputStream is = cr.openInputStream(uri);

                    is.close();
                }
            } catch (Exception e) {

                e.printStackTrace();

                return false;
            }

            // Dispatch waits for the media source to load; onException only logs, leaving the
            // activity on screen with the wait dialog already dismissed.
            Utils.uriToMediaSourceAsync(this, uri, new Utils.MediaSourceAsyncCallbackHandler() {
                @Override
                public void onMediaSourceLoaded(MediaSource mediaSource) {
                    // The new uri replaces the source one, so a later GIF export and its cleanup
                    // work on the re-encoded file.
                    mVideoUri = uri;

                    if (convertMediaUriToPath(mVideoUri) != null) {
                        // videoOutputPath becomes the re-encoded file's path, which the next
                        // screen or the GIF pass receives.
                        videoOutputPath = convertMediaUriToPath(mVideoUri);
                    }

                    if (Operation_From.equals("Trim_Video")) {

                        Intent intent = new Intent(VideoTrimmerActivity.this, ShareActivity.class);
                        intent.putExtra("Video_Path", videoOutputPath);
                        intent.putExtra("Create_Gif", false);
                        intent.putExtra("Extract_Music", false);
                        startActivity(intent);
                        finish();
                    } else if (Operation_From.equals("Reverse_Video")) {
                        Intent intent = new Intent(VideoTrimmerActivity.this, VideoReverse.class);
                        intent.putExtra("Video_Path", videoOutputPath);
                        startActivity(intent);
                        finish();
                    } else if (Operation_From.equals("Fast_Video")) {
                        Intent intent = new Intent(VideoTrimmerActivity.this, VideoSpeedFast.class);
                        intent.putExtra("Video_Path", videoOutputPath);
                        startActivity(intent);
                        finish();
                    } else if (Operation_From.equals("Slow_Video")) {
                        Intent intent = new Intent(VideoTrimmerActivity.this, VideoSpeedSlow.class);
                        intent.putExtra("Video_Path", videoOutputPath);
                        startActivity(intent);
                        finish();
                    } else if (Operation_From.equals("Filter_Video")) {
                        Intent intent = new Intent(VideoTrimmerActivity.this, VideoFilter.class);
                        intent.putExtra("Video_Path", videoOutputPath);
                        startActivity(intent);
                        finish();
                    } else if (Operation_From.equals("Add_Music")) {
                        Intent intent = new Intent(VideoTrimmerActivity.this, AddMusicActivity.class);
                        intent.putExtra("Video_Path", videoOutputPath);
                        startActivity(intent);
                        finish();
                    } else if (Operation_From.equals("Crop_Video")) {
                        Intent intent = new Intent(VideoTrimmerActivity.this, VideoCropActivity.class);
                        intent.putExtra("Video_Path", videoOutputPath);
                        startActivity(intent);
                        finish();
                    } else if (Operation_From.equals("Add_Text_Video")) {
                        Intent intent = new Intent(VideoTrimmerActivity.this, VideoTextActivity.class);
                        intent.putExtra("default_text", "Double Tap To Edit");
                        intent.putExtra("Video_Path", videoOutputPath);
                        startActivity(intent);
                        finish();
                    } else if (Operation_From.equals("Image_Extract")) {
                        Intent intent = new Intent(VideoTrimmerActivity.this, ImageExtracterActivity.class);
                        intent.putExtra("Video_Path", videoOutputPath);
                        startActivity(intent);
                        finish();
                    } else if (Operation_From.equals("Create_Gif")) {

                        // For Create_Gif the re-encoded file is the one exportGif converts.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showQualityDialog();
                            }
                        });
                    } else if (Operation_From.equals("Extract_Music")) {
                        Intent intent = new Intent(VideoTrimmerActivity.this, MusicExtracter.class);
                        intent.putExtra("Video_Path", videoOutputPath);
                        startActivity(intent);
                        finish();
                    }

                }

                @Override
                public void onException(final Exception e) {
                    Log.e(TAG, "Error loading video", e);
                }
            });
        }
        return true;
    }


}
