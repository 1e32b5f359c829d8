/*
 * Drives the whole app against a FeedServer serving the menu data. It favorites two foods from
 * their details, checks that the Favorites tab lists them under their restaurant, unfavorites one
 * from there, then restarts with changed data and looks at the refreshed favorite. The second
 * launch runs in the same application object, so favorites saved by the first run are still held
 * by the same Nutrition instance that the final assertion reads.
 */
package com.quavato.nutrition2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import feed.FeedServer;

/** Phone: favorites from a food's details, the Favorites tab, and their refresh at the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneFavoritesTest {

    @After
    public void tearDown() {
        // Runs after each test, so the next test's serve starts with a new server of its own.
        AppHarness.stop();
    }

    private static String row(MainActivity main, int position, int id) {
        // getChildAt indexes only the rows laid out on screen, so position counts from the first
        // visible row.
        View row = ((ListView) main.findViewById(R.id.favorites_ListView)).getChildAt(position);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void favoriteListOpenUnfavoriteAndRefresh() throws Exception {
        JSONObject menu = FeedServer.readMenu();
        AppHarness.serve(menu);
        MainActivity main = AppHarness.launch();
        Nutrition nutrition = (Nutrition) main.getApplication();
        // Breakfast → Grill → Hot Breakfast: favorite Scrambled Eggs, then Buttermilk Pancakes.
        AppHarness.openFood(main, R.id.mealtime1_Button, 0, 0, 0);
        // The same menu item adds a favorite and, on a food already favorited, removes it, as the
        // unfavorite step further down relies on.
        shadowOf(main).clickMenuItem(R.id.action_favorite_add);
        // One Back returns from the details to the food list, whose second row is the one opened
        // next.
        AppHarness.back(main, 1);
        shadowOf((ListView) main.findViewById(R.id.foods_ListView)).performItemClick(1);
        AppHarness.waitForDetails(main, "Pancakes (3)");
        shadowOf(main).clickMenuItem(R.id.action_favorite_add);
        // Both foods are checked with 1 and 3 as the other two arguments; the same pair keys the
        // saved favorites as meal1 and concept3 at the end.
        assertTrue(nutrition.isFoodInFavoritesForMealTime(101, 1, 3) && nutrition.isFoodInFavoritesForMealTime(102, 1, 3));

        main.findViewById(R.id.nav_favorites).performClick();
        AppHarness.idle();
        AppHarness.screenshot(main, "phone-favorites");
        assertEquals("Favorites", main.getSupportActionBar().getTitle().toString());
        assertEquals("Grill", row(main, 0, R.id.sectionLabel_TextView));
        assertEquals("Scrambled Eggs", row(main, 0, R.id.rowLabel_TextView));
        assertEquals("Buttermilk Pancakes", row(main, 1, R.id.rowLabel_TextView));

        // Open the first favorite and unfavorite it; back on the tab the other one is left.
        shadowOf((ListView) main.findViewById(R.id.favorites_ListView)).performItemClick(0);
        AppHarness.idle();
        // Only an idle runs before this check, so the name is read without waiting on a feed
        // answer.
        assertEquals("Scrambled Eggs", ((TextView) main.findViewById(R.id.foodname_TextView)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.action_favorite_add);
        AppHarness.back(main, 1);
        // getCount comes from the adapter, so it counts every favorite left, not just the rows on
        // screen.
        assertEquals(1, ((ListView) main.findViewById(R.id.favorites_ListView)).getCount());
        assertEquals("Buttermilk Pancakes", row(main, 0, R.id.rowLabel_TextView));

        // At the next start the favorites feed sends the pancakes as the data file now has them.
        AppHarness.stop();
        // Food index 1 in the served data now reports 480 calories; the new server built from this
        // menu sends that value at the next start.
        menu.getJSONArray("foods").getJSONObject(1).getJSONObject("nutrients").put("calories", 480);
        AppHarness.serve(menu);
        // launch goes through Splash again and waits for its requests, so the favorites feed has
        // answered before MainActivity opens.
        MainActivity again = AppHarness.launch();
        again.findViewById(R.id.nav_favorites).performClick();
        AppHarness.idle();
        shadowOf((ListView) again.findViewById(R.id.favorites_ListView)).performItemClick(0);
        AppHarness.idle();
        AppHarness.screenshot(again, "phone-favorites-refreshed");
        // 480 and the checked Maple Syrup's 100.
        assertEquals("580", ((TextView) again.findViewById(R.id.caloriesValue_TextView)).getText().toString());
        // The saved favorites hold nutrients as a JSON array of objects. Its first entry reading
        // 480 shows that the stored copy was rewritten, not only the screen.
        assertEquals("480", nutrition.getSavedFavorites().getJSONObject("meal1").getJSONObject("concept3")
                .getJSONArray("nutrients").getJSONObject(0).getString("calories"));
    }
}
