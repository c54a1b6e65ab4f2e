// Stand-in for Media3's Player: states and Listener callbacks.
package androidx.media3.common;

import androidx.media3.common.text.CueGroup;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    int PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1;

    /**
     * Each method is abstract here; Media3 gives every Listener method an empty default.
     */
    interface Listener {
        void onPlaybackStateChanged(int state);

        void onIsPlayingChanged(boolean isPlaying);

        void onPlayWhenReadyChanged(boolean playWhenReady, int reason);

        void onVideoSizeChanged(VideoSize videoSize);

        void onTracksChanged(Tracks tracks);

        void onCues(CueGroup cueGroup);

        void onPlayerError(PlaybackException error);
    }
}
