package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.news.gallery.sky.news.tnobtxruwkotkeagq.R;
import com.wellaren.AppTestSupport;
import com.wellaren.forum.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheModulesAndOpensEachScreen() {
        MainActivity activity = AppTestSupport.startApp().get();
        ListView list = (ListView) activity.findViewById(R.id.module_list);
        assertEquals(3, list.getCount());
        assertEquals("Website", list.getItemAtPosition(0).toString());

        Class<?>[] screens = {WebFragment.class, WebFragment.class, ForumAccountFragment.class};
        for (int i = 0; i < screens.length; i++) {
            assertTrue(screens[i].isInstance(AppTestSupport.openModule(activity, i)));
            assertEquals(View.GONE, list.getVisibility());
            activity.onBackPressed();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, list.getVisibility());
        }
    }
}
