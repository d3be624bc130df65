package videoeditor.aspiration.com.videoeditor.Activity;

import android.content.Intent;

/**
 * Plays the chosen video in a loop and writes its sound as an mp3 with ffmpeg: the screen of
 * VideoSpeedFast with another command and result.
 */
public class MusicExtracter extends VideoSpeedFast {

    public MusicExtracter() {
        label = "Extract Music";
    }

    @Override
    String[] command() {
        // A timestamped name, so ShareActivity's save to Audio/<name>.mp3 does not write onto
        // this file.
        output_path = makeSubAppFolder(makeAppFolder("MovieMaker"), "Audio") + "/" + "AUD_" + System.currentTimeMillis() + ".mp3";
        // -vn drops the picture; the sound is encoded as mp3.
        return new String[]{"-y", "-i", videoInputPath, "-vn", "-acodec", "libmp3lame", output_path};
    }

    @Override
    Intent result() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("Audio_Path", output_path);
        intent.putExtra("Create_Gif", false);
        intent.putExtra("Extract_Music", true);
        return intent;
    }
}
