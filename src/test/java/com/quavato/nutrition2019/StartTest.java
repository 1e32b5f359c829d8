package com.quavato.nutrition2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import feed.FeedServer;

/**
 * The app's start: Splash loads settings, hierarchy and favorites from the feed stand-in and opens
 * MainActivity. Also writes target/start-phone.png and target/start-tablet.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    private MainActivity start(String screenshot) throws Exception {
        AppHarness.serve(FeedServer.readMenu());
        MainActivity main = AppHarness.launch();
        AppHarness.screenshot(main, screenshot);
        Nutrition nutrition = (Nutrition) main.getApplication();
        assertEquals(Arrays.asList("", "Breakfast", "Lunch", "Dinner", "Late Night"), nutrition.getMealTimes());
        assertEquals(Arrays.asList("calories", "carbohydrates", "protein", "totalfat", "saturatedfat", "sugars", "sodium"),
                nutrition.getAllNutrientsSlugs());
        assertEquals("gluten_free", nutrition.getIconSlugForIconWithID("3"));
        assertEquals("North Dining Hall", nutrition.getLocationsForMealTime(1).getJSONObject("location0").getString("name"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bnv_main).getVisibility());
        return main;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phoneStartsOnMealTimes() throws Exception {
        MainActivity main = start("start-phone");
        assertEquals("Search", main.getSupportActionBar().getTitle().toString());
        // Back out and open the app again in the same process: the meal times are not added twice.
        MainActivity again = AppHarness.launch();
        assertEquals(5, ((Nutrition) again.getApplication()).getMealTimes().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void splashAsksAgainUntilTheFeedAnswers() throws Exception {
        // The stand-in is down (started once so that its certificate is trusted, then stopped): the
        // three requests fail, and Splash stays.
        AppHarness.serve(FeedServer.readMenu());
        AppHarness.stop();
        Splash splash = AppHarness.splash();
        AppHarness.runFor(1000);
        assertFalse(splash.isFinishing());
        AppHarness.serve(FeedServer.readMenu());
        AppHarness.pass(Splash.RETRY_DELAY_MS);
        AppHarness.waitUntil(splash::isFinishing);
        MainActivity main = AppHarness.next(splash, MainActivity.class).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bnv_main).getVisibility());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-large-land")
    public void tabletStartsOnSearch() throws Exception {
        start("start-tablet");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void discontinuedFeedShowsBannerWithoutTabs() throws Exception {
        JSONObject menu = FeedServer.readMenu();
        menu.getJSONObject("app").put("feed_valid", false);
        AppHarness.serve(menu);
        MainActivity main = AppHarness.launch();
        TextView banner = main.findViewById(R.id.discontinued_textView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("This app is no longer supported.\nPlease update.", banner.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.bnv_main).getVisibility());
    }
}
