// Stand-in for Media3's C: the constants in use.
package androidx.media3.common;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    public static final int SELECTION_FLAG_DEFAULT = 1;
    public static final String LANGUAGE_UNDETERMINED = "und";

    public @interface TrackType {
    }

    private C() {
    }
}
