package videoeditor.aspiration.com.videoeditor.Model;

/**
 * One picked image, known by its file path.
 */
public class ImageInfo {

    public String path;
}
