// Stand-in for Media3's ExoPlayer: it decodes and draws nothing, reads the stream off the main
// thread and calls its listeners on the thread that built it, none after release().
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class ExoPlayer implements Player {
    /**
     * Built on a thread with no Looper, this Handler gets null and fails; Media3 falls back to the
     * main looper.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    private final List<Player.Listener> listeners = new ArrayList<>();
    private final DefaultMediaSourceFactory sources;
    private final Runnable clock = this::update;
    private TrackSelectionParameters parameters = TrackSelectionParameters.DEFAULT;
    private Tracks tracks = new Tracks(ImmutableList.of());
    private MediaItem item;
    private MediaSource source;
    private Format subtitles;
    private Map<Cue, long[]> cues = new HashMap<>();
    private List<Cue> shown = new ArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private boolean released;
    private long position;
    private long since;
    private float volume = 1f;

    private ExoPlayer(DefaultMediaSourceFactory sources) {
        this.sources = sources;
    }

    public TrackSelectionParameters getTrackSelectionParameters() {
        return parameters;
    }

    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        this.parameters = parameters;
        if (source != null) select();
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    /**
     * Stores any value; Media3 clamps volume to the range 0 to 1.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Only stores the item: source, tracks, cues and position stay from any earlier item, whereas
     * Media3's setMediaItem replaces the playlist and resets the position.
     */
    public void setMediaItem(MediaItem item) {
        this.item = item;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        tell(listener -> listener.onPlayWhenReadyChanged(playWhenReady,
                PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST));
        changed();
    }

    public void prepare() {
        setState(STATE_BUFFERING);
        read(() -> sources.createMediaSource(item), read -> {
            source = read;
            select();
            if (read.height > 0) {
                tell(listener -> listener.onVideoSizeChanged(new VideoSize(read.width, read.height, 1f)));
            }
            setState(STATE_READY);
        });
    }

    public void seekTo(long positionMs) {
        position = Math.min(positionMs, end());
        since = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED && position < end()) setState(STATE_READY);
        update();
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    public Tracks getCurrentTracks() {
        return tracks;
    }

    public long getDuration() {
        return source == null ? C.TIME_UNSET : source.duration;
    }

    public long getCurrentPosition() {
        return Math.min(playing ? position + SystemClock.elapsedRealtime() - since : position, end());
    }

    public boolean isCurrentMediaItemLive() {
        return source != null && source.live;
    }

    private long end() {
        return source == null || source.live ? Long.MAX_VALUE : source.duration;
    }

    private void tell(Consumer<Player.Listener> call) {
        for (Player.Listener listener : listeners) call.accept(listener);
    }

    private void setState(int state) {
        this.state = state;
        tell(listener -> listener.onPlaybackStateChanged(state));
        changed();
        update();
    }

    private void changed() {
        boolean now = state == STATE_READY && playWhenReady;
        if (now == playing) return;
        position = getCurrentPosition();
        since = SystemClock.elapsedRealtime();
        playing = now;
        tell(listener -> listener.onIsPlayingChanged(now));
    }

    /** Overrides first; else video takes its first track, audio its default group, text none. */
    private void select() {
        List<Tracks.Group> groups = new ArrayList<>();
        Format text = null;
        for (TrackGroup group : source.groups) {
            boolean[] chosen = new boolean[group.length];
            TrackSelectionOverride override = parameters.overrides.get(group);
            if (parameters.disabledTrackTypes.contains(group.type)) {
                override = null;
            } else if (override != null) {
                chosen[override.trackIndex] = true;
                if (group.type == C.TRACK_TYPE_TEXT) text = group.getFormat(0);
            } else if (group.type != C.TRACK_TYPE_TEXT && group == preferred(group.type)) {
                chosen[0] = true;
            }
            groups.add(new Tracks.Group(group, chosen));
        }
        tracks = new Tracks(ImmutableList.copyOf(groups));
        tell(listener -> listener.onTracksChanged(tracks));
        if (text == subtitles) return;
        Format reading = subtitles = text;
        cues = new HashMap<>();
        // Turning subtitles off gives an empty group.
        if (text == null) shown = null;
        else read(() -> source.cues(reading), read -> {
            if (subtitles == reading) cues = read;
            update();
        });
        update();
    }

    private TrackGroup preferred(int type) {
        if (parameters.overrides.keySet().stream().anyMatch(group -> group.type == type)) return null;
        TrackGroup first = null;
        for (TrackGroup group : source.groups) {
            if (group.type != type) continue;
            if ((group.getFormat(0).selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0) return group;
            if (first == null) first = group;
        }
        return first;
    }

    /** Every 100 ms: ends a finished stream, gives the cues at the position. */
    private void update() {
        handler.removeCallbacks(clock);
        long now = getCurrentPosition();
        if (state == STATE_READY && now >= end()) setState(STATE_ENDED);
        List<Cue> at = new ArrayList<>();
        cues.forEach((cue, time) -> {
            if (time[0] <= now && now < time[1]) at.add(cue);
        });
        if (!at.equals(shown)) {
            shown = at;
            tell(listener -> listener.onCues(new CueGroup(at)));
        }
        handler.postDelayed(clock, 100);
    }

    private interface Reading<T> {
        T run() throws PlaybackException;
    }

    private <T> void read(Reading<T> reading, Consumer<T> done) {
        new Thread(() -> {
            Runnable result;
            try {
                T value = reading.run();
                result = () -> done.accept(value);
            } catch (PlaybackException error) {
                result = () -> {
                    tell(listener -> listener.onPlayerError(error));
                    setState(STATE_IDLE);
                };
            }
            Runnable after = result;
            handler.post(() -> {
                if (!released) after.run();
            });
        }).start();
    }

    public static final class Builder {
        private DefaultMediaSourceFactory sources;

        /**
         * Both arguments are ignored; Media3's builder uses the renderers factory to create the
         * player's renderers.
         */
        public Builder(Context context, DefaultRenderersFactory renderersFactory) {
        }

        public Builder setMediaSourceFactory(DefaultMediaSourceFactory mediaSourceFactory) {
            sources = mediaSourceFactory;
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayer(sources);
        }
    }
}
