/*
 * Shows one swatch per ColorModel and, on a tap or long tap, stores that color in
 * VideoTextActivity's static textcolor and calls addTextSticker with it on the given StickerView.
 * Each holder forwards both click kinds to the ItemClickListener set in onBindViewHolder, passing
 * its current position.
 */
package videoeditor.aspiration.com.videoeditor.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;

import videoeditor.aspiration.com.videoeditor.Activity.VideoTextActivity;
import videoeditor.aspiration.com.videoeditor.Model.ColorModel;
import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.listener.ItemClickListener;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ViewHolder> {

    Activity context;
    protected Activity activity;
    ArrayList<ColorModel> colorModelArrayList;
    private StickerView mstickerView;
    private VideoTextActivity videoTextActivity;

    /**
     * The context must be a VideoTextActivity, since the cast here throws ClassCastException
     * otherwise; the same activity is kept in activity and cast again in onCreateViewHolder.
     */
    public ColorListAdapter(Activity context, ArrayList<ColorModel> colorModelArrayList, StickerView mstickerView) {
        this.activity = context;
        this.colorModelArrayList = colorModelArrayList;
        this.mstickerView = mstickerView;
        videoTextActivity = (VideoTextActivity) context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        private ItemClickListener clickListener;
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view_image_select);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // The ItemClickListener is set in onBindViewHolder, which runs before the holder is
            // shown, so a tap finds it; long taps pass true, but the listener treats both kinds
            // the same.
            clickListener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getPosition(), true);
            // Returning true consumes the long press, so it does not also fire a normal click.
            return true;
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_gridrow, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        videoTextActivity = (VideoTextActivity) activity;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The swatch is the image view's background, with getColor used as a color int.
        holder.imageView.setBackgroundColor(colorModelArrayList.get(position).getColor());

        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // The color goes into the shared static field first, so this sticker and later
                // ones added from FontListAdapter, which also passes VideoTextActivity.textcolor,
                // use it.
                VideoTextActivity.textcolor = colorModelArrayList.get(position).getColor();
                videoTextActivity.addTextSticker(VideoTextActivity.textcolor, activity, mstickerView);

            }
        });
    }

    @Override
    public int getItemCount() {
        return colorModelArrayList.size();
    }

}
