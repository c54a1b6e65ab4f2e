package com.quatera.flashiptv.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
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

/** Starts MainActivity from its launcher intent and records every script run in its page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.Page.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    FrameLayout root;
    WebView web;
    List<String> scripts;

    @Before
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        launch.setClassName(launch.getPackage(), found.get(0).activityInfo.name);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        root = (FrameLayout) activity.findViewById(android.R.id.content);
        root = (FrameLayout) root.getChildAt(0);
        web = (WebView) root.getChildAt(2);
        scripts = ((Page) Shadow.extract(web)).scripts;
    }

    /** Calls a method of the AndroidTV bridge as the page does, then runs what it posted. */
    void call(String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidTV");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        final List<String> scripts = new ArrayList<>();

        @Override
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }
}
