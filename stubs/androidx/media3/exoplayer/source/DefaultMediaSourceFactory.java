// Stand-in for Media3's DefaultMediaSourceFactory: its sources read HLS when made.
package androidx.media3.exoplayer.source;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.DataSource;

public final class DefaultMediaSourceFactory {
    private DataSource.Factory dataSourceFactory;

    /**
     * The context is ignored, and no default DataSource.Factory is set, unlike Media3.
     */
    public DefaultMediaSourceFactory(Context context) {
    }

    public DefaultMediaSourceFactory setDataSourceFactory(DataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
        return this;
    }

    public MediaSource createMediaSource(MediaItem item) throws PlaybackException {
        return new MediaSource(dataSourceFactory.createDataSource(), item.uri);
    }
}
