/*
 * Lets the user edit search filters: a switch plus nutrient and diet/allergy criteria, shown in
 * two lists that a segmented control swaps between. onCreate reads the switch from shared
 * preferences and records a text snapshot of the switch and both app-wide criteria maps before the
 * adapters are attached. The row adapters then edit those maps on the Nutrition application object
 * while the screen is open. When Done is tapped, a second snapshot is compared with the first to
 * raise mFilterCriteriaHaveChanged, the switch and both criteria are written to shared
 * preferences, and the activity finishes.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavato.SegmentedControl;

import java.util.ArrayList;

public class Filters_Activity extends AppCompatActivity {

    // Application instance holding the app-wide state
    protected Nutrition mNutrition;

    /**
     * Snapshot taken in onCreate: "true" or "false" followed by the toString of the nutrient and
     * diet/allergy criteria, e.g. "false{...}{...}".
     */
    String old_criteria_string = "";
    /**
     * Built the same way when Done is tapped; it differs from the old snapshot only if the switch
     * or a criteria value changed.
     */
    String new_criteria_string = "";

    /**
     * Its state is stored under the "search_switchIsOn_parameters" preference and restored on
     * every onCreate.
     */
    Switch toggle_Switch;

    /**
     * Chooses which of the two ListViews is visible.
     */
    SegmentedControl toggle_SegmentedControl;

    ListView nutrients_ListView;
    Filters_Nutrients_ArrayAdapter filtersNutrientsArrayAdapter;

    ListView dietallergy_ListView;
    Filters_DietAllergy_ArrayAdapter filtersDietAllergyArrayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        // Setup the Application
        mNutrition = (Nutrition)getApplicationContext();

        // Setup the activity title
        setTitle("Filters");

        // Set the switch to which we last set it in Shared Preferences
        toggle_Switch = (Switch) findViewById(R.id.toggle_Switch);
        // Falls back to off when the preference has never been saved.
        toggle_Switch.setChecked(mNutrition.getSharedPreferencesBoolean("search_switchIsOn_parameters",false));
        // The snapshot is taken here, before any row can write into the shared criteria maps, so
        // it reflects the state on entry.
        old_criteria_string = (toggle_Switch.isChecked() ? "true" : "false");
        old_criteria_string = old_criteria_string + mNutrition.getSearchNutrients().toString() + mNutrition.getSearchDietAllergy().toString();

        //Setup the ListViews
        nutrients_ListView = (ListView) findViewById(R.id.nutrients_ListView);
        dietallergy_ListView = (ListView) findViewById(R.id.dietallergy_ListView);

        // We want to be able to dismiss the keyboard if the user scrolls when is is showing
        nutrients_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every scroll state change, including the return to idle, not only when
                // scrolling starts.
                clearFocusAndHideKeyboard(view);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        // We want the ListView to have no dividers, just the Adapter in each cell
        nutrients_ListView.setDivider(null);
        // Setting only a null divider keeps the previous divider height; the height is cleared as
        // well.
        nutrients_ListView.setDividerHeight(0);

        dietallergy_ListView.setDivider(null);
        dietallergy_ListView.setDividerHeight(0);

        //Setup the Segmented Control
        toggle_SegmentedControl = (SegmentedControl) findViewById(R.id.toggle_SegmentedControl);
        toggle_SegmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id is ignored, so both lists keep their current visibility.
                switch (checkedId) {
                    case R.id.nutrition_SegmentedControlButton:
                        nutrients_ListView.setVisibility(View.VISIBLE);
                        dietallergy_ListView.setVisibility(View.GONE);
                        clearFocusAndHideKeyboard(toggle_SegmentedControl);
                        break;
                    case R.id.dietallergy_SegmentedControlButton:
                        nutrients_ListView.setVisibility(View.GONE);
                        dietallergy_ListView.setVisibility(View.VISIBLE);
                        clearFocusAndHideKeyboard(toggle_SegmentedControl);
                        break;
                }
            }
        });

        // Nutrients_ArrayAdapter
        ArrayList<String> nutrients_slugs_arraylist = mNutrition.getAllNutrientsSlugs();
        // The adapter takes a String[], so the slug list is copied into an array of exactly its
        // size.
        String[] nutrients_slugs = nutrients_slugs_arraylist.toArray(new String[nutrients_slugs_arraylist.size()]);
        filtersNutrientsArrayAdapter = new Filters_Nutrients_ArrayAdapter(getApplicationContext(), nutrients_slugs);

        nutrients_ListView.setAdapter(filtersNutrientsArrayAdapter);
        filtersNutrientsArrayAdapter.notifyDataSetChanged();

        // Diet_Allergy_ArrayAdapter
        ArrayList<String> dietallergy_keys_arraylist = mNutrition.getDietAllergyKeys();
        String[] dietallergy_keys = dietallergy_keys_arraylist.toArray(new String[dietallergy_keys_arraylist.size()]);
        // Row keys are taken by position here; the adapter's icon data and key lookups rely on the
        // same order.
        filtersDietAllergyArrayAdapter = new Filters_DietAllergy_ArrayAdapter(getApplicationContext(), dietallergy_keys);

        dietallergy_ListView.setAdapter(filtersDietAllergyArrayAdapter);
        filtersDietAllergyArrayAdapter.notifyDataSetChanged();

        // Runs on every creation, but the dialog appears only until its positive button has been
        // tapped once.
        doTour();
    }


    void doTour() {
        // tour_notifyFilters
        if (mNutrition.getSharedPreferencesBoolean("tour_notifyFilters",false) == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final String ok_button = getResources().getString(R.string.tour_notifyFilters_button_positive);
            builder.setTitle(getResources().getString(R.string.tour_notifyFilters_title));
            builder.setMessage(getResources().getString(R.string.tour_notifyFilters_message));
            builder.setPositiveButton(ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mNutrition.setSharedPreferencesBoolean("tour_notifyFilters",true);
                }
            });
            builder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps the items from being added twice if the menu is rebuilt.
        menu.clear();

        getMenuInflater().inflate(R.menu.activity_filters, menu);

        // We set the ColorFilter on each item in the Menu
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                // mutate() gives this item its own drawable state, so the white tint does not
                // spread to other users of the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_done:
                new_criteria_string = (toggle_Switch.isChecked() ? "true" : "false");
                new_criteria_string = new_criteria_string + mNutrition.getSearchNutrients().toString() + mNutrition.getSearchDietAllergy().toString();
                // The flag is only ever raised here, never cleared, so an unchanged visit leaves
                // whatever value it already had.
                if (old_criteria_string.equals(new_criteria_string) == false) {
                    mNutrition.mFilterCriteriaHaveChanged = true;
                }

                // Record the current state of the Switch
                mNutrition.setSharedPreferencesBoolean("search_switchIsOn_parameters", toggle_Switch.isChecked());

                // Save the states of the Criteria
                mNutrition.setSharedPreferencesForNutrientsFilter(mNutrition.getSearchNutrients());
                // Both criteria are persisted even if nothing changed.
                mNutrition.setSharedPreferencesForDietAllergyFilter(mNutrition.getSearchDietAllergy());

                // Close this activity and return (like the Back button)
                finish();

                break;
        }
        // Done also falls through to the superclass after finish(); other items, such as Up
        // navigation, are handled only there.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the soft keyboard of v's window; focus itself is left as it is.
     */
    void clearFocusAndHideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    }
}
