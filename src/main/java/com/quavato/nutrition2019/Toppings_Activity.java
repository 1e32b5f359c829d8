/*
 * Shows a food's toppings as a checkable list and hands the chosen topping IDs back to the
 * activity that started it. onCreate reads the food name and two JSON strings from the intent
 * extras and turns the selected-IDs array into toppingsSelected. configureData then flattens the
 * toppings object into three parallel lists (ID, name, group label) and binds them through
 * Toppings_ArrayAdapter, which edits toppingsSelected in place as rows are toggled. The menu can
 * select all or none, and both Done and Back return the selection as a string result.
 */
package com.quavato.nutrition2019;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Toppings_Activity extends AppCompatActivity {

    /*
    =======================
    ==== Declarations ====
    =======================
    */

    // =================
    // === Variables ===
        String foodName = "";


        /**
         * Parallel lists: index i of each describes the same topping in display order, so one
         * ListView position indexes all three.
         */
        ArrayList<String> toppingsIDs_list = new ArrayList<>();
        ArrayList<String> toppingsNames_list = new ArrayList<>();
        /**
         * Group label per row; the empty string marks an ungrouped topping, which the adapter
         * shows without a section header.
         */
        ArrayList<String> toppingsGroup_list = new ArrayList<>();

        /**
         * Selected topping IDs. This same list object is handed to the adapter, which adds and
         * removes IDs in it as rows are toggled, so edits made in the rows show up here.
         */
        ArrayList<String> toppingsSelected;

    // ===========================
    // === Global Declarations ===
    protected Nutrition mNutrition;


    // =====================
    // === Design Views ===
        TextView foodname_TextView;

        ListView toppings_ListView;


    // ===================
    // === Custom Data ===
    Bundle bundle;
    /**
     * Parsed from the "toppingsObject" extra; configureData reads its "individual_foods" and
     * "groups" sections.
     */
    JSONObject toppingsObject;
    JSONArray toppingsArray;




    // ===============
    // === Adapter ===
    Toppings_ArrayAdapter toppingsArrayAdapter;




    /*
    ==========================
    ==== Configure Views ====
    ==========================
    */

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toppings);

        mNutrition = (Nutrition) getApplicationContext();

        setTitle("Toppings");

        // The caller supplies "foodName", plus "toppingsObject" and "toppingsArray" as JSON text.
        bundle = this.getIntent().getExtras();

        if (bundle != null) {

            foodName = bundle.getString("foodName");

            // A parse failure is only logged, and the fields it would have set keep their current
            // values.
            try {

                toppingsObject = new JSONObject(bundle.getString("toppingsObject"));
                toppingsArray = new JSONArray(bundle.getString("toppingsArray"));

                toppingsSelected = mNutrition.convertJSONArrayToArrayListString(toppingsArray);

            }catch(JSONException e){e.printStackTrace();}

        }

        // === Setup Font ===
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        foodname_TextView = findViewById(R.id.foodname_TextView); foodname_TextView.setTypeface(typeface); foodname_TextView.setText(foodName);

        toppings_ListView = findViewById(R.id.toppings_ListView);

        // Runs after the ListView is looked up, since configureData attaches the adapter and the
        // click listener to it.
        configureData();

    }

    /**
     * Rebuilds the three row lists from toppingsObject and binds a new adapter. Ungrouped toppings
     * come first, then each group's foods in order, which keeps a group's rows together for the
     * adapter's header check. Example: individual foods A and B plus a group "Sauces" with C and D
     * give groups ["", "", "Sauces", "Sauces"], so one header appears, above C.
     */
    private void configureData() {

        // === Reinitialize Data ===
        toppingsIDs_list = new ArrayList<>();
        toppingsNames_list = new ArrayList<>();
        toppingsGroup_list = new ArrayList<>();


        // === Toppings (individual_foods) ===
        try {

            // Each section has its own try, so a missing "individual_foods" object does not stop
            // the groups from loading, and the reverse.
            JSONObject individualfoods_object = toppingsObject.getJSONObject("individual_foods");

            // food_count is stored as a string and parsed again on every pass; children are keyed
            // "food0", "food1" and so on, up to count - 1.
            for (int i = 0; i < Integer.parseInt(individualfoods_object.getString("food_count")); i++) {

                JSONObject topping_object = individualfoods_object.getJSONObject("food" + i);

                toppingsIDs_list.add(topping_object.getString("id"));
                toppingsNames_list.add(topping_object.getString("name"));
                toppingsGroup_list.add("");

            }

        }catch(JSONException e){e.printStackTrace();}


        // === Groups of Toppings (groups -> foods) ===
        try {

            JSONObject group_object = toppingsObject.getJSONObject("groups");

            // Groups are keyed "group0", "group1" and so on, counted by group_count; each holds a
            // label and a foods object shaped like individual_foods.
            for (int i = 0; i < Integer.parseInt(group_object.getString("group_count")); i++) {

                JSONObject topping_group = group_object.getJSONObject("group" + i);

                String sectionLabel = topping_group.getString("label");

                JSONObject topping_foods_object = topping_group.getJSONObject("foods");

                for (int j = 0; j < Integer.parseInt(topping_foods_object.getString("food_count")); j++) {

                    JSONObject topping_object = topping_foods_object.getJSONObject("food" + j);

                    toppingsIDs_list.add(topping_object.getString("id"));
                    toppingsNames_list.add(topping_object.getString("name"));
                    // Every food in a group carries the group's label, so the adapter can tell
                    // where a new section starts.
                    toppingsGroup_list.add(sectionLabel);

                }

            }

        }catch(JSONException e){e.printStackTrace();}


        // The adapter takes arrays, so the lists are copied here; the lists stay the source for
        // click lookups.
        String[] toppingsIDs_array = new String[toppingsIDs_list.size()];
        toppingsIDs_array = toppingsIDs_list.toArray(toppingsIDs_array);

        String[] toppingsNames_array = new String[toppingsNames_list.size()];
        toppingsNames_array = toppingsNames_list.toArray(toppingsNames_array);

        String[] toppingsGroup_array = new String[toppingsGroup_list.size()];
        toppingsGroup_array = toppingsGroup_list.toArray(toppingsGroup_array);


        // === Define Adapter ===
        toppingsArrayAdapter = new Toppings_ArrayAdapter(

                getApplicationContext(),

                toppingsIDs_array,
                toppingsNames_array,
                toppingsGroup_array,

                toppingsSelected,

                toppings_ListView

        );

        // === Set Adapter ===
        toppings_ListView.setAdapter(toppingsArrayAdapter);

        // === Notify Adapter that Data has Changed ===
        toppingsArrayAdapter.notifyDataSetChanged();

        // Rows draw their own header and rule images, so the list's divider is removed.
        toppings_ListView.setDivider(null);
        toppings_ListView.setDividerHeight(0);


        // The adapter's isEnabled returns true, so taps on a row outside its toggle button arrive
        // here with i as the adapter position.
        toppings_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // === Get Topping ID & Name ===
                String topping_id = toppingsIDs_list.get(i);
                String topping_name = toppingsNames_list.get(i);


                // === Go to FragmentHolder Activity ===
                Intent fragmentIntent = new Intent(getApplicationContext(), FragmentHolder_Activity.class);

                Bundle bundle = new Bundle();

                // The ID must be numeric text, since it is passed on as an int.
                bundle.putInt("foodValue", Integer.parseInt(topping_id));
                bundle.putString("foodName", topping_name);

                // Flags for FragmentHolder_Activity: not a primary food, with both the add and
                // favorite buttons turned off.
                bundle.putBoolean("isPrimaryFood", false);

                bundle.putBoolean("showAddButton", false);
                bundle.putBoolean("showFavoriteButton", false);

                fragmentIntent.putExtras(bundle);

                startActivity(fragmentIntent);

            }

        });

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {

        // Clearing first stops a repeat call from adding the items twice.
        menu.clear();

        getMenuInflater().inflate(R.menu.activity_toppings, menu);

        // === Sets Icon Colors to White ===
        for (int i = 0; i < menu.size(); i++) {

            Drawable drawable = menu.getItem(i).getIcon();

            if (drawable != null) {

                // mutate gives this item its own drawable state, so the white filter does not
                // carry over to other uses of the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

            }

        }

        return true;

    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        // Done returns the selection in the list's string form, for example "[12, 40]", and closes
        // the screen.
        if (item.getItemId() == R.id.action_done) {

            // === Set Required Result Specifications ===
            Intent returnIntent = new Intent();

            returnIntent.putExtra("toppingsSelected", toppingsSelected.toString());

            setResult(RESULT_OK, returnIntent);

            // === Close Activity ===
            finish();

        }else {

            int itemId = item.getItemId();

            // All and None replace toppingsSelected with a new list instead of editing the old
            // one.
            if (itemId == R.id.action_all) {

                toppingsSelected = new ArrayList<>();

                for (String topping : toppingsIDs_list) {toppingsSelected.add(topping);}

            }else if (itemId == R.id.action_none) {

                toppingsSelected = new ArrayList<>();

            }


            // A new adapter is needed because the adapter keeps a final reference to the old
            // selection list. This also runs for any other menu item, which rebinds with the list
            // unchanged.
            String[] toppingsIDs_array = new String[toppingsIDs_list.size()];
            toppingsIDs_array = toppingsIDs_list.toArray(toppingsIDs_array);

            String[] toppingsNames_array = new String[toppingsNames_list.size()];
            toppingsNames_array = toppingsNames_list.toArray(toppingsNames_array);

            String[] toppingsGroup_array = new String[toppingsGroup_list.size()];
            toppingsGroup_array = toppingsGroup_list.toArray(toppingsGroup_array);

            toppingsArrayAdapter = new Toppings_ArrayAdapter(

                    getApplicationContext(),

                    toppingsIDs_array,
                    toppingsNames_array,
                    toppingsGroup_array,

                    toppingsSelected,

                    toppings_ListView

            );

            toppings_ListView.setAdapter(toppingsArrayAdapter);

            toppingsArrayAdapter.setNotifyOnChange(false);

            // === Notify Adapter that Data has Changed ===
            toppingsArrayAdapter.notifyDataSetChanged();

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Back returns the same result as Done, so leaving by either path keeps the edits; finish is
     * called in place of the default handling.
     */
    @Override public void onBackPressed() {

        Intent returnIntent = new Intent();

        returnIntent.putExtra("toppingsSelected", toppingsSelected.toString());

        setResult(RESULT_OK, returnIntent);

        // === Close Activity ===
        finish();

    }

}
