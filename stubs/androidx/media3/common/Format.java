// Stand-in for Media3's Format: one track. id holds the URI of its media.
package androidx.media3.common;

public final class Format {
    public final String id;
    public final String label;
    public final String language;
    public final int selectionFlags;
    public final int width;
    public final int height;

    public Format(String id, String label, String language, int selectionFlags, int width,
            int height) {
        this.id = id;
        this.label = label;
        this.language = language;
        this.selectionFlags = selectionFlags;
        this.width = width;
        this.height = height;
    }
}
