// Stand-in for Media3's Tracks: groups and selected tracks. All count as supported.
package androidx.media3.common;

import com.google.common.collect.ImmutableList;

public final class Tracks {
    private final ImmutableList<Group> groups;

    public Tracks(ImmutableList<Group> groups) {
        this.groups = groups;
    }

    public ImmutableList<Group> getGroups() {
        return groups;
    }

    public static final class Group {
        public final int length;
        private final TrackGroup mediaTrackGroup;
        private final boolean[] selected;

        /**
         * Takes no adaptive flag or per-track support levels, unlike Media3's constructor.
         */
        public Group(TrackGroup mediaTrackGroup, boolean[] selected) {
            this.mediaTrackGroup = mediaTrackGroup;
            this.selected = selected;
            length = mediaTrackGroup.length;
        }

        public int getType() {
            return mediaTrackGroup.type;
        }

        public TrackGroup getMediaTrackGroup() {
            return mediaTrackGroup;
        }

        public boolean isTrackSupported(int trackIndex) {
            return true;
        }

        public boolean isTrackSelected(int trackIndex) {
            return selected[trackIndex];
        }

        public Format getTrackFormat(int trackIndex) {
            return mediaTrackGroup.getFormat(trackIndex);
        }
    }
}
