/*
 * Lists AudioInfo entries with title, album name and album art, and reports a tap on a row to the
 * SingleCallback set through setItemClickCallback, passing true, the entry and its position. Glide
 * fetches each entry's art from the media store's album art URI for its album id.
 */
package videoeditor.aspiration.com.videoeditor.Adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import videoeditor.aspiration.com.videoeditor.Model.AudioInfo;
import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.listener.SingleCallback;

public class MyLibraryAdapter extends RecyclerView.Adapter<MyLibraryAdapter.AudioViewHolder> {

    private static final String TAG = "MyLibraryAdapter";
    private SingleCallback<Boolean, AudioInfo, Integer> mSingleCallback;
    private Context context;
    private Typeface tf;
    private ArrayList<AudioInfo> audioLibraryListData;


    public MyLibraryAdapter(Context context, ArrayList<AudioInfo> dataList) {
        this.context = context;
        audioLibraryListData = dataList;
    }


    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_select_row, null);

        return new AudioViewHolder(view);
    }


    @Override
    public void onBindViewHolder(AudioViewHolder holder, final int position) {

        // audio is read once for the text and the art; the click handler looks the entry up again
        // by the bound position.
        final AudioInfo audio = audioLibraryListData.get(position);

        holder.audioTitle.setText(audio.getAudioName());
        holder.audioAlbumName.setText(audio.getAlbum());

        // album art is looked up through the media store by album id
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, audio.getAlbumId());

        // ic_default_art shows while the art loads.
        Glide.with(context).load(albumArtUri).placeholder(R.drawable.ic_default_art).into(holder.audioAlbum);

        holder.audioItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mSingleCallback must be set before the first tap, as it is called with no null
                // check.
                mSingleCallback.onSingleCallback(true, audioLibraryListData.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return audioLibraryListData.size();
    }


    class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView audioTitle, audioAlbumName;
        ImageView audioAlbum;
        View audioItemView;

        AudioViewHolder(View itemView) {
            super(itemView);

            // The click listener goes on the view with id myaudio found within the row, so only
            // taps that reach that view are reported.
            audioItemView = itemView.findViewById(R.id.myaudio);
            audioTitle = itemView.findViewById(R.id.row_title);
            audioAlbumName = itemView.findViewById(R.id.row_album);
            audioAlbum = itemView.findViewById(R.id.audio_album_thumb);
            audioTitle.setTypeface(tf);
            audioAlbumName.setTypeface(tf);
        }
    }

    /**
     * Takes a raw SingleCallback and stores it in the typed field, so callbacks with other type
     * arguments are accepted here without a compile error.
     */
    public void setItemClickCallback(final SingleCallback singleCallback) {
        this.mSingleCallback = singleCallback;
    }
}
