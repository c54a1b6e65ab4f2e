// Stand-in for Media3's MediaSource.
package androidx.media3.exoplayer.source;

import androidx.media3.datasource.DataSource;

public final class MediaSource {
    private final DataSource source;
    private final String uri;

    MediaSource(DataSource source, String uri) {
        this.source = source;
        this.uri = uri;
    }
}
