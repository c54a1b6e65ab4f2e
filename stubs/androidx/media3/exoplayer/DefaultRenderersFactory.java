// Stand-in for Media3's DefaultRenderersFactory: the stand-in player decodes nothing.
package androidx.media3.exoplayer;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }

    public DefaultRenderersFactory setEnableDecoderFallback(boolean enableDecoderFallback) {
        return this;
    }
}
