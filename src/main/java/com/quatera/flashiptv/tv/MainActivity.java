/*
 * Runs a full-screen WebView showing a bundled page and lets that page drive a native video player
 * layered beneath it. The page calls Bridge methods through the AndroidTV script object, and each
 * call is moved to the UI thread and forwarded to VideoPlayer. The player's JSON events come back
 * through send to window.flashPlayer. Remote-control keys are translated by pageKey and passed to
 * window.flashKey, and the lifecycle callbacks tell the page about visibility and stop or release
 * the player.
 */
package com.quatera.flashiptv.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Hosts the local web interface in a WebView and forwards its playback
 * commands to a native player drawn beneath the page.
 */
public class MainActivity extends Activity {
    private static final String PAGE = "file:///android_asset/index.html";
    private WebView web;
    private VideoPlayer player;

    @SuppressWarnings("deprecation")
    private static void isolateFilePages(WebSettings settings) {
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Create the ExoPlayer views before the interface can call back into Java.
        web = new WebView(this);
        // The VideoPlayer constructor adds its video surface and subtitle overlay to root here,
        // before the WebView is added further down, so both are drawn beneath the page; send and
        // keepScreenOn become its callbacks for events and the screen-on flag.
        player = new VideoPlayer(this, root, this::send, this::keepScreenOn);

        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);

        settings.setAllowFileAccess(true);
        isolateFilePages(settings);

        // Transparent, so the video surface beneath shows through wherever the page draws nothing.
        web.setBackgroundColor(Color.TRANSPARENT);
        web.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Navigation away from the local page is blocked.
                return true;
            }
        });
        web.addJavascriptInterface(new Bridge(), "AndroidTV");

        // No browser chrome, URL bar, etc. is added.
        root.addView(web, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        web.requestFocus();
        web.loadUrl(PAGE);
    }

    /** Passes a JSON player event to the page's flashPlayer callback. */
    private void send(String json) {
        // web is null after onDestroy, so late player events are dropped. The json text is spliced
        // straight into the script, so it must be a complete JSON value; the && guard skips the
        // call while the page has not defined flashPlayer.
        if (web != null) {
            web.evaluateJavascript("window.flashPlayer&&window.flashPlayer(" + json + ")", null);
        }
    }

    private void keepScreenOn(boolean enabled) {
        if (enabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Hands mapped remote-control keys to the page's flashKey callback;
     * unmapped keys are dispatched normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = pageKey(event.getKeyCode());
        // 0 is pageKey's marker for an unmapped key, which goes through normal dispatch to the
        // focused view and the activity.
        if (key == 0) {
            return super.dispatchKeyEvent(event);
        }
        // Only presses are forwarded, auto-repeats included, but presses and releases both return
        // true, so a mapped key such as BACK never reaches the activity's default handling; the
        // page closes the app through exit.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            web.evaluateJavascript("window.flashKey&&window.flashKey(" + key + ")", null);
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        web.onResume();
    }

    @Override
    protected void onStop() {
        // Tell the page it is hidden and stop native playback.
        web.evaluateJavascript("window.flashVisibility&&window.flashVisibility(false)", null);
        // stop releases the ExoPlayer, so playback does not resume by itself on return; the page
        // has to call load again.
        player.stop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart only follows a stop, so the page is told true when coming back, never on first
        // launch.
        web.evaluateJavascript("window.flashVisibility&&window.flashVisibility(true)", null);
    }

    @Override
    protected void onDestroy() {
        // The player goes first, then web is cleared so any later send does nothing.
        player.release();
        web.destroy();
        web = null;
        super.onDestroy();
    }

    /**
     * Maps Android key codes to the numbers flashKey receives, with 0 for keys the page does not
     * get. Several keys share a value: PAGE_UP, CHANNEL_UP and MEDIA_NEXT give 33, their down
     * counterparts 34, and MENU, CAPTIONS and PROG_GREEN give 404.
     */
    private static int pageKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: return 461;
            case KeyEvent.KEYCODE_MENU: return 404;
            case KeyEvent.KEYCODE_PAGE_UP: return 33;
            case KeyEvent.KEYCODE_PAGE_DOWN: return 34;
            case KeyEvent.KEYCODE_MEDIA_PLAY: return 415;
            case KeyEvent.KEYCODE_MEDIA_PAUSE: return 19;
            case KeyEvent.KEYCODE_CHANNEL_UP: return 33;
            case KeyEvent.KEYCODE_CHANNEL_DOWN: return 34;
            case KeyEvent.KEYCODE_CAPTIONS:
            case KeyEvent.KEYCODE_PROG_GREEN: return 404;
            case KeyEvent.KEYCODE_BOOKMARK:
            case KeyEvent.KEYCODE_PROG_YELLOW: return 405;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: return 179;
            case KeyEvent.KEYCODE_MEDIA_STOP: return 413;
            case KeyEvent.KEYCODE_MEDIA_NEXT: return 33;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: return 34;
            case KeyEvent.KEYCODE_MEDIA_REWIND: return 412;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: return 417;
            default: return 0;
        }
    }

    /**
     * JavaScript interface methods run on a WebView background thread, so each one posts its work
     * to the UI thread, where VideoPlayer and the views are used.
     */
    private final class Bridge {
        /**
         * session is echoed in every player event so the page can match events to this load; any
         * earlier player is torn down first.
         */
        @JavascriptInterface
        public void load(int session, String url, boolean muted) {
            runOnUiThread(() -> player.load(session, url, muted));
        }

        @JavascriptInterface
        public void play() {
            runOnUiThread(() -> player.setPlaying(true));
        }

        @JavascriptInterface
        public void pause() {
            runOnUiThread(() -> player.setPlaying(false));
        }

        @JavascriptInterface
        public void seek(double seconds) {
            runOnUiThread(() -> player.seek(seconds));
        }

        @JavascriptInterface
        public void mute(boolean muted) {
            runOnUiThread(() -> player.mute(muted));
        }

        @JavascriptInterface
        public void stop() {
            runOnUiThread(() -> player.stop());
        }

        @JavascriptInterface
        public void selectAudio(String id) {
            runOnUiThread(() -> player.selectAudio(id));
        }

        @JavascriptInterface
        public void selectSubtitle(String id) {
            runOnUiThread(() -> player.selectSubtitle(id));
        }

        /** Focuses the page and shows the soft keyboard. */
        @JavascriptInterface
        public void keyboard() {
            runOnUiThread(() -> {
                InputMethodManager input =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // showSoftInput acts on the focused view, so focus moves to the WebView first when
                // needed.
                if (!web.hasFocus()) {
                    web.requestFocus();
                }
                input.showSoftInput(web, InputMethodManager.SHOW_IMPLICIT);
            });
        }

        @JavascriptInterface
        public void exit() {
            // finish leads to onStop and onDestroy, which stop and release the player.
            runOnUiThread(() -> finish());
        }
    }
}
