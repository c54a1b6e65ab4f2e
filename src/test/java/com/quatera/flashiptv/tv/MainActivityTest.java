package com.quatera.flashiptv.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void startsThePageOverThePlayer() throws Exception {
        assertTrue(root.getChildAt(0) instanceof SurfaceView);
        assertTrue(root.getChildAt(1) instanceof PictureSubtitles);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("AndroidTV") != null);
        WebResourceRequest away = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.com/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, away));
    }

    @Test
    public void remoteKeysReachThePage() {
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        assertEquals("window.flashKey&&window.flashKey(415)", scripts.get(scripts.size() - 1));
        int sent = scripts.size();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(sent, scripts.size());
    }

    @Test
    public void leavingStopsThePlayerAndReturningTellsThePage() throws Exception {
        call("load", 1, "http://127.0.0.1:9/a.m3u8", false);
        controller.pause().stop();
        assertTrue(scripts.contains("window.flashVisibility&&window.flashVisibility(false)"));
        assertEquals(View.INVISIBLE, root.getChildAt(0).getVisibility());
        controller.restart();
        assertEquals("window.flashVisibility&&window.flashVisibility(true)", scripts.get(scripts.size() - 1));
    }

    @Test
    public void keyboardShowsTheSoftKeyboard() throws Exception {
        // Robolectric's WebView gets no size, so it can take no focus: only the keyboard is seen.
        call("keyboard");
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible());
    }

    @Test
    public void exitFinishes() throws Exception {
        call("exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyReleasesThePlayerAndDropsLateEvents() throws Exception {
        call("load", 1, "http://127.0.0.1:9/a.m3u8", false);
        controller.pause().stop().destroy();
        int sent = scripts.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(sent, scripts.size());
        assertFalse(scripts.get(sent - 1).contains("timeupdate"));
    }
}
