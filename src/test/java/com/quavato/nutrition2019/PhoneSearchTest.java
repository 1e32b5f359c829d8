/*
 * Walks the phone search screens against the FeedServer menu: meal times, restaurant and group
 * lists, food details with their nutrient, diet/allergy and ingredient tabs, variations, toppings,
 * search by name and the served-at list. row() builds a row through the adapter instead of reading
 * a laid-out child, so any position can be checked whatever is scrolled into view. pickToppings
 * opens Toppings_Activity, runs a test's steps in it and hands its result back to MainActivity.
 * The last two tests check that a missing answer, or Back before an answer arrives, leaves the
 * screens usable.
 */
package com.quavato.nutrition2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import feed.FeedServer;

/** Phone: browse by meal time, food details, variations, toppings, search by name and served-at. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneSearchTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    private static View row(ListView list, int position) {
        // getView with no view to reuse makes a new row from the adapter's current data,
        // independent of scrolling. Because it is not the row on screen, clicks on it do not reach
        // the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return AppHarness.text(parent, id);
    }

    /**
     * Searches the whole window, so views of any shown fragment are found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppHarness.idle();
    }

    private static void tapRow(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        AppHarness.idle();
    }

    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        AppHarness.idle();
    }

    private static int imageOf(View parent, int id) {
        // Gives the resource id the drawable was created from, so images are compared as
        // R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String calories(ListView nutrients, int position) {
        // Calories sit at index 0 for a plain food, but at 1 when a toppings row comes first, as
        // the variation and toppings tests show.
        return text(row(nutrients, position), R.id.caloriesValue_TextView);
    }

    @Test
    public void browseByMealTime() throws Exception {
        AppHarness.serve(FeedServer.readMenu());
        // A returning user whose filter allows at most 400 calories.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
                .putBoolean("search_switchIsOn_parameters", true)
                .putFloat("search_nutrients_parameters_calories_max", 400f).commit();
        MainActivity main = AppHarness.launch();
        assertEquals("Late Night", text(main, R.id.mealname4_TextView));
        assertEquals(R.drawable.mealtime_fourthmeal_pizza, imageOf(main.getWindow().getDecorView(), R.id.mealicon4_ImageView));

        tap(main, R.id.mealtime3_Button);
        ListView concepts = main.findViewById(R.id.groups_ListView);
        // Meal time 3 lists two restaurants, each row with its dining hall as the section label.
        assertEquals(2, concepts.getAdapter().getCount());
        assertEquals("North Dining Hall", text(row(concepts, 0), R.id.sectionLabel_TextView));
        assertEquals("Grill", text(row(concepts, 0), R.id.rowLabel_TextView));
        assertEquals("Union Market", text(row(concepts, 1), R.id.sectionLabel_TextView));
        assertEquals("Pizza Co.", text(row(concepts, 1), R.id.rowLabel_TextView));
        AppHarness.screenshot(main, "phone-concepts");
        // Back returns to the meal times, so that openFoods can press the Breakfast button.
        main.onBackPressed();
        AppHarness.idle();

        ListView foods = AppHarness.openFoods(main, R.id.mealtime1_Button, 0, 0);
        assertEquals("Breakfast › Grill › Hot Breakfast", text(main, R.id.breadcrumb_TextView));
        assertEquals("Scrambled Eggs", text(row(foods, 0), R.id.rowLabel_TextView));
        // Under the 400 calorie filter the eggs stay at alpha 1, and the pancakes row below is
        // dimmed to 0.25.
        assertEquals(1.0f, row(foods, 0).findViewById(R.id.rowLabel_TextView).getAlpha(), 0);
        assertEquals("Pancakes (3)", text(row(foods, 1), R.id.rowLabel_TextView));
        assertEquals(0.25f, row(foods, 1).findViewById(R.id.rowLabel_TextView).getAlpha(), 0);
        // The star is INVISIBLE rather than GONE on a food that is not a favorite.
        assertEquals(View.INVISIBLE, row(foods, 0).findViewById(R.id.favorite_ImageView).getVisibility());

        // Favorite the eggs from their details and come back: the row carries a star.
        tapRow(foods, 0);
        AppHarness.waitForDetails(main, "Scrambled Eggs");
        menu(main, R.id.action_favorite_add);
        main.onBackPressed();
        AppHarness.idle();
        // Looked up again after Back, and read through its adapter, so the rows reflect the
        // favorite just added.
        ListView again = main.findViewById(R.id.foods_ListView);
        assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.favorite_ImageView).getVisibility());
        assertEquals(View.INVISIBLE, row(again, 1).findViewById(R.id.favorite_ImageView).getVisibility());
        AppHarness.screenshot(main, "phone-foods");
    }

    @Test
    public void foodDetails() throws Exception {
        AppHarness.serve(FeedServer.readMenu());
        MainActivity main = AppHarness.launch();
        ListView nutrients = AppHarness.openFood(main, R.id.mealtime1_Button, 0, 0, 0);
        // The one-time tip about the grams / %DV toggle.
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        // openFood waited for the details, so the tip dialog is already showing here.
        assertTrue(tip.isShowing());
        assertEquals("Tip", ((TextView) tip.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();

        assertEquals("Scrambled Eggs", text(main, R.id.foodname_TextView));
        assertEquals("Serving Size: 4 oz", text(main, R.id.servingsize_TextView));
        // Five nutrient rows: calories first, the carbs/protein/fat row second and sodium at index
        // 4.
        assertEquals(5, nutrients.getAdapter().getCount());
        assertEquals("210", calories(nutrients, 0));
        View cpf = row(nutrients, 1);
        assertEquals("2 g 14 g 16 g", text(cpf, R.id.carbsValue_TextView) + " " + text(cpf, R.id.carbsUnit_TextView) + " "
                + text(cpf, R.id.proteinValue_TextView) + " " + text(cpf, R.id.proteinUnit_TextView) + " "
                + text(cpf, R.id.fatValue_TextView) + " " + text(cpf, R.id.fatUnit_TextView));
        View sodium = row(nutrients, 4);
        assertEquals("Sodium 330 mg", text(sodium, R.id.nutrientLabel_TextView) + " " + text(sodium, R.id.nutrientValue_TextView)
                + " " + text(sodium, R.id.nutrientUnit_TextView));
        AppHarness.screenshot(main, "phone-details");

        // Tapping a nutrient switches to % daily value (330 mg of 2300 mg, 14 g of 50 g).
        sodium.findViewById(R.id.nutrient_Button).performClick();
        // 330 / 2300 ≈ 14.3 shows as 14%, and 14 / 50 gives the 28% for protein below; one tap on
        // sodium switches the other rows too.
        assertEquals("14%", text(row(nutrients, 4), R.id.nutrientValue_TextView) + text(row(nutrients, 4), R.id.nutrientUnit_TextView));
        assertEquals("28%", text(row(nutrients, 1), R.id.proteinValue_TextView) + text(row(nutrients, 1), R.id.proteinUnit_TextView));

        tap(main, R.id.dietallergy_SegmentedControlButton);
        ListView diet = main.findViewById(R.id.dietallergy_ListView);
        assertEquals(View.VISIBLE, diet.getVisibility());
        assertEquals(View.GONE, nutrients.getVisibility());
        assertEquals("Vegetarian", text(row(diet, 0), R.id.rowLabel_TextView));
        // A check marks a property the food has and a cross one it lacks; row 1 shows its icon as
        // the text VG instead of an image.
        assertEquals(R.drawable.ic_check_24dp, imageOf(row(diet, 0), R.id.checkmark_ImageView));
        assertEquals("VG", text(row(diet, 1), R.id.icon_TextView));
        assertEquals(R.drawable.ic_close_24dp, imageOf(row(diet, 1), R.id.checkmark_ImageView));
        // Gluten Free is a "url" icon: the row on screen shows the image downloaded from the server.
        assertEquals(R.drawable.ic_check_24dp, imageOf(row(diet, 2), R.id.checkmark_ImageView));
        // Only the child on screen receives the downloaded image, so the test waits on that child
        // until its cover is no longer the negative circle.
        AppHarness.waitUntil(() -> diet.getChildCount() > 2
                && imageOf(diet.getChildAt(2), R.id.iconCover_ImageView) != R.drawable.ic_icon_circle_cover_negative);
        // The image set on the cover must have an intrinsic width of 48.
        assertEquals(48, ((ImageView) diet.getChildAt(2).findViewById(R.id.iconCover_ImageView)).getDrawable().getIntrinsicWidth());
        AppHarness.screenshot(main, "phone-details-diet");

        tap(main, R.id.ingredients_SegmentedControlButton);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ingredients_ScrollView).getVisibility());
        assertEquals("Eggs, butter, salt.", text(main, R.id.ingredients_TextView));

        // The tip does not come back once dismissed with its button.
        main.onBackPressed();
        AppHarness.idle();
        tapRow(main.findViewById(R.id.foods_ListView), 0);
        AppHarness.waitForDetails(main, "Scrambled Eggs");
        // assertSame shows that no new dialog was created on the second visit.
        assertSame(tip, ShadowDialog.getLatestDialog());
    }

    private interface Steps {
        /**
         * Lets a test pass its steps on Toppings_Activity as a lambda that may throw.
         */
        void on(Toppings_Activity toppings) throws Exception;
    }

    /** Taps the toppings row; runs the given steps on Toppings_Activity and hands its result back. */
    private static void pickToppings(MainActivity main, ListView nutrients, Steps steps) throws Exception {
        tapRow(nutrients, 0);
        Toppings_Activity toppings = AppHarness.next(main, Toppings_Activity.class).get();
        steps.on(toppings);
        // Every step list must end the activity, with Done or with Back, before its result is
        // read.
        assertTrue(toppings.isFinishing());
        // Robolectric does not deliver the result by itself, so the code and data the toppings
        // screen set are passed to MainActivity by hand.
        shadowOf(main).receiveResult(toppings.getIntent(), shadowOf(toppings).getResultCode(), shadowOf(toppings).getResultIntent());
        AppHarness.idle();
    }

    private static void toggle(Toppings_Activity toppings, int position) {
        ListView list = toppings.findViewById(R.id.toppings_ListView);
        // Positions are adapter positions; subtracting the first visible position maps them to the
        // child on screen.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.toggle_Button).performClick();
    }

    @Test
    public void variations() throws Exception {
        JSONObject menu = FeedServer.readMenu();
        // The Cheeseburger also offers Ranch Dressing, none by default.
        menu.getJSONArray("foods").getJSONObject(2).put("toppings", new JSONObject().put("individual", new JSONArray().put(203)));
        AppHarness.serve(menu);
        MainActivity main = AppHarness.launch();
        ListView nutrients = AppHarness.openFood(main, R.id.mealtime3_Button, 0, 0, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.variationsView).getVisibility());
        assertEquals("Single", text(main, R.id.variationLabel));
        // A toppings row comes first, so calories are at index 1.
        assertEquals("610", calories(nutrients, 1));

        pickToppings(main, nutrients, toppings -> {
            toggle(toppings, 0);
            menu(toppings, R.id.action_done);
        });
        assertEquals("Includes 1 topping", text(row(nutrients, 0), R.id.includeToppings_TextView));
        // 610 + Ranch 140 = 750.
        assertEquals("750", calories(nutrients, 1));

        tap(main, R.id.variationButton);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Double", text(sheet.findViewById(R.id.actionSheetOption1), R.id.actionSheetOption1Label));
        // The sheet's first option is Double; picking it closes the sheet and changes the label
        // and the values.
        sheet.findViewById(R.id.actionSheetOption1).performClick();
        AppHarness.idle();
        assertFalse(sheet.isShowing());
        assertEquals("Double", text(main, R.id.variationLabel));
        // Double's 890 plus Ranch 140 = 1,030. The saved entry below keeps 890 and lists the
        // topping in checked_ids instead.
        assertEquals("1,030", calories(nutrients, 1));
        assertEquals("56.5", text(row(nutrients, 2), R.id.proteinValue_TextView));
        AppHarness.screenshot(main, "phone-variation");

        // Add saves the Double with the Ranch picked before the switch.
        menu(main, R.id.action_addtomeal);
        JSONObject saved = ((Nutrition) main.getApplication()).getMealTotalsHashMap().get("food103");
        assertEquals("Cheeseburger (Double)", saved.getString("name"));
        assertEquals(890, saved.getDouble("calories"), 0);
        assertEquals("[203]", saved.getJSONObject("toppings").getJSONArray("checked_ids").toString());
    }

    @Test
    public void toppings() throws Exception {
        AppHarness.serve(FeedServer.readMenu());
        MainActivity main = AppHarness.launch();
        ListView nutrients = AppHarness.openFood(main, R.id.mealtime2_Button, 1, 0, 0);
        assertEquals("Includes 1 topping", text(row(nutrients, 0), R.id.includeToppings_TextView));
        // One topping is checked by default: 120 + 90 = 210.
        assertEquals("210", calories(nutrients, 1));

        pickToppings(main, nutrients, toppings -> {
            assertEquals("Garden Salad", text(toppings, R.id.foodname_TextView));
            ListView list = toppings.findViewById(R.id.toppings_ListView);
            assertEquals("Dressings", text(row(list, 0), R.id.sectionLabel_TextView));
            assertEquals("Ranch Dressing", text(row(list, 0), R.id.rowLabel_TextView));
            assertEquals(R.drawable.ic_checkmark_off_24dp, imageOf(row(list, 0), R.id.checkmark_ImageView));
            assertEquals(R.drawable.ic_checkmark_on_24dp, imageOf(row(list, 1), R.id.checkmark_ImageView));
            // The second Dressings row hides its header, while row 2 starts a new section, Crunch,
            // with a header of its own.
            assertEquals(View.GONE, row(list, 1).findViewById(R.id.sectionHeader_RelativeLayout).getVisibility());
            assertEquals("Crunch", text(row(list, 2), R.id.sectionLabel_TextView));
            AppHarness.screenshot(toppings, "phone-toppings");
            menu(toppings, R.id.action_all);
            assertEquals(R.drawable.ic_checkmark_on_24dp, imageOf(row(list, 2), R.id.checkmark_ImageView));
            menu(toppings, R.id.action_done);
        });
        // 120 + Ranch 140 + Balsamic 90 + Walnuts 180; Ranch is not vegan, the walnuts are tree nuts.
        assertEquals("Includes 3 toppings", text(row(nutrients, 0), R.id.includeToppings_TextView));
        // 120 + 140 + 90 + 180 = 530.
        assertEquals("530", calories(nutrients, 1));
        ListView diet = main.findViewById(R.id.dietallergy_ListView);
        assertEquals(R.drawable.ic_close_24dp, imageOf(row(diet, 1), R.id.checkmark_ImageView));
        // With Ranch checked row 1 turns to a cross, and row 3 shows a check for the walnuts' tree
        // nuts.
        assertEquals(R.drawable.ic_check_24dp, imageOf(row(diet, 3), R.id.checkmark_ImageView));

        pickToppings(main, nutrients, toppings -> {
            // None unchecks everything; the toggle at position 2 further down then leaves only the
            // walnuts.
            menu(toppings, R.id.action_none);
            // A topping's own details, without Add or Favorite.
            tapRow(toppings.findViewById(R.id.toppings_ListView), 2);
            // Tapping the row itself, not its toggle, opens FragmentHolder_Activity with the
            // topping's details.
            FragmentHolder_Activity holder = AppHarness.next(toppings, FragmentHolder_Activity.class).get();
            ListView walnuts = AppHarness.waitForDetails(holder, "Candied Walnuts");
            assertEquals("180", calories(walnuts, 0));
            assertFalse(shadowOf(holder).getOptionsMenu().findItem(R.id.action_addtomeal).isVisible());
            assertFalse(shadowOf(holder).getOptionsMenu().findItem(R.id.action_favorite_add).isVisible());
            AppHarness.screenshot(holder, "phone-topping-details");
            // The details are closed before the toppings screen is used again.
            holder.finish();
            toggle(toppings, 2);
            // Leaving with Back rather than Done still hands the picked toppings back: 120 + 180 =
            // 300 below.
            toppings.onBackPressed();
        });
        assertEquals("Includes 1 topping", text(row(nutrients, 0), R.id.includeToppings_TextView));
        assertEquals("300", calories(nutrients, 1));
        // With Ranch unchecked, row 1 shows a check again.
        assertEquals(R.drawable.ic_check_24dp, imageOf(row(diet, 1), R.id.checkmark_ImageView));
    }

    @Test
    public void searchByNameAndServedAt() throws Exception {
        AppHarness.serve(FeedServer.readMenu());
        MainActivity main = AppHarness.launch();
        menu(main, R.id.action_searchbyname);
        EditText search = main.findViewById(R.id.search_EditText);
        search.setText("pizza");
        // Only ACTION_DOWN is dispatched here, and that is enough to start the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView results = main.findViewById(R.id.foods_ListView);
        AppHarness.waitUntil(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Pesto Veggie Pizza", text(row(results, 0), R.id.rowLabel_TextView));
        AppHarness.screenshot(main, "phone-byname");

        tapRow(results, 0);
        ListView nutrients = AppHarness.waitForDetails(main, "Pesto Veggie Pizza");
        assertEquals("330", calories(nutrients, 0));
        // The locate item lists each meal time and restaurant serving the food.
        menu(main, R.id.action_locate);
        ListView servedAt = main.findViewById(R.id.servedAt_ListView);
        assertEquals(2, servedAt.getAdapter().getCount());
        assertEquals("Dinner", text(row(servedAt, 0), R.id.sectionLabel_TextView));
        assertEquals("Pizza Co.", text(row(servedAt, 0), R.id.rowLabel_TextView));
        assertEquals("Late Night", text(row(servedAt, 1), R.id.sectionLabel_TextView));
        assertEquals("Pizza Co.", text(row(servedAt, 1), R.id.rowLabel_TextView));

        Nutrition nutrition = (Nutrition) main.getApplication();
        tapRow(servedAt, 1);
        // Tapping a served-at row favorites the food for that row's meal time only: 4 but not 3,
        // with the same third argument 5 in both checks.
        assertTrue(nutrition.isFoodInFavoritesForMealTime(105, 4, 5));
        assertFalse(nutrition.isFoodInFavoritesForMealTime(105, 3, 5));
        assertEquals(View.VISIBLE, row(servedAt, 1).findViewById(R.id.favorite_ImageView).getVisibility());
        assertEquals(View.INVISIBLE, row(servedAt, 0).findViewById(R.id.favorite_ImageView).getVisibility());
        // One second of looper time lets the row settle before the screenshot.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppHarness.screenshot(main, "phone-servedat");
        // A second tap on the same row removes that favorite and hides its star.
        tapRow(servedAt, 1);
        assertFalse(nutrition.isFoodInFavoritesForMealTime(105, 4, 5));
        assertEquals(View.INVISIBLE, row(servedAt, 1).findViewById(R.id.favorite_ImageView).getVisibility());
    }

    @Test
    public void searchByNameSendsTheWholeTermAndSurvivesNoAnswer() throws Exception {
        JSONObject menu = FeedServer.readMenu();
        menu.getJSONArray("foods").getJSONObject(2).put("name", "Soup & Sandwich");
        // Both names start with "Soup &", so a single result shows the whole term, "&" and spaces
        // included, reached the server.
        menu.getJSONArray("foods").getJSONObject(3).put("name", "Soup & Salad");
        AppHarness.serve(menu);
        MainActivity main = AppHarness.launch();
        menu(main, R.id.action_searchbyname);
        EditText search = main.findViewById(R.id.search_EditText);
        ListView results = main.findViewById(R.id.foods_ListView);
        AppHarness.enter(search, "soup & salad");
        AppHarness.waitUntil(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Soup & Salad", text(row(results, 0), R.id.rowLabel_TextView));

        // No answer: the search box comes back instead of the loading panel.
        AppHarness.stop();
        AppHarness.enter(search, "pizza");
        // With the server stopped the request gets no answer; the test waits for the loading panel
        // to go, then expects the search box back.
        AppHarness.waitUntil(() -> main.findViewById(R.id.loading_RelativeLayout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_RelativeLayout).getVisibility());
    }

    @Test
    public void backBeforeTheAnswerLeavesTheAppRunning() throws Exception {
        AppHarness.serve(FeedServer.readMenu());
        MainActivity main = AppHarness.launch();
        // The food list, then a food's details, each left with Back before its feed answers.
        ListView foods = AppHarness.openFoods(main, R.id.mealtime1_Button, 0, 0);
        shadowOf(foods).performItemClick(0);
        // executePendingTransactions puts the details fragment in place at once, so the Backs
        // below leave before the fooddetails answer can arrive.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        // The second Back leaves the food list too, back to the groups, whose row 0 is tapped
        // next.
        main.onBackPressed();
        shadowOf((ListView) main.findViewById(R.id.groups_ListView)).performItemClick(0);
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        // One second lets the late answers come in after their screens are gone; the group list
        // must still show Hot Breakfast afterwards.
        AppHarness.runFor(1000);
        assertEquals("Hot Breakfast", text(row(main.findViewById(R.id.groups_ListView), 0), R.id.rowLabel_TextView));
    }
}
