// Stand-in for Media3's TrackSelectionParameters: disabled track types and overrides.
package androidx.media3.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TrackSelectionParameters {
    public static final TrackSelectionParameters DEFAULT = new TrackSelectionParameters();

    public final Set<Integer> disabledTrackTypes = new HashSet<>();
    public final Map<TrackGroup, TrackSelectionOverride> overrides = new HashMap<>();

    public Builder buildUpon() {
        Builder builder = new Builder();
        builder.next.disabledTrackTypes.addAll(disabledTrackTypes);
        builder.next.overrides.putAll(overrides);
        return builder;
    }

    public static final class Builder {
        private final TrackSelectionParameters next = new TrackSelectionParameters();

        public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
            if (disabled) next.disabledTrackTypes.add(trackType);
            else next.disabledTrackTypes.remove(trackType);
            return this;
        }

        public Builder clearOverridesOfType(int trackType) {
            next.overrides.keySet().removeIf(group -> group.type == trackType);
            return this;
        }

        public Builder addOverride(TrackSelectionOverride override) {
            next.overrides.put(override.mediaTrackGroup, override);
            return this;
        }

        /**
         * Hands back the builder's own instance, so later builder calls still change it; Media3
         * builds a separate immutable object.
         */
        public TrackSelectionParameters build() {
            return next;
        }
    }
}
