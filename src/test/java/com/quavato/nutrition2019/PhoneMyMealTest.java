/*
 * Exercises My Meal. The first test adds and removes a food with the details' add item and watches
 * the tab badge. The second works through the tab's list: its quantity dialog, details, toppings,
 * totals and removal. Foods are reached with AppHarness.openFood, and after each add four Backs
 * return to the meal-time buttons so the next openFood can start from them. dialog() and press()
 * idle the main looper around each AlertDialog, so clicks and list updates have run before the
 * asserts. The last test uses a shorter screen to check that a scrolled list opens the tapped row.
 */
package com.quavato.nutrition2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import feed.FeedServer;

/** Phone: adding foods to My Meal from their details, and the My Meal tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneMyMealTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    private static View row(MainActivity main, int position) {
        // getChildAt indexes the rows laid out on screen, so position counts from the first
        // visible row; the scrolled test depends on this.
        return ((ListView) main.findViewById(R.id.mymeal_ListView)).getChildAt(position);
    }

    private static AlertDialog dialog() {
        // Idles first, so the dialog opened by the preceding click is showing before it is
        // fetched.
        AppHarness.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHarness.idle();
    }

    @Test
    public void addAndRemoveFromDetails() throws Exception {
        AppHarness.serve(FeedServer.readMenu());
        MainActivity main = AppHarness.launch();
        Nutrition nutrition = (Nutrition) main.getApplication();
        // Lunch → Grill → Burgers → Cheeseburger.
        AppHarness.openFood(main, R.id.mealtime2_Button, 0, 0, 0);
        shadowOf(main).clickMenuItem(R.id.action_addtomeal);
        AppHarness.idle();
        AppHarness.screenshot(main, "phone-mymeal-added");
        // The badge shows how many foods are in the meal; 103 is the id the added food is then
        // checked under.
        assertEquals("1", AppHarness.text(main.getWindow().getDecorView(), R.id.badge_mymeal));
        assertEquals(View.VISIBLE, main.findViewById(R.id.badge_mymeal).getVisibility());
        assertTrue(nutrition.isFoodInMeal(103));
        // Totals are kept per food under "food" plus its id, with numbers stored as strings such
        // as 610.0.
        assertEquals("610.0", nutrition.getMealTotalsHashMap().get("food103").getString("calories"));

        // The same item removes the food when it is already in the meal, which hides the badge.
        shadowOf(main).clickMenuItem(R.id.action_addtomeal);
        AppHarness.idle();
        assertEquals(View.GONE, main.findViewById(R.id.badge_mymeal).getVisibility());
        assertFalse(nutrition.isFoodInMeal(103));
    }

    @Test
    public void myMealTab() throws Exception {
        AppHarness.serve(FeedServer.readMenu());
        MainActivity main = AppHarness.launch();
        Nutrition nutrition = (Nutrition) main.getApplication();
        // Lunch: Cheeseburger (Grill → Burgers), then Garden Salad (Greens → Salads, 1 topping checked).
        AppHarness.openFood(main, R.id.mealtime2_Button, 0, 0, 0);
        shadowOf(main).clickMenuItem(R.id.action_addtomeal);
        // Four Backs undo the four screens openFood went through (meal time, restaurant, group and
        // food), back to the meal-time buttons.
        AppHarness.back(main, 4);
        AppHarness.openFood(main, R.id.mealtime2_Button, 1, 0, 0);
        shadowOf(main).clickMenuItem(R.id.action_addtomeal);
        main.findViewById(R.id.nav_mymeal).performClick();
        AppHarness.idle();
        assertEquals("Cheeseburger (Single)", AppHarness.text(row(main, 0), R.id.rowLabel_TextView));
        assertEquals("Garden Salad", AppHarness.text(row(main, 1), R.id.rowLabel_TextView));
        // "+1" counts the salad topping that is checked by default.
        assertEquals("+1", AppHarness.text(row(main, 1), R.id.plustoppings_TextView));

        // A row opens and closes.
        row(main, 0).findViewById(R.id.toggle_Button).performClick();
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.details_RelativeLayout).getVisibility());
        row(main, 0).findViewById(R.id.toggle_Button).performClick();
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.details_RelativeLayout).getVisibility());

        // Quantity 1 → 1.5 → 2 with +, then Done.
        row(main, 0).findViewById(R.id.toggle_Button).performClick();
        row(main, 0).findViewById(R.id.detail_quantity_Button).performClick();
        AlertDialog quantity = dialog();
        quantity.findViewById(R.id.plus_Button).performClick();
        quantity.findViewById(R.id.plus_Button).performClick();
        // The neutral button is Done; it writes the dialog's value back to the row's quantity
        // field.
        press(quantity, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("2", AppHarness.text(row(main, 0), R.id.quantity_EditText));

        // Its details, and back with Done; then the quantity dialog again, Done alone keeps 2.
        row(main, 0).findViewById(R.id.detail_details_Button).performClick();
        AppHarness.idle();
        assertEquals("Cheeseburger (Single)", AppHarness.text(main.getWindow().getDecorView(), R.id.foodname_TextView));
        shadowOf(main).clickMenuItem(R.id.action_done);
        AppHarness.idle();
        row(main, 0).findViewById(R.id.quantity_Button).performClick();
        quantity = dialog();
        // The dialog opens on the stored 2, and Done with no change keeps it.
        assertEquals("2", AppHarness.text(quantity.getWindow().getDecorView(), R.id.quantity_value_TextView));
        press(quantity, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("2", AppHarness.text(row(main, 0), R.id.quantity_EditText));
        // The stored quantity is the string 2.0.
        assertEquals("2.0", nutrition.getMealTotalsHashMap().get("food103").getString("quantity"));

        // The salad's toppings: All, Done.
        row(main, 1).findViewById(R.id.toggle_Button).performClick();
        row(main, 1).findViewById(R.id.detail_toppings_Button).performClick();
        Toppings_Activity toppings = AppHarness.next(main, Toppings_Activity.class).get();
        shadowOf(toppings).clickMenuItem(R.id.action_all);
        shadowOf(toppings).clickMenuItem(R.id.action_done);
        // Robolectric does not pass a result between activities built apart, so the result
        // Toppings_Activity set is handed to MainActivity by hand.
        shadowOf(main).receiveResult(toppings.getIntent(), Activity.RESULT_OK, shadowOf(toppings).getResultIntent());
        AppHarness.idle();
        // After All, three of the salad's toppings are counted.
        assertEquals("+3", AppHarness.text(row(main, 1), R.id.plustoppings_TextView));
        AppHarness.screenshot(main, "phone-mymeal");

        // Meal totals: 2 × 610 + salad 120 + Ranch 140 + Balsamic 90 + Walnuts 180.
        shadowOf(main).clickMenuItem(R.id.action_mealtotals);
        AppHarness.idle();
        AppHarness.screenshot(main, "phone-mymeal-totals");
        assertEquals("2 Foods", AppHarness.text(main.getWindow().getDecorView(), R.id.foodname_TextView));
        // 2 × 610 = 1,220, plus 120 + 140 + 90 + 180 = 530, gives 1,750, shown with a grouping
        // comma.
        assertEquals("1,750", AppHarness.text(main.getWindow().getDecorView(), R.id.caloriesValue_TextView));
        shadowOf(main).clickMenuItem(R.id.action_done);
        AppHarness.idle();

        // Remove one (the open salad), then all.
        row(main, 1).findViewById(R.id.detail_remove_Button).performClick();
        // The salad's row is still open from the toppings step, so its remove button is on screen;
        // the positive button confirms the removal.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, ((ListView) main.findViewById(R.id.mymeal_ListView)).getCount());
        assertEquals("1", AppHarness.text(main.getWindow().getDecorView(), R.id.badge_mymeal));
        // 104 is the id the removed salad is checked under.
        assertFalse(nutrition.isFoodInMeal(104));
        shadowOf(main).clickMenuItem(R.id.action_removeall);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Remove-all also asks first; once it is confirmed the meal holds 0 foods, the empty text
        // shows and the badge hides.
        assertEquals(0, nutrition.getNumberFoodsInMeal());
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptylist_TextView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.badge_mymeal).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h200dp")
    public void scrolledMealOpensTheTappedRow() throws Exception {
        AppHarness.serve(FeedServer.readMenu());
        MainActivity main = AppHarness.launch();
        // Cheeseburger, Garden Salad and Scrambled Eggs on a screen that shows fewer rows.
        int[][] foods = {{R.id.mealtime2_Button, 0}, {R.id.mealtime2_Button, 1}, {R.id.mealtime1_Button, 0}};
        for (int[] food : foods) {
            AppHarness.openFood(main, food[0], food[1], 0, 0);
            shadowOf(main).clickMenuItem(R.id.action_addtomeal);
            AppHarness.back(main, 4);
        }
        main.findViewById(R.id.nav_mymeal).performClick();
        AppHarness.idle();
        ListView meal = main.findViewById(R.id.mymeal_ListView);
        // setSelection(1) scrolls so that the second food is the first row on screen.
        meal.setSelection(1);
        AppHarness.idle();
        assertEquals(1, meal.getFirstVisiblePosition());
        // row(main, 0) is now the first visible child, which holds adapter position 1. Its toggle
        // must open the Garden Salad, not the first food in the adapter.
        row(main, 0).findViewById(R.id.toggle_Button).performClick();
        assertEquals("Garden Salad", AppHarness.text(row(main, 0), R.id.rowLabel_TextView));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.details_RelativeLayout).getVisibility());
    }
}
