/*
 * Callback for a tap on a view at a position, with a long-press flag.
 */
package videoeditor.aspiration.com.videoeditor.listener;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
