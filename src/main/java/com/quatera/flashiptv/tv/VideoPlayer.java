/*
 * Owns at most one ExoPlayer at a time and renders it to a SurfaceView and a bitmap-subtitle
 * overlay, both letterboxed to the video's aspect ratio beneath the page. load first runs stop to
 * release any previous player, then builds a new one tagged with a session number. That player's
 * Listener ignores callbacks once the session changes or the player is gone. Events pass through
 * report, which adds session, position and duration and hands JSON to the page consumer, while
 * tick adds a timeupdate every 500 ms.
 */
package com.quatera.flashiptv.tv;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.OptIn;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays video with ExoPlayer on a SurfaceView beneath the web page and
 * reports playback events to the page as JSON.
 */
@OptIn(markerClass = UnstableApi.class)
final class VideoPlayer {
    private final Activity activity;
    private final Consumer<String> page;
    /**
     * Receives true when playback starts or resumes and false on pause and stop.
     */
    private final Consumer<Boolean> screenOn;
    private final SurfaceView surface;
    private final PictureSubtitles pictures;
    private final FrameLayout root;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reports timeupdate every 500 ms while a player exists; load posts it only after stop has
     * removed the previous chain, so just one chain runs.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            report("timeupdate", null);
            handler.postDelayed(this, 500);
        }
    };
    private ExoPlayer player;
    /**
     * Number given to the latest load; Listener instances built for older loads compare against it
     * and go quiet.
     */
    private int session;
    /**
     * Makes loadedmetadata fire once per load, although STATE_READY recurs after every buffering
     * spell.
     */
    private boolean described;
    /**
     * Display width over height of the video, 16:9 until a size is reported; load does not reset
     * it.
     */
    private float shape = 16f / 9f;

    VideoPlayer(Activity activity, FrameLayout root, Consumer<String> page,
            Consumer<Boolean> screenOn) {
        this.activity = activity;
        this.page = page;
        this.screenOn = screenOn;
        this.root = root;
        surface = new SurfaceView(activity);
        // Added before the subtitle view, which therefore draws above the video, and both go in
        // before MainActivity adds the WebView.
        root.addView(surface, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        pictures = new PictureSubtitles(activity);
        root.addView(pictures, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        surface.setVisibility(View.INVISIBLE);
        root.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // Only a real size change refits. fit is posted rather than called, so the new layout
            // params are set after the current layout pass.
            if (r - l == or - ol && b - t == ob - ot) return;
            v.post(this::fit);
        });
    }

    /**
     * Finds the largest rectangle of ratio shape that fits root. With root 1920x1080 and shape
     * 4/3, 1920 > 1440, so the views become 1440x1080; with shape 2.39 the height becomes
     * round(1920/2.39) = 803. A root not yet laid out has zero size and is left alone.
     */
    private void fit() {
        int rootWidth = root.getWidth();
        int rootHeight = root.getHeight();
        if (rootWidth == 0 || rootHeight == 0) {
            return;
        }
        int width = rootWidth;
        int height = rootHeight;
        if (rootWidth > rootHeight * shape) {
            width = Math.round(rootHeight * shape);
        } else {
            height = Math.round(rootWidth / shape);
        }
        for (View child : new View[] {surface, pictures}) {
            child.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        }
    }

    void load(int number, String url, boolean muted) {
        stop();
        session = number;
        described = false;
        // Redirects between http and https are followed; a connect gives up after 15 s and a read
        // after 20 s.
        DataSource.Factory network = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(15_000)
                .setReadTimeoutMs(20_000);
        // Decoder fallback lets a stream whose preferred decoder fails to initialise try other
        // decoders.
        player = new ExoPlayer.Builder(activity,
                new DefaultRenderersFactory(activity).setEnableDecoderFallback(true))
                .setMediaSourceFactory(new DefaultMediaSourceFactory(activity)
                        .setDataSourceFactory(network))
                .build();
        // Subtitles stay off until one is selected.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters()
                .buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build());
        player.addListener(new Listener(number));
        player.setVideoSurfaceView(surface);
        surface.setVisibility(View.VISIBLE);
        player.setVolume(muted ? 0f : 1f);
        player.setMediaItem(MediaItem.fromUri(url));
        player.setPlayWhenReady(true);
        player.prepare();
        screenOn.accept(true);
        handler.post(tick);
    }

    void setPlaying(boolean playing) {
        if (player == null) return;
        player.setPlayWhenReady(playing);
        screenOn.accept(playing);
    }

    void seek(double seconds) {
        // Seconds become milliseconds, with negatives clamped: 12.5 gives 12500, and -3 gives 0.
        if (player != null) player.seekTo(Math.max(0, (long) (seconds * 1000)));
    }

    void mute(boolean muted) {
        if (player != null) player.setVolume(muted ? 0f : 1f);
    }

    void stop() {
        handler.removeCallbacks(tick);
        pictures.show(new ArrayList<>());
        surface.setVisibility(View.INVISIBLE);
        screenOn.accept(false);
        // The overlay, surface and screen flag are reset even when no player exists.
        if (player == null) return;
        ExoPlayer old = player;
        // player is cleared before release, so a callback during release finds stale() true and
        // report returns early.
        player = null;
        old.release();
    }

    void release() {
        stop();
    }

    void selectAudio(String id) {
        choose(C.TRACK_TYPE_AUDIO, id);
    }

    void selectSubtitle(String id) {
        choose(C.TRACK_TYPE_TEXT, id);
    }

    /**
     * id has the form group:track as produced by tracks, indexing all groups of the current
     * Tracks; for example 2:1 is track 1 of group 2. Existing overrides of this type are cleared
     * so at most one remains.
     */
    private void choose(@C.TrackType int type, String id) {
        if (player == null) return;
        TrackSelectionParameters.Builder params = player.getTrackSelectionParameters()
                .buildUpon().clearOverridesOfType(type);
        // An empty id turns the type off and also clears the bitmap overlay.
        if (id.isEmpty()) {
            player.setTrackSelectionParameters(params.setTrackTypeDisabled(type, true).build());
            pictures.show(new ArrayList<>());
            return;
        }
        String[] parts = id.split(":");
        int group;
        int track;
        ImmutableList<Tracks.Group> groups = player.getCurrentTracks().getGroups();
        try {
            group = Integer.parseInt(parts[0]);
            track = Integer.parseInt(parts[1]);
            // An id with no colon or non-numeric parts, or one naming a group past the end, a
            // group of another type or a track past its length, returns without applying params,
            // which leaves the previous selection in place.
            if (group >= groups.size() || groups.get(group).getType() != type
                    || track >= groups.get(group).length) {
                return;
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException error) {
            return;
        }
        player.setTrackSelectionParameters(params.setTrackTypeDisabled(type, false)
                .addOverride(new TrackSelectionOverride(groups.get(group).getMediaTrackGroup(), track))
                .build());
    }

    private void report(String event, JSONObject data) {
        if (player == null) return;
        try {
            if (data == null) data = new JSONObject();
            // Position and duration are sent in seconds, so 12345 ms becomes 12.345; duration is
            // -1 when unknown or live. A data object passed by the caller gains these fields.
            long length = player.getDuration();
            data.put("session", session)
                    .put("type", event)
                    .put("position", player.getCurrentPosition() / 1000.0)
                    .put("duration", length == C.TIME_UNSET || player.isCurrentMediaItemLive()
                            ? -1 : length / 1000.0);
            page.accept(data.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * Lists only supported tracks of the given type, each with an id that choose can parse. Null
     * labels and null or undetermined languages become empty strings, and active marks the
     * selected tracks.
     */
    private JSONArray tracks(Tracks available, @C.TrackType int type) throws JSONException {
        JSONArray result = new JSONArray();
        ImmutableList<Tracks.Group> groups = available.getGroups();
        for (int group = 0; group < groups.size(); group++) {
            Tracks.Group item = groups.get(group);
            if (item.getType() != type) continue;
            for (int track = 0; track < item.length; track++) {
                if (!item.isTrackSupported(track)) continue;
                Format format = item.getTrackFormat(track);
                result.put(new JSONObject()
                        .put("id", group + ":" + track)
                        .put("label", format.label == null ? "" : format.label)
                        .put("language", format.language == null
                                || C.LANGUAGE_UNDETERMINED.equals(format.language)
                                ? "" : format.language)
                        .put("active", item.isTrackSelected(track)));
            }
        }
        return result;
    }

    private final class Listener implements Player.Listener {
        private final int number;

        Listener(int number) {
            this.number = number;
        }

        /**
         * True once a newer load has replaced this listener's session or stop has cleared the
         * player.
         */
        private boolean stale() {
            return number != session || player == null;
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            if (stale()) return;
            if (state == Player.STATE_BUFFERING) {
                report("waiting", null);
            } else if (state == Player.STATE_READY) {
                if (!described) {
                    described = true;
                    report("loadedmetadata", null);
                }
                report("canplay", null);
            } else if (state == Player.STATE_ENDED) {
                report("ended", null);
            }
        }

        @Override
        public void onIsPlayingChanged(boolean playing) {
            // Only the start of playback is reported; stops are left to the pause, waiting and
            // ended events.
            if (!stale()) {
                if (playing) {
                    report("playing", null);
                }
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            if (!stale()) {
                if (!playWhenReady) {
                    report("pause", null);
                }
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize size) {
            // A height of 0 gives no usable size and would divide by zero. Pixel aspect is
            // included: 720x576 with a ratio of 1.4222 gives about 1.778.
            if (stale() || size.height == 0) return;
            shape = size.width * size.pixelWidthHeightRatio / size.height;
            fit();
        }

        @Override
        public void onTracksChanged(Tracks available) {
            if (stale()) return;
            try {
                // One event carries both lists, so the page gets fresh audio and subtitle menus
                // whenever the tracks change.
                report("tracks", new JSONObject()
                        .put("audio", tracks(available, C.TRACK_TYPE_AUDIO))
                        .put("subtitles", tracks(available, C.TRACK_TYPE_TEXT)));
            } catch (JSONException ignored) {
            }
        }

        @Override
        public void onCues(CueGroup values) {
            if (stale()) return;
            // Bitmap cues go to the overlay, and text cues are joined with newlines for the page.
            // Every call sends a cue event, so an empty group clears both the overlay and the
            // page's text.
            StringBuilder text = new StringBuilder();
            List<Cue> pictures = new ArrayList<>();
            for (Cue cue : values.cues) {
                if (cue.bitmap != null) pictures.add(cue);
                else if (cue.text != null) {
                    if (text.length() > 0) text.append('\n');
                    text.append(cue.text);
                }
            }
            VideoPlayer.this.pictures.show(pictures);
            try {
                report("cue", new JSONObject().put("text", text.toString()));
            } catch (JSONException ignored) {
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            if (!stale()) {
                try {
                    report("error", new JSONObject().put("code", error.errorCode));
                } catch (JSONException ignored) {
                }
            }
        }
    }
}
