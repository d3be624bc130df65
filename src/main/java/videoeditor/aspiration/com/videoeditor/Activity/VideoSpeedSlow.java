package videoeditor.aspiration.com.videoeditor.Activity;

/**
 * Plays the chosen video in a loop and writes a copy at half speed, sound included, with ffmpeg:
 * the screen of VideoSpeedFast with the opposite filters.
 */
public class VideoSpeedSlow extends VideoSpeedFast {

    public VideoSpeedSlow() {
        label = "Slow";
        // setpts=2.0*PTS doubles the video timestamps and atempo=0.5 plays the sound at half speed.
        videoSpeed = "setpts=2.0*PTS";
        audioSpeed = "atempo=0.5";
    }
}
