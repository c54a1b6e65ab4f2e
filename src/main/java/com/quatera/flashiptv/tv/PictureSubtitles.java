/*
 * Draws bitmap subtitle cues over the video, skipping text cues. VideoPlayer sizes this view to
 * the video rectangle and replaces its cue list through show, which triggers a redraw.
 */
package com.quatera.flashiptv.tv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.OptIn;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.UnstableApi;

import java.util.ArrayList;
import java.util.List;

/** Draws Media3 bitmap cues. */
@OptIn(markerClass = UnstableApi.class)
final class PictureSubtitles extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF place = new RectF();
    private List<Cue> cues = new ArrayList<>();

    PictureSubtitles(Context context) {
        super(context);
    }

    void show(List<Cue> next) {
        cues = next;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cue fields are fractions of the view. With a 1920x1080 view, size 0.5, an 800x200
        // bitmap, unset bitmapHeight, position 0.5 with a middle anchor and unset line, the cue is
        // 960 wide and 240 high, with left 480 and top 1080*0.92-240 = 753.6.
        for (Cue cue : cues) {
            if (cue.bitmap == null) continue;
            float width = cue.size == Cue.DIMEN_UNSET ? cue.bitmap.getWidth() : cue.size * getWidth();
            float height = cue.bitmapHeight == Cue.DIMEN_UNSET
                    ? cue.bitmap.getHeight() * width / cue.bitmap.getWidth()
                    : cue.bitmapHeight * getHeight();
            float left = cue.position == Cue.DIMEN_UNSET
                    ? (getWidth() - width) / 2
                    : cue.position * getWidth() - anchor(cue.positionAnchor) * width;
            float top = cue.line == Cue.DIMEN_UNSET
                    ? getHeight() * 0.92f - height
                    : cue.line * getHeight() - anchor(cue.lineAnchor) * height;
            place.set(left, top, left + width, top + height);
            canvas.drawBitmap(cue.bitmap, null, place, paint);
        }
    }

    /**
     * Gives the fraction of the cue's size to shift back from its position; start or unset anchors
     * give 0.
     */
    private static float anchor(int kind) {
        return kind == Cue.ANCHOR_TYPE_MIDDLE ? .5f : kind == Cue.ANCHOR_TYPE_END ? 1f : 0f;
    }
}
