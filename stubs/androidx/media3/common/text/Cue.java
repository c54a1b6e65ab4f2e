// Stand-in for Media3's Cue: a subtitle's text, or its bitmap and place.
package androidx.media3.common.text;

import android.graphics.Bitmap;

/**
 * No equals or hashCode here, so cues with equal fields still differ; Media3's Cue compares
 * fields.
 */
public final class Cue {
    public static final float DIMEN_UNSET = -Float.MAX_VALUE;
    public static final int TYPE_UNSET = Integer.MIN_VALUE;
    public static final int ANCHOR_TYPE_START = 0;
    public static final int ANCHOR_TYPE_MIDDLE = 1;
    public static final int ANCHOR_TYPE_END = 2;

    public final CharSequence text;
    public final Bitmap bitmap;
    public final float line;
    public final int lineAnchor;
    public final float position;
    public final int positionAnchor;
    public final float size;
    public final float bitmapHeight;

    public Cue(CharSequence text) {
        this(text, null, DIMEN_UNSET, TYPE_UNSET, DIMEN_UNSET, TYPE_UNSET, DIMEN_UNSET, DIMEN_UNSET);
    }

    public Cue(CharSequence text, Bitmap bitmap, float line, int lineAnchor, float position,
            int positionAnchor, float size, float bitmapHeight) {
        this.text = text;
        this.bitmap = bitmap;
        this.line = line;
        this.lineAnchor = lineAnchor;
        this.position = position;
        this.positionAnchor = positionAnchor;
        this.size = size;
        this.bitmapHeight = bitmapHeight;
    }
}
