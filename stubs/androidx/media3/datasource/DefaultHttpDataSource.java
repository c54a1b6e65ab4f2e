// Stand-in for Media3's DefaultHttpDataSource: an HTTP(S) GET of the whole resource.
package androidx.media3.datasource;

import androidx.media3.common.PlaybackException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Unlike Media3's DataSource, which streams bytes into a caller's buffer, this stub fetches the
 * whole body in one call and decodes it as UTF-8 text.
 */
public final class DefaultHttpDataSource implements DataSource {
    private final Factory settings;

    private DefaultHttpDataSource(Factory settings) {
        this.settings = settings;
    }

    @Override
    public String read(String uri) throws PlaybackException {
        try {
            URL url = new URL(uri);
            for (int hop = 0; hop <= 20; hop++) {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(settings.connectTimeoutMs);
                connection.setReadTimeout(settings.readTimeoutMs);
                int status = connection.getResponseCode();
                if (status >= 400) {
                    throw new PlaybackException("HTTP " + status, null,
                            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS);
                } else if (status < 300) {
                    try (InputStream body = connection.getInputStream()) {
                        return new String(body.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                // The connection follows redirects itself, but not across http and https.
                if (!settings.crossProtocol) break;
                url = new URL(url, connection.getHeaderField("Location"));
            }
            throw new IOException("Redirect not followed");
        } catch (IOException | RuntimeException error) {
            throw new PlaybackException(error.getMessage(), error, error instanceof SocketTimeoutException
                    ? PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
                    : PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED);
        }
    }

    public static final class Factory implements DataSource.Factory {
        private boolean crossProtocol;
        private int connectTimeoutMs = 8000;
        private int readTimeoutMs = 8000;

        public Factory setAllowCrossProtocolRedirects(boolean allow) {
            crossProtocol = allow;
            return this;
        }

        public Factory setConnectTimeoutMs(int timeoutMs) {
            connectTimeoutMs = timeoutMs;
            return this;
        }

        public Factory setReadTimeoutMs(int timeoutMs) {
            readTimeoutMs = timeoutMs;
            return this;
        }

        @Override
        public DataSource createDataSource() {
            return new DefaultHttpDataSource(this);
        }
    }
}
