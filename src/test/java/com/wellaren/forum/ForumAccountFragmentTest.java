/*
 * Exercises the forum account screen through MainActivity against a local forum server on port
 * 8089, started fresh before each test and stopped after it. openForum launches the app, opens
 * start-list position 2 and waits for the fragment's load. It keeps the activity in the field that
 * card, tapRow and menu read from. A card is read as its header title followed by its row labels,
 * so each expected list reads as the screen does. Signed-in state comes either from credentials
 * put in preferences before opening or from the sign-in screen and its result.
 */
package com.wellaren.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.news.gallery.sky.news.tnobtxruwkotkeagq.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.AppTestSupport;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.util.BaseAsyncTask;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The forum module as MainActivity opens it, against the forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    /**
     * Module id of the forum: started intents must carry it as ARG_MODULE_ID, and the session is
     * looked up by it.
     */
    private static final long FORUM = 3;
    private HttpServer server;
    /**
     * Set by openForum, or by a test that hosts the fragment itself; every helper reads views and
     * menus from it.
     */
    private AppCompatActivity activity;
    private ApplicationContext app;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test; a test that starts a new one replaces this field, so
        // stopServer stops the latest.
        server = ForumServer.start(8089, "stubs/forum-server/forum.properties");
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ForumAccountFragment openForum() {
        MainActivity main = AppTestSupport.startApp().get();
        activity = main;
        ForumAccountFragment fragment = (ForumAccountFragment) AppTestSupport.openModule(main, 2);
        AppTestSupport.finishTasks();
        return fragment;
    }

    private void signInThroughPreferences() {
        // Storing credentials before the screen opens lets its first load come up signed in
        // without the sign-in screen.
        ForumSession session = app.forumDataStore.getSession(FORUM);
        app.preferences.setForumUsername(session, "alice");
        app.preferences.setForumPassword(session, "wonderland");
    }

    /** The card's header title, then each row's label. */
    private List<String> card(int id) {
        ViewGroup card = activity.findViewById(id);
        // Fails when the card is hidden. Child 0 is the header and every later child is a row
        // holding a row_label.
        assertEquals(View.VISIBLE, card.getVisibility());
        List<String> texts = new ArrayList<String>();
        texts.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
        for (int i = 1; i < card.getChildCount(); i++) {
            texts.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return texts;
    }

    private void tapRow(int cardId, String label) {
        ViewGroup card = activity.findViewById(cardId);
        // Starts at 1 to skip the header; labels must match exactly, and an unknown label fails
        // with an AssertionError naming it.
        for (int i = 1; i < card.getChildCount(); i++) {
            if (((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(label)) {
                card.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private Intent nextStarted(Class<?> screen) {
        // Consumes the next activity the application started, so each call checks one tap; when
        // nothing was started the null intent makes the next line throw.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The default 0 makes a missing extra fail the comparison.
        assertEquals(FORUM, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    private Menu menu() {
        // Runs pending work, such as a menu rebuild, before the shadow's options menu is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void signedOutShowsAccountAndForumCardsInTheTheme() {
        openForum();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(R.id.card_forum));
        TextView header = activity.findViewById(R.id.card_header_title);
        // Under the light theme the header uses theme_light_title.
        assertEquals(activity.getResources().getColor(R.color.theme_light_title), header.getCurrentTextColor());

        // A DARK primary colour in the config, then reopening, must recolour both the header and
        // the rows.
        app.configManager.theme.PrimaryBgColor = "DARK";
        openForum();
        header = activity.findViewById(R.id.card_header_title);
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), header.getCurrentTextColor());
        // findViewById returns the first row label in the tree, which is enough to check the row
        // colour.
        TextView row = activity.findViewById(R.id.row_label);
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), row.getCurrentTextColor());
    }

    @Test
    public void signedOutRowsOpenTheirScreens() {
        openForum();
        tapRow(R.id.card_forum, "People");
        nextStarted(ForumPeopleActivity.class);
        tapRow(R.id.card_forum, "Statistics");
        nextStarted(ForumStatisticsActivity.class);
        tapRow(R.id.card_account, "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        // Sign up is started for a result with request code 7.
        assertEquals(7, signUp.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
    }

    @Test
    public void signedInRowsOpenTheirScreens() {
        signInThroughPreferences();
        openForum();
        // Signed in, the header shows the user name instead of "Account" and the rows change to
        // the account actions.
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(R.id.card_account));
        tapRow(R.id.card_account, "Messages");
        nextStarted(ForumMessageActivity.class);
        tapRow(R.id.card_account, "Conversations");
        nextStarted(ForumConversationActivity.class);
        tapRow(R.id.card_account, "Profile");
        Intent profile = nextStarted(ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The profile intent carries the account's user id as a string, here "7".
        assertEquals("7", profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void signInKeepsCredentialsAndReloadsSignedIn() {
        openForum();
        tapRow(R.id.card_account, "Sign in");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Sign in uses request code 3; the sign-in screen is built by hand from the requested
        // intent.
        assertEquals(3, request.requestCode);
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();

        // A wrong password keeps the screen open and shows the error in the form's fourth child.
        AppTestSupport.signInWith(signIn, "alice", "wrong");
        assertFalse(signIn.isFinishing());
        assertEquals("Wrong user name or password", ((TextView) AppTestSupport.signInForm(signIn).getChildAt(3)).getText().toString());

        AppTestSupport.signInWith(signIn, "alice", "wonderland");
        // The right password finishes with RESULT_OK and stores the user name before the result is
        // delivered.
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("alice", app.preferences.getForumUsername(app.forumDataStore.getSession(FORUM)));

        // Delivering the result to the host triggers the fragment's reload, which finishTasks
        // waits for.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        AppTestSupport.finishTasks();
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(R.id.card_account));
    }

    @Test
    public void confirmedSignOutShowsSignedOutRows() {
        signInThroughPreferences();
        openForum();
        tapRow(R.id.card_account, "Sign out");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sign out only takes effect once the dialog's positive button is clicked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.finishTasks();

        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
        // Signing out clears both the stored user name and the data store's credentials.
        assertNull(app.preferences.getForumUsername(app.forumDataStore.getSession(FORUM)));
        assertFalse(app.forumDataStore.hasCredentials());
    }

    @Test
    public void confirmedSignOutInAnotherHostSignsOut() {
        signInThroughPreferences();
        // Hosts the fragment in a plain AppCompatActivity, with the module id in its arguments, to
        // check that sign-out works outside MainActivity.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ForumAccountFragment fragment = new ForumAccountFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", FORUM);
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its load can be waited on right after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppTestSupport.finishTasks();
        tapRow(R.id.card_account, "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.finishTasks();

        assertNull(app.preferences.getForumUsername(app.forumDataStore.getSession(FORUM)));
        assertFalse(app.forumDataStore.hasCredentials());
    }

    @Test
    public void refreshAfterServerDownLoadsConfigAndNeverRunsTwoLoads() throws Exception {
        // With the server down the first load gets no config, and the Sign up and People rows are
        // left out.
        server.stop(0);
        openForum();
        assertEquals(Arrays.asList("Account", "Sign in"), card(R.id.card_account));
        assertEquals(Arrays.asList("Forum", "Statistics"), card(R.id.card_forum));

        server = ForumServer.start(8089, "stubs/forum-server/forum.properties");
        ForumAccountFragment fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // refreshTask is read by reflection to tell whether the second menu click started another
        // load.
        Field task = ForumAccountFragment.class.getDeclaredField("refreshTask");
        task.setAccessible(true);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Object running = task.get(fragment);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // A refresh clicked while one is running must leave the same task in place instead of
        // starting a second load.
        assertSame(running, task.get(fragment));
        AppTestSupport.finishTasks();
        // Once the reload reaches the restarted server, the full signed-out rows return.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(R.id.card_forum));
    }

    @Test
    public void searchShowsByTheRulesAndOpensTheSearchScreen() throws Exception {
        // The menu is first built while the load still waits behind another task: no config yet.
        final CountDownLatch hold = new CountDownLatch(1);
        // Blocks the background queue until the latch is released, so the forum load queued behind
        // it has not run when the menu is first built.
        new BaseAsyncTask() {
            @Override
            protected Object doInBackground() {
                try {
                    hold.await();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        MainActivity main = AppTestSupport.startApp().get();
        activity = main;
        AppTestSupport.openModule(main, 2);
        // Without config the search item stays hidden.
        assertFalse(menu().findItem(R.id.menu_search).isVisible());
        // Releasing the latch lets the blocking task end and the load run; finishTasks waits for
        // both.
        hold.countDown();
        AppTestSupport.finishTasks();

        MenuItem search = menu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("dragons", true);
        assertEquals("dragons", nextStarted(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));

        // Turning guest search off in the live session and rebuilding the menu must hide search
        // again for a signed-out user.
        app.forumDataStore.getSession(FORUM).config.guestSearchEnabled = "0";
        activity.supportInvalidateOptionsMenu();
        assertFalse(menu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void menuIconsFollowTheActionBarContrast() {
        openForum();
        // With the default action bar, the refresh icon is the white one.
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        // A light yellow action bar switches the refresh and search icons to their black versions.
        app.configManager.theme.ActionBarBgColor = "#FFEB3B";
        activity.supportInvalidateOptionsMenu();
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu().findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }
}
