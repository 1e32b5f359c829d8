/*
 * Checks the filters end to end. A calorie bound and a diet rule are set in Filters_Activity and
 * on the Filters tab, then the test reads the POST strings Nutrition builds and sees how the food
 * list dims foods outside the bounds. openFilters opens the activity from the current screen's
 * menu and answers its tip dialog before any control is used. Each test serves the menu data
 * through AppHarness, and the third test launches a second time to read the saved filters back.
 */
package com.quavato.nutrition2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import feed.FeedServer;

/** Phone: the filters, from a search screen's menu (Filters_Activity) and from the Filters tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneFiltersTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    private static float alpha(ListView list, int position) {
        // The label's alpha is how a row marks a food: 1 for a food within the filters and 0.25
        // for one outside them, as the tests assert.
        return list.getChildAt(position).findViewById(R.id.rowLabel_TextView).getAlpha();
    }

    /** Opens Filters_Activity from the screen's menu and answers its one-time tip. */
    private static Filters_Activity openFilters(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_filter);
        // Robolectric does not start the new activity by itself, so next builds it from the intent
        // MainActivity fired.
        Filters_Activity filters = AppHarness.next(main, Filters_Activity.class).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        return filters;
    }

    @Test
    public void filtersFromFoodListMenu() throws Exception {
        AppHarness.serve(FeedServer.readMenu());
        MainActivity main = AppHarness.launch();
        Nutrition nutrition = (Nutrition) main.getApplication();
        // Breakfast → Grill → Hot Breakfast: Scrambled Eggs (210 cal) and Pancakes (520 cal).
        ListView foods = AppHarness.openFoods(main, R.id.mealtime1_Button, 0, 0);
        // Before any filter is set, the row at index 1 is drawn at full alpha.
        assertEquals(1f, alpha(foods, 1), 0);

        Filters_Activity filters = openFilters(main);
        // MainActivity is paused and stopped as it would be underneath the new activity, so that
        // restart and resume later bring the food list back and make it ask the feed again.
        AppHarness.mainController().pause().stop();
        // Dismissing the tip has recorded tour_notifyFilters in the shared preferences.
        assertTrue(nutrition.getSharedPreferencesBoolean("tour_notifyFilters", false));
        // The switch turns filtering on; the Filters tab test shows that with it off the nutrient
        // POST string is empty.
        filters.findViewById(R.id.toggle_Switch).performClick();
        // Calories up to 400; Vegetarian: Yes.
        View calories = ((ListView) filters.findViewById(R.id.nutrients_ListView)).getChildAt(0);
        ((EditText) calories.findViewById(R.id.maxValue_EditText)).setText("400");
        // With only a maximum typed, the row's label reads "up to".
        assertEquals("up to", AppHarness.text(calories, R.id.maxSuper_TextView));
        filters.findViewById(R.id.dietallergy_SegmentedControlButton).performClick();
        AppHarness.idle();
        View vegetarian = ((ListView) filters.findViewById(R.id.dietallergy_ListView)).getChildAt(0);
        vegetarian.findViewById(R.id.toggle_Button).performClick();
        vegetarian.findViewById(R.id.yesno_no_Button).performClick();
        // Pressing No stores 2 for icon1; the Yes press that follows changes it, so the POST
        // string ends in ~1.
        assertEquals(2, (int) nutrition.getSearchDietAllergy().get("icon1"));
        vegetarian.findViewById(R.id.yesno_yes_Button).performClick();
        AppHarness.screenshot(filters, "phone-filters");
        shadowOf(filters).clickMenuItem(R.id.action_done);
        assertTrue(filters.isFinishing());
        // The nutrient string is name, min, "~" and max, with -1.0 standing for no minimum:
        // calories, -1.0, ~, 400.0.
        assertEquals("calories-1.0~400.0", nutrition.getSearchNutrientsStringForPOST());
        assertEquals("vegetarian~1", nutrition.getSearchDietAllergyStringForPOST());

        // Back on the food list the foods feed is asked again: the pancakes are dimmed.
        AppHarness.mainController().restart().resume();
        // The list is refilled from a new feed answer, so the test waits for both rows and the
        // dimmed alpha. The pancakes at 520 calories exceed 400 and get 0.25, while the eggs at
        // 210 stay at 1.
        AppHarness.waitUntil(() -> foods.getChildCount() == 2 && alpha(foods, 1) == 0.25f);
        assertEquals(1f, alpha(foods, 0), 0);
        AppHarness.screenshot(main, "phone-filters-foods");
    }

    @Test
    public void filtersTab() throws Exception {
        AppHarness.serve(FeedServer.readMenu());
        MainActivity main = AppHarness.launch();
        Nutrition nutrition = (Nutrition) main.getApplication();
        // Filters turned on from the meal-time screen's menu.
        Filters_Activity filters = openFilters(main);
        // Turned on here so that the tab opened next starts with its switch checked.
        filters.findViewById(R.id.toggle_Switch).performClick();
        shadowOf(filters).clickMenuItem(R.id.action_done);

        main.findViewById(R.id.nav_filters).performClick();
        AppHarness.idle();
        Switch onOff = main.findViewById(R.id.switch_filters);
        assertTrue(onOff.isChecked());
        View calories = ((ListView) main.findViewById(R.id.nutrients_ListView)).getChildAt(0);
        assertEquals("Calories", AppHarness.text(calories, R.id.rowLabel_TextView));
        // A number being typed: a lone "-" or "." is no bound yet.
        ((EditText) calories.findViewById(R.id.minValue_EditText)).setText("-");
        ((EditText) calories.findViewById(R.id.maxValue_EditText)).setText(".");
        // A lone "-" or "." is not a number, so both bounds read -1.0, the same no-bound value the
        // POST strings use.
        assertEquals(-1.0, (Double) nutrition.getSearchNutrients().get("calories").get("min"), 0);
        assertEquals(-1.0, (Double) nutrition.getSearchNutrients().get("calories").get("max"), 0);
        ((EditText) calories.findViewById(R.id.maxValue_EditText)).setText("");
        ((EditText) calories.findViewById(R.id.minValue_EditText)).setText("200");
        View vegetarian = ((ListView) main.findViewById(R.id.dietallergy_ListView)).getChildAt(0);
        assertEquals("Vegetarian", AppHarness.text(vegetarian, R.id.rowLabel_TextView));
        // Toggling the row on its own already gives vegetarian~1, with no Yes press.
        vegetarian.findViewById(R.id.toggle_Button).performClick();
        // With the max cleared and 200 as the min, the string carries 200.0 first and -1.0 for the
        // missing max.
        assertEquals("calories200.0~-1.0", nutrition.getSearchNutrientsStringForPOST());
        assertEquals("vegetarian~1", nutrition.getSearchDietAllergyStringForPOST());
        AppHarness.screenshot(main, "phone-filters-tab");

        onOff.performClick();
        // The switch state is saved under search_switchIsOn_parameters, and with it off the
        // nutrient POST string is empty.
        assertFalse(nutrition.getSharedPreferencesBoolean("search_switchIsOn_parameters", true));
        assertEquals("", nutrition.getSearchNutrientsStringForPOST());

        // The information button opens the overlay; its close button closes it.
        main.findViewById(R.id.nav_information_button).performClick();
        // One second of looper time lets the overlay's animation finish before its visibility is
        // read; the same wait follows the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View overlay = main.findViewById(R.id.frame_information);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Menus and nutrition values are updated daily.",
                AppHarness.text(overlay, R.id.tv_additionalinformation));
        AppHarness.screenshot(main, "phone-filters-info");
        main.findViewById(R.id.btn_additionalinformation_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void filtersSavedWithoutDietAllergyIconsStartAgain() throws Exception {
        JSONObject menu = FeedServer.readMenu();
        // An empty icons array gives no diet or allergy rows, so the filter saved by the switch
        // below has no entries.
        menu.put("icons", new JSONArray());
        AppHarness.serve(menu);
        MainActivity main = AppHarness.launch();
        main.findViewById(R.id.nav_filters).performClick();
        AppHarness.idle();
        main.findViewById(R.id.switch_filters).performClick();
        // The next start reads the saved diet/allergy filter, empty, back.
        MainActivity again = AppHarness.launch();
        // After the second launch the diet/allergy filter read back from storage must be an empty
        // map.
        assertTrue(((Nutrition) again.getApplication()).getSearchDietAllergy().isEmpty());
    }
}
