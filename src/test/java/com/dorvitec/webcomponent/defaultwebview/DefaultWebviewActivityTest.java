/*
 * Checks DefaultWebviewActivity opened through ExtendsWebComponent with a test setting. The test's
 * callback records each lifecycle call and takes the WebView the activity created. The page is
 * expected to be shown in the content view and loaded with the setting's JS interface. Back
 * presses are expected to go back in the page's history before finishing the activity.
 */
package com.dorvitec.webcomponent.defaultwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvitec.webcomponent.ExtendsWebComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DefaultWebviewActivityTest {
    /**
     * The callback appends to this list in call order; showsThePageAndReportsItsLife compares the
     * full order.
     */
    private final List<String> events = new ArrayList<>();
    private final Object bridge = new Object();
    private WebView webView;

    private final ExtendsWebComponentCallBack callBack = new ExtendsWebComponentCallBack() {
        // webView is only assigned once the activity calls onOpened.
        public void onOpened(DefaultWebviewActivity activity, WebView view) { webView = view; events.add("opened"); }
        public void onLoaded() { events.add("loaded"); }
        // Only whether the time is non-negative is logged, because the real duration differs from
        // run to run.
        public void onWebPageFinished(String url, long time) { events.add("finished " + url + " " + (time >= 0)); }
        public void onWebviewDestroyed() { events.add("destroyed"); }
        public void onWebviewPaused() { events.add("paused"); }
        public void onWebviewResume() { events.add("resumed"); }
    };

    private final ExtendsWebComponent.IWebViewSetting setting = new ExtendsWebComponent.IWebViewSetting() {
        public ExtendsWebComponentCallBack getCallback() { return callBack; }
        public String getToken() { return "token"; }
        public String getWebTitle() { return "Title"; }
        // The bridge object is registered under the name "bridge", which
        // showsThePageAndReportsItsLife looks up.
        public Map<String, Object> getJsInterfacesMap() { return Collections.singletonMap("bridge", bridge); }
        public boolean requestToken() { return false; }
        public String getUrl() { return "https://example.com/page"; }
    };

    private ActivityController<DefaultWebviewActivity> openPage() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The string overload with a setting starts the activity from the application context,
        // hence the NEW_TASK check below.
        ExtendsWebComponent.getInst().open(app, "https://example.com/page", setting);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DefaultWebviewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // create() alone runs onOpened, so webView is set by the next line and shadowOf(webView)
        // has a view to wrap.
        ActivityController<DefaultWebviewActivity> controller = Robolectric.buildActivity(DefaultWebviewActivity.class, started).create();
        ShadowWebView shadowWebView = shadowOf(webView);
        // Fires the WebViewClient callbacks of a successful page load on the shadow.
        shadowWebView.performSuccessfulPageLoadClientCallbacks();
        controller.start().resume();
        // The URL may be loaded after resume, so the main looper is idled up to 200 times, 10 ms
        // apart (about 2 s), until a URL has been loaded.
        for (int i = 0; i < 200 && shadowWebView.getLastLoadedUrl() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void showsThePageAndReportsItsLife() throws InterruptedException {
        ActivityController<DefaultWebviewActivity> controller = openPage();
        // The WebView itself is expected to be the first child of the content view.
        assertSame(webView, ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
        assertSame(bridge, shadowOf(webView).getJavascriptInterface("bridge"));

        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("opened", "loaded", "resumed", "finished https://example.com/page true", "paused", "destroyed"), events);
    }

    @Test
    public void backGoesBackInThePageFirst() throws InterruptedException {
        DefaultWebviewActivity activity = openPage().get();
        // Two history entries let the page go back once.
        shadowOf(webView).pushEntryToHistory("https://example.com/page");
        shadowOf(webView).pushEntryToHistory("https://example.com/next");

        // The first back press is expected to step back in the page and leave the activity
        // running.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // After that step back there is nothing left to go back to, so the second press finishes
        // the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
