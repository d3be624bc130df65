// Stand-in for the media player library's DASH stream source; nothing here builds one.
package net.protyposis.android.mediaplayer.dash;

import net.protyposis.android.mediaplayer.MediaSource;

public class DashSource implements MediaSource {
}
