package com.quatera.flashiptv.tv;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.media3.common.text.Cue;
import androidx.media3.exoplayer.ExoPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Runs the app from its launcher intent, with resources/hls served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.Page.class)
public class MainActivityTest {
    private final HttpServer server;
    private final String base;
    private ActivityController<? extends MainActivity> controller;
    private MainActivity activity;
    private FrameLayout root;
    private WebView web;
    /**
     * The Page shadow's own list, shared by reference, so it grows as the activity evaluates
     * scripts; seen is the index of the first script next() has not yet examined.
     */
    private List<String> scripts;
    private int seen;

    public MainActivityTest() throws Exception {
        // Port 0 lets the system choose a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is looked up under /hls on the classpath, so GET /vod.m3u8 reads
            // /hls/vod.m3u8; a missing file such as /none.m3u8 gets a 404 with no body, which
            // missingStreamGivesError expects to come back as error code 2004.
            InputStream file = getClass().getResourceAsStream("/hls" + exchange.getRequestURI().getPath());
            // A length of 0 tells HttpServer to send the body chunked, so the file's size need not
            // be known beforehand.
            exchange.sendResponseHeaders(file == null ? 404 : 200, 0);
            if (file != null) exchange.getResponseBody().write(file.readAllBytes());
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Before
    public void start() throws Exception {
        // The activity is found through the leanback launcher category rather than by class, and
        // the first match is taken; asSubclass makes the test fail early if that activity is not a
        // MainActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        controller = Robolectric.buildActivity(Class.forName(name).asSubclass(MainActivity.class),
                launch.setClassName(launch.getPackage(), name)).setup();
        activity = controller.get();
        // Assumes the content view's single child is a FrameLayout whose children are, in order,
        // the video surface, the subtitle view and the WebView, as startsThePageOverThePlayer
        // checks.
        root = (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        web = (WebView) root.getChildAt(2);
        // Shadow.extract returns a Page because the class-level @Config installs it as WebView's
        // shadow.
        scripts = ((Page) Shadow.extract(web)).scripts;
    }

    @After
    public void close() {
        server.stop(0);
    }

    /** Calls the bridge as the page does. */
    private void call(String name, Object... args) throws Exception {
        // Marks the end of the record before the call, so next() only looks at scripts sent in
        // response to it.
        seen = scripts.size();
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidTV");
        // Every public method of that name is invoked, overloads included, so args must fit each
        // one; setAccessible is needed because the bridge's class need not be public.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
        // Runs main-looper tasks already due, so work the bridge posted is done before the test
        // goes on.
        idle(0);
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the next event of that type since the last call. */
    private JSONObject next(String type) throws Exception {
        String prefix = "window.flashPlayer&&window.flashPlayer(";
        // Up to 1000 rounds, each advancing the main looper by 10 ms of virtual time and sleeping
        // 2 ms so background reading threads can post results; a wait is thus bounded at 10 s of
        // virtual time.
        for (int wait = 0; wait < 1000; wait++) {
            while (seen < scripts.size()) {
                String script = scripts.get(seen++);
                // Other scripts, such as flashKey or flashVisibility calls, are passed over and
                // consumed.
                if (!script.startsWith(prefix)) continue;
                // Cutting the prefix and the final parenthesis leaves the JSON argument of
                // flashPlayer(...); events of other types are consumed here too, so they cannot be
                // asked for later.
                JSONObject event = new JSONObject(script.substring(prefix.length(), script.length() - 1));
                if (event.getString("type").equals(type)) return event;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        throw new AssertionError("no " + type + " event");
    }

    private void play(String path, boolean muted) throws Exception {
        call("load", 1, base + path, muted);
        next("playing");
    }

    private boolean screenOn() {
        return (activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0;
    }

    private ExoPlayer exo() throws Exception {
        Object player = activity;
        // Two hops: the activity's player field, then that object's own player field, which must
        // hold the ExoPlayer.
        for (int depth = 0; depth < 2; depth++) {
            Field field = player.getClass().getDeclaredField("player");
            field.setAccessible(true);
            player = field.get(player);
        }
        return (ExoPlayer) player;
    }

    @Test
    public void startsThePageOverThePlayer() throws Exception {
        assertTrue(root.getChildAt(0) instanceof SurfaceView);
        assertTrue(root.getChildAt(1) instanceof PictureSubtitles);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(new String(activity.getAssets().open("index.html").readAllBytes()).contains("flashPlayer"));
        assertNotNull(shadowOf(web).getJavascriptInterface("AndroidTV"));
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        // Every method of this proxy returns the same Uri, so only getUrl answers sensibly; true
        // means the WebView is told not to load the outside address itself.
        WebResourceRequest away = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (request, method, args) -> Uri.parse("https://example.com/"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, away));
    }

    @Test
    public void remoteKeysReachThePage() {
        // A MEDIA_PLAY key-down must be forwarded as flashKey(415), the last script sent.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        assertEquals("window.flashKey&&window.flashKey(415)", scripts.get(scripts.size() - 1));
        int sent = scripts.size();
        // The matching key-up is still consumed but sends nothing, and a DPAD_LEFT press adds no
        // script either, as the unchanged count shows.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(sent, scripts.size());
    }

    @Test
    public void leavingStopsThePlayerAndReturningTellsThePage() throws Exception {
        call("load", 1, base + "vod.m3u8", false);
        // Stopping the activity must both tell the page it is hidden and hide the video surface;
        // restart() then brings a true visibility as the latest script.
        controller.pause().stop();
        assertTrue(scripts.contains("window.flashVisibility&&window.flashVisibility(false)"));
        assertEquals(View.INVISIBLE, root.getChildAt(0).getVisibility());
        controller.restart();
        assertEquals("window.flashVisibility&&window.flashVisibility(true)", scripts.get(scripts.size() - 1));
    }

    @Test
    public void keyboardShowsTheSoftKeyboard() throws Exception {
        // Robolectric's WebView has no size, so it takes no focus.
        call("keyboard");
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void exitFinishes() throws Exception {
        call("exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyReleasesThePlayerAndDropsLateEvents() throws Exception {
        call("load", 1, base + "vod.m3u8", false);
        // After destroy, two seconds of virtual time let any pending player callback or timer run;
        // the count must not change, so nothing reaches the destroyed WebView.
        controller.pause().stop().destroy();
        int sent = scripts.size();
        idle(2);
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(sent, scripts.size());
    }

    @Test
    public void loadReportsPlaybackAndTracks() throws Exception {
        call("load", 1, base + "master.m3u8", false);
        // Each next() resumes where the previous one stopped, so these lines also check the order:
        // waiting, tracks, loadedmetadata, canplay, playing, then timeupdate.
        next("waiting");
        JSONObject tracks = next("tracks");
        next("loadedmetadata");
        next("canplay");
        next("playing");
        assertEquals(20, next("timeupdate").getDouble("duration"), 0);
        // Only the text before the session key is compared, which relies on org.json keeping keys
        // in insertion order with session after subtitles; the first audio track must be active
        // and no subtitle.
        assertEquals("{\"audio\":[{\"id\":\"1:0\",\"label\":\"English\",\"language\":\"en\",\"active\":true},"
                + "{\"id\":\"2:0\",\"label\":\"Deutsch\",\"language\":\"de\",\"active\":false}],"
                + "\"subtitles\":[{\"id\":\"3:0\",\"label\":\"Subs\",\"language\":\"en\",\"active\":false}],",
                tracks.toString().split("\"session")[0]);
        assertTrue(screenOn());
    }

    @Test
    public void pausePlaySeekMuteAndStop() throws Exception {
        play("vod.m3u8", true);
        assertEquals(0f, exo().getVolume(), 0);
        call("pause");
        next("pause");
        assertFalse(screenOn());
        // Seek takes seconds: 12.5 comes back as position 12.5, and -3.0 comes back as 0.
        call("seek", 12.5);
        assertEquals(12.5, next("timeupdate").getDouble("position"), 0);
        call("seek", -3.0);
        assertEquals(0, next("timeupdate").getDouble("position"), 0);
        call("play");
        next("playing");
        assertTrue(screenOn());
        call("mute", false);
        assertEquals(1f, exo().getVolume(), 0);
        call("stop");
        assertFalse(screenOn());
        assertEquals(View.INVISIBLE, root.getChildAt(0).getVisibility());
        idle(2);
        // seen still marks the record as it was before stop was called, so neither stop nor the
        // following two seconds may send any script.
        assertEquals(seen, scripts.size());
    }

    @Test
    public void selectsTracksAndShowsCues() throws Exception {
        play("master.m3u8", false);
        call("selectAudio", "2:0");
        // Audio index 1 is the 2:0 track, so choosing it must make that entry active.
        assertTrue(next("tracks").getJSONArray("audio").getJSONObject(1).getBoolean("active"));
        call("selectSubtitle", "3:0");
        assertTrue(next("tracks").getJSONArray("subtitles").getJSONObject(0).getBoolean("active"));
        // Cues arrive as the clock moves: Hello, then an empty text for the gap, then World.
        assertEquals("Hello", next("cue").getString("text"));
        assertEquals("", next("cue").getString("text"));
        assertEquals("World", next("cue").getString("text"));
        int sent = scripts.size();
        // A malformed id, an unknown group and an audio track's id must each leave the tracks
        // alone, so no tracks event follows.
        for (String bad : new String[] {"x", "9:0", "1:0"}) call("selectSubtitle", bad);
        assertFalse(String.join("", scripts.subList(sent, scripts.size())).contains("tracks"));
        // An empty id turns subtitles off without undoing the audio choice made above.
        call("selectSubtitle", "");
        JSONObject tracks = next("tracks");
        assertFalse(tracks.getJSONArray("subtitles").getJSONObject(0).getBoolean("active"));
        assertTrue(tracks.getJSONArray("audio").getJSONObject(1).getBoolean("active"));
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp")
    public void fitsTheSurfaceToTheVideo() throws Exception {
        play("master.m3u8", false);
        View surface = root.getChildAt(0);
        // On 1920x1080 the surface keeps the video's 4:3 shape by filling the height: 1080 x 4/3 =
        // 1440 wide.
        assertEquals(1440, surface.getLayoutParams().width);
        assertEquals(1080, surface.getLayoutParams().height);
        // Narrowing the root to 1000 px makes width the limit: 1000 x 3/4 = 750 high; idle(1) lets
        // the relayout reach the surface.
        root.setLayoutParams(new FrameLayout.LayoutParams(1000, 1080));
        idle(1);
        assertEquals(1000, surface.getLayoutParams().width);
        assertEquals(750, surface.getLayoutParams().height);
    }

    @Test
    public void missingStreamGivesError() throws Exception {
        call("load", 1, base + "none.m3u8", false);
        // 2004 is ERROR_CODE_IO_BAD_HTTP_STATUS, raised by the server's 404 for the missing file.
        assertEquals(2004, next("error").getInt("code"));
    }

    @Test
    public void finishedStreamEnds() throws Exception {
        play("vod.m3u8", false);
        // 21 seconds of virtual time run past the 20-second stream, after which the page must get
        // ended.
        idle(21);
        next("ended");
    }

    @Test
    public void secondLoadDropsTheFirstSessionAndLiveHasNoDuration() throws Exception {
        call("load", 1, base + "master.m3u8", false);
        call("load", 2, base + "live.m3u8", false);
        // seen now marks where the second load's scripts begin, so the loop below covers only what
        // follows it.
        int second = seen;
        next("playing");
        assertEquals(-1, next("timeupdate").getDouble("duration"), 0);
        // A further second lets late events of the first session arrive; none may carry session 1,
        // and a live stream must report duration -1.
        idle(1);
        for (String script : scripts.subList(second, scripts.size())) {
            assertFalse(script, script.contains("\"session\":1,"));
        }
    }

    @Test
    public void pictureSubtitlesDrawBitmapCuesWhereTheySay() {
        PictureSubtitles view = (PictureSubtitles) root.getChildAt(1);
        view.layout(0, 0, 1920, 1080);
        Bitmap bitmap = Bitmap.createBitmap(720, 100, Bitmap.Config.ARGB_8888);
        float unset = Cue.DIMEN_UNSET;
        view.show(List.of(
                new Cue(null, bitmap, unset, Cue.TYPE_UNSET, unset, Cue.TYPE_UNSET, 0.5f, unset),
                new Cue(null, bitmap, 0.1f, Cue.ANCHOR_TYPE_MIDDLE, 0.9f, Cue.ANCHOR_TYPE_END, unset, 0.2f),
                new Cue("text")));
        List<RectF> drawn = new ArrayList<>();
        // This Canvas records only the four-argument drawBitmap, so the assertions see just the
        // target rectangles of bitmap cues.
        view.onDraw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap from, Rect part, RectF place, Paint paint) {
                drawn.add(new RectF(place));
            }
        });
        // Worked numbers: the first is 0.5 x 1920 = 960 wide from x 480, 960 / (720/100) = 133.3
        // high, bottom at 0.92 x 1080 = 993.6; the second is 720 wide ending at 0.9 x 1920 = 1728,
        // 0.2 x 1080 = 216 high, centred on 0.1 x 1080 = 108 so its top is 0.
        assertEquals(2, drawn.size());
        // Centred, size of the width, height from the bitmap's shape, bottom at 92%.
        assertEquals(new RectF(480, 1080 * 0.92f - 960 / 7.2f, 1440, 1080 * 0.92f), drawn.get(0));
        // Bitmap's own width, height of the view's, placed by its anchors.
        assertEquals(new RectF(1008, 0, 1728, 216), drawn.get(1));
    }

    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Filled by evaluateJavascript below, which records each script and neither runs it nor
         * calls its callback.
         */
        final List<String> scripts = new ArrayList<>();

        @Override
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }
}
