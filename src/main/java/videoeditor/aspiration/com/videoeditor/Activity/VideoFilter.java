/*
 * Lets the user pick one of thirty drawable overlays for a video passed in by path, previews the
 * choice over a looping VideoView, and on save burns it into a new MP4 with FFmpeg. onCreate
 * starts loading the FFmpeg binary, reads the intent path, duration and thumbnail, then wires the
 * views, reads the video size from metadata and fills the effect grid. That order matters because
 * customVideoEffects uses the gridview and thumb set up before it. Picking a tile stores its index
 * in checkEffectSelectedOrNot and in the static ConstantFlag.selectedEffect. Save scales that
 * drawable to the video size, writes it as a PNG and runs an overlay command; its callbacks drive
 * the progress dialog and, on success, open ShareActivity with the output path.
 */
package videoeditor.aspiration.com.videoeditor.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import videoeditor.aspiration.com.videoeditor.Adapter.FilterAdapter;
import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.Util.ConstantFlag;
import videoeditor.aspiration.com.videoeditor.Util.VideoControl;

/**
 * @description: This screen applies an overlay filter effect on the selected video.
 * <p>
 * Here we do:
 * 1. Initialise all the views
 * 2. Apply effects with the methods below;
 * <p>
 * Effects :
 * <p>
 * 1. loadFFMpegBinary()
 * 2. gettingVideoDimension()
 * 3. execFFmpegBinary
 */
public class VideoFilter extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoFilter";
    LinearLayout surface_view;

    /**
     * Mini thumbnail of the input video, handed to FilterAdapter together with the screen size
     * when the grid is built.
     */
    Bitmap thumb;
    ImageView back, done;
    /**
     * Screen size read once in onCreate; width sets the grid's layout width, and both are passed
     * to the adapter.
     */
    int height, width;
    String outputPath = null;
    VideoView videoView;
    /**
     * Index into effectsArr of the chosen overlay, or -1 while nothing is picked;
     * executeCutVideoCommand refuses to render at -1.
     */
    int checkEffectSelectedOrNot = -1;
    ProgressDialog progressDialog;
    /**
     * Source frame size from metadata, or from the prepared player when metadata gave none; the
     * overlay PNG is scaled to exactly this size.
     */
    int vidWidth, vidHeight;
    String waterMarkerPath = null;
    double videoDuration = 0.0;
    GridView gridview;
    /**
     * Grid position equals array index, so both the column count and the overlay lookup on save
     * index straight into this array.
     */
    Integer[] effectsArr = new Integer[]{
            R.drawable.image1, R.drawable.image2, R.drawable.image3, R.drawable.image4, R.drawable.image5,
            R.drawable.image6, R.drawable.image7, R.drawable.image8, R.drawable.image9, R.drawable.image10,
            R.drawable.image11, R.drawable.image12, R.drawable.image13, R.drawable.image14, R.drawable.image15,
            R.drawable.image16, R.drawable.image17, R.drawable.image18, R.drawable.image19, R.drawable.image20,
            R.drawable.image21, R.drawable.image22, R.drawable.image23, R.drawable.image24, R.drawable.image25,
            R.drawable.image26, R.drawable.image27, R.drawable.image28, R.drawable.image29, R.drawable.image30
    };
    FFmpeg ffmpeg;
    ImageView overlayIv;
    String videoInputPath = null;
    /**
     * Total length of the input, used as the denominator when FFmpeg progress lines are turned
     * into a percentage.
     */
    private long durationInMs;
    FilterAdapter adapter;
    /**
     * Compared against "90" and "270" on save to decide whether width and height are swapped for
     * the overlay bitmap.
     */
    private String rotation; //picking the rotation on the slected video.
    Uri mVideoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_filter);
        setMyFont(findViewById(android.R.id.content));

        // Screen dimensions are needed before initializeViews, which sizes the grid from width.
        Display display = getWindowManager().getDefaultDisplay();
        this.height = display.getHeight();
        this.width = display.getWidth();
        // Binary loading starts first and reports back asynchronously, so it can finish while the
        // user is still choosing an effect.
        loadFFMpegBinary();


        // The same string serves as a Uri for the duration lookup, and as a plain file path for
        // the thumbnail, the metadata, the FFmpeg input and the deletion after success.
        videoInputPath = getIntent().getStringExtra("Video_Path");//Selected Video
        mVideoUri = Uri.parse(videoInputPath);
        durationInMs = VideoControl.getDuration(this, mVideoUri); // Total video duration.
        thumb = ThumbnailUtils.createVideoThumbnail(videoInputPath,
                MediaStore.Images.Thumbnails.MINI_KIND);

        initializeViews(videoInputPath);
        gettingVideoDimension(videoInputPath); // picking the selceted video dimensions.
        customVideoEffects();

    }

    /**
     * Getting the selected video dimensions
     *
     * @param path selected video path.
     */
    private void gettingVideoDimension(String path) {
        try {

            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(path);

            // If this metadata is missing, parseInt throws NumberFormatException. That is a
            // subclass of IllegalArgumentException, so it is caught here, and the dimensions keep
            // their previous values, which start at 0 until the prepared player gives its size.
            vidHeight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            vidWidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            // If rotation metadata is absent, String.valueOf yields the text "null", which matches
            // neither "90" nor "270", so the unswapped size is used.
            rotation = String.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

        } catch (IllegalArgumentException exx) {
            exx.printStackTrace();
        }
    }

    /**
     * Put the custom drawable effects list
     */
    private void customVideoEffects() {
        // The adapter receives the same effectsArr, so its item positions line up with the indexes
        // used in onItemClick and on save.
        adapter = new FilterAdapter(this, effectsArr, height, width, thumb);
        gridview.setAdapter(adapter);
        // One column per effect puts all thirty tiles in a single row; the wide layout width set
        // in initializeViews gives that row room.
        gridview.setNumColumns(effectsArr.length);

        //setOnItemClickListener
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes effectsArr directly because the adapter was built from that
                // array.
                checkEffectSelectedOrNot = position;  //save seleced filter position
                ConstantFlag.selectedEffect = checkEffectSelectedOrNot;

                overlayIv.setVisibility(View.VISIBLE); //allow overlay images
                // The preview overlay takes the VideoView's current on-screen size, not the source
                // resolution; the source size is applied only when the PNG is made on save.
                overlayIv.getLayoutParams().height = videoView.getHeight();
                overlayIv.getLayoutParams().width = videoView.getWidth();

                overlayIv.setImageResource(effectsArr[position]);
                // Redraws the grid after the shared static selection changes.
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Initialise all the xml layout views.
     *
     * @param videoPath intent data from previous screen
     */
    private void initializeViews(String videoPath) {
        // The flag is static, so it is reset here to stop a selection from an earlier visit to
        // this screen carrying over.
        ConstantFlag.selectedEffect = -1;
        surface_view = findViewById(R.id.surface_view);
        videoView = findViewById(R.id.video_view);
        gridview = findViewById(R.id.filer_gridview);
        back = findViewById(R.id.btCancel);
        done = findViewById(R.id.btSave);
        overlayIv = findViewById(R.id.overlay_iv);
        videoView.setVideoURI(Uri.parse(videoPath));
        Handler handler = new Handler();
        // The same URI is set again 100 ms later on the main thread through a new Handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setVideoURI(Uri.parse(videoPath));
            }
        }, 100);
        // On prepare the player loops, both views are resized to the video's ratio, and missing
        // dimensions are filled in.
        videoView.setOnPreparedListener(new VideoFilter.mediaplayerListener());
        videoView.requestFocus();
        videoView.start();
        back.setOnClickListener(VideoFilter.this);
        done.setOnClickListener(VideoFilter.this);

        // Each tile gets a fifth of the screen width, times the effect count plus three; for width
        // 1080 that is 216 × 33 = 7128 px.
        gridview.getLayoutParams().width = ((int) (width * 0.2d)) * (effectsArr.length + 3);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        // Not cancelable, so the user cannot close the dialog while a render is running.
        progressDialog.setCancelable(false);

    }

    /**
     * Load the FFmpeg binary needed to apply the effects
     */
    private void loadFFMpegBinary() {
        try {
            // getInstance is called only when no instance is held yet; loadBinary runs on every
            // call.
            if (ffmpeg == null) {
                Log.d("VideoFilter", "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(VideoFilter.this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    // A load failure shows the unsupported-device dialog, whose button closes this
                    // screen.
                    showUnsupportedExceptionDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d("VideoFilter", "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Thrown by loadBinary itself; handled with the same dialog as an asynchronous
            // failure.
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
            // Any other exception is only logged, leaving the screen open with whatever FFmpeg
            // state was reached.
            Log.d("VideoFilter", "EXception no controlada : " + e);
        }
    }

    private void showUnsupportedExceptionDialog() {
        // Not cancelable, so the dialog can be left only through its one button, which runs
        // progressDialogInterface and finishes the activity.
        new AlertDialog.Builder(VideoFilter.this)
                .setIcon(getResources().getDrawable(R.drawable.icon_video_play))
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("Cancel", new progressDialogInterface())
                .create()
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCancel:
                onBackPressed();
                break;
            case R.id.btSave:
                executeCutVideoCommand();
                break;
        }
    }

    /**
     * Applying the selected drawable effect as an overlay on the original selected video
     */
    private void executeCutVideoCommand() {
        // The dialog is shown and playback paused before the selection check; the no-selection
        // branch dismisses the dialog again at once.
        progressDialog.show();
        if (videoView != null) {
            videoView.pause();
        }

        //applying the effect only if effect is selected.
        if (checkEffectSelectedOrNot == -1) {
            Toast.makeText(getApplicationContext(), "Please select atleast one filter effect",
                    Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();

        } else {

            Bitmap bm2;
            // With rotation 90 or 270 the stored frame is sideways, so the sizes are swapped;
            // metadata 1920×1080 with rotation 90 gives a 1080×1920 bitmap.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                bm2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), effectsArr[checkEffectSelectedOrNot]), vidHeight, vidWidth, false);

            } else {
                bm2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), effectsArr[checkEffectSelectedOrNot]), vidWidth, vidHeight, false);
            }

            // Image ::
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            FileOutputStream fOutStream = null;
            // The overlay goes to one fixed file in the external storage root and is overwritten
            // on each save.
            File file = new File(path, "fx_filter.PNG");

            try {
                fOutStream = new FileOutputStream(file);
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                bm2.compress(Bitmap.CompressFormat.PNG, 100, fOutStream);

                fOutStream.flush();
                fOutStream.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // The path is taken even when writing failed, since the IOException above is only
            // printed.
            waterMarkerPath = file.getAbsolutePath();
            // video output ::
            outputPath = makeSubAppFolder(makeAppFolder("SlowMotion"), "Video") + "/Vid_" + System.currentTimeMillis() + ".mp4";

            // ffmpeg -y -i file.mp4 -i xxx.png -filter_complex overlay=main_w-overlay_w:main_h-overlay_h -r 30 -b:v 5000k -minrate 5000k -maxrate 5000k -vcodec mpeg4 -acodec copy -ab 48000 -ac 2 -ar 22050 -c:v libx264 -preset superfast test.mp4
            String[] command = new String[]{"-y", "-i", videoInputPath, "-i", waterMarkerPath,
                    "-filter_complex", "overlay=main_w-overlay_w:main_h-overlay_h", "-r", "30",
                    "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4",
                    "-acodec", "copy", "-ab", "48000", "-ac", "2", "-ar", "22050",
                    "-c:v", "libx264", "-preset", "superfast", outputPath};

            if (command.length != 0) {
                execFFmpegBinary(command);
            } else {
                progressDialog.dismiss(); //close the loader when command is empty.
                Toast.makeText(VideoFilter.this, getString(R.string.empty_command_toast),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Execute the final command to do some operations on the command String
     */
    private void execFFmpegBinary(final String[] command) {

        try {
            // execute returns at once and reports through these callbacks; a command already
            // running raises the exception handled below.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    // On failure the dialog is closed and preview playback resumes so the user can
                    // try again.
                    progressDialog.dismiss();
                    Log.d("VideoFilter", "FAILED with output : " + s);
                    Toast.makeText(VideoFilter.this, "Fail", Toast.LENGTH_SHORT).show();
                    if (videoView != null) {
                        videoView.start();
                    }
                }

                @Override
                public void onSuccess(String s) {

                    Log.d("VideoFilter", "SUCCESS with output : " + s);
                    progressDialog.dismiss();
                    // Once the output is written, the input is passed to deleteFile and
                    // deleteVideoContentUri, then ShareActivity receives outputPath under the same
                    // Video_Path key this screen reads.
                    deleteFile(videoInputPath);
                    deleteVideoContentUri(getApplicationContext(), new File(videoInputPath));
                    Intent intent = new Intent(VideoFilter.this, ShareActivity.class);
                    intent.putExtra("Video_Path", outputPath);
                    intent.putExtra("Create_Gif", false);
                    intent.putExtra("Extract_Music", false);
                    startActivity(intent);
                    // Finishing removes this screen, so going back from ShareActivity skips it.
                    finish();
                }


                @Override
                public void onProgress(String s) {
                    Log.d("VideoFilter", "progress : " + s);
                    if (s.contains("time=")) {
                        // Takes the 11 characters after the last "time=", e.g. "time=00:00:05.00
                        // bitrate=" gives "00:00:05.00".
                        String time = s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16);
                        double millis = VideoControl.progressDurationInMs(time);
                        // Both operands are turned into a fraction as double; for millis 5000 and
                        // durationInMs 20000, d is 0.25 and the message shows 25%.
                        double d = (millis / durationInMs);
                        progressDialog.setMessage("Please wait. " + (int) (d * 100) + "%             ");
                    }
                }

                @Override
                public void onStart() {
                    Log.d("VideoFilter", "Started command : ffmpeg " + command);
                    // Resets the message, since onProgress replaces it with percentages during a
                    // run.
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader));
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    Log.d("VideoFilter", "Finished command : ffmpeg " + command);
                    // Runs after either outcome, so the dialog is closed even if the callbacks
                    // above did not close it.
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "execFFmpegBinary: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Adjusts the size of the video view and the overlay to keep the video's ratio (height / width) on the screen.
     *
     * @param mediaPlayer mediaPlayer instance
     */
    private void setVideoSize(MediaPlayer mediaPlayer) {

        // Get the dimensions of the video
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // Ratio of width to height; a 1920×1080 video gives about 1.778.
        float videoProportion = (float) videoWidth / (float) videoHeight;

        // Get the width and height of the screen
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        float screenProportion = (float) screenWidth / (float) screenHeight;

        // Get the VideoView layout parameters
        android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        // A video wider than the screen fills the width: screen 1080×2340 (0.4615) with 1.778
        // gives 1080×607; a 720×1600 video (0.45) fills the height instead, giving 1053×2340.
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) (screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * screenHeight);
            lp.height = screenHeight;
        }

        // Commit the layout parameters
        videoView.setLayoutParams(lp);
        // Both views receive the same LayoutParams object, so they share one size, and later edits
        // through either view change both.
        overlayIv.setLayoutParams(lp);
    }

    /**
     * Inner class to capture onPrepared event that allows to change the ratio.
     * <p>When video is prepared we use the mediaPlayer to change the dimension of the video view.</p>
     */
    class mediaplayerListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Looping keeps the preview running behind the effect picker until save pauses it.
            mp.setLooping(true);
            setVideoSize(mp);
            // Without size metadata the player's upright size is the overlay's size.
            if (vidWidth == 0 || vidHeight == 0) {
                vidWidth = mp.getVideoWidth();
                vidHeight = mp.getVideoHeight();
            }
        }
    }

    /**
     * This class use for finish this Activity when `LibFfmpeg` is fail to load
     */
    class progressDialogInterface implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the screen, because no effect can be rendered without the binary.
            finish();
        }
    }

    /**
     * this class use to check `LibFfmpegLoadBinary` respose.
     */
    class loadBinaryResponseHandler extends LoadBinaryResponseHandler {
        /**
         * Shows the same unsupported-device dialog as the anonymous handler in loadFFMpegBinary.
         */
        @Override
        public void onFailure() {
            showUnsupportedExceptionDialog();
        }

    }

}
