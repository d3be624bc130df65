package videoeditor.aspiration.com.videoeditor.Activity;

import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import videoeditor.aspiration.com.videoeditor.R;

/**
 * Plays the chosen video in a loop and writes a copy cropped to the largest centred area of the
 * chosen aspect ratio (1:1, 4:3, 16:9 or 9:16) with ffmpeg.
 */
public class VideoCropActivity extends VideoSpeedFast {

    private int vidWidth, vidHeight;
    private int ratioWidth = 1, ratioHeight = 1;
    TextView ratio_1_1, ratio_4_3, ratio_16_9, ratio_9_16;

    public VideoCropActivity() {
        layout = R.layout.video_crop;
        label = "Crop";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ratio_1_1 = findViewById(R.id.ratio_1_1);
        ratio_4_3 = findViewById(R.id.ratio_4_3);
        ratio_16_9 = findViewById(R.id.ratio_16_9);
        ratio_9_16 = findViewById(R.id.ratio_9_16);
        final TextView[] ratios = {ratio_1_1, ratio_4_3, ratio_16_9, ratio_9_16};
        final int[][] sizes = {{1, 1}, {4, 3}, {16, 9}, {9, 16}};
        for (int i = 0; i < ratios.length; i++) {
            final int chosen = i;
            ratios[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectRatio(ratios[chosen], sizes[chosen][0], sizes[chosen][1]);
                }
            });
        }
        selectRatio(ratio_1_1, 1, 1);
    }

    @Override
    String[] command() {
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
        return new String[]{"-y", "-i", videoInputPath, "-filter:v", crop, output_path};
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
}
