/*
 * Drives the whole app under Robolectric as a scripted tour that asserts nothing. run starts the
 * forum server on port 8089, launches the manifest's launcher activity and opens each start-list
 * module in turn, calling show after every step. show idles the main looper, lays the window out
 * by hand, prints its visible text through collectText and writes a numbered PNG. HTML modules go
 * through tapLinks, which feeds each href to the page's WebViewClient and shows any screen it
 * starts. A module without a Web record goes through signInAndOut when a forum user is given.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.news.gallery.sky.news.tnobtxruwkotkeagq.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Web;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app under Robolectric, its host here: not a test, run by name (see README). Starts the
 * forum server stand-in, launches the manifest's launcher activity, opens each module, prints each
 * screen's visible text and saves a PNG of it under target/screens/. On the HTML page it taps each
 * link; with -Dforum.user and -Dforum.password it signs in to the forum, then out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {
    /**
     * Number of screens saved so far; show pre-increments it, so PNG names run 1, 2, 3 in the
     * order show was called.
     */
    private int screens;

    @Test
    public void run() throws Exception {
        // Started before the launch so the forum module's load can reach it when its row is
        // opened.
        ForumServer.start(8089, "stubs/forum-server/forum.properties");
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The cast on the next line expects the manifest's launcher activity to be MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = (MainActivity) start(launch);
        show(main, "start");
        ListView list = main.findViewById(R.id.module_list);
        // Index i is used both as the list row and as the index into dataManager.getModules(),
        // which relies on the list showing the modules in that order.
        for (int i = 0; i < list.getCount(); i++) {
            AppTestSupport.openModule(main, i);
            // Waits for loads the opened screen started, so the screenshot shows their results.
            AppTestSupport.finishTasks();
            show(main, list.getItemAtPosition(i).toString());
            Web web = app.dataManager.getWebByModuleId(app.dataManager.getModules().get(i).getId());
            // A Link module loads a URL, so only the other types carry HTML whose hrefs can be
            // tapped.
            if (web != null && !web.getType().equals("Link")) {
                tapLinks(main, web.getData());
            }
            // The sign-in round trip runs only for modules with no Web record and only when
            // -Dforum.user is set.
            if (web == null && System.getProperty("forum.user") != null) {
                signInAndOut(main);
            }
            // Back returns to the start list; idling lets it settle before the next row is
            // clicked.
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the intent's activity, shown in the window. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded by name from the intent's component, so the intent must
        // name a component explicitly.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create().start().postCreate(null).resume().get();
    }

    private void tapLinks(MainActivity main, String html) throws Exception {
        WebView webView = main.findViewById(R.id.web);
        // Granted up front so download links are queued instead of stopping at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (href.find()) {
            // Each tap is preceded by onPageFinished with the base URL, as WebFragmentTest also
            // does before every link.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://wellaren_base");
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, href.group(1));
            // getNextStartedActivity consumes the queued intent, so each pass sees only what its
            // own tap started; null means the link was handled in place.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The toast shown is the latest overall, so a link that raises no toast prints the
            // previous one.
            System.out.println("tapped " + href.group(1) + ": toast " + ShadowToast.getTextOfLatestToast()
                    + (started == null ? "" : ", started " + started.getComponent().getShortClassName()));
            if (started != null) {
                show(start(started), started.getComponent().getShortClassName());
            }
        }
    }

    private void signInAndOut(MainActivity main) throws Exception {
        ViewGroup account = main.findViewById(R.id.card_account);
        // Child 0 of the account card is its header, so child 1 is the first row, Sign in when
        // signed out.
        account.getChildAt(1).performClick();
        // The sign-in screen is requested for a result; the recorded intent is started here by
        // hand and answered below with receiveResult.
        Intent signInIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity signIn = start(signInIntent);
        AppTestSupport.signInWith(signIn, System.getProperty("forum.user"), System.getProperty("forum.password"));
        show(signIn, "sign in");
        // A sign-in screen that is not finishing means sign-in did not succeed, so the sign-out
        // steps are skipped.
        if (!signIn.isFinishing()) {
            return;
        }
        // Hands RESULT_OK back to the main activity as the sign-in screen would, and the forum
        // screen reloads signed in.
        shadowOf(main).receiveResult(signInIntent, Activity.RESULT_OK, null);
        AppTestSupport.finishTasks();
        show(main, "Forum, signed in");
        // The last row of the signed-in account card is Sign out; it asks for confirmation, and
        // the dialog's positive button is clicked next.
        account.getChildAt(account.getChildCount() - 1).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.finishTasks();
        show(main, "Forum, signed out");
    }

    /** Prints the screen's visible text and saves it as a PNG. */
    private void show(Activity activity, String name) throws Exception {
        // Lets work posted up to 100 ms ahead run before capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Laid out by hand rather than shown: a shown window would have Fresco fetch images, which
        // needs native code that Robolectric lacks.
        View root = activity.getWindow().getDecorView();
        android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // Measured exactly to the display size that the w360dp-h640dp qualifier gives.
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        // Runs of non-word characters become one dash, so "Forum, signed in" gives
        // "Forum-signed-in"; the path is relative to the working directory.
        File png = new File("target/screens/" + (++screens) + "-" + name.replaceAll("\\W+", "-") + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + png + ")\n" + text);
    }

    private static void collectText(View view, StringBuilder text) {
        // A hidden or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text is printed as well; empty texts
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            // HTML pages print the last loadDataWithBaseURL data; URL pages print the last loaded
            // URL and its extra headers instead.
            text.append("  [web page] ").append(web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadedUrl() + " " + web.getLastAdditionalHttpHeaders()).append('\n');
        }
        // Depth-first in child order, so lines follow the view tree's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
