/*
 * Plays a chosen video in a loop under a movable text sticker, lets the user change that text's
 * wording, case, alignment, font, weight and colour, and on save burns the sticker into a new
 * video. The text's look lives in shared fields (defaultText, defaultFont, textcolor,
 * defaultAlignment), and every style control changes one of them and then calls addTextSticker,
 * which discards the current sticker and builds a new one from all of them. The sticker layer
 * exists only after the video's onPrepared callback has run, so saving and restyling do nothing
 * useful before then. Saving writes the sticker layer to a PNG scaled to the frame width, hands it
 * with the source video to FFmpeg's overlay filter, and on success opens ShareActivity with the
 * output path.
 */
package videoeditor.aspiration.com.videoeditor.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.HelloIconEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import videoeditor.aspiration.com.videoeditor.Adapter.ColorListAdapter;
import videoeditor.aspiration.com.videoeditor.Adapter.FontListAdapter;
import videoeditor.aspiration.com.videoeditor.Model.ColorModel;
import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.Util.FileUtil;
import videoeditor.aspiration.com.videoeditor.Util.VideoControl;
import videoeditor.aspiration.com.videoeditor.network.AdsClass;

/**
 * Screen that edits and exports the text overlay; this activity is its own click listener for the
 * toolbar buttons and the text tool buttons, so onClick dispatches them by view id.
 */
public class VideoTextActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoTextActivity";
    /**
     * Static, so these views stay reachable without an instance; each one is replaced whenever a
     * new instance runs onCreate.
     */
    public static ImageView btn_back, btn_save;
    public static EditText etName;
    /**
     * defaultText holds the current sticker wording, seeded from the "default_text" extra and
     * replaced by the input dialog and the capital toggle.
     */
    public static String defaultText, font_Name_check;
    LinearLayout add_text;
    ImageView bold_txt,capital_img,italic_txt,underline_txt,edit_img,color_img,delete_img,keyboard_img;
    LinearLayout edit_done, keyboard, delete_text, set_text, add_color,demoLinearLayout;
    LinearLayout edit_view;
    String rotation;
    ArrayList<Integer> font;
    ArrayList<String> fontName;
    /**
     * Colour used whenever the sticker is rebuilt; onCreate resets it to white.
     */
    public static int textcolor;
    VideoView videoView;
    private TextView toolbarTitle;
    private ImageView btn_center_text, btn_left_text, btn_right_text, btn_capital;
    /**
     * videowidth and videoheight are the stored pixel size read from metadata and pick the export
     * width; layoutwidth and layoutheight are the fitted on-screen size set in onPrepared.
     */
    public static float videoheight, layoutheight, videowidth, layoutwidth;
    private ProgressDialog progressDialog;
    /**
     * Null until the video is prepared; the save branch and addTextSticker both depend on that.
     */
    private StickerView stickerView;//this is for stickers
    private TextSticker sticker;//this is for info sticker
    /**
     * One entry per colour in R.array.colorNumberList, all unselected at first; backs the colour
     * grid.
     */
    public static ArrayList<ColorModel> colorList = null;
    /**
     * Alignment applied on each rebuild; the left, centre and right buttons set it.
     */
    private Layout.Alignment defaultAlignment = Layout.Alignment.ALIGN_CENTER;
    public static Typeface defaultFont;
    public static RecyclerView mRecyclerView;
    RecyclerView.Adapter fontAdapter;
    RecyclerView.LayoutManager fontLayoutManager;
    private ColorListAdapter colorListAdapter;
    private long durationInMs;
    RelativeLayout relativeLayout;
    FFmpeg ffmpeg;
    /**
     * Holds the export arguments joined into one string.
     */
    private String command = "null";
    String output_path;
    private String videoPath;
    /**
     * When set to 1, the save button only clears it and shows the effect panel again instead of
     * exporting.
     */
    private int colorSaveFlag = 0;
    /**
     * When set to 1, the back button and a touch on the video clear both flags and restore the
     * effect panel instead of their normal action.
     */
    private int colorBackFlag = 0;
    private LinearLayout text_effect_layout;
    /**
     * Each flag toggles between 0 and 1; bold and italic pick which font file becomes defaultFont.
     */
    private int italicFlag,boldFlag,underlineFlag;
    private boolean isCapSelected = false;
    /**
     * 0 means the text was last lowercased (or never changed), 1 means it was uppercased.
     */
    private int capitalFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the video area gets the full screen height.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videotext);
        setMyFont(this.findViewById(android.R.id.content));
        // Reuses the shared ad object when MainActivity already made one, otherwise creates it
        // here and starts loading a full-screen ad.
        if (MainActivity.adsClass != null) {
            MainActivity.adsClass.showFbInterstitial();
        } else {
            MainActivity.adsClass = new AdsClass(this);
            MainActivity.adsClass.loadFacebookFullscreenAds();
        }

        // White is the sticker colour until a palette colour is picked.
        textcolor = Color.WHITE;

        defaultFont = setCustomFont();

        // Makes sure the app folder and its Video subfolder exist before anything is written.
        makeSubAppFolder(makeAppFolder(getResources().getString(R.string.app_name)), "Video");

        Intent mIntent = getIntent();
        if (mIntent != null) {
            // Later lines parse and open this path without checking it, so the caller must supply
            // Video_Path.
            videoPath = mIntent.getStringExtra("Video_Path");
            defaultText = mIntent.getStringExtra("default_text");
            Log.e(TAG, "Incoming Input File: " + videoPath);
        }

        // Duration comes from the content resolver path; the frame size comes from the metadata
        // read below.
        durationInMs = VideoControl.getDuration(this, Uri.parse(videoPath));
        relativeLayout = findViewById(R.id.videoLayout);
        demoLinearLayout =findViewById(R.id.demoLinearLayout);
        underline_txt = findViewById(R.id.underline_txt);

        bold_txt = findViewById(R.id.bold_txt);
        italic_txt = findViewById(R.id.italic_txt);

        edit_view = findViewById(R.id.edit_view);
        edit_img=findViewById(R.id.edit_img);
        color_img=findViewById(R.id.color_img);
        capital_img=findViewById(R.id.capital_img);
        delete_img=findViewById(R.id.delete_img);
        keyboard_img=findViewById(R.id.keyboard_img);

        videoView = findViewById(R.id.demovideoview);
        add_text = findViewById(R.id.add_text);
        edit_done = findViewById(R.id.edit_done);
        keyboard = findViewById(R.id.keyboard);
        delete_text = findViewById(R.id.delete_text);
        set_text = findViewById(R.id.set_text);
        add_color = findViewById(R.id.add_color);
        btn_center_text = findViewById(R.id.btn_center_text);
        btn_left_text = findViewById(R.id.btn_left_text);
        btn_right_text = findViewById(R.id.btn_right_text);
        btn_capital = findViewById(R.id.btn_cap);
        mRecyclerView = findViewById(R.id.font_recycler_view);
        btn_save = findViewById(R.id.btn_save);
        btn_back = findViewById(R.id.btn_back);

        toolbarTitle = findViewById(R.id.toolbarTitle);

        btn_save.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        add_text.setOnClickListener(this);
        edit_done.setOnClickListener(this);
        keyboard.setOnClickListener(this);
        delete_text.setOnClickListener(this);
        set_text.setOnClickListener(this);
        add_color.setOnClickListener(this);
        edit_done.setOnClickListener(this);
        italic_txt.setOnClickListener(this);
        underline_txt.setOnClickListener(this);
        bold_txt.setOnClickListener(this);

        setMyFont(this.findViewById(android.R.id.content));

        videoView.setVideoPath(videoPath);

        // Reads the stored width, height and rotation. If the file can't be read or a value can't
        // be parsed, the exception is only printed and the size fields keep their previous values.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

        try {
            metaRetriever.setDataSource(videoPath);
            String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // Rotation arrives as a degree string such as "0" or "90"; the save branch compares it
            // as text.
            rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.e("Video", "Resolution:  Width: " + width + " Height: " + height + " :Rotation: " + rotation);
            videoheight = Float.parseFloat(height);
            videowidth = Float.parseFloat(width);
            metaRetriever.release();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fits the video inside relativeLayout without distortion and only then builds the sticker
        // layer, so the layer's size and the fitted frame match.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                float videoProportion = (float) videoWidth / (float) videoHeight;
                int screenWidth = relativeLayout.getWidth();
                int screenHeight = relativeLayout.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                // Worked case: a 1920x1080 video (1.78) in a 1080x1500 area (0.72) is wider, so it
                // becomes 1080x607. A 1080x1920 video (0.56) in the same area takes the else
                // branch and becomes 843x1500.
                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) (screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * screenHeight);
                    lp.height = screenHeight;
                }

                videoView.setLayoutParams(lp);
                Log.e("Aspect Video", "Resolution: W: " + lp.width + " H: " + lp.height);
                // Kept so other code can read the on-screen size the video was fitted to.
                layoutheight = lp.height;
                layoutwidth = lp.width;

                stickerView = findViewById(R.id.sticker_view);

                BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(VideoTextActivity.this, R.drawable.sticker_ic_close_white_18dp), 1);
                deleteIcon.setIconEvent(new DeleteIconEvent());
                BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(VideoTextActivity.this, R.drawable.sticker_ic_scale_white_18dp), 3);
                zoomIcon.setIconEvent(new ZoomIconEvent());
                BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(VideoTextActivity.this, R.drawable.sticker_ic_flip_white_18dp), 0);
                flipIcon.setIconEvent(new FlipHorizontallyEvent());
                BitmapStickerIcon heartIcon = new BitmapStickerIcon(ContextCompat.getDrawable(VideoTextActivity.this, R.drawable.sticker_ic_close_white_18dp), 2);
                heartIcon.setIconEvent(new HelloIconEvent());

                // Only the zoom and flip handles are attached to stickers; the other icons are
                // built but never passed to the view.
                stickerView.setIcons(Arrays.asList(zoomIcon, flipIcon));
                stickerView.setBackgroundColor(Color.TRANSPARENT);
                stickerView.setLocked(false);
                stickerView.setConstrained(true);

                // This first sticker is replaced by the one addTextSticker builds below, which
                // also picks up the current font and alignment.
                sticker = new TextSticker(VideoTextActivity.this);
                sticker.setText(defaultText);
                sticker.setTextColor(Color.WHITE);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();

                stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
                    @Override
                    public void onStickerAdded(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerAdded");
                    }

                    @Override
                    public void onStickerClicked(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerClicked");
                    }

                    @Override
                    public void onStickerDeleted(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerDeleted");
                    }

                    @Override
                    public void onStickerDragFinished(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerDragFinished");
                    }

                    @Override
                    public void onStickerZoomFinished(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerZoomFinished");
                    }

                    @Override
                    public void onStickerFlipped(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerFlipped");
                    }

                    // A double tap on the sticker opens the text input dialog, posted to the UI
                    // thread.
                    @Override
                    public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                        Log.d(TAG, "onDoubleTapped: double tap will be with two click");
                        VideoTextActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                addTextDialog();
                            }
                        });
                    }
                });

                // Puts the first sticker on screen; before this runs, every style button's rebuild
                // has no view to add to.
                addTextSticker(textcolor, VideoTextActivity.this, stickerView);

                // The font list needs the sticker view, so its adapter is created here. This
                // callback comes after onCreate has returned, by which time fontName and font
                // below are built.
                fontAdapter = new FontListAdapter(VideoTextActivity.this, fontName, font, stickerView);
                mRecyclerView.setAdapter(fontAdapter);

            }
        });

        videoView.start();
        // Restarting on completion makes the preview loop for as long as the screen is open.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });

        // Returning true marks the error as handled, so VideoView shows no error dialog and the
        // completion listener isn't called for it.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // MediaPlayer onError
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, " videoView setOnErrorListener(: " + what);
                // We return true, if we handled the error
                return true;
            }
        });

        // Must run before any save, since the save branch shows progressDialog.
        initUI();

        // Font names come from getAllFont for the "inputfont" folder; the matching font list
        // starts empty.
        fontName = new ArrayList<String>(getAllFont("inputfont"));
        font = new ArrayList<Integer>();

        mRecyclerView.setHasFixedSize(true);
        fontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(fontLayoutManager);

        int[] colors = getResources().getIntArray(R.array.colorNumberList);
        colorList = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            ColorModel colorModel = new ColorModel();
            colorModel.setColor(colors[i]);
            colorModel.setSelected(false);
            colorList.add(colorModel);
        }

        // Each tap changes the stored text itself, not just its display, so lowercasing after
        // uppercasing doesn't bring back the first case: "Hello" becomes "HELLO", then "hello".
        btn_capital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (capitalFlag == 0) {
                    btn_capital.setImageDrawable(getResources().getDrawable(R.drawable.ic_capital));
                    capitalFlag = 1;
                    defaultText = defaultText.toUpperCase();
                    addTextSticker(textcolor, VideoTextActivity.this, stickerView);
                } else {
                    btn_capital.setImageDrawable(getResources().getDrawable(R.drawable.ic_capital_normal));
                    capitalFlag = 0;
                    defaultText = defaultText.toLowerCase();
                    addTextSticker(textcolor, VideoTextActivity.this, stickerView);
                }

            }
        });

        // ALIGN_NORMAL puts the text at the leading edge, which is the left for left-to-right
        // text.
        btn_left_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultAlignment = Layout.Alignment.ALIGN_NORMAL;
                addTextSticker(textcolor, VideoTextActivity.this, stickerView);

            }
        });

        btn_center_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultAlignment = Layout.Alignment.ALIGN_CENTER;
                addTextSticker(textcolor, VideoTextActivity.this, stickerView);
            }
        });

        // ALIGN_OPPOSITE puts the text at the trailing edge, the right for left-to-right text.
        btn_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                addTextSticker(textcolor, VideoTextActivity.this, stickerView);
            }
        });

        // Loads the binary now so it is ready by the time the user saves.
        loadFFMpegBinary();

        // Returning false lets the touch continue to other handlers. This listener only restores
        // the effect panel when colorBackFlag is set.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (colorBackFlag == 1) {
                    colorBackFlag = 0;
                    colorSaveFlag = 0;
                    text_effect_layout.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });


    }

    /**
     * Modal editor for the sticker text; setCancelable(false) means it closes only through its two
     * buttons.
     */
    private void addTextDialog() {

        final Dialog dialog = new Dialog(VideoTextActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_text_dialog);
        dialog.setCancelable(false);

        TextView toolbarTitle = dialog.findViewById(R.id.txt_toolbar_title_dialog);

        toolbarTitle.setText("Input Text");
        toolbarTitle.setTypeface(setCustomFont());
        final InputMethodManager imm = (InputMethodManager) VideoTextActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as the dialog appears; each button hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        etName = dialog.findViewById(R.id.et_save);
        etName.setTypeface(defaultFont);
        etName.setText(defaultText);
        // Puts the cursor after the prefilled text so typing appends to it.
        etName.setSelection(etName.getText().length());
        Button btnAdd = dialog.findViewById(R.id.btnAdd);
        btnAdd.setTypeface(setCustomFont());
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text made only of spaces is refused, but accepted text is stored untrimmed,
                // spaces included.
                if (etName.getText().toString().trim().length() >= 1) {
                    imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
                    defaultText = etName.getText().toString();
                    dialog.dismiss();
                    // Clears the view before the rebuild so only the new sticker is left.
                    stickerView.removeAllStickers();
                    addTextSticker(textcolor, VideoTextActivity.this, stickerView);
                } else {
                    Toast.makeText(VideoTextActivity.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setTypeface(setCustomFont());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Export path: pause, snapshot the sticker layer to a PNG, overlay it onto the source
            // with FFmpeg, then hand off in the completion callback.
            case R.id.btn_save:
                // While colorSaveFlag is nonzero, save does not export. It only resets the flag
                // and shows the effect panel again.
                // Nothing is saved until the prepared video has set up the sticker layer.
                if (colorSaveFlag == 0 && stickerView != null) {
                    if (videoView != null) {
                        videoView.pause();
                    }
                    // The final PNG goes to the app's external files directory under a millisecond
                    // timestamp name, apart from the intermediate file from FileUtil.
                    File rootPath = new File(getExternalFilesDir(null).getPath());
                    String saveFilePath = rootPath.getPath() + "/" + System.currentTimeMillis() + ".png";
                    File file = FileUtil.getNewFile(this, "Sticker");
                    if (file != null) {
                        // The sticker layer is first saved at view resolution, then rescaled to
                        // the upright frame's pixel width (the stored height when the video is
                        // rotated a quarter turn). This lets overlay=0:0 line it up with the
                        // frame's top-left corner at the same scale.
                        float frameWidth = "90".equals(rotation) || "270".equals(rotation) ? videoheight : videowidth;
                        stickerView.save(file, stickerView, frameWidth);
                        Log.e(TAG, "onClick: Video Width: " + videowidth + " Video Height: " + videoheight);
                        // Example: a 1080x607 snapshot with a 1920-wide frame is decoded and
                        // scaled to 1920x1079, so the text lands where it was shown. A 1920x1080
                        // video stored with rotation "90" uses 1080 as the width instead.
                        Bitmap bmp = decodeFile(file.getPath(), frameWidth);

                        try {
                            FileOutputStream fos = new FileOutputStream(saveFilePath);
                            // PNG is lossless, so the quality argument has no effect, and
                            // transparency outside the text is kept for the overlay.
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
                    }

                    // Output goes into the Video subfolder of the "SlowMotion" app folder, named
                    // by timestamp so each save makes a new file.
                    String savePath = makeSubAppFolder(makeAppFolder("SlowMotion"), "Video");
                    output_path = savePath + "/" + "video_" + System.currentTimeMillis() + ".mp4";

                    command = "-i " + videoPath + " -i " + saveFilePath + " -filter_complex overlay=0:0 " + output_path;

                    // paths are passed as whole arguments so that spaces in them survive
                    String[] cmd = new String[]{"-i", videoPath, "-i", saveFilePath, "-filter_complex", "overlay=0:0", output_path};
                    if (cmd.length != 0) {
                        // The dialog is shown before the call and dismissed in onFinish, which
                        // keeps the screen blocked while FFmpeg runs.
                        progressDialog.show();
                        execFFmpegBinary(cmd);
                    } else {
                        Toast.makeText(this, "null command", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (colorSaveFlag == 1) {
                        colorSaveFlag = 0;
                        text_effect_layout.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.btn_back:
                // With no pending panel state, back behaves like the system back key.
                if (colorSaveFlag == 0) {
                    onBackPressed();
                } else {
                    if (colorBackFlag == 1) {
                        colorBackFlag = 0;
                        colorSaveFlag = 0;
                        text_effect_layout.setVisibility(View.VISIBLE);
                    }
                }
                break;

            // Bold and italic both write defaultFont, so the last one pressed wins. For example,
            // bold on then italic on gives the italic file while boldFlag stays 1.
            case R.id.bold_txt:

                if (boldFlag == 0) {
                    boldFlag = 1;
                    defaultFont = Typeface.createFromAsset(this.getAssets(), "fonts/TitilliumWeb-SemiBold.ttf");
                    addTextSticker(textcolor, VideoTextActivity.this, stickerView);
                } else {
                    boldFlag=0;
                    defaultFont = Typeface.createFromAsset(this.getAssets(), "fonts/TitilliumWeb-Regular.ttf");
                    addTextSticker(textcolor, VideoTextActivity.this, stickerView);
                }
                break;

            case R.id.italic_txt:

                if (italicFlag == 0) {
                    italicFlag = 1;
                    defaultFont = Typeface.createFromAsset(this.getAssets(), "fonts/TitilliumWeb-Italic.ttf");
                    addTextSticker(textcolor, VideoTextActivity.this, stickerView);
                } else {
                    italicFlag=0;
                    defaultFont = Typeface.createFromAsset(this.getAssets(), "fonts/TitilliumWeb-Regular.ttf");
                    addTextSticker(textcolor, VideoTextActivity.this, stickerView);
                }
                break;

            // Only the flag changes here; the sticker is not rebuilt.
            case R.id.underline_txt:
                if (underlineFlag == 0) {
                    underlineFlag = 1;
                } else {
                    underlineFlag = 0;
                }
                break;

            // Shows the font list and reattaches the font adapter with a fresh vertical layout
            // manager, since the colour tool may have replaced the manager and adapter on the same
            // list.
            case R.id.add_text:
                if(mRecyclerView.getVisibility()!=View.VISIBLE)
                {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    edit_view.setVisibility(View.GONE);
                }
                capital_img.setImageResource(R.drawable.ic_capital_select);
                edit_img.setImageResource(R.drawable.ic_edit);
                color_img.setImageResource(R.drawable.ic_color_text);
                delete_img.setImageResource(R.drawable.ic_delete);
                keyboard_img.setImageResource(R.drawable.ic_keyboard);
                mRecyclerView.removeAllViews();
                mRecyclerView.setHasFixedSize(true);
                fontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                mRecyclerView.setLayoutManager(fontLayoutManager);
                mRecyclerView.setAdapter(fontAdapter);
                break;

            // These two tools only change which icon is highlighted.
            case R.id.keyboard:
                keyboard_img.setImageResource(R.drawable.ic_keyboard_select);
                delete_img.setImageResource(R.drawable.ic_delete);
                edit_img.setImageResource(R.drawable.ic_edit);
                color_img.setImageResource(R.drawable.ic_color_text);
                capital_img.setImageResource(R.drawable.ic_capital_normal);
                break;

            case R.id.delete_text:
                delete_img.setImageResource(R.drawable.ic_delete_select);
                edit_img.setImageResource(R.drawable.ic_edit);
                color_img.setImageResource(R.drawable.ic_color_text);
                capital_img.setImageResource(R.drawable.ic_capital_normal);
                keyboard_img.setImageResource(R.drawable.ic_keyboard);
                break;

            // Reuses the same list as a 9-column colour grid and builds a new adapter on each tap
            // over the shared colorList and stickerView.
            case R.id.add_color:

                if(mRecyclerView.getVisibility()!=View.VISIBLE)
                {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    edit_view.setVisibility(View.GONE);
                }
                color_img.setImageResource(R.drawable.ic_color_text_select);
                edit_img.setImageResource(R.drawable.ic_edit);
                capital_img.setImageResource(R.drawable.ic_capital_normal);
                delete_img.setImageResource(R.drawable.ic_delete);
                keyboard_img.setImageResource(R.drawable.ic_keyboard);
                colorListAdapter = null;
                if (colorListAdapter == null) {
                    mRecyclerView.setHasFixedSize(true);
                    mRecyclerView.setLayoutManager(new GridLayoutManager(this, 9, LinearLayoutManager.VERTICAL, false));
                    colorListAdapter = new ColorListAdapter(this, colorList, stickerView);
                    mRecyclerView.removeAllViews();
                    mRecyclerView.setAdapter(colorListAdapter);
                } else {
                    colorListAdapter.notifyDataSetChanged();
                }
                break;

            // Swaps the list out for the text edit panel (alignment and case controls).
            case R.id.set_text:
                edit_img.setImageResource(R.drawable.ic_edit_select);
                color_img.setImageResource(R.drawable.ic_color_text);
                capital_img.setImageResource(R.drawable.ic_capital_normal);
                delete_img.setImageResource(R.drawable.ic_delete);
                keyboard_img.setImageResource(R.drawable.ic_keyboard);
                mRecyclerView.setVisibility(View.GONE);
                edit_view.setVisibility(View.VISIBLE);
                break;

            default:
                break;

        }
    }

    /**
     * Decodes the image and scales it to the given width, keeping its aspect ratio; returns null
     * when the file can't be decoded. Example: 1080x607 with width 1920 gives 607*1920/1080 =
     * 1079.1, cut to 1079.
     */
    private Bitmap decodeFile(String path, float width) {
        Bitmap b;
        b = BitmapFactory.decodeFile(path);
        if (b != null) {
            float h = b.getHeight();
            float w = b.getWidth();
            h = (h * width / w);
            w = width;
            b = Bitmap.createScaledBitmap(b, (int) w, (int) h, true);
            return b;
        }
        return b;
    }

    /**
     * Rebuilds the single text sticker from the shared text, alignment and font plus the given
     * colour, removing any existing stickers first so only one ever shows. If the view is still
     * null, addSticker throws and the catch only logs it, so style changes made before the video
     * is prepared are not shown.
     */
    public void addTextSticker(int color, Activity mAct, StickerView mStickerView) {
        try {
            if (mStickerView != null)
                mStickerView.removeAllStickers();
            sticker = new TextSticker(mAct);
            sticker.setText(defaultText);
            sticker.setTextColor(color);
            sticker.setTextAlign(defaultAlignment);
            sticker.resizeText();
            sticker.setTypeface(defaultFont);
            mStickerView.addSticker(sticker);
        } catch (Exception e) {
            Log.e(TAG, "addTextSticker: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the non-cancelable progress dialog used during export.
     */
    private void initUI() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);

    }

    /**
     * Load FFmpeg binary
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
            Log.d(TAG, "EXception no controlada : " + e);
        }
    }

    /**
     * Show unsupported Exception dialog
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.device_not_supported))
                .setMessage(getResources().getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoTextActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * Executing ffmpeg binary
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "FAILED with output : " + s);
                    Toast.makeText(VideoTextActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                    if (videoView != null) {
                        videoView.start();
                    }
                }

                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "SUCCESS with output : " + s);
                    deleteFile(videoPath);
                    deleteVideoContentUri(getApplicationContext(), new File(videoPath));
                    Intent mIntent = new Intent(VideoTextActivity.this, ShareActivity.class);
                    mIntent.putExtra("Video_Path", output_path);
                    mIntent.putExtra("Create_Gif", false);
                    mIntent.putExtra("Extract_Music", false);
                    startActivity(mIntent);
                    finish();
                }

                @Override
                public void onProgress(String s) {
                    Log.d(TAG, "progress : " + s);
                    // Progress lines that carry "time=" come from the encoding phase; the message
                    // is only refreshed, not turned into a percentage.
                    if (s.contains("time="))
                        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
                }


                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader));
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + command);
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "execFFmpegBinary: " + e );
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
