package videoeditor.aspiration.com.videoeditor.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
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
import android.widget.TextView;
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
 * Plays the chosen video in a loop and writes a copy cropped to the largest centred area of the
 * chosen aspect ratio (1:1, 4:3, 16:9 or 9:16) with ffmpeg.
 */
public class VideoCropActivity extends BaseActivity {

    private static final String TAG = VideoCropActivity.class.getSimpleName();
    ImageView btCancel;
    private long durationInMs, progressDurationInMs;
    private int videoWidth;
    private int vidWidth, vidHeight;
    private int ratioWidth = 1, ratioHeight = 1;
    VideoView video_view;
    ProgressDialog progressDialog;
    String videoInputPath, output_path;
    LinearLayout surface_view;
    Button bt_crop;
    TextView ratio_1_1, ratio_4_3, ratio_16_9, ratio_9_16;
    FFmpeg ffmpeg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_crop);
        setMyFont((ViewGroup) findViewById(android.R.id.content));

        video_view = (VideoView) findViewById(R.id.video_view);
        surface_view = (LinearLayout) findViewById(R.id.surface_view);
        bt_crop = (Button) findViewById(R.id.bt_crop);
        ratio_1_1 = (TextView) findViewById(R.id.ratio_1_1);
        ratio_4_3 = (TextView) findViewById(R.id.ratio_4_3);
        ratio_16_9 = (TextView) findViewById(R.id.ratio_16_9);
        ratio_9_16 = (TextView) findViewById(R.id.ratio_9_16);
        btCancel = (ImageView) findViewById(R.id.btCancel);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        initUI();
        loadFFMpegBinary();

        videoInputPath = getIntent().getStringExtra("Video_Path");

        video_view.setVideoPath(videoInputPath);
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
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
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {

                    // case - video view taller than screen
                    lp.width = (int) (videoProportion * (float) screenHeight);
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
        ratio_1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRatio(ratio_1_1, 1, 1);
            }
        });
        ratio_4_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRatio(ratio_4_3, 4, 3);
            }
        });
        ratio_16_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRatio(ratio_16_9, 16, 9);
            }
        });
        ratio_9_16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRatio(ratio_9_16, 9, 16);
            }
        });
        selectRatio(ratio_1_1, 1, 1);

        bt_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gettingVideoDimension(videoInputPath);
                // The largest area of the chosen ratio that fits the frame, for example 1280x720
                // at 1:1 gives 720x720 at x 280, y 0. Sizes are rounded down to even numbers for
                // the encoder.
                int cropWidth, cropHeight;
                if ((long) vidWidth * ratioHeight > (long) vidHeight * ratioWidth) {
                    cropHeight = vidHeight;
                    cropWidth = vidHeight * ratioWidth / ratioHeight;
                } else {
                    cropWidth = vidWidth;
                    cropHeight = vidWidth * ratioHeight / ratioWidth;
                }
                cropWidth = cropWidth / 2 * 2;
                cropHeight = cropHeight / 2 * 2;
                String crop = "crop=" + cropWidth + ":" + cropHeight + ":" + (vidWidth - cropWidth) / 2 + ":" + (vidHeight - cropHeight) / 2;

                output_path = makeSubAppFolder(makeAppFolder("MovieMaker"), "Video") + "/" + "VID_" + System.currentTimeMillis() + ".mp4";
                String[] command = {"-y", "-i", videoInputPath, "-filter:v", crop, output_path};
                if (command.length != 0) {
                    progressDialog.show();
                    execFFmpegBinary(command);
                } else {
                    Toast.makeText(VideoCropActivity.this, "null command", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Highlights the chosen ratio view and remembers the ratio for the crop.
     */
    private void selectRatio(TextView chosen, int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        TextView[] ratios = {ratio_1_1, ratio_4_3, ratio_16_9, ratio_9_16};
        for (TextView ratio : ratios) {
            ratio.setSelected(ratio == chosen);
            ratio.setBackgroundColor(ratio == chosen ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }

    /**
     * Reads the video's width and height. If they cannot be read they stay 0 and ffmpeg fails.
     */
    private void gettingVideoDimension(String path) {
        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(path);
            vidHeight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            vidWidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            metaRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.device_not_supported))
                .setMessage(getResources().getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        VideoCropActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    private void initUI() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);

    }

    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "Failure command : ffmpeg " + s);
                    progressDialog.dismiss();
                    Toast.makeText(VideoCropActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "SUCCESS with output : " + s);
                    progressDialog.dismiss();
                    deleteFile(videoInputPath);
                    Intent intent = new Intent(VideoCropActivity.this, ShareActivity.class);
                    intent.putExtra("Video_Path", output_path);
                    intent.putExtra("Create_Gif", false);
                    intent.putExtra("Extract_Music", false);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onProgress(String s) {
                    Log.e(TAG, "progress : " + s);

                    if (s.contains("time=")) {
                        progressDurationInMs = VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16));
                        double progressDouble = (double) progressDurationInMs / (double) durationInMs;
                        int progressInPercent = (int) (progressDouble * 100);
                        progressDialog.setMessage("Please wait..." + progressInPercent + "%");
                    }

                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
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
