package com.quavato.nutrition2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import feed.FeedServer;

/**
 * Tablet My Meal table and Favorites tab, with foods put there through the tablet search screen.
 * Also writes target/tablet-mymeal.png, target/tablet-iconmeaning.png and target/tablet-favorites.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-large-land")
public class TabletMyMealFavoritesTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHarness.serve(FeedServer.readMenu());
        main = AppHarness.launch();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        AppHarness.idle();
    }

    private View row(int list, int position) {
        AppHarness.idle();
        return ((RecyclerView) main.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        AppHarness.idle();
    }

    private String text(int list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int shown(int list, int position, int id) {
        return row(list, position).findViewById(id).getVisibility();
    }

    /** On the search screen: picks meal time, restaurant and the first group, then opens a food's label. */
    private void openFood(int mealTime, int restaurant, int food, String name) {
        click(R.id.btn_mealtime);
        tap(R.id.rv_mealtime, mealTime, R.id.cell_layout);
        tap(R.id.rv_restaurant, restaurant, R.id.cell_layout);
        tap(R.id.rv_group, 0, R.id.cell_layout);
        AppHarness.waitUntil(() -> ((RecyclerView) main.findViewById(R.id.rv_foods)).getAdapter() != null);
        pickFood(food, name);
    }

    private void pickFood(int food, String name) {
        tap(R.id.rv_foods, food, R.id.cell_layout);
        AppHarness.waitUntil(() -> text(R.id.foodname_TextView).equals(name));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void dialogButton(int which) {
        dialog().getButton(which).performClick();
        AppHarness.idle();
    }

    @Test
    public void myMealTableFollowsQuantitiesToppingsAndRemoval() throws Exception {
        openFood(0, 0, 1, "Buttermilk Pancakes");
        click(R.id.btn_addtomymeal);
        pickFood(0, "Scrambled Eggs");
        click(R.id.btn_addtomymeal);
        assertEquals("2", text(R.id.badge_mymeal));
        click(R.id.nav_mymeal);

        // Rows: header, pancakes (1), Maple Syrup (2), Fruit (3), Blueberries (4), pancakes total (5),
        // eggs (6), no toppings (7), eggs total (8), meal total (9), footer (10), disclaimer (11).
        int rv = R.id.rv_mymeal;
        assertEquals("CALORIES", text(rv, 0, R.id.tv_header_nutrient1));
        assertEquals("SODIUM (mg)", text(rv, 0, R.id.tv_header_nutrient7));
        assertEquals(View.GONE, shown(rv, 0, R.id.tv_header_nutrient8));
        assertEquals("Buttermilk Pancakes", text(rv, 1, R.id.tv_foodsubtotal_foodname));
        assertEquals("520", text(rv, 1, R.id.tv_foodsubtotal_nutrient1));
        assertEquals("Maple Syrup", text(rv, 2, R.id.tv_topping_foodname));
        assertEquals(View.VISIBLE, shown(rv, 2, R.id.img_topping_checkmark_checked));
        assertEquals(View.INVISIBLE, shown(rv, 4, R.id.img_topping_checkmark_checked));
        assertEquals("620", text(rv, 5, R.id.tv_foodtotal_nutrient1));
        assertEquals("+1", text(rv, 5, R.id.tv_foodtotal_numtoppings));
        assertEquals("830", text(rv, 9, R.id.tv_mealtotal_nutrient1));
        assertEquals("Values are estimates based on standard recipes.", text(rv, 11, R.id.tv_disclaimer));

        // Two pancakes, then two servings of the checked single topping Maple Syrup.
        tap(rv, 1, R.id.btn_foodsubtotal_quantity);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", text(rv, 1, R.id.tv_foodsubtotal_quantity));
        assertEquals("1,450", text(rv, 9, R.id.tv_mealtotal_nutrient1));
        tap(rv, 2, R.id.btn_topping_quantity);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", text(rv, 2, R.id.tv_topping_quantity));
        assertEquals("720", text(rv, 5, R.id.tv_foodtotal_nutrient1));
        assertEquals("1,650", text(rv, 9, R.id.tv_mealtotal_nutrient1));

        // Check Blueberries, uncheck Maple Syrup.
        tap(rv, 4, R.id.btn_topping_toggle);
        assertEquals(View.VISIBLE, shown(rv, 4, R.id.img_topping_checkmark_checked));
        assertEquals("741", text(rv, 5, R.id.tv_foodtotal_nutrient1));
        assertEquals("+2", text(rv, 5, R.id.tv_foodtotal_numtoppings));
        tap(rv, 2, R.id.btn_topping_toggle);
        assertEquals("541", text(rv, 5, R.id.tv_foodtotal_nutrient1));
        assertEquals("+1", text(rv, 5, R.id.tv_foodtotal_numtoppings));
        assertEquals("1,292", text(rv, 9, R.id.tv_mealtotal_nutrient1));
        AppHarness.screenshot(main, "tablet-mymeal");

        // Edit mode: tapping the eggs' total removes them; Done leaves edit mode.
        click(R.id.nav_delete_button);
        assertEquals(View.VISIBLE, shown(rv, 8, R.id.rl_foodtotal_deletefood));
        tap(rv, 8, R.id.cell_layout);
        assertEquals("1", text(R.id.badge_mymeal));
        assertEquals("Meal Totals", text(rv, 6, R.id.tv_mealtotal_mealtotals));
        assertEquals("1,082", text(rv, 6, R.id.tv_mealtotal_nutrient1));
        click(R.id.nav_done_button);
        assertEquals(View.INVISIBLE, shown(rv, 5, R.id.rl_foodtotal_deletefood));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_rl_delete).getVisibility());
        assertEquals(1, ((Nutrition) main.getApplication()).getNumberFoodsInMeal());
    }

    @Test
    public void iconsInMyMealTellTheirMeaning() throws Exception {
        openFood(3, 0, 0, "Pesto Veggie Pizza");
        click(R.id.btn_addtomymeal);
        click(R.id.nav_mymeal);

        tap(R.id.rv_mymeal, 1, R.id.icon98);
        assertEquals("DID YOU KNOW?:\nOur pesto is made fresh every morning.", dialogMessage());
        AppHarness.screenshot(main, "tablet-iconmeaning");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        tap(R.id.rv_mymeal, 1, R.id.icon99);
        assertEquals("Crust, basil pesto (pine nuts), mozzarella, peppers, onion.", dialogMessage());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        tap(R.id.rv_mymeal, 1, R.id.icon1);
        assertEquals("Vegetarian", dialogMessage());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        tap(R.id.rv_mymeal, 1, R.id.icon51);
        assertEquals("Contains Tree Nuts", dialogMessage());
    }

    @Test
    public void favoritesTabShowsLabelAddsToMealAndUnfavorites() throws Exception {
        openFood(0, 0, 1, "Buttermilk Pancakes");
        click(R.id.btn_label_favorite);
        click(R.id.nav_favorites);

        click(R.id.meal2_Button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptylist_TextView).getVisibility());
        click(R.id.meal1_Button);
        assertEquals("Grill", text(R.id.rv_foods, 0, R.id.sectionLabel_TextView));
        assertEquals("Buttermilk Pancakes", text(R.id.rv_foods, 0, R.id.rowLabel_TextView));
        tap(R.id.rv_foods, 0, R.id.cell_layout);

        // Label rows: toppings, calories, carbs/protein/fat, three generic rows, grams / %DV.
        int rv = R.id.rv_label_nutrients;
        assertEquals("Buttermilk Pancakes", text(R.id.foodname_TextView));
        assertEquals("Includes 1 topping", text(rv, 0, R.id.includeToppings_TextView));
        assertEquals("620", text(rv, 1, R.id.caloriesValue_TextView));
        assertEquals("104", text(rv, 2, R.id.carbsValue_TextView));
        tap(rv, 6, R.id.pdv_gmgpdv_SegmentedControlButton);
        assertEquals("38", text(rv, 2, R.id.carbsValue_TextView));
        assertEquals("%", text(rv, 2, R.id.carbsUnit_TextView));
        click(R.id.dietallergy_SegmentedControlButton);
        assertEquals("Vegetarian", text(R.id.rv_label_dietallergy, 0, R.id.rowLabel_TextView));
        assertEquals(View.GONE, shown(R.id.rv_label_dietallergy, 0, R.id.alpha_RelativeLayout));
        assertEquals(View.VISIBLE, shown(R.id.rv_label_dietallergy, 1, R.id.alpha_RelativeLayout));
        click(R.id.ingredients_SegmentedControlButton);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ingredients_ScrollView).getVisibility());
        assertEquals("Flour, buttermilk, eggs, sugar, baking powder.", text(R.id.ingredients_TextView));

        // The toppings tray: None, then All.
        tap(rv, 0, R.id.cell_layout);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(R.id.tv_toppings_tray_action_none);
        assertEquals("Includes 0 toppings", text(rv, 0, R.id.includeToppings_TextView));
        assertEquals(View.INVISIBLE, shown(R.id.rv_toppings_tray_toppings, 0, R.id.img_topping_checkmark_checked));
        click(R.id.tv_toppings_tray_action_all);
        assertEquals("Includes 2 toppings", text(rv, 0, R.id.includeToppings_TextView));
        assertEquals("641", text(rv, 1, R.id.caloriesValue_TextView));
        assertEquals(View.VISIBLE, shown(R.id.rv_toppings_tray_toppings, 2, R.id.img_topping_checkmark_checked));
        AppHarness.screenshot(main, "tablet-favorites");

        click(R.id.btn_addtomymeal);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_isinmymeal).getVisibility());
        assertEquals("1", text(R.id.badge_mymeal));
        Nutrition nutrition = (Nutrition) main.getApplication();
        JSONObject toppings = nutrition.getMealTotalsHashMap().get("food102").getJSONObject("toppings");
        assertEquals(2, toppings.getJSONArray("checked_ids").length());
        assertEquals(2, toppings.getInt("checked"));

        // The star unfavorites it: the list empties and the label gives way to the instructions.
        click(R.id.btn_label_favorite);
        assertFalse(nutrition.isFoodInFavoritesForMealTime(102, 1, 3));
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptylist_TextView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.instructions_foods).getVisibility());
    }
}
