// Stand-in for Media3's MediaSource: reads HLS. Variants make the video group, each audio or
// subtitle rendition a group; the first variant gives the duration. cues() reads WebVTT.
package androidx.media3.exoplayer.source;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.text.Cue;
import androidx.media3.datasource.DataSource;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Media3 declares MediaSource as an interface, whereas this stub is a concrete class that exposes
 * the parsed tracks, picture size and duration as public fields.
 */
public final class MediaSource {
    public final List<TrackGroup> groups = new ArrayList<>();
    public final long duration;
    public final boolean live;
    public int width;
    public int height;
    private final DataSource source;

    /**
     * Both playlists are fetched synchronously in this constructor, whereas Media3 HLS sources
     * load their playlists asynchronously once prepared.
     */
    MediaSource(DataSource source, String uri) throws PlaybackException {
        this.source = source;
        String[] lines = playlist(uri);
        List<Format> variants = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            String type = attribute(lines[i], "TYPE");
            String media = attribute(lines[i], "URI");
            if (lines[i].startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.length) {
                String[] size = Objects.requireNonNullElse(attribute(lines[i], "RESOLUTION"), "0x0").split("x");
                variants.add(new Format(URI.create(uri).resolve(lines[i + 1].trim()).toString(),
                        null, null, 0, Integer.parseInt(size[0]), Integer.parseInt(size[1])));
            } else if (lines[i].startsWith("#EXT-X-MEDIA:") && media != null
                    && ("AUDIO".equals(type) || "SUBTITLES".equals(type))) {
                groups.add(new TrackGroup(type.equals("AUDIO") ? C.TRACK_TYPE_AUDIO : C.TRACK_TYPE_TEXT,
                        new Format(URI.create(uri).resolve(media).toString(), attribute(lines[i], "NAME"),
                                attribute(lines[i], "LANGUAGE"), "YES".equals(attribute(lines[i], "DEFAULT"))
                                        ? C.SELECTION_FLAG_DEFAULT : 0, 0, 0)));
            }
        }
        if (!variants.isEmpty()) {
            groups.add(0, new TrackGroup(C.TRACK_TYPE_VIDEO, variants.toArray(new Format[0])));
            width = variants.get(0).width;
            height = variants.get(0).height;
            lines = playlist(variants.get(0).id);
        }
        double seconds = 0;
        live = !Arrays.asList(lines).contains("#EXT-X-ENDLIST");
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0]);
        }
        duration = live ? C.TIME_UNSET : Math.round(seconds * 1000);
    }

    /** The text under each "start --> end" line of the WebVTT file, and those times in ms. */
    public Map<Cue, long[]> cues(Format track) throws PlaybackException {
        Map<Cue, long[]> result = new LinkedHashMap<>();
        for (String block : source.read(track.id).split("\\r?\\n\\s*\\r?\\n")) {
            String[] lines = block.split("\\r?\\n");
            for (int i = 0; i < lines.length; i++) {
                if (!lines[i].contains("-->")) continue;
                String[] times = lines[i].split("-->");
                result.put(new Cue(String.join("\n", Arrays.copyOfRange(lines, i + 1, lines.length))),
                        new long[] {time(times[0]), time(times[1])});
                break;
            }
        }
        return result;
    }

    private String[] playlist(String uri) throws PlaybackException {
        String body = source.read(uri);
        if (!body.startsWith("#EXTM3U")) {
            throw new PlaybackException("Not an HLS playlist", null,
                    PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED);
        }
        return body.split("\\s*\\n");
    }

    private static String attribute(String line, String name) {
        Matcher value = Pattern.compile("[:,]" + name + "=(\"([^\"]*)\"|[^,]*)").matcher(line);
        return !value.find() ? null : value.group(2) != null ? value.group(2) : value.group(1);
    }

    /** "hh:mm:ss.ttt" or "mm:ss.ttt", then any settings, to milliseconds. */
    private static long time(String value) {
        double seconds = 0;
        for (String part : value.trim().split("\\s")[0].split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return Math.round(seconds * 1000);
    }
}
