/*
 * Checks the start screen against the app's bundled modules: three rows with "Website" first,
 * positions 0 and 1 opening a WebFragment and position 2 the forum account screen. The list is
 * hidden while a module shows and comes back after back. A second test draws the window and reads
 * one pixel to check the action bar colour.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.news.gallery.sky.news.tnobtxruwkotkeagq.R;
import com.wellaren.AppTestSupport;
import com.wellaren.forum.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheModulesAndOpensEachScreen() {
        MainActivity activity = AppTestSupport.startApp().get();
        ListView list = activity.findViewById(R.id.module_list);
        assertEquals(3, list.getCount());
        assertEquals("Website", list.getItemAtPosition(0).toString());

        // Indexed by start-list position, as openModule takes it.
        Class<?>[] screens = {WebFragment.class, WebFragment.class, ForumAccountFragment.class};
        for (int i = 0; i < screens.length; i++) {
            assertTrue(screens[i].isInstance(AppTestSupport.openModule(activity, i)));
            assertEquals(View.GONE, list.getVisibility());
            activity.onBackPressed();
            // Idling lets the back navigation finish before the list's visibility is checked.
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, list.getVisibility());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void actionBarTakesTheThemesColour() {
        View window = AppTestSupport.startApp().get().getWindow().getDecorView();
        // Real pixels need the NATIVE graphics mode set on this test.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The pixel at (4, 4) must carry the theme's action bar colour.
        assertEquals(Color.parseColor("#1565C0"), screen.getPixel(4, 4));
    }
}
