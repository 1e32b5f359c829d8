/*
 * Drives the tablet layout's Search tab end to end under Robolectric. Each test serves the menu
 * from FeedServer.readMenu(), launches MainActivity, taps rows by their visible text and compares
 * the texts read back from views looked up by id. The private helpers keep taps inside
 * frame_tablet, turn rows into strings of texts, diet verdicts or opacities, and switch
 * bottom-navigation tabs before idling. Favorites and the last drawn label are read from the
 * Nutrition application object, and serving the menu is stopped after every test.
 */
package com.quavato.nutrition2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import feed.FeedServer;

/**
 * The tablet's Search tab (by meal time and by name, the nutrition label with its toppings tray and
 * variations), its filters and the additional-information overlay, run from Splash against the
 * feed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-large-land")
public class SearchTabletTest {

    /**
     * Launched anew by setUp for each test; every view lookup below goes through it.
     */
    private MainActivity main;
    /**
     * The activity's Application, cast to Nutrition, which the assertions query for favorites and
     * the food last drawn.
     */
    private Nutrition nutrition;

    @Before
    public void setUp() throws Exception {
        // The menu is served before launch so that the activity starts against it.
        AppHarness.serve(FeedServer.readMenu());
        main = AppHarness.launch();
        nutrition = (Nutrition) main.getApplication();
    }

    @After
    public void tearDown() {
        // Ends what setUp served, so the next test starts from its own menu.
        AppHarness.stop();
    }

    @Test
    public void mealTimeSearchDrawsTheLabelOfTheTappedFood() throws Exception {
        // Each tap narrows the next list: four meal times, then the restaurants for Breakfast,
        // then the groups for Grill.
        main.findViewById(R.id.btn_mealtime).performClick();
        assertEquals(Arrays.asList("Breakfast", "Lunch", "Dinner", "Late Night"), texts(R.id.rl_mealtime));
        tap("Breakfast");
        assertEquals(Arrays.asList("North Dining Hall", "Grill"), texts(R.id.rl_restaurant));
        tap("Grill");
        assertEquals(Arrays.asList("Hot Breakfast"), texts(R.id.rl_group));
        tap("Hot Breakfast");
        // The foods are waited for rather than asserted at once, because the list fills only after
        // the group tap is answered.
        AppHarness.waitUntil(() -> !texts(R.id.rv_foods).isEmpty());
        // Choosing a group hides the group list, so the foods take its place.
        assertFalse(main.findViewById(R.id.rl_group).isShown());
        // Each food row carries its diet marks as text, so a V follows each name in the list.
        assertEquals(Arrays.asList("Scrambled Eggs", "V", "Pancakes (3)", "V"), texts(R.id.rv_foods));
        tap("Pancakes (3)");
        AppHarness.waitUntil(() -> texts(R.id.nutrition_label).contains("Buttermilk Pancakes"));
        // 520 cal of pancakes and the checked Maple Syrup's 100; carbs 78 + 26.
        assertTrue(texts(R.id.nutrition_label).containsAll(Arrays.asList("Serving Size: 3 each", "Includes 1 topping", "620", "104")));
        // Read through verdicts, where a dimmed row counts as no.
        tap("Diet / Allergy");
        assertEquals("[Vegetarian yes, Vegan no, Gluten Free no, Contains Tree Nuts no]", verdicts(R.id.rv_label_dietallergy));
        tap("Ingredients");
        assertTrue(texts(R.id.nutrition_label).contains("Flour, buttermilk, eggs, sugar, baking powder."));
        tap("Nutrition");
        tap("% Daily Value");
        // carbs 104 of 275 and sodium 965 of 2300
        assertTrue(texts(R.id.rv_label_nutrients).containsAll(Arrays.asList("38", "%", "42")));
        // Taken once the label shows its percents.
        AppHarness.screenshot(main, "search-tablet-mealtime");

        // Drawing the same food by name, changing tabs and redrawing the by-name label leave the
        // meal-time label as it was.
        tap("Search by Name");
        AppHarness.enter(main.findViewById(R.id.search_EditText), "pancake");
        AppHarness.waitUntil(() -> !texts(R.id.rv_searchbyname_foods).isEmpty());
        tap("Pancakes (3)");
        AppHarness.waitUntil(() -> texts(R.id.searchbyname_nutrition_label).contains("Buttermilk Pancakes"));
        nav(R.id.nav_mymeal);
        nav(R.id.nav_search);
        // Only the by-name label is switched to percents here, so a change that reached the
        // meal-time label would show up in the checks below.
        AppHarness.tap(main.findViewById(R.id.searchbyname_nutrition_label), "% Daily Value");
        tap("Search by Meal Time");
        // The meal-time label still names the pancakes with their 620 calories and 104 carbs.
        assertTrue(texts(R.id.nutrition_label).containsAll(Arrays.asList("Buttermilk Pancakes", "620", "104")));
        tap("Diet / Allergy");
        assertEquals("[Vegetarian yes, Vegan no, Gluten Free no, Contains Tree Nuts no]", verdicts(R.id.rv_label_dietallergy));
    }

    @Test
    public void anotherTabBeforeTheLabelAnswersKeepsTheAppRunning() throws Exception {
        openHotBreakfast();
        // Pancakes (3) tapped, and My Meal chosen before the looper lets the label's answer in.
        ((RecyclerView) main.findViewById(R.id.rv_foods)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cell_layout).performClick();
        ((BottomNavigationView) main.findViewById(R.id.bnv_main)).setSelectedItemId(R.id.nav_mymeal);
        // Runs the tab switch at once, so the search screen is gone before the label's answer is
        // let in.
        main.getSupportFragmentManager().executePendingTransactions();
        Nutrition nutrition = (Nutrition) main.getApplication();
        // Read from Nutrition rather than from a view, since the search labels are not on screen
        // while My Meal is.
        AppHarness.waitUntil(() -> nutrition.getSearchFoodString().contains("Buttermilk Pancakes"));
        nav(R.id.nav_search);
        // Back on Search, the label is drawn from the answer that arrived while My Meal was shown.
        assertTrue(texts(R.id.nutrition_label).containsAll(Arrays.asList("Buttermilk Pancakes", "620")));
    }

    @Test
    public void searchByNameDrawsItsLabelAndFavoritesFromServedAt() throws Exception {
        // A meal-time selection (Breakfast, Grill), which by-name results do not belong to.
        main.findViewById(R.id.btn_mealtime).performClick();
        tap("Breakfast");
        tap("Grill");
        tap("Search by Name");
        AppHarness.enter(main.findViewById(R.id.search_EditText), "salad");
        AppHarness.waitUntil(() -> !texts(R.id.rv_searchbyname_foods).isEmpty());
        // The salad row carries both the V and VG marks.
        assertEquals(Arrays.asList("Garden Salad", "V", "VG"), texts(R.id.rv_searchbyname_foods));
        tap("Garden Salad");
        AppHarness.waitUntil(() -> texts(R.id.searchbyname_nutrition_label).contains("Garden Salad"));
        // 120 cal of salad and the checked Balsamic Vinaigrette's 90
        assertTrue(texts(R.id.searchbyname_nutrition_label).containsAll(Arrays.asList("Serving Size: 1 bowl", "Includes 1 topping", "210")));

        // Opens the Served At overlay. The pause lets it appear before its texts are read.
        main.findViewById(R.id.btn_searchbyname_label_locate).performClick();
        AppHarness.pass(1000);
        // The salad is found at Lunch in Greens, not at the Breakfast and Grill chosen above.
        assertEquals(Arrays.asList("Served At", "Lunch", "Greens"), texts(R.id.servedAt_RelativeLayout));
        AppHarness.screenshot(main, "search-tablet-byname");
        // Taken from the first served-at row before any tap, so the same view is checked after
        // each toggle.
        View star = ((ViewGroup) main.findViewById(R.id.rv_servedAt)).getChildAt(0).findViewById(R.id.favorite_ImageView);
        // Each tap on the row toggles the favorite: on, off, then on again, which leaves the salad
        // a favorite for the search below.
        tap("Greens");
        assertTrue(star.isShown() && nutrition.isFoodInFavoritesForMealTime(104, 2, 4));
        tap("Greens");
        assertFalse(star.isShown() || nutrition.isFoodInFavoritesForMealTime(104, 2, 4));
        tap("Greens");
        // Tapping the screen layer behind the overlay closes it.
        main.findViewById(R.id.servedAt_screen_RelativeLayout).performClick();
        AppHarness.pass(1000);
        assertFalse(main.findViewById(R.id.servedAt_RelativeLayout).isShown());

        // A new search shows the star of a favorite food, whatever meal time is chosen.
        AppHarness.enter(main.findViewById(R.id.search_EditText), "salad");
        AppHarness.waitUntil(() -> !texts(R.id.rv_searchbyname_foods).isEmpty());
        // The third tap above left the salad a favorite, so its first row shows the star.
        assertTrue(((ViewGroup) main.findViewById(R.id.rv_searchbyname_foods)).getChildAt(0).findViewById(R.id.favorite_ImageView).isShown());
        // A search without the food last drawn, then another tab and back: its results, no label.
        AppHarness.enter(main.findViewById(R.id.search_EditText), "burger");
        AppHarness.waitUntil(() -> texts(R.id.rv_searchbyname_foods).contains("Cheeseburger"));
        nav(R.id.nav_mymeal);
        nav(R.id.nav_search);
        // The burger results come back after the tab change. The salad label is not redrawn
        // because the salad is not among them, so the prompt shows instead.
        assertEquals(Arrays.asList("Cheeseburger"), texts(R.id.rv_searchbyname_foods));
        assertEquals(Arrays.asList("Choose a food to see its nutrition."), texts(R.id.rl_searchbyname_nutrition_view));
    }

    @Test
    public void toppingsVariationsAddToMyMealAndFavorite() throws Exception {
        openHotBreakfast();
        tap("Pancakes (3)");
        AppHarness.waitUntil(() -> texts(R.id.nutrition_label).contains("620"));
        tap("Includes 1 topping");
        AppHarness.pass(1000);
        View tray = main.findViewById(R.id.ll_toppings_tray);
        // An x of 0 shows the tray fully in place after the pause.
        assertEquals(0f, tray.getX(), 0f);
        // Both toppings are listed under their groups with their marks; only Maple Syrup starts
        // checked, matching the label's one topping.
        assertEquals(Arrays.asList("Toppings", "All", "None", "Close", "Maple Syrup", "V", "VG", "Fruit", "Blueberries", "V", "VG"), AppHarness.texts(tray));
        AppHarness.screenshot(main, "search-tablet-toppings");
        AppHarness.tap(tray, "Blueberries");
        // Blueberries add 21: 520 + 100 + 21 = 641, with two toppings counted.
        assertTrue(texts(R.id.nutrition_label).containsAll(Arrays.asList("Includes 2 toppings", "641")));
        AppHarness.tap(tray, "None");
        // None drops both toppings, leaving the pancakes' own 520.
        assertTrue(texts(R.id.nutrition_label).containsAll(Arrays.asList("Includes 0 toppings", "520")));
        AppHarness.tap(tray, "All");
        // All checks both again, back to 641.
        assertTrue(texts(R.id.nutrition_label).containsAll(Arrays.asList("Includes 2 toppings", "641")));

        tap("Search by Name");
        AppHarness.enter(main.findViewById(R.id.search_EditText), "burger");
        AppHarness.waitUntil(() -> !texts(R.id.rv_searchbyname_foods).isEmpty());
        tap("Cheeseburger");
        // The by-name label names the current variation, Single, beside its 610 calories.
        AppHarness.waitUntil(() -> texts(R.id.searchbyname_nutrition_label).containsAll(Arrays.asList("Single", "610")));
        tap("Single");
        // Tapping the variation opens a dialog, taken as the latest one ShadowDialog has seen.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Choose a Variation", "Single", "Double"), AppHarness.texts(sheet.getWindow().getDecorView()));
        AppHarness.tap(sheet.getWindow().getDecorView(), "Double");
        // Choosing Double redraws the label with 890 calories.
        assertTrue(texts(R.id.searchbyname_nutrition_label).containsAll(Arrays.asList("Double", "890")));

        // Each label adds its own food after the other mode's label was drawn.
        tap("Search by Meal Time");
        // The meal-time label still holds the pancakes with both toppings, so they are what gets
        // added, and the badge reads 1.
        main.findViewById(R.id.btn_addtomymeal).performClick();
        assertTrue(texts(R.id.nutrition_label).contains("In My Meal"));
        assertEquals("1", ((TextView) main.findViewById(R.id.badge_mymeal)).getText().toString());
        tap("Scrambled Eggs");
        AppHarness.waitUntil(() -> texts(R.id.nutrition_label).contains("Scrambled Eggs"));
        main.findViewById(R.id.btn_label_favorite).performClick();
        // The filled star drawable shows that the label's favorite button took effect.
        assertEquals(R.drawable.ic_star_24dp, shadowOf(((ImageView) main.findViewById(R.id.img_label_favorite)).getDrawable()).getCreatedFromResId());
        assertTrue(nutrition.isFoodInFavoritesForMealTime(101, 1, 3));
        // Lets the food list rebind before its first row's star is read.
        AppHarness.idle();
        assertTrue(((ViewGroup) main.findViewById(R.id.rv_foods)).getChildAt(0).findViewById(R.id.favorite_ImageView).isShown());
        tap("Search by Name");
        // The by-name label still holds the Double cheeseburger, so it is added and the badge
        // reads 2.
        main.findViewById(R.id.btn_searchbyname_addtomymeal).performClick();
        assertEquals("2", ((TextView) main.findViewById(R.id.badge_mymeal)).getText().toString());

        nav(R.id.nav_mymeal);
        // 641 + 890 makes the 1,531 total.
        List<String> myMeal = texts(R.id.frame_tablet);
        // Pancakes with both toppings (641) and the Double cheeseburger (890).
        assertTrue(myMeal.containsAll(Arrays.asList("Buttermilk Pancakes", "+2", "641", "Cheeseburger (Double)", "890", "1,531")));
    }

    @Test
    public void filtersDimTheFoodsThatFailThem() throws Exception {
        tap("Search by Name");
        AppHarness.enter(main.findViewById(R.id.search_EditText), "pizza");
        AppHarness.waitUntil(() -> !texts(R.id.rv_searchbyname_foods).isEmpty());
        // With filters off, every row is drawn at full opacity, 1.0.
        assertEquals("[Pesto Veggie Pizza 1.0]", alphas(R.id.rv_searchbyname_foods));
        tap("Search by Meal Time");
        main.findViewById(R.id.btn_mealtime).performClick();
        tap("Breakfast");
        tap("Grill");
        tap("Hot Breakfast");
        // Compared through alphas so the wait ends only once the rows have their opacities.
        AppHarness.waitUntil(() -> alphas(R.id.rv_foods).equals("[Scrambled Eggs 1.0, Pancakes (3) 1.0]"));

        nav(R.id.nav_filters);
        View badge = main.findViewById(R.id.badge_filters);
        // The badge stays hidden until the filters switch turns filters on.
        assertFalse(badge.isShown());
        main.findViewById(R.id.switch_filters).performClick();
        assertTrue(badge.isShown());
        // Contains Tree Nuts: No. The pancakes' nuts are unknown, so they fail it too.
        View nuts = ((ListView) main.findViewById(R.id.dietallergy_ListView)).getChildAt(3);
        // The row's toggle enables its rule, and No then sets the answer it requires; both taps
        // are made.
        nuts.findViewById(R.id.toggle_Button).performClick();
        nuts.findViewById(R.id.yesno_no_Button).performClick();
        nav(R.id.nav_search);
        // Only the pancakes drop to 0.25; the eggs pass the nut rule.
        AppHarness.waitUntil(() -> alphas(R.id.rv_foods).equals("[Scrambled Eggs 1.0, Pancakes (3) 0.25]"));

        // Calories at least 300: the eggs have 210.
        nav(R.id.nav_filters);
        ((TextView) ((ListView) main.findViewById(R.id.nutrients_ListView)).getChildAt(0).findViewById(R.id.minValue_EditText)).setText("300");
        nav(R.id.nav_search);
        // The eggs now fail on calories too, while the pancakes still fail on nuts, so both are
        // dimmed.
        AppHarness.waitUntil(() -> alphas(R.id.rv_foods).equals("[Scrambled Eggs 0.25, Pancakes (3) 0.25]"));
        AppHarness.screenshot(main, "search-tablet-filters");
        tap("Search by Name");
        // The same filters dim the by-name pizza result.
        AppHarness.waitUntil(() -> alphas(R.id.rv_searchbyname_foods).equals("[Pesto Veggie Pizza 0.25]"));

        // The switch on the search screen turns them off again.
        main.findViewById(R.id.switch_filters).performClick();
        // Turning the switch off here hides the badge as well.
        assertFalse(badge.isShown());
        AppHarness.waitUntil(() -> alphas(R.id.rv_searchbyname_foods).equals("[Pesto Veggie Pizza 1.0]"));
        tap("Search by Meal Time");
        AppHarness.waitUntil(() -> alphas(R.id.rv_foods).equals("[Scrambled Eggs 1.0, Pancakes (3) 1.0]"));
    }

    @Test
    public void informationButtonOfEachTabOpensAndClosesTheOverlay() throws Exception {
        // The same overlay is checked from each of the four tabs in turn.
        for (int tab : new int[] {R.id.nav_search, R.id.nav_filters, R.id.nav_mymeal, R.id.nav_favorites}) {
            nav(tab);
            main.findViewById(R.id.nav_information_button).performClick();
            // The pause lets the overlay appear before its texts are read.
            AppHarness.pass(1000);
            assertEquals(Arrays.asList("Additional Information", "Menus and nutrition values are updated daily.", "Close"),
                    texts(R.id.frame_information));
            AppHarness.tap(main.findViewById(R.id.frame_information), "Close");
            AppHarness.pass(1000);
            assertFalse(main.findViewById(R.id.frame_information).isShown());
        }
    }

    /** Breakfast → Grill → Hot Breakfast, once its foods are listed. */
    private void openHotBreakfast() {
        main.findViewById(R.id.btn_mealtime).performClick();
        tap("Breakfast");
        tap("Grill");
        tap("Hot Breakfast");
        // Returns only once the foods are listed, so callers can tap them straight away.
        AppHarness.waitUntil(() -> !texts(R.id.rv_foods).isEmpty());
    }

    private void tap(String text) {
        // Looks for the text only under frame_tablet. Taps in the tray, overlays or dialogs pass
        // their own root to AppHarness.tap instead.
        AppHarness.tap(main.findViewById(R.id.frame_tablet), text);
    }

    private List<String> texts(int id) {
        return AppHarness.texts(main.findViewById(id));
    }

    private void nav(int tab) {
        ((BottomNavigationView) main.findViewById(R.id.bnv_main)).setSelectedItemId(tab);
        // Idles after the selection so the new tab has settled before the test reads its views.
        AppHarness.idle();
    }

    /** Each diet/allergy row of the label: "yes" when shown plainly, "no" when dimmed. */
    private String verdicts(int id) {
        ViewGroup rows = main.findViewById(id);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A shown alpha_RelativeLayout marks a dimmed row, recorded as no.
            out.add(((TextView) row.findViewById(R.id.rowLabel_TextView)).getText() + (row.findViewById(R.id.alpha_RelativeLayout).isShown() ? " no" : " yes"));
        }
        // List.toString gives the bracketed, comma-separated form the tests compare against.
        return out.toString();
    }

    /** Each food row's name and its opacity (0.25 when it fails the filters). */
    private String alphas(int id) {
        ViewGroup rows = main.findViewById(id);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.rowLabel_TextView);
            // getAlpha is a float, so a row prints as 1.0 or 0.25.
            out.add(name.getText() + " " + name.getAlpha());
        }
        return out.toString();
    }
}
