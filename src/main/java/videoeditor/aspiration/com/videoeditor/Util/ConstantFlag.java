/*
 * String keys, operation names and numeric codes shared across the app as public static members.
 * Every member is a constant except selectedEffect, which is a mutable static that any class can
 * read or overwrite.
 */
package videoeditor.aspiration.com.videoeditor.Util;

public class ConstantFlag {
    /**
     * Key name; the constants after it up to IMAGE_EXTRACT_VIDEO are its possible operation
     * values, each a distinct string, so a plain equals comparison tells them apart.
     */
    public final static String OPERATION_KEY="operation_key";
    public final static String EXTRACT_MUSIC="Extract_Music";
    public final static String CREATE_GIF="Create_Gif";
    public final static String ADD_TEXT_VIDEO="Add_Text_Video";
    public final static String ADD_MUSIC="Add_Music";
    public final static String SLOW_VIDEO="Slow_Video";
    public final static String TRIM_VIDEO="Trim_Video";
    public final static String FAST_VIDEO="Fast_Video";
    public final static String CROP_VIDEO="Crop_Video";
    public final static String REVERSE_VIDEO="Reverse_Video";
    public final static String FILTER_VIDEO="Filter_Video";
    public final static String IMAGE_EXTRACT_VIDEO="Image_Extract";

    public static final String VIDEO_PATH = "Video_Path";
    public static final String AUDIO_PATH = "Audio_Path";
    public static final String VIDEO_NAME = "videoname";

    public static final String GIF_PATH = "Gif_Path";
    public static final String SAVE_GIF_KEY="save_GifPath";
    public static final String GIF_KEY="GifPath";

    /**
     * Key name kept apart from OPERATION_KEY, so the two can be stored side by side without
     * clashing.
     */
    public static final String EDIT_TYPE="Edit_Type";

    public static final String SECOND = "second";
    public static final String NOT_SAVE = "notSave";
    public static final String STARTING_TIME = "startingTime";
    public static final String DEFAULT_TEXT = "default_text";

    /**
     * Holds one process-wide value that starts at 0, so every screen sees the last value written
     * by any other.
     */
    public static int selectedEffect = 0;

    // Constants
    public static final int PERMISSION_REQUEST_CODE = 1000;
    public static final int PERMISSION_GRANTED =1001 ;
    /**
     * Codes 2001, 2002 and 2005 are distinct from each other and from 1000 and 1001, so one switch
     * can take any of them without overlap.
     */
    public static final int FETCH_STARTED = 2001;
    public static final int FETCH_COMPLETED = 2002;
    public static final int ERROR = 2005;
}
