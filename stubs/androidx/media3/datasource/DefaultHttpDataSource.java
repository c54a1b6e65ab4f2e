// Stand-in for Media3's DefaultHttpDataSource.
package androidx.media3.datasource;

import androidx.media3.common.PlaybackException;

public final class DefaultHttpDataSource implements DataSource {
    @Override
    public String read(String uri) throws PlaybackException {
        throw new PlaybackException("Not read", null,
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED);
    }

    public static final class Factory implements DataSource.Factory {
        public Factory setAllowCrossProtocolRedirects(boolean allow) {
            return this;
        }

        public Factory setConnectTimeoutMs(int timeoutMs) {
            return this;
        }

        public Factory setReadTimeoutMs(int timeoutMs) {
            return this;
        }

        @Override
        public DataSource createDataSource() {
            return new DefaultHttpDataSource();
        }
    }
}
