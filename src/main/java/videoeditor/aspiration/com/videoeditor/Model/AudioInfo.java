package videoeditor.aspiration.com.videoeditor.Model;

/**
 * One audio track of the media store, as listed on the Add Music screen.
 */
public class AudioInfo {

    private final String audioPath;
    private final String audioName;
    private final String album;
    private final long albumId;

    /**
     * @param audioPath the track's file path (the media store's _data)
     * @param audioName the title shown in the list
     * @param album     the album name, may be null
     * @param albumId   the media store album id, used to look up album art
     */
    public AudioInfo(String audioPath, String audioName, String album, long albumId) {
        this.audioPath = audioPath;
        this.audioName = audioName;
        this.album = album;
        this.albumId = albumId;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getAudioName() {
        return audioName;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }
}
