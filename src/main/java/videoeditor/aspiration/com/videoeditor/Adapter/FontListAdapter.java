/*
 * Lists font files from the assets folder "inputfont", each name shown without its extension and
 * drawn in its own typeface. A tap or long tap loads that font into VideoTextActivity's static
 * defaultFont and calls addTextSticker with the current static textcolor, so the color and font
 * picked in the two adapters combine on the sticker.
 */
package videoeditor.aspiration.com.videoeditor.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;

import videoeditor.aspiration.com.videoeditor.Activity.VideoTextActivity;
import videoeditor.aspiration.com.videoeditor.R;
import videoeditor.aspiration.com.videoeditor.listener.ItemClickListener;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.ViewHolder> {

    Activity context;
    ArrayList<String> fontName;
    ArrayList<Integer> font;
    private StickerView mstickerView;
    private Typeface tf;
    private VideoTextActivity videoTextActivity;

    /**
     * fontName entries must be file names inside assets/inputfont, because both the label and the
     * typeface are built from them.
     */
    public FontListAdapter(VideoTextActivity context, ArrayList<String> fontName, ArrayList<Integer> font, StickerView mstickerView) {
        this.context = context;
        this.fontName = fontName;
        this.font = font;
        this.mstickerView = mstickerView;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        private ItemClickListener clickListener;
        public TextView txtFontName;

        public ViewHolder(View itemView) {
            super(itemView);
            txtFontName = itemView.findViewById(R.id.fontname);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // The listener is set in onBindViewHolder; long taps pass true, but the listener
            // ignores that flag.
            clickListener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getPosition(), true);
            return true;
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.font_list_row, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        // The cast happens here, so the adapter must be used with a VideoTextActivity, which the
        // constructor's parameter type also requires.
        videoTextActivity = (VideoTextActivity) context;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        String name = fontName.get(pos);

        // show the font name without its file extension
        if (name != null && name.lastIndexOf(".") > 0) {
            // For example "Roboto-Bold.ttf" becomes "Roboto-Bold"; a name with no dot, or whose
            // only dot is the first character such as ".ttf", is shown whole.
            name = name.substring(0, name.lastIndexOf("."));
        }

        holder.txtFontName.setText(name);
        // A Typeface is built from the asset on every bind, including rebinds while scrolling, and
        // createFromAsset throws if the file is not in the assets.
        tf = Typeface.createFromAsset(context.getAssets(), "inputfont/" + fontName.get(pos));
        holder.txtFontName.setTypeface(tf);

        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // The handler uses pos captured at bind time rather than its position argument,
                // and rebuilds the typeface before storing it as defaultFont.
                tf = Typeface.createFromAsset(context.getAssets(), "inputfont/" + fontName.get(pos));
                VideoTextActivity.defaultFont = tf;
                videoTextActivity.addTextSticker(VideoTextActivity.textcolor, context, mstickerView);

            }
        });

    }

    @Override
    public int getItemCount() {
        return fontName.size();
    }
}
