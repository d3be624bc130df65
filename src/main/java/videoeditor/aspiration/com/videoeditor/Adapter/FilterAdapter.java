package videoeditor.aspiration.com.videoeditor.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import videoeditor.aspiration.com.videoeditor.Util.ConstantFlag;

/**
 * Cells of VideoFilter's effect grid. Each square cell, a fifth of the screen width wide, shows
 * the video thumbnail with one effect drawable over it. The cell at ConstantFlag.selectedEffect
 * gets a coloured frame.
 */
public class FilterAdapter extends BaseAdapter {

    /**
     * Frame colour of the chosen cell.
     */
    private static final int SELECTED_COLOR = 0xFFFF4081;

    private final Context context;
    private final Integer[] effects;
    private final Bitmap thumb;
    private final int cellSize;

    /**
     * @param effects drawable ids of the effect overlays, one cell each
     * @param height  screen height in pixels (not needed for the square cells)
     * @param width   screen width in pixels; cells are width / 5 square
     * @param thumb   the video thumbnail, or null for none
     */
    public FilterAdapter(Context context, Integer[] effects, int height, int width, Bitmap thumb) {
        this.context = context;
        this.effects = effects;
        this.thumb = thumb;
        this.cellSize = width / 5;
    }

    @Override
    public int getCount() {
        return effects.length;
    }

    @Override
    public Object getItem(int position) {
        return effects[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            int padding = Math.max(1, cellSize / 20);
            cell.setPadding(padding, padding, padding, padding);

            ImageView thumbView = new ImageView(context);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every cell shows the same thumbnail, so a recycled cell keeps it.
            if (thumb != null) {
                thumbView.setImageBitmap(thumb);
            }
            cell.addView(thumbView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView effectView = new ImageView(context);
            effectView.setScaleType(ImageView.ScaleType.FIT_XY);
            cell.addView(effectView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ((ImageView) cell.getChildAt(1)).setImageResource(effects[position]);
        // The padding shows the background as a frame around the chosen cell only.
        cell.setBackgroundColor(position == ConstantFlag.selectedEffect ? SELECTED_COLOR : Color.TRANSPARENT);
        return cell;
    }
}
