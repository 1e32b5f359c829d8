/*
 * Builds MainActivity directly, with no Splash and no feed server, by giving the Nutrition
 * application a settings JSON first. It then checks which search fragment fills the screen at a
 * phone size and at a large landscape size. Both tests go through create(), which also checks that
 * there are four bottom tabs and that they come in the expected order.
 */
package com.quavato.nutrition2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** MainActivity, created with settings on Nutrition, shows the tabs and the first search screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These are the settings creation reads: a valid feed, no fourth meal, calories as the only
     * nutrient shown and an icon count of "0".
     */
    private static final String SETTINGS = "{\"feed_valid\":true,\"app_accent_color\":\"#007AFF\",\"fourthmeal_use\":\"no\","
            + "\"fourthmeal_name\":\"\",\"nutrients_to_show\":[\"calories\"],\"icon_data\":{\"count\":\"0\"}}";

    private MainActivity create() {
        ((Nutrition) RuntimeEnvironment.getApplication()).setSettingsString(SETTINGS);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the work posted during creation, such as committed fragment transactions, before
        // the tabs and fragments are read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bnv_main)).getMenu();
        assertEquals(4, tabs.size());
        assertEquals(R.id.nav_search, tabs.getItem(0).getItemId());
        assertEquals(R.id.nav_filters, tabs.getItem(1).getItemId());
        assertEquals(R.id.nav_mymeal, tabs.getItem(2).getItemId());
        assertEquals(R.id.nav_favorites, tabs.getItem(3).getItemId());
        return activity;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phoneShowsMealTimesInFrameMain() {
        MainActivity activity = create();
        // The @Config qualifiers pick the layout. At this phone width the meal-time screen sits in
        // frame_main, while the tablet test expects Search_Tablet_Fragment in frame_tablet
        // instead.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof Search_MealTime_Fragment);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-large-land")
    public void tabletShowsSearchInFrameTablet() {
        MainActivity activity = create();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_tablet) instanceof Search_Tablet_Fragment);
    }
}
