// Stand-in for Media3's Player: the states and the Listener callbacks that the project uses.
package androidx.media3.common;

import androidx.media3.common.text.CueGroup;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    int PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1;

    interface Listener {
        default void onPlaybackStateChanged(int state) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        default void onVideoSizeChanged(VideoSize videoSize) {
        }

        default void onTracksChanged(Tracks tracks) {
        }

        default void onCues(CueGroup cueGroup) {
        }

        default void onPlayerError(PlaybackException error) {
        }
    }
}
