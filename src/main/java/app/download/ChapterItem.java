package app.download;

/**
 * A chapter card of the pager: the URI of its image.
 */
public final class ChapterItem {
    public String imageUri;

    public ChapterItem(String imageUri) {
        this.imageUri = imageUri;
    }
}
