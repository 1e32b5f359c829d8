/*
 * Shows the foods in the user's current meal as a list, and lets the user clear the meal or view
 * its combined nutrition totals. onCreateView takes the shared Nutrition application object.
 * configureData then rebuilds the ID and name lists from it and installs a fresh
 * MyMeal_ArrayAdapter. refreshMenuStatus enables the menu icons and tints them white when the meal
 * has foods, and disables and dims them when it is empty. The totals action sums each food's
 * nutrients with its checked toppings, weighted by quantity, and opens Universal_Details_Fragment
 * with the result. Toppings chosen on another screen return through onActivityResult and are saved
 * against the food whose row is open.
 */
package com.quavato.nutrition2019;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMeal_Fragment extends Fragment {

    private static final String TAG = "MyMeal_Fragment";

    /**
     * Replaced on every configureData call; onActivityResult only notifies it, because a toppings
     * change leaves the list of IDs the same.
     */
    MyMeal_ArrayAdapter myMealArrayAdapter;
    TextView emptylist_TextView;
    ListView mymeal_ListView;

    View view;
    protected Nutrition mNutrition;

    ArrayList<String> foodNames_list = new ArrayList<>();
    /**
     * Filled by configureData in the order getFoodsInMealArray returns; list row positions are
     * used directly as indexes into this list by removeFoodAtPosition and onActivityResult.
     */
    ArrayList<Integer> foodIDs_list = new ArrayList<>();

    /**
     * Kept so refreshMenuStatus can restyle the items whenever the meal changes; it stays null
     * until onCreateOptionsMenu runs, and until then refreshMenuStatus does nothing.
     */
    Menu mMenu;

    public MyMeal_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_mymeal, container, false);

        // Throws at once if the fragment is not attached, rather than failing later on a null
        // activity.
        FragmentActivity activity = Objects.requireNonNull(getActivity());

        // The application object holds the meal state that this screen shares with others.
        mNutrition = (Nutrition) activity.getApplication();

        super.onCreate(savedInstanceState);

        getActivity().setTitle(mNutrition.getCurrentSectionTitle());
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);

        mymeal_ListView = view.findViewById(R.id.mymeal_ListView);
        emptylist_TextView = view.findViewById(R.id.emptylist_TextView);

        // Runs after mNutrition and mymeal_ListView are assigned, because configureData reads the
        // meal from the first and sets the adapter on the second.
        configureData();

        return view;
    }

    /**
     * Takes the name of the top back stack entry, finds the fragment whose tag is that name, and
     * puts it into frame_main; this relies on entries being named after their fragment tag, as the
     * totals action does with "mymeal_list".
     */
    private void checkForFragmentStack() {
        //region FragmentStack Stuff
        FragmentManager fm = getFragmentManager();
        int stackCount = fm.getBackStackEntryCount();
        Log.d(TAG, "backstack.count = " + String.valueOf(stackCount));
        if (stackCount > 0) {
            String title = fm.getBackStackEntryAt(stackCount-1).getName();
            Fragment f = getFragmentManager().findFragmentByTag(title);
            getFragmentManager().beginTransaction().replace(R.id.frame_main, f).commit();
        }

        //endregion FragmentStack Stuff
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mymeal_ListView.setDivider(null);
        mymeal_ListView.setDividerHeight(0);
        // When the adapter has no rows, the list hides itself and emptylist_TextView is shown
        // instead.
        mymeal_ListView.setEmptyView(emptylist_TextView);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from the activity or an earlier inflation from piling up
        // beside this fragment's menu.
        menu.clear();
        mMenu = menu;
        inflater.inflate(R.menu.fragment_mymeal, menu);

        // Safe to style here because configureData already filled foodIDs_list during
        // onCreateView.
        refreshMenuStatus();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only items that have an icon are touched; any item without an icon keeps its current enabled
     * state.
     */
    void refreshMenuStatus() {
        if (mMenu != null) {
            for (int i = 0; i < mMenu.size(); i++) {
                Drawable drawable = mMenu.getItem(i).getIcon();
                if (drawable != null) {
                    // Mutating gives this item its own drawable state, so the color filter does
                    // not tint other users of the same resource.
                    drawable.mutate();

                    if (foodIDs_list.size() > 0) {
                        mMenu.getItem(i).setEnabled(true);
                        FragmentActivity activity = Objects.requireNonNull(getActivity());
                        // normal color
                        drawable.setColorFilter(ContextCompat.getColor(activity, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        mMenu.getItem(i).setEnabled(false);
                        FragmentActivity activity = Objects.requireNonNull(getActivity());
                        // disabled color
                        drawable.setColorFilter(ContextCompat.getColor(activity, R.color.colorWhiteDisabledOverPrimary), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_removeall) {
            FragmentActivity activity = Objects.requireNonNull(getActivity());
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getActivity().getResources().getString(R.string.mymeal_alert_removeallfoods_title));
            builder.setMessage(getActivity().getResources().getString(R.string.mymeal_alert_removeallfoods_message));
            builder.setPositiveButton(getActivity().getResources().getString(R.string.mymeal_alert_removeallfoods_button_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // After clearing, the badge is updated and the list rebuilt; the rebuilt list
                    // is empty, so refreshMenuStatus disables the menu items.
                    mNutrition.removeAllFoodsFromMeal();
                    FragmentActivity activity = Objects.requireNonNull(getActivity());
                    ((MainActivity) activity).setMyMealBadge();
                    configureData();
                }
            });
            builder.setNegativeButton(getActivity().getResources().getString(R.string.mymeal_alert_removeallfoods_button_negative), new DialogInterface.OnClickListener() {
                // Cancel only dismisses the dialog and leaves the meal unchanged.
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }

        if (id == R.id.action_mealtotals) {
            HashMap<String, Double> mealTotalsHashMap = mNutrition.getBlankFoodTotalsHashMap();
            JSONArray toppingsCheckedIDsArray;
            JSONObject thisFood;
            JSONObject thisFoodsToppings;
            String checkedIDString;

            HashMap<String, Double> macrosForThisFood;
            HashMap<String, Double> nutrientsHashMapToAdd;

            JSONObject thisTopping;

            Double quantity;

            int foodIDsInMealArraySize = foodIDs_list.size();

            HashMap<String, JSONObject> foodsInMealHashMap = mNutrition.getMealTotalsHashMap();

            for (int i = 0; i < foodIDsInMealArraySize; i++) {

                // Each food starts from a blank map, so its toppings are added to that food alone
                // before its quantity is applied.
                macrosForThisFood = mNutrition.getBlankFoodTotalsHashMap();

                // Meal entries are keyed by "food" plus the ID; for example, ID 7 looks up
                // "food7".
                thisFood = foodsInMealHashMap.get("food" + String.valueOf(foodIDs_list.get(i)));

                // get the nutrition info for this food and add it to the macrosForThisFood hash map
                nutrientsHashMapToAdd = mNutrition.getNutrientsHashMap(thisFood);
                macrosForThisFood = mNutrition.addThisFoodsValuesToFoodTotals(macrosForThisFood, nutrientsHashMapToAdd, 1, true);

                // has toppings?
                try {
                    // If the food has no "toppings" object, this throws into the catch below; the
                    // food's own values are already added, and its quantity is still read.
                    thisFoodsToppings = thisFood.getJSONObject("toppings");

                    // Toppings count only when the flag is exactly "yes".
                    if (thisFoodsToppings.getString("hastoppings").equals("yes")) {

                        toppingsCheckedIDsArray = thisFoodsToppings.getJSONArray("checked_ids");

                        for (int j = 0; j < toppingsCheckedIDsArray.length(); j++) {

                            checkedIDString = toppingsCheckedIDsArray.getString(j);

                            thisTopping = mNutrition.getThisToppingFromToppingsObject(thisFoodsToppings, checkedIDString);

                            nutrientsHashMapToAdd = mNutrition.convertJSONObjectToHashMapStringDouble(thisTopping);
                            macrosForThisFood = mNutrition.addThisFoodsValuesToFoodTotals(macrosForThisFood, nutrientsHashMapToAdd, 1, true);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stays 1.0 when the food has no "quantity" key.
                quantity = 1.0;
                try {
                    quantity = Double.parseDouble(thisFood.getString("quantity"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The food's combined base and toppings values are added to the meal totals with
                // quantity as the multiplier argument; the calls above pass 1.
                mealTotalsHashMap = mNutrition.addThisFoodsValuesToFoodTotals(mealTotalsHashMap, macrosForThisFood,  quantity, true);
            }

            // put together the fragment as if it were a food to look at
            int foodValue = -1;
            String foodName = foodIDs_list.size() + " Food" + new GeneralFunctions().sOrNot(foodIDs_list.size());

            JSONObject foodsJSONObject = new JSONObject();
            Double value;
            String key;
            for(Map.Entry<String, Double> entry : mealTotalsHashMap.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();

                try {
                    // Each total is stored as a string, for example 12.5 becomes "12.5".
                    foodsJSONObject.put(key, String.valueOf(value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // These flags set up the details screen as a read-only totals view: only the close
            // button is shown, and doTotals is true.
            Bundle foodFragmentBundle = new Bundle();

            foodFragmentBundle.putInt("foodValue", foodValue);
            foodFragmentBundle.putString("foodName", foodName);
            foodFragmentBundle.putString("foodString", foodsJSONObject.toString());
            foodFragmentBundle.putBoolean("isPrimaryFood", false);
            foodFragmentBundle.putBoolean("showAddButton", false);
            foodFragmentBundle.putBoolean("showFavoriteButton", false);
            foodFragmentBundle.putBoolean("showCloseButton", true);
            foodFragmentBundle.putBoolean("showSegmentedControlButton", false);
            foodFragmentBundle.putBoolean("showServingSize", false);
            foodFragmentBundle.putBoolean("doTotals", true);

            FragmentActivity activity = Objects.requireNonNull(getActivity());
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The entry name and the fragment tag are both "mymeal_list", so Back returns here,
            // and a lookup by entry name finds the fragment.
            ft.addToBackStack("mymeal_list");
            Universal_Details_Fragment f = new Universal_Details_Fragment();
            f.setArguments(foodFragmentBundle);
            ft.replace(R.id.frame_main, f, "mymeal_list");
            ft.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    void configureData() {

        foodIDs_list = new ArrayList<>();
        // New lists keep names from an earlier call from piling up; the ID list is replaced right
        // after by the one from Nutrition.
        foodNames_list = new ArrayList<>();

        // get the foods in the meal
        foodIDs_list = mNutrition.getFoodsInMealArray();

        // get the JSONObject for the food
        HashMap<String, JSONObject> foodsInMealHashMap = mNutrition.getMealTotalsHashMap();
        JSONObject thisFood;
        for (int foodID : foodIDs_list) {
            thisFood = foodsInMealHashMap.get("food"+foodID);
            // add the food name to the array of foods to be displayed in the listview
            try {
                // A food without a "name" is skipped here but keeps its place in foodIDs_list.
                foodNames_list.add(thisFood.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Runs after the lists are rebuilt, so the menu state matches the new food count.
        refreshMenuStatus();

        Integer[] foodIDs_array;
        String[] foodNames_array;
        foodIDs_array = new Integer[foodIDs_list.size()];
        foodIDs_array = foodIDs_list.toArray(foodIDs_array);
        foodNames_array = new String[foodNames_list.size()];
        foodNames_array = foodNames_list.toArray(foodNames_array);

        // The adapter gets array copies of the lists plus the live meal map, from which it reads
        // each food's details.
        myMealArrayAdapter = new MyMeal_ArrayAdapter(getActivity(), this, foodIDs_array, foodNames_array, mNutrition.getMealTotalsHashMap());
        mymeal_ListView.setAdapter(myMealArrayAdapter);
        myMealArrayAdapter.notifyDataSetChanged();
    }

    /**
     * position is a list row and indexes foodIDs_list; if the removed row was the open one, the
     * open row is reset before the list is rebuilt.
     */
    void removeFoodAtPosition(int position) {
        mNutrition.removeFoodFromMeal(foodIDs_list.get(position));
        if (position == mNutrition.getMyMealRowOpen())
            mNutrition.resetMyMealRowOpen();
        configureData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnData) {

        if (resultCode == Activity.RESULT_OK) {
            // Request code 3 returns the chosen toppings as a JSON array string in the
            // "toppingsSelected" extra.
            if (requestCode == 3) {
                // Toppings were selected
                // update the JSONObject for this food to add in the toppings data
                String toppingsReturnString = returnData.getStringExtra("toppingsSelected");
                JSONArray toppingsSelectedArray;
                int foodID;

                try {
                    toppingsSelectedArray = new JSONArray(toppingsReturnString);
                    // The food is found from the row still marked open, so that row index must
                    // still match foodIDs_list when the result arrives.
                    foodID = foodIDs_list.get(mNutrition.getMyMealRowOpen());

                    mNutrition.updateToppingsForFoodInMeal(foodID, toppingsSelectedArray);
                    myMealArrayAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Request code 4 only prints a marker; nothing else changes.
            if (requestCode == 4) {
                System.out.println("***** 4 *****");
            }
        }
        super.onActivityResult(requestCode, resultCode, returnData);
    }
}
