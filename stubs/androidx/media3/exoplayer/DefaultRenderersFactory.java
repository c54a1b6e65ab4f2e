// Stand-in for Media3's DefaultRenderersFactory. Decoders and renderers are not rebuilt: the
// stand-in player shows no picture and makes no sound, so the setting changes nothing.
package androidx.media3.exoplayer;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }

    public DefaultRenderersFactory setEnableDecoderFallback(boolean enableDecoderFallback) {
        return this;
    }
}
