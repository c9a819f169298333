/*
 * Shows one module's web content in a WebView, either by loading a URL with an Accept-Language
 * header or by rendering stored HTML against a fixed base URL, and routes the links the user
 * follows to other screens and apps. onCreate looks up the Web and Module records for the ModuleId
 * argument. onViewCreated configures the WebView, attaches WebClient, ChromeClient, a download
 * listener and JsBridge, then restores saved state or starts the first load. WebClient page events
 * update the shared firstPage, redirected and reloadPending flags, and the options menu reads them
 * to choose between refresh and cancel. ChromeClient stores file-chooser callbacks, and
 * onActivityResult answers and clears them.
 */
package com.wellaren.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.LanguageHelper;
import com.wellaren.manager.ExceptionLogger;
import com.wellaren.manager.ThemeManager;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeTypeUtils;
import com.news.gallery.sky.news.app.R;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the WebView and the navigation flags shared by the nested clients, the options menu and
 * the lifecycle callbacks; all of them run on the main thread through the fragment.
 */
public final class WebFragment extends Fragment {
    private Long moduleId;
    private Module module;
    private Web web;
    private ApplicationContext appContext;
    /**
     * Set true when a page finishes with no redirect pending, and false when loading starts or a
     * link is intercepted. Together with redirected it tells onPrepareOptionsMenu whether the page
     * is idle (show refresh) or loading (show cancel).
     */
    boolean firstPage = true;
    /**
     * Set when shouldOverrideUrlLoading runs again before the previous navigation finished; while
     * set, intercepted URLs load inside this WebView. onPageFinished clears it.
     */
    boolean redirected = false;
    private WebView webView;
    /**
     * True after a load error replaced the page with the inline not-found HTML; the refresh item
     * then reloads the module's own content, because reload() would only redisplay the error page.
     */
    private boolean reloadPending;
    /**
     * Base URL for inline HTML; relative links in that HTML resolve under this prefix, and
     * shouldOverrideUrlLoading recognises them by it.
     */
    private String baseUrl = "http://wellaren_base";
    /**
     * Last URL seen by shouldOverrideUrlLoading; an identical next URL is swallowed. onResume
     * resets it so the same link can be opened again after returning to this screen.
     */
    private String lastUrl;
    private ProgressBar progressBar;
    /**
     * Callback from the single-Uri openFileChooser overloads; onActivityResult answers it once for
     * request code 1 and then clears it.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Array callback from onShowFileChooser, answered and cleared in the same way as
     * filePathCallback.
     */
    private ValueCallback<Uri[]> filePathCallbacks;


    /**
     * Exposed to page scripts under the name "WellaRen" by addJavascriptInterface; only the
     * methods annotated with JavascriptInterface can be called from JavaScript.
     */
    public final class JsBridge {
        Context context;

        JsBridge(Context c){
            context = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            // Shows the text passed by the page as a short toast, using the context given when the
            // bridge was built.
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String getDisplayTheme() {
            // Hands the page the current theme's primary background colour string so the page can
            // match the app's colours.
            return appContext.themeManager.theme.PrimaryBgColor;
        }
    }

    /**
     * Decides where each navigation goes and keeps the page-state flags in step with load events.
     */
    final class WebClient extends WebViewClient {

        /**
         * Restores the module's own content by the same rule as the first load in onViewCreated: a
         * URL for type "Link", otherwise the stored HTML against baseUrl. The comment and login
         * flows below call it to return from a service page to the article; any exception is only
         * logged.
         */
        private void loadContent(WebView view) {
            try {
                // load content
                if (web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LanguageHelper.getAcceptLanguage(appContext));
                    view.loadUrl(web.getData(), extraHeaders);
                } else {
                    view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failure description is shown as a toast, and the failed page is replaced with a
            // not-found page built from the page_not_found string resources.
            Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
            // Set before the error page is loaded, so the next refresh restores the original
            // content instead of reloading the error page.
            reloadPending = true;

            webView.loadDataWithBaseURL(baseUrl, "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>" + getString(R.string.page_not_found) + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> <br /> <p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div> </center> </body> </html>", "text/html", "UTF-8", "");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A second interception while firstPage is already false counts as a redirect.
            // Example: the first tap finds firstPage true, so it becomes false and redirected
            // stays false; if the server then redirects before onPageFinished, the next call finds
            // firstPage false and sets redirected.
            if (firstPage == false) {
                redirected = true;
            }
            firstPage = false;

            // Returning true cancels the navigation, so this loading placeholder page is never
            // shown.
            if (url.endsWith("simple-loading.html")) {
                return true;
            }

            // Feed links go to whatever app handles ACTION_VIEW for them rather than into this
            // WebView.
            if (url.endsWith("/latest.rss")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                return true;
            }

            if ((url.contains("//redirect.disqus.com")) || (url.startsWith("https://www.facebook.com/sharer.php")) || (url.startsWith("https://twitter.com/intent/tweet?url=")) || (url.equals("http://disqus.com/")) || (url.equals("http://disqus.com/account/")) || (url.startsWith("http://docs.disqus.com/kb"))) {
                String tempurl = url;
                if (url.startsWith("//")) {
                    tempurl = "http:" + url;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempurl));
                startActivity(browserIntent);
                return true;
            }

            // Protect agains repeat redirect
            if (url == null) return false;
            // Returns true for an identical consecutive URL, so the same link is neither loaded
            // nor dispatched twice in a row.
            if (lastUrl != null && lastUrl.equals(url)) return true;
            lastUrl = url;

            try {
                // Market
                if (url != null && url.startsWith("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Youtube
                try {
                    // The length check requires a non-empty id after the prefix. Example:
                    // "wellaren.youtube:abc" gives id "abc", sent both as "vnd.youtube:abc" and as
                    // the VIDEO_ID extra.
                    if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length()) {
                        String id = url.substring("wellaren.youtube:".length());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
                        intent.putExtra("VIDEO_ID", id);
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }

                // Video
                try {
                    if (url.startsWith("wellaren.video:")) {
                        try {
                            // replace removes every occurrence of the prefix, not only the leading
                            // one; the rest is passed to ExoMediaPlayerActivity as the URL extra.
                            // The inner catch still returns true, so a failed start does not let
                            // the WebView try the custom scheme.
                            url = url.replace("wellaren.video:", "");
                            Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
                            intent.putExtra("URL", url);
                            appContext.startActivity(intent);
                            return true;
                        } catch (Exception ex) {
                            ExceptionLogger.log(ex);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }


                // Audio
                try {
                    if (url.startsWith("wellaren.audio:")) {
                        try {
                            url = url.replace("wellaren.audio:", "");
                            // The player intent carries no extras; the media is set on
                            // appContext.mediaManager first, with the URL used for both arguments
                            // and video turned off.
                            appContext.mediaManager.setMedia(url, url);
                            appContext.mediaManager.setVideo(false);
                            Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                            startActivity(intent);
                            return true;
                        } catch (Exception ex) {
                            ExceptionLogger.log(ex);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }

                try {
                    // http Prefix
                    if (url.startsWith("http://wellaren_base")) {
                        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
                        getActivity().startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }

                try {
                    //WTAI Protocol
                    if (url.startsWith("wtai://wp/")) {
                        if (url.startsWith("wtai://wp/mc;")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));
                            appContext.startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                    // An exception here returns false, so the WebView attempts the URL itself.
                    return false;
                }


                // Tel Protocol
                try {
                    if (url.startsWith("tel:")) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                    return false;
                }

                // about
                if (url.startsWith("about:")) {
                    // Returning false lets the WebView load about: pages itself.
                    return false;
                }

                // mailto
                if (url.startsWith("mailto:")) {
                    // ACTION_SENDTO with the mailto URI opens a mail composer addressed from the
                    // URL.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // During a redirect chain the target loads inside this WebView, with the language
                // header, instead of going to another screen. If that throws, the URL continues
                // through the checks below.
                if (redirected == true) {
                    try {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LanguageHelper.getAcceptLanguage(appContext));
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } catch (Exception ex) {
                        ExceptionLogger.log(ex);
                    }
                }

                // http, https
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // The media type comes from MimeTypeUtils for the URL. Video, audio and image
                    // types open in WebActionActivity; application types other than xhtml are
                    // downloaded, so application/pdf is downloaded while application/xhtml+xml
                    // opens in WebBrowserActivity; anything else, including a null type, opens in
                    // WebBrowserActivity.
                    String mimeType = MimeTypeUtils.getMimeType(url);
                    if (mimeType != null && (mimeType.contains("video") || mimeType.contains("audio") || mimeType.contains("image"))) {
                        Intent intent = new Intent(getActivity(), WebActionActivity.class);
                        intent.putExtra("URL", url);
                        getActivity().startActivity(intent);
                    } else if (mimeType != null && mimeType.contains("application") && !mimeType.contains("xhtml") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        // download file
                        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // Downloading needs WRITE_EXTERNAL_STORAGE. Without it, the permission is
                        // requested with code 123 and the link is not retried; the user has to
                        // follow it again after granting.
                        if (EasyPermissions.hasPermissions(getActivity(), perm)) {
                            appContext.downloadHelper.prepareDownloadDirectory();
                            DownloadManager dlmgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
                            // The same file name is used for the destination URI, the notification
                            // title and the toast.
                            String filename = appContext.downloadHelper.getFileName(null, url, mimeType);
                            req.setDestinationUri(appContext.downloadHelper.getDestinationUri(filename));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            } else {
                                req.setShowRunningNotification(true);
                            }

                            // The Wi-Fi-only preference limits the allowed network types; roaming
                            // is refused in both cases.
                            if (appContext.preferences.isWifiOnlyDownload()) {
                                req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            }

                            req.setAllowedOverRoaming(false);
                            req.setTitle(filename);
                            req.setDescription(url);
                            req.setMimeType(mimeType);
                            // Hands the request to the system DownloadManager, which carries it
                            // out independently of this fragment.
                            dlmgr.enqueue(req);
                            Toast.makeText(appContext, getString(R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();
                        } else {
                            EasyPermissions.requestPermissions(getActivity(), 123, perm);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        intent.putExtra("URL", url);
                        getActivity().startActivity(intent);
                    }
                    // Every http or https link returns true here, so outside a redirect chain none
                    // of them loads in this WebView.
                    return true;
                }


                String WEBBROWSER_APP = "Browser";

                // Other schemes are handed to a matching app
                Intent intent = null;
                try {
                    // Other schemes, including intent: URIs, are parsed into an Intent; a
                    // malformed URI returns false and is left to the WebView.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ex) {
                    Log.w(WEBBROWSER_APP, "Bad URI " + url + ": " + ex.getMessage());
                    return false;
                }

                try {
                    // If no activity can handle the parsed intent but it names a package, a store
                    // search for that package opens instead.
                    if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
                        String packagename = intent.getPackage();
                        if (packagename != null) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            appContext.startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                    return false;
                }

                if (intent != null) {
                    // Adds the BROWSABLE category and clears the component, and the selector where
                    // the API has it, so the scheme and data choose the target rather than an
                    // explicit component written into the URL.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                }

                try {
                    // startActivityIfNeeded with request code -1 returns true only when a new
                    // activity was launched; otherwise control falls through to the final
                    // ACTION_VIEW attempt.
                    if (getActivity().startActivityIfNeeded(intent, -1)) {
                        return true;
                    }
                } catch (ActivityNotFoundException ex) {
                    ExceptionLogger.log(ex);
                }
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }

            // Try Final Method
            try {
                // Last resort for anything not handled above: a plain ACTION_VIEW; if that throws,
                // false lets the WebView load the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                return true;
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
                return false;
            }
        }

        // Called when the browser begins to load a page.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks the page as loading and invalidates the menu so cancel replaces refresh.
            firstPage = false;

            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }

            // The base URL itself needs no action. A "comment" prefix URL reloads the module
            // content instead, and the listed login-completion URLs go to the default handler.
            if (url.equals("http://wellaren_base")) {

            } else if (url.startsWith("http://comment")) {
                // reload original content
                loadContent(view);
            } else if (url.startsWith("http://disqus.com/_ax/google/complete/") || url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // With no redirect pending the page counts as settled. Otherwise the flag is cleared,
            // so the next onPageFinished settles the page.
            if (!redirected) {
                firstPage = true;
            }

            if (firstPage == true && redirected == false) {
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            } else {
                redirected = false;
            }

            // logout
            if (url.startsWith("http://disqus.com/logout")) {
                // After the logout URL all cookies are removed, the module content is reloaded and
                // history is cleared, so Back cannot return into the logout flow.
                CookieManager.getInstance().removeAllCookie();
                loadContent(view);
                webView.clearHistory();
            } else if (url.startsWith("http://disqus.com/next/login-success/") || url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
                // After a successful login the module content is reloaded and history cleared, so
                // the login pages are dropped from Back navigation.
                loadContent(view);
                webView.clearHistory();
            }
        }
    }

    /**
     * Handles file choosing, video loading feedback, page progress and page titles for the
     * WebView.
     */
    final class ChromeClient extends WebChromeClient {
        private ProgressBar videoProgressView;
        private final FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        private AppCompatActivity activity;
        /**
         * Shadows the fragment's appContext; both are taken from the application context.
         */
        private ApplicationContext appContext;

        public ChromeClient(AppCompatActivity _activity) {
            activity = _activity;
            appContext = (ApplicationContext) activity.getApplicationContext();
        }

        /**
         * These openFileChooser overloads carry no Override annotation; older WebView versions
         * look them up by signature. Each stores the callback and opens a chooser for any type
         * with request code 1, ignoring acceptType and capture.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // The parameter name shadows the fragment field, so the callback is stored in
            // filePathCallbacks. Returning true tells the WebView the callback will be answered,
            // which onActivityResult does.
            filePathCallbacks = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
            return true;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Created lazily once and reused for later videos.
            if (videoProgressView == null) {
                videoProgressView = new ProgressBar(appContext);
            }
            return videoProgressView;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Below 100 the bar shows the percentage; at 100 it hides and resets to 0, so the next
            // load starts from empty.
            if (progress < 100) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(ProgressBar.GONE);
                progressBar.setProgress(0);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            try {
                // An empty or null title leaves the current title in place; a failed cast or
                // missing action bar is logged instead of thrown.
                if (!TextUtils.isEmpty(title)) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                }
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Reads the ModuleId argument, which Bundle.getLong returns as 0 when absent, and looks up
        // both records for it; web and module are used later without null checks.
        super.onCreate(savedInstanceState);

        appContext = (ApplicationContext) getActivity().getApplicationContext();

        moduleId = getArguments().getLong("ModuleId");
        web = appContext.dataManager.getWebByModuleId(moduleId);
        module = appContext.dataManager.getModuleById(moduleId);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);

        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would never be
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so no LayoutParams from the container are applied to the
        // root view.
        return inflater.inflate(R.layout.web_toolbar, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // progress
            progressBar = view.findViewById(R.id.web_progress);
            progressBar.setMax(100);

            // configure web view
            webView = view.findViewById(R.id.web);

            // Config web view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                // DOM storage is enabled, while saved form data, saved passwords, zoom, plugins,
                // multiple windows, geolocation and wide viewport are turned off; JavaScript may
                // run but may not open windows on its own.
                webView.getSettings().setDomStorageEnabled(true);
            }
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            // Uses the app-wide user agent from appContext instead of the WebView default.
            webView.getSettings().setUserAgentString(appContext.userAgent);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setGeolocationEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.getSettings().setDisplayZoomControls(false);
            }
            webView.getSettings().setUseWideViewPort(false);

            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // Both clients are set before the first load below, so the initial navigation and its
            // errors already go through WebClient.
            webView.setWebChromeClient(new ChromeClient((AppCompatActivity) getActivity()));
            webView.setWebViewClient(new WebClient());

            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.setHorizontalScrollBarEnabled(false);

            // Requesting focus on press and release lets text fields in the page receive the
            // keyboard; returning false leaves the touch to the WebView.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });


            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Below Gingerbread the URL is handed to ACTION_VIEW instead of the
                    // DownloadManager.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        // download the file
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } else {
                        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // Same download setup as the http branch of shouldOverrideUrlLoading, but
                        // using the MIME type the WebView reports for the response and the
                        // download service from the application context.
                        if (EasyPermissions.hasPermissions(getActivity(), perm)) {
                            appContext.downloadHelper.prepareDownloadDirectory();
                            DownloadManager dlmgr = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
                            String filename = appContext.downloadHelper.getFileName(null, url, mimetype);
                            req.setDestinationUri(appContext.downloadHelper.getDestinationUri(filename));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            } else {
                                req.setShowRunningNotification(true);
                            }

                            if (appContext.preferences.isWifiOnlyDownload()) {
                                req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            }

                            req.setAllowedOverRoaming(false);
                            req.setTitle(filename);
                            req.setDescription(url);
                            req.setMimeType(mimetype);
                            dlmgr.enqueue(req);
                            // Toast part
                            Toast.makeText(appContext, getString(R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();
                        } else {
                            // Requests the permission with code 123; the download is not restarted
                            // after granting.
                            EasyPermissions.requestPermissions(getActivity(), 123, perm);
                        }
                    }
                }
            });

            // javascript interaction
            webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");

            // Enable cookies
            try {
                // The sync manager is created before CookieManager is used. From Lollipop on,
                // third-party cookies are off by default for a WebView, so they are enabled here
                // for this view.
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                CookieSyncManager.getInstance().sync();
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }

            // Load webview
            if (savedInstanceState != null) {
                // restore state
                webView.restoreState(savedInstanceState);
            } else {
                // load content
                if (web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LanguageHelper.getAcceptLanguage(appContext));
                    webView.loadUrl(web.getData(), extraHeaders);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
                // A fresh load cancels any earlier error state, so refresh goes back to a normal
                // reload.
                reloadPending = false;
            }

            // Reports the module as opened using its GUID. Any exception during setup is logged,
            // leaving the view as far as it got.
            appContext.moduleTracker.onModuleOpened(module.getGuid());

        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // WebView.onPause became public API in Honeycomb; on earlier versions it is reached by
        // reflection, and failures are only printed.
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            } else {
                try {
                    Class.forName("android.webkit.WebView")
                            .getMethod("onPause", (Class[]) null)
                            .invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {

        // Cleared so a link identical to the last one can be opened again after returning from
        // another screen.
        lastUrl = null;

        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            } else {
                try {
                    Class.forName("android.webkit.WebView")
                            .getMethod("onResume", (Class[]) null)
                            .invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The host must be MainActivity, or the cast throws; the action bar gets its Up/home
        // button here.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Saves the WebView's history into the bundle that onViewCreated later passes to
        // restoreState.
        webView.saveState(outstate);

        super.onSaveInstanceState(outstate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action invalidates the menu so onPrepareOptionsMenu recomputes back, forward,
        // cancel and refresh from the new state.
        switch (item.getItemId()) {
            case R.id.menu_backward:
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_forward:
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_cancel:
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_refresh:
                // After an error the original content is loaded again and the flag is cleared.
                // Otherwise a Link module reloads the current page, and an HTML module re-renders
                // its stored data, which also leaves any page followed from it.
                if (reloadPending) {
                    if (web.getType().equals("Link")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LanguageHelper.getAcceptLanguage(appContext));
                        webView.loadUrl(web.getData(), extraHeaders);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                    reloadPending = false;
                } else {
                    if (web.getType().equals("Link")) {
                        webView.reload();
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                }
                getActivity().supportInvalidateOptionsMenu();
                break;
        }
        // Always defers to the superclass result, including for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater mi) {
        mi.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, mi);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Enable or disable menu
        if (webView != null && webView.canGoBack()) {
            // Back and forward are shown only when the WebView has history in that direction; a
            // missing WebView hides both.
            menu.findItem(R.id.menu_backward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_backward).setVisible(false);
        }

        if (webView != null && webView.canGoForward()) {
            menu.findItem(R.id.menu_forward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_forward).setVisible(false);
        }

        // Idle (firstPage true and no redirect pending) shows refresh; any other state means
        // loading and shows cancel.
        if (firstPage == true && redirected == false) {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
        MenuItem cancelMenu = menu.findItem(R.id.menu_cancel);
        MenuItem forwardMenu = menu.findItem(R.id.menu_forward);
        MenuItem backwardMenu = menu.findItem(R.id.menu_backward);
        // Icons follow the theme type: white or dark-holo icons for the dark theme, black or
        // light-holo icons otherwise.
        if (appContext.themeManager.getThemeType() == ThemeManager.ThemeType.DARK) {
            refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
            cancelMenu.setIcon(R.drawable.holo_dark_navigation_cancel);
            forwardMenu.setIcon(R.drawable.holo_dark_navigation_forward);
            backwardMenu.setIcon(R.drawable.holo_dark_navigation_back);
        } else {
            refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
            cancelMenu.setIcon(R.drawable.holo_light_navigation_cancel);
            forwardMenu.setIcon(R.drawable.holo_light_navigation_forward);
            backwardMenu.setIcon(R.drawable.holo_light_navigation_back);
        }

        // Applied last, this overrides the loading rule above: refresh is visible only for Link
        // modules, and an HTML module never shows it, even when idle.
        if (web.getType().equals("Link")) {
            refreshMenu.setVisible(true);
        } else {
            refreshMenu.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    // when user select file
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one every chooser above uses. A cancelled or empty result answers
        // with null; otherwise the content Uri goes through FileUtils.getPath and is passed on as
        // a file Uri. Example: a picked document becomes Uri.fromFile of its resolved path,
        // wrapped in a one-element array for filePathCallbacks.
        if (requestCode == 1) {
            if (filePathCallback != null) {
                Uri result;
                if (data == null || resultCode != Activity.RESULT_OK) {
                    result = null;
                } else {
                    result = data.getData();
                }

                if (result != null) {
                    String path = FileUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    filePathCallback.onReceiveValue(uri);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            }

            if (filePathCallbacks != null) {
                Uri result;
                if (data == null || resultCode != Activity.RESULT_OK) {
                    result = null;
                } else {
                    result = data.getData();
                }

                if (result != null) {
                    String path = FileUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    filePathCallbacks.onReceiveValue(new Uri[]{uri});
                } else {
                    filePathCallbacks.onReceiveValue(null);
                }
            }

            // Both callbacks are cleared after the result, so each one is answered at most once
            // and a later result cannot reach a callback from an earlier chooser.
            filePathCallback = null;
            filePathCallbacks = null;
        }
    }
}
