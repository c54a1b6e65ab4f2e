// Stand-in for Media3's DataSource: reads a whole resource as text.
package androidx.media3.datasource;

import androidx.media3.common.PlaybackException;

public interface DataSource {
    String read(String uri) throws PlaybackException;

    interface Factory {
        DataSource createDataSource();
    }
}
