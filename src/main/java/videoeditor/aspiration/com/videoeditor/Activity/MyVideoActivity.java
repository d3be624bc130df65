package videoeditor.aspiration.com.videoeditor.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import videoeditor.aspiration.com.videoeditor.Util.Preferen;

/**
 * Has no screen of its own: it opens the system video picker, and hands a working copy of the
 * picked video to VideoTrimmerActivity with the same "Edit_Type". Every tool deletes its input
 * once it has written its output, so the user's own file is never passed on. A cancelled pick
 * returns to the home screen.
 */
public class MyVideoActivity extends BaseActivity {

    private static final int REQUEST_PICK_VIDEO = 100;
    String Operation_From;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Operation_From = getIntent().getStringExtra("Edit_Type");

        // A recreated activity is still waiting for the picker it opened before, so it opens none.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_VIDEO);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri pickedUri = data.getData();

            String pickedPath = convertMediaUriToPath(pickedUri);

            // The name without its extension, e.g. "holiday" for /sdcard/DCIM/holiday.mp4.
            // ShareActivity names a saved audio file after it and ImageExtracterActivity prefixes
            // the frames with it.
            String videoName = new File(pickedPath != null ? pickedPath : pickedUri.getLastPathSegment()).getName();
            if (videoName.lastIndexOf('.') > 0) {
                videoName = videoName.substring(0, videoName.lastIndexOf('.'));
            }

            File copy = new File(makeSubAppFolder(makeAppFolder("MovieMaker"), "Video"), "VID_" + System.currentTimeMillis() + ".mp4");
            try (InputStream in = getContentResolver().openInputStream(pickedUri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                // Nothing is handed on when the copy fails, and a partial copy is removed.
                e.printStackTrace();
                copy.delete();
                finish();
                return;
            }

            new Preferen(getApplicationContext()).putString("videoname", videoName);

            Intent intent = new Intent(this, VideoTrimmerActivity.class);
            intent.setData(getVideoContentUri(this, copy));
            intent.putExtra("Edit_Type", Operation_From);
            startActivity(intent);
        }
        finish();
    }
}
