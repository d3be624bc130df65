/*
 * Shows each ImageInfo's path as a thumbnail through Glide with a visible close button; tapping
 * close reports true, the item and its bound position to the SingleCallback set through
 * setItemClickCallback. The adapter itself never removes items from its list.
 */
package videoeditor.aspiration.com.videoeditor.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import videoeditor.aspiration.com.videoeditor.Model.ImageInfo;
import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.listener.SingleCallback;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    Context context;
    ArrayList<ImageInfo> image;

    private SingleCallback<Boolean, ImageInfo, Integer> mSingleCallback;

    public ImageAdapter(Context applicationContext, ArrayList<ImageInfo> image) {
        context = applicationContext;
        this.image = image;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_row, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        // Glide loads from the path field and shows emoji_placeholder until the image is ready.
        Glide.with(context).load(image.get(position).path).placeholder(R.drawable.emoji_placeholder).into(holder.image_view);

        holder.close.setVisibility(View.VISIBLE);

        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mSingleCallback must be set before any close tap, as this line calls it with no
                // null check; position is the one captured when the row was bound.
                mSingleCallback.onSingleCallback(true, image.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return image.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image_view, close;

        public ViewHolder(View v) {
            super(v);
            image_view = v.findViewById(R.id.image_view);
            close = v.findViewById(R.id.close);
        }
    }

    /**
     * Takes a raw SingleCallback and stores it in the typed field, so callbacks with other type
     * arguments are accepted here without a compile error.
     */
    public void setItemClickCallback(final SingleCallback singleCallback) {
        mSingleCallback = singleCallback;
    }
}
