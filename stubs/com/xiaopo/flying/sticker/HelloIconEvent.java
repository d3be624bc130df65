// Stand-in for the sticker library's demo action: only logs when its icon is touched.
package com.xiaopo.flying.sticker;

import android.util.Log;
import android.view.MotionEvent;

public class HelloIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
        Log.d("HelloIconEvent", "Hello!");
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
    }
}
