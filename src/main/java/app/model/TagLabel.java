package app.model;

/**
 * A structure of the volume: its HTML label text and its colour.
 */
public final class TagLabel {
    public final String text;
    public final RgbColor color;

    public TagLabel(String text, RgbColor color) {
        this.text = text;
        this.color = color;
    }
}
