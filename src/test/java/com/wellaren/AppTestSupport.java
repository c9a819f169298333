/*
 * Shared helpers for the tests and AppLauncher: starting MainActivity, opening a start-list
 * module, filling the forum sign-in form and waiting for background work. The main looper stays
 * paused unless told to run, so each step idles it. finishTasks is the barrier callers use after
 * any action that starts a BaseAsyncTask.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.news.gallery.sky.news.tnobtxruwkotkeagq.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.util.BaseAsyncTask;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does and drives it as a user would. */
public final class AppTestSupport {

    public static ActivityController<MainActivity> startApp() {
        // setup runs the lifecycle through resume and makes the activity visible, so its window is
        // attached.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps the module at this position of the start list and returns its screen. */
    public static Fragment openModule(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.module_list);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Idling lets the click's fragment transaction run, so findFragmentById sees the new
        // screen in the container.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The sign-in screen's form: user name, password, sign-in button, error text. */
    public static ViewGroup signInForm(Activity signIn) {
        // Expects the form to be the content frame's first child, with its children in the order
        // named above.
        return (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Fills in the sign-in screen's form, taps sign in and waits for the answer. */
    public static void signInWith(Activity signIn, String username, String password) {
        ViewGroup form = signInForm(signIn);
        ((TextView) form.getChildAt(0)).setText(username);
        ((TextView) form.getChildAt(1)).setText(password);
        // Child 2 is the sign-in button; the click starts the request that finishTasks waits for.
        form.getChildAt(2).performClick();
        finishTasks();
    }

    /**
     * Waits until every background task started so far has finished and posted its result. Posted
     * clicks, such as a dialog button's, run first, so the tasks they start count too.
     */
    public static void finishTasks() {
        shadowOf(Looper.getMainLooper()).idle();
        // A task that does nothing, queued after every earlier task; its FINISHED status marks
        // that they have run, since tasks run one after another in submission order, as the search
        // test's blocking task shows.
        BaseAsyncTask last = new BaseAsyncTask() {
            @Override
            protected Object doInBackground() {
                return null;
            }
        };
        last.execute();
        // Caps the wait at 20 seconds of wall time; on timeout the method returns without failing.
        long end = System.currentTimeMillis() + 20000;
        while (last.status != BaseAsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            // Idling inside the loop runs results as they are posted; Thread.yield gives the
            // worker thread a turn.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // A last idle runs what the marker task's completion and earlier results posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
