/*
 * The frame list is built once in onCreate from the pattern path and kept in imageList. The
 * adapter displays it, the close callback shrinks it and the share button reads it, so the files
 * on disk and the list are changed together.
 */
package videoeditor.aspiration.com.videoeditor.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import videoeditor.aspiration.com.videoeditor.Adapter.ImageAdapter;
import videoeditor.aspiration.com.videoeditor.Model.ImageInfo;
import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.listener.SingleCallback;

/**
 * Shows the frames ImageExtracterActivity wrote, in a grid of three columns. "Video_Path" holds
 * their file pattern, e.g. /x/MovieMaker/TestImage/name_%04d.jpg. A frame's close button deletes
 * it, and share sends the frames that are left.
 */
public class ShareImage extends BaseActivity {
    private static final String TAG = "ShareImage";
    String image_path;
    /**
     * Shared with the adapter, so a change here shows only after notifyDataSetChanged.
     */
    ArrayList<ImageInfo> imageList = new ArrayList<>();
    RecyclerView image_recycler;
    ImageAdapter imageAdapter;
    Button bt_share;
    ImageView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_image);
        setMyFont(findViewById(android.R.id.content));

        image_recycler = findViewById(R.id.image_recycler);
        bt_share = findViewById(R.id.bt_share);
        back = findViewById(R.id.btCancel);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Read before getImages, which takes the file pattern apart.
        image_path = getIntent().getStringExtra("Video_Path");
        getImages();

        // The adapter is built after getImages, so it starts with the full list.
        imageAdapter = new ImageAdapter(this, imageList);
        image_recycler.setLayoutManager(new GridLayoutManager(this, 3));
        image_recycler.setAdapter(imageAdapter);
        imageAdapter.setItemClickCallback(new SingleCallback<Boolean, ImageInfo, Integer>() {
            @Override
            public void onSingleCallback(Boolean callbackName, ImageInfo value, Integer position) {
                // deleteFile is BaseActivity's override that takes a full path. The entry leaves
                // the list even when the file was already gone.
                deleteFile(value.path);
                imageList.remove(value);
                imageAdapter.notifyDataSetChanged();
            }
        });

        bt_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ArrayList<Uri> uris = new ArrayList<>();
                for (ImageInfo imageInfo : imageList) {
                    uris.add(Uri.fromFile(new File(imageInfo.path)));
                }
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                // Every listed frame is a .jpg, matching the filter in getImages.
                intent.setType("image/jpeg");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(intent, "Share Images"));
            }
        });
    }

    /**
     * Lists the frames in the pattern's folder whose names start with the part before "%04d" and
     * end with .jpg, sorted by name.
     */
    private void getImages() {
        File pattern = new File(image_path);
        String name = pattern.getName();
        // For name_%04d.jpg the prefix is name_, so name_0001.jpg matches.
        String prefix = name.substring(0, name.indexOf("%04d"));
        File[] files = pattern.getParentFile().listFiles();
        // A missing or unreadable folder leaves the list empty.
        if (files == null) {
            return;
        }
        // Files are compared by path, and the zero-padded counter makes name order the same as
        // frame order: name_0009 comes before name_0010.
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().startsWith(prefix) && file.getName().endsWith(".jpg")) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.path = file.getPath();
                imageList.add(imageInfo);
            }
        }
    }
}
