// Stand-in for the media player library's MediaSource: the type a loaded video source has.
package net.protyposis.android.mediaplayer;

public interface MediaSource {
}
