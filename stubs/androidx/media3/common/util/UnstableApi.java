// Stand-in for Media3's UnstableApi marker.
package androidx.media3.common.util;

public @interface UnstableApi {
}
