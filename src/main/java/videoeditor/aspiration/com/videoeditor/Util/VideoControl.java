/*
 * Static helpers for video playback and time handling. One attaches a path to a VideoView with
 * playback controls and starts it. One reads a media duration in milliseconds, and the rest turn
 * milliseconds into clock strings and back.
 */
package videoeditor.aspiration.com.videoeditor.Util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoControl {

    /**
     * Makes the view visible, loads the path, attaches a fresh MediaController bound to the view,
     * then starts playback at once.
     */
    public static void injectVideo(Context context, VideoView videoView, String path) {
        videoView.setVisibility(View.VISIBLE);
        MediaController videoMediaController = new MediaController(context);
        videoView.setVideoPath(path);

        videoMediaController.setMediaPlayer(videoView);
        videoView.setMediaController(videoMediaController);
        videoView.requestFocus();
        videoView.start();
    }

    /**
     * Returns 0 when the source cannot be read or has no duration entry: the null or failed parse
     * throws, and the catch keeps the default.
     */
    public static long getDuration(Context context,Uri uri) {
        long duration=0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            retriever.setDataSource(context, uri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The retriever is released before parsing, so a bad duration string still lets it be
            // freed.
            retriever.release();
            duration= Long.parseLong(time);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Formats as HH:MM:SS.hh with hundredths of a second; for example, 3723456 ms gives 3723 s, so
     * hours 1, minutes 2, seconds 3, and 456/10 = 45, giving "01:02:03.45".
     */
    public static String getDuration(long timeInmillisec){
        long duration = timeInmillisec / 1000;
        long hours = duration / 3600;
        long minutes = (duration - hours * 3600) / 60;
        long seconds = duration - (hours * 3600 + minutes * 60);
        // Drops the last millisecond digit, so the value is always 0 to 99.
        long mSeconds = (timeInmillisec%1000)/10;

        String durationValue = "";
        if(hours < 10)
            durationValue = "0"+Long.toString(hours);
        else
            durationValue = Long.toString(hours);
        if(minutes < 10)
            durationValue += ":0"+Long.toString(minutes);
        else
            durationValue += ":"+Long.toString(minutes);
        if(seconds < 10)
            durationValue += ":0"+Long.toString(seconds);
        else
            durationValue += ":"+Long.toString(seconds);

        if(mSeconds<10)
            durationValue += ".0"+Long.toString(mSeconds);
        else
            durationValue += "."+Long.toString(mSeconds);


        return durationValue;
    }

    /**
     * Same split as the hundredths version without the fraction; for example, 3723456 ms gives
     * "01:02:03". Past 99 hours the hour field simply grows wider.
     */
    public static String getDurationInSecond(long timeInmillisec){
        long duration = timeInmillisec / 1000;
        long hours = duration / 3600;
        long minutes = (duration - hours * 3600) / 60;
        long seconds = duration - (hours * 3600 + minutes * 60);


        String durationValue = "";
        if(hours < 10)
            durationValue = "0"+Long.toString(hours);
        else
            durationValue = Long.toString(hours);
        if(minutes < 10)
            durationValue += ":0"+Long.toString(minutes);
        else
            durationValue += ":"+Long.toString(minutes);
        if(seconds < 10)
            durationValue += ":0"+Long.toString(seconds);
        else
            durationValue += ":"+Long.toString(seconds);

        return durationValue;
    }

    /**
     * Reverses the clock format. "01:02:03.45" gives 3600000 + 120000 + 3450 = 3723450 ms. The
     * input needs at least three colon-separated numeric fields, or an exception is thrown. A
     * fractional seconds part is kept through the double arithmetic and then truncated to a long.
     */
    public static long progressDurationInMs(String time){

        String[] timeCode = time.split(":");

        return (long)(Double.parseDouble(timeCode[0].trim())*60.0*60.0*1000.0 + Double.parseDouble(timeCode[1].trim())*60.0*1000.0  + Double.parseDouble(timeCode[2].trim())*1000.0);
    }
}
