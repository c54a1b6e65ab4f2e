// Stand-in for Media3's TrackGroup: tracks of one type.
package androidx.media3.common;

public final class TrackGroup {
    public final int type;
    public final int length;
    private final Format[] formats;

    /**
     * Type is passed in here; Media3 derives it from the formats.
     */
    public TrackGroup(int type, Format... formats) {
        this.type = type;
        this.formats = formats;
        length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
