package videoeditor.aspiration.com.videoeditor.Model;

/**
 * One swatch of the text colour palette.
 */
public class ColorModel {

    private int color;
    private boolean selected;

    /**
     * @param color an ARGB colour int
     */
    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
