// Stand-in for Media3's ExoPlayer.
package androidx.media3.exoplayer;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import com.google.common.collect.ImmutableList;

public final class ExoPlayer implements Player {
    private TrackSelectionParameters parameters = TrackSelectionParameters.DEFAULT;
    private float volume = 1f;

    private ExoPlayer() {
    }

    public TrackSelectionParameters getTrackSelectionParameters() {
        return parameters;
    }

    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        this.parameters = parameters;
    }

    public void addListener(Player.Listener listener) {
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setMediaItem(MediaItem item) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
    }

    public void prepare() {
    }

    public void seekTo(long positionMs) {
    }

    public void release() {
    }

    public Tracks getCurrentTracks() {
        return new Tracks(ImmutableList.of());
    }

    public long getDuration() {
        return C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public boolean isCurrentMediaItemLive() {
        return false;
    }

    public static final class Builder {
        public Builder(Context context, DefaultRenderersFactory renderersFactory) {
        }

        public Builder setMediaSourceFactory(DefaultMediaSourceFactory mediaSourceFactory) {
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayer();
        }
    }
}
