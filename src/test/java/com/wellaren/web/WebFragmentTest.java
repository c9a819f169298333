/*
 * Exercises the web screen as MainActivity opens it: position 0 loads a URL and position 1 loads
 * HTML against a base URL. openWeb builds a new activity each time and keeps the controller,
 * activity and WebView in fields that the helpers and assertions read. Page events are driven by
 * calling the WebViewClient, WebChromeClient and download listener that the fragment installed.
 * Results are read back from Robolectric shadows: started intents, toasts, download requests,
 * permission requests and the options menu.
 */
package com.wellaren.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.news.gallery.sky.news.app.R;
import com.wellaren.AppTestSupport;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The web modules as MainActivity opens them: 0 is the Link module, 1 the HTML one. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    /**
     * The Link module's URL; every load and refresh of module 0 must use it.
     */
    private static final String LINK = "https://www.example.com/";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    /**
     * Created per test instance once Robolectric has set up the application, so all helpers share
     * one ApplicationContext.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    private WebView openWeb(int position) {
        controller = AppTestSupport.startApp();
        activity = controller.get();
        // The WebView is looked up in the view of the fragment that openModule returned.
        webView = (WebView) AppTestSupport.openModule(activity, position).getView().findViewById(R.id.web);
        return webView;
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private Intent nextStarted() {
        // Consumes the next intent the application started; a route that starts nothing gives
        // null.
        return shadowOf(app).getNextStartedActivity();
    }

    private Menu menu() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void opensLinkWithLanguageOrHtmlWithBaseUrlAndShowsTitleAndProgress() {
        openWeb(0);
        assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
        // The URL load sends an Accept-Language header with the en-US preference.
        assertEquals("en-US,en;q=0.8", shadowOf(webView).getLastAdditionalHttpHeaders().get("Accept-Language"));
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        // Progress below 100 keeps the progress bar visible; 100 hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_progress).getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.web_progress).getVisibility());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Example Domain");
        // The page title becomes the action bar title.
        assertEquals("Example Domain", activity.getSupportActionBar().getTitle());

        openWeb(1);
        // HTML modules load their data against the app's fixed base URL.
        assertEquals("http://wellaren_base", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("About us"));
    }

    @Test
    public void linksGoToOtherAppsOrTheAppsScreens() {
        openWeb(1);
        // Some links are rewritten before starting: wtai becomes tel, the app's youtube scheme
        // becomes vnd.youtube, a protocol-relative link gets http, the base-URL prefix is
        // stripped, and an intent link with a package becomes a market search for it. Images and
        // pages open the app's own screens.
        String[][] routes = {
                // link, the action or screen started, its data or URL extra
                {"market://details?id=org.example", Intent.ACTION_VIEW, "market://details?id=org.example"},
                {"tel:5551234", Intent.ACTION_DIAL, "tel:5551234"},
                {"wtai://wp/mc;5559876", Intent.ACTION_VIEW, "tel:5559876"},
                {"mailto:info@example.com", Intent.ACTION_SENDTO, "mailto:info@example.com"},
                {"wellaren.youtube:dQw4", Intent.ACTION_VIEW, "vnd.youtube:dQw4"},
                {"https://www.example.com/latest.rss", Intent.ACTION_VIEW, "https://www.example.com/latest.rss"},
                {"//redirect.disqus.com/url?x", Intent.ACTION_VIEW, "http://redirect.disqus.com/url?x"},
                {"wellaren.video:https://www.example.com/clip.mp4", ExoMediaPlayerActivity.class.getName(), "https://www.example.com/clip.mp4"},
                {"http://wellaren_basewww.example.com/news", WebBrowserActivity.class.getName(), "http://www.example.com/news"},
                {"https://www.example.com/page", WebBrowserActivity.class.getName(), "https://www.example.com/page"},
                {"https://www.example.com/photo.png", WebActionActivity.class.getName(), "https://www.example.com/photo.png"},
                {"intent://scan/#Intent;scheme=zxing;package=org.example.scanner;end", Intent.ACTION_VIEW, "market://search?q=pname:org.example.scanner"},
        };
        for (String[] route : routes) {
            // onPageFinished is replayed before every route, as it runs before a real tap.
            client().onPageFinished(webView, "http://wellaren_base");
            assertTrue(route[0], client().shouldOverrideUrlLoading(webView, route[0]));
            Intent started = nextStarted();
            // A component means an in-app screen, checked by class and URL extra; otherwise an
            // implicit intent, checked by action and data.
            if (started.getComponent() != null) {
                assertEquals(route[0], route[1], started.getComponent().getClassName());
                assertEquals(route[0], route[2], started.getStringExtra("URL"));
            } else {
                assertEquals(route[0], route[1], started.getAction());
                assertEquals(route[0], route[2], started.getDataString());
            }
        }

        client().onPageFinished(webView, "http://wellaren_base");
        // Audio links start MediaPlayerActivity and pass the URL through the app's media manager,
        // marked as not video, instead of as an extra.
        client().shouldOverrideUrlLoading(webView, "wellaren.audio:https://www.example.com/intro.mp3");
        assertEquals(MediaPlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("https://www.example.com/intro.mp3", app.mediaManager.getUrl());
        assertFalse(app.mediaManager.isVideo());
    }

    @Test
    public void downloadsAreQueuedWithThePermissionAndAskForItWithout() {
        openWeb(1);
        // With write permission granted, a PDF link is queued with DownloadManager instead of
        // being opened.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        client().onPageFinished(webView, "http://wellaren_base");
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://www.example.com/guide.pdf"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The destination file keeps the URL's last path segment; both mobile and Wi-Fi networks
        // are allowed.
        assertEquals("guide.pdf", request.getDestination().getLastPathSegment());
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        assertEquals("Downloading: guide.pdf", ShadowToast.getTextOfLatestToast());

        // The WebView's download listener queues the same way, naming the file from the URL path.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://www.example.com/files/app.zip", "", "", "application/zip", 10);
        assertEquals(2, downloads.getRequestCount());
        assertEquals("Downloading: app.zip", ShadowToast.getTextOfLatestToast());

        // Without the permission nothing more is queued, and the fragment asks for it with request
        // code 123.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(webView).getDownloadListener().onDownloadStart("https://www.example.com/files/b.zip", "", "", "application/zip", 10);
        assertEquals(2, downloads.getRequestCount());
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void loadErrorShowsThePageNotFoundAndRefreshReloads() {
        openWeb(0);
        // A host lookup error is shown as a toast, and the page is replaced by the page-not-found
        // HTML.
        client().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", LINK);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Page not found"));

        // After an error, refresh must load the module's URL again with the language header; a
        // different current URL is set first, so the check cannot pass by chance.
        webView.loadUrl("about:blank");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
        assertEquals("en-US,en;q=0.8", shadowOf(webView).getLastAdditionalHttpHeaders().get("Accept-Language"));
    }

    @Test
    public void menuFollowsThePageStateWithTheThemesIcons() {
        openWeb(0);
        Menu menu = menu();
        // At start nothing can go back or forward and nothing is loading, so those items are
        // hidden, while refresh shows with the black icon under the light theme.
        assertFalse(menu.findItem(R.id.menu_backward).isVisible() || menu.findItem(R.id.menu_forward).isVisible() || menu.findItem(R.id.menu_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        shadowOf(webView).setCanGoBack(true);
        app.themeManager.theme.PrimaryBgColor = "DARK";
        // Without an error, refresh calls reload exactly once.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        menu = menu();
        assertTrue(menu.findItem(R.id.menu_backward).isVisible());
        // With back history and the DARK theme, back shows with the dark navigation icon.
        assertEquals(R.drawable.holo_dark_navigation_back, shadowOf(menu.findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.menu_backward);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        openWeb(1);
        // HTML modules hide refresh.
        assertFalse(menu().findItem(R.id.menu_refresh).isVisible());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        openWeb(1);
        // A one-element array, so the anonymous callback can store the picked URIs where the test
        // can read them.
        final Uri[][] picked = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        // The chooser is started for a result; a RESULT_OK answer whose data is one URI must reach
        // the page's callback as a one-element array.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Download/cv.pdf")));
        assertArrayEquals(new Uri[]{Uri.parse("file:///sdcard/Download/cv.pdf")}, picked[0]);
    }

    @Test
    public void pageScriptsCanShowAToastAndReadTheTheme() {
        openWeb(1);
        // The bridge is registered under the name WellaRen; page scripts can raise toasts, and the
        // theme reads LIGHT by default.
        WebFragment.JsBridge bridge = (WebFragment.JsBridge) shadowOf(webView).getJavascriptInterface("WellaRen");
        bridge.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("LIGHT", bridge.getDisplayTheme());
    }

    @Test
    public void stateIsRestoredWithTheScreenAndTheModuleIsTracked() {
        openWeb(0);
        // Opening module 0 records its id first in the tracker's list.
        assertEquals("0b7f3c1e-web-link", app.moduleTracker.openedModules.get(0));
        shadowOf(webView).pushEntryToHistory(LINK);
        controller.recreate();
        WebView restored = controller.get().findViewById(R.id.web);
        // Recreation builds a new WebView, whose URL comes back from saved history; null headers
        // show that no fresh load with headers was made.
        assertFalse(restored == webView);
        assertEquals(LINK, restored.getUrl());
        assertNull(shadowOf(restored).getLastAdditionalHttpHeaders());
    }
}
