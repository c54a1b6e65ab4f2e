// Stand-in for Media3's TrackSelectionParameters: disabled track types and overrides.
package androidx.media3.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TrackSelectionParameters {
    public static final TrackSelectionParameters DEFAULT =
            new TrackSelectionParameters(new HashSet<>(), new HashMap<>());

    public final Set<Integer> disabledTrackTypes;
    public final Map<TrackGroup, TrackSelectionOverride> overrides;

    private TrackSelectionParameters(Set<Integer> disabledTrackTypes,
            Map<TrackGroup, TrackSelectionOverride> overrides) {
        this.disabledTrackTypes = disabledTrackTypes;
        this.overrides = overrides;
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    public static final class Builder {
        private final Set<Integer> disabled;
        private final Map<TrackGroup, TrackSelectionOverride> overrides;

        private Builder(TrackSelectionParameters from) {
            disabled = new HashSet<>(from.disabledTrackTypes);
            overrides = new HashMap<>(from.overrides);
        }

        public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
            if (disabled) this.disabled.add(trackType);
            else this.disabled.remove(trackType);
            return this;
        }

        public Builder clearOverridesOfType(int trackType) {
            overrides.keySet().removeIf(group -> group.type == trackType);
            return this;
        }

        public Builder addOverride(TrackSelectionOverride override) {
            overrides.put(override.mediaTrackGroup, override);
            return this;
        }

        public TrackSelectionParameters build() {
            return new TrackSelectionParameters(disabled, overrides);
        }
    }
}
