/*
 * Checks ExtendsWebComponent.open. With a browser installed, a page opens in a custom tab with the
 * app's package name and version code added to its query. Without one, the page goes to the given
 * fallback, or to DefaultWebviewActivity when there is no fallback or no tab intent. Encoded
 * characters in existing query values are expected to survive both the tab path and the string
 * open path.
 */
package com.dorvitec.webcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenCustomTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final Uri page = Uri.parse("https://example.com/page?a=1");

    @Before
    public void setUp() {
        // With activity checking on, starting an intent that resolves to no activity throws, so
        // the tab path only succeeds once a browser is registered.
        shadowApp.checkActivities(true);
        // A version code of 42 is set so assertPageWithAppParams can look for "42" in the query.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 42;
    }

    /**
     * Host, path and the original parameter must be kept. The app values are only required
     * somewhere in the query, under whatever keys open() chooses.
     */
    private void assertPageWithAppParams(Uri uri) {
        assertEquals("example.com", uri.getHost());
        assertEquals("/page", uri.getPath());
        assertEquals("1", uri.getQueryParameter("a"));
        assertTrue(uri.getQuery().contains(app.getPackageName()));
        assertTrue(uri.getQuery().contains("42"));
    }

    /**
     * A fake activity that answers VIEW intents for https in the DEFAULT category lets an https
     * page resolve to a browser.
     */
    private void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void opensThePageInACustomTab() {
        installBrowser();

        CustomTabsIntent tab = new CustomTabsIntent.Builder().setShowTitle(true).build();
        // The last two arguments are null: no fallback, and the final parameter is left unset.
        ExtendsWebComponent.getInst().open(app, tab, page, null, null);

        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // setShowTitle(true) on the builder is expected to carry through as SHOW_PAGE_TITLE.
        assertEquals(CustomTabsIntent.SHOW_PAGE_TITLE, started.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, -1));
        assertPageWithAppParams(started.getData());
    }

    @Test
    public void withoutABrowserUsesTheFallbackElseTheDefaultWebView() {
        List<Uri> fallbackUris = new ArrayList<>();
        CustomTabsIntent tab = new CustomTabsIntent.Builder().build();
        // No browser is installed in this test, so the fallback gets the page with the app values
        // added and no activity starts.
        ExtendsWebComponent.getInst().open(app, tab, page, (context, uri) -> fallbackUris.add(uri), null);
        assertEquals(1, fallbackUris.size());
        assertPageWithAppParams(fallbackUris.get(0));
        assertNull(shadowApp.getNextStartedActivity());

        // Without a fallback the default web view opens instead.
        ExtendsWebComponent.getInst().open(app, tab, page, null, null);
        assertEquals(DefaultWebviewActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        // A null tab intent also goes straight to the default web view.
        ExtendsWebComponent.getInst().open(app, null, page, null, null);
        assertEquals(DefaultWebviewActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keepsEncodedAmpersandEqualsAndSpaceInQueryValues() {
        installBrowser();
        // The q value holds an encoded ampersand, equals sign and space, which would split into
        // extra parameters if decoded and re-joined.
        Uri query = Uri.parse("https://example.com/page?q=fish%26chips%3Dtwo%20each&a=1");

        ExtendsWebComponent.getInst().open(app, new CustomTabsIntent.Builder().build(), query, null, null);
        Uri tab = shadowApp.getNextStartedActivity().getData();
        // The value is expected to come back whole, so adding the app values must leave the
        // existing encoding intact.
        assertEquals("fish&chips=two each", tab.getQueryParameter("q"));
        assertEquals("1", tab.getQueryParameter("a"));

        // The string overload with a null setting keeps the URI in getUri(), which is expected to
        // hold the same values.
        ExtendsWebComponent.getInst().open(app, query.toString(), null);
        assertEquals("fish&chips=two each", ExtendsWebComponent.getInst().getUri().getQueryParameter("q"));
        assertEquals("1", ExtendsWebComponent.getInst().getUri().getQueryParameter("a"));
    }
}
