/*
 * Checks MainActivity's two tabs, the site URL the website tab loads for each locale and without a
 * network, how links are routed, the back-press rules and the pager lock during full screen. The
 * helpers read the current fragment from the pager adapter. webView casts that fragment to
 * WebViewFragment, which the website tab shown first is.
 */
package com.raltevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.os.SystemClock;
import android.view.*;
import android.webkit.*;

import androidx.fragment.app.Fragment;

import org.robolectric.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import com.google.android.material.tabs.TabLayout;
import com.raltevex.activities.*;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import app.fragments.*;
import app.webview.WebViewFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * currentFragment follows setCurrentItem, as the tab test checks by switching to index 1.
     */
    private static Fragment page(MainActivity activity) {
        return ((MainActivity.TabPagerAdapter) activity.viewPager.getAdapter()).currentFragment;
    }

    private static WebView webView(MainActivity activity) {
        return ((WebViewFragment) page(activity)).webView;
    }

    @Test
    public void showsTheWebsiteAndVideosPagesWithTheirTabs() {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);

        // Tab 0 is the website and tab 1 the videos page, and the pager index matches the tab
        // index.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Website", tabs.getTabAt(0).getText().toString());
        assertEquals("Videos", tabs.getTabAt(1).getText().toString());
        assertTrue(page(activity) instanceof WebsiteFragment);
        activity.viewPager.setCurrentItem(1);
        assertTrue(page(activity) instanceof VideosFragment);
    }

    @Test
    public void loadsTheEnglishPage() {
        MainActivity activity = start();
        // Under the default locale the English URL is the last one loaded.
        assertEquals(activity.getString(R.string.url_website_en), shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "de")
    public void loadsTheGermanPageInGermanOrTheEnglishOneWithoutAGermanUrl() {
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.url_website_de), shadowOf(webView(activity)).getLastLoadedUrl());

        // A null German URL makes the fragment fall back to the English one, even under the de
        // qualifier.
        WebsiteFragment fragment = WebsiteFragment.newInstance("https://example.org/en/", null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("https://example.org/en/", shadowOf(fragment.webView).getLastLoadedUrl());
    }

    @Test
    public void hidesTheWebViewWithoutANetwork() {
        // With no active network, the WebView must be GONE and no URL may be loaded at all.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity activity = start();

        assertEquals(View.GONE, webView(activity).getVisibility());
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    /** A link click; the app reads only its URL. */
    private static WebResourceRequest request(String url) {
        // Every method of the proxy returns the parsed Uri, so getUrl works; a call to a method
        // with another return type would throw ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, arguments) -> Uri.parse(url));
    }

    @Test
    public void opensLinksOffTheSiteOutsideAndLoadsLinksOnTheSite() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);

        // An off-site link is consumed and handed to an ACTION_VIEW intent for another app.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, request("https://example.org/x")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/x", intent.getDataString());

        String onSite = activity.getString(R.string.url_website_en) + "videos";
        // An on-site link, on the same host as the English URL, is also consumed but loads in the
        // WebView, and no activity is started.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, request(onSite)));
        assertEquals(onSite, shadow.getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // checkActivities makes startActivity fail when nothing resolves the intent, so the
        // unknown scheme must end in the general_error toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, request("unknown:x")));
        assertEquals(activity.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackInThePageThenNeedsTwoPressesWithinTwoSeconds() {
        MainActivity activity = start();
        ShadowWebView shadow = shadowOf(webView(activity));

        // While the page can go back, a back press steps the WebView back once and shows no exit
        // toast.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.double_exit)));

        shadow.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.double_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // After 2100 ms the first press has expired, so this press again only shows the toast; a
        // press 1000 ms later falls within two seconds and finishes the activity.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        ShadowToast.reset();
        activity.onBackPressed();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.double_exit)));
        assertFalse(activity.isFinishing());

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuOpensSettingsAndAbout() {
        MainActivity activity = start();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagerRefusesSwipesWhileAVideoIsFullscreen() {
        MainActivity activity = start();
        activity.viewPager.setCurrentItem(1);
        VideosFragment videos = (VideosFragment) page(activity);

        // In full screen the pager must refuse a touch-down and the tabs must be GONE; leaving
        // full screen restores both.
        videos.playerView.enterFullScreen();
        assertFalse(activity.viewPager.onTouchEvent(touch()));
        assertEquals(View.GONE, activity.findViewById(R.id.main_tabs).getVisibility());

        videos.playerView.exitFullScreen();
        assertTrue(activity.viewPager.onTouchEvent(touch()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tabs).getVisibility());
    }

    /**
     * A single ACTION_DOWN at (10, 10), stamped with the current uptime as both down time and
     * event time.
     */
    private static MotionEvent touch() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }
}
