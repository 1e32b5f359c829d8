/*
 * Lists a user's saved favorite foods for one of up to four meal times, grouped by concept. The
 * meal buttons share one click handler. It moves the selection indicator, stores the chosen meal
 * time in the Nutrition application object, and rebuilds five parallel lists from the saved
 * favorites and the settings' concept order. Tapping a row reads those lists at the same index to
 * fill a Bundle for a details fragment. On creation, the settings decide whether the fourth meal
 * is shown and which icon it uses, and the stored meal time is replayed as a button click.
 */
package com.quavato.nutrition2019;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favorites_Fragment extends Fragment implements View.OnClickListener {

    Favorites_ArrayAdapter favoritesArrayAdapter;

    protected com.quavato.nutrition2019.Nutrition mNutrition;

    Bundle bundle;

    View view;

    ListView favorites_ListView;

    ImageView mealtime1indicator_ImageView;
    ImageView mealtime2indicator_ImageView;
    ImageView mealtime3indicator_ImageView;
    ImageView mealtime4indicator_ImageView;
    ImageView meal4icon_ImageView;

    Button meal1_Button;
    Button meal2_Button;
    Button meal3_Button;
    Button meal4_Button;

    /**
     * Index i of each of these lists describes row i of the list view. filterDataForMealTime
     * replaces all five together so they stay aligned with the adapter.
     */
    ArrayList<String> conceptIDs_list = new ArrayList<>();
    ArrayList<String> conceptNames_list = new ArrayList<>();
    ArrayList<String> foodIDs_list = new ArrayList<>();
    ArrayList<String> foodNames_list = new ArrayList<>();
    ArrayList<JSONObject> foodNutrients_list  = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favorites, container, false);
        mNutrition = (com.quavato.nutrition2019.Nutrition) Objects.requireNonNull(getActivity()).getApplication();
        super.onCreate(savedInstanceState);
        getActivity().setTitle(mNutrition.getCurrentSectionTitle());

        setHasOptionsMenu(true);

        // One Bundle is kept for the fragment's life. Each row tap writes the same nine keys,
        // overwriting the values from the previous tap.
        bundle = new Bundle(); //Passing bundle to another fragment

        // Bind buttons resources to variables
        meal1_Button = (Button) view.findViewById(R.id.meal1_Button);
        meal2_Button = (Button) view.findViewById(R.id.meal2_Button);
        meal3_Button = (Button) view.findViewById(R.id.meal3_Button);
        meal4_Button = (Button) view.findViewById(R.id.meal4_Button);

        mealtime1indicator_ImageView = view.findViewById(R.id.mealtime1indicator_ImageView);
        mealtime2indicator_ImageView = view.findViewById(R.id.mealtime2indicator_ImageView);
        mealtime3indicator_ImageView = view.findViewById(R.id.mealtime3indicator_ImageView);
        mealtime4indicator_ImageView = view.findViewById(R.id.mealtime4indicator_ImageView);

        // Both helpers look up views through view, so they must run after inflation; both also
        // read the settings object.
        showHideFourthMeal();
        setCustomizableImage();

        meal1_Button.setOnClickListener(this);
        meal2_Button.setOnClickListener(this);
        meal3_Button.setOnClickListener(this);
        meal4_Button.setOnClickListener(this);

        // ListView
        favorites_ListView = view.findViewById(R.id.favorites_ListView);
        favorites_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Position indexes the lists built by the most recent filterDataForMealTime call.
                // The concept and food IDs are stored as numeric strings and are parsed back to
                // int here.
                bundle.putInt("mealtimeValue", mNutrition.getMealTimeViewing());
                bundle.putInt("conceptValue", Integer.parseInt(conceptIDs_list.get(position)));
                bundle.putInt("foodValue", Integer.parseInt(foodIDs_list.get(position)));
                bundle.putString("foodName", foodNames_list.get(position));
                bundle.putString("foodString", foodNutrients_list.get(position).toString());
                bundle.putString("toppingsArray", "");
                bundle.putBoolean("isPrimaryFood", true);
                bundle.putBoolean("showAddButton", true);
                bundle.putBoolean("showFavoriteButton", true);
                // The details fragment replaces this one in frame_main. The back-stack entry named
                // favorites lets Back return here, which recreates this view and replays the
                // stored meal time.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.addToBackStack("favorites");
                Universal_Details_Fragment universal_details_fragment = new Universal_Details_Fragment();
                universal_details_fragment.setArguments(bundle);
                transaction.replace(R.id.frame_main, universal_details_fragment, "favorites").commit();
            }
        });

        // Replaying the stored meal time through performClick runs onClick, which sets the
        // indicator and loads the list. A value outside 1 to 4 matches no branch, so nothing is
        // selected or loaded.
        if (mNutrition.getMealTimeViewing() == 1) {
            meal1_Button.performClick();
        }
        if (mNutrition.getMealTimeViewing() == 2) {
            meal2_Button.performClick();
        }
        if (mNutrition.getMealTimeViewing() == 3) {
            meal3_Button.performClick();
        }
        if (mNutrition.getMealTimeViewing() == 4) {
            meal4_Button.performClick();
        }

        return view;
    }

    private void checkForFragmentStack() {
        FragmentManager mng = getFragmentManager();
        String name;
        int count = mng.getBackStackEntryCount();
        if ( count > 0) {
            name = mng.getBackStackEntryAt(count-1).getName();
            Fragment fragment = getFragmentManager().findFragmentByTag(name);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_main, fragment).commit();
        }
    }

    private void showHideFourthMeal() {
        JSONObject appSettings = mNutrition.getSettingsObject();
        try {
            RelativeLayout rl_meal4_RelativeLayout = view.findViewById(R.id.meal4_RelativeLayout);
            // A missing fourthmeal_use key throws JSONException, which is caught below, so the
            // layout's own visibility stays. Any value other than "yes" hides the fourth meal.
            if (appSettings.getString("fourthmeal_use").equals("yes")) {
                rl_meal4_RelativeLayout.setVisibility(View.VISIBLE);
            } else {
                rl_meal4_RelativeLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCustomizableImage() {
        JSONObject appSettings = mNutrition.getSettingsObject();
        try {
            String fourthMealIcon = appSettings.getString("fourthmeal_icon");
            meal4icon_ImageView = view.findViewById(R.id.meal4icon_ImageView);
            // An icon name other than coffee or pizza leaves the layout's default image in place.
            switch (fourthMealIcon) {
                case "coffee": meal4icon_ImageView.setImageResource(R.drawable.mealtime_fourthmeal_coffee_darkgraycolor); break;
                case "pizza": meal4icon_ImageView.setImageResource(R.drawable.mealtime_fourthmeal_pizza_darkgraycolor); break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        favorites_ListView.setDivider(null);
        favorites_ListView.setDividerHeight(0);

        // The empty view appears whenever the selected meal time has no favorites, including when
        // JSON parsing fails before any row is added.
        TextView tv_emptylist = view.findViewById(R.id.emptylist_TextView);
        favorites_ListView.setEmptyView(tv_emptylist);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // Clearing every indicator first leaves exactly one visible after a meal button matches
        // below.
        hideAllIndicators(); // Hide all indicators from meal times

        // Show indicator and set mealTimeViewing for currently selected meal time
        switch (v.getId()) {
            case R.id.meal1_Button:
                mealtime1indicator_ImageView.setVisibility(View.VISIBLE);
                mNutrition.setMealTimeViewing(1);
                break;
            case R.id.meal2_Button:
                mealtime2indicator_ImageView.setVisibility(View.VISIBLE);
                mNutrition.setMealTimeViewing(2);
                break;
            case R.id.meal3_Button:
                mealtime3indicator_ImageView.setVisibility(View.VISIBLE);
                mNutrition.setMealTimeViewing(3);
                break;
            case R.id.meal4_Button:
                mealtime4indicator_ImageView.setVisibility(View.VISIBLE);
                mNutrition.setMealTimeViewing(4);
                break;
        }

        // Filter data by meal time
        filterDataForMealTime(mNutrition.getMealTimeViewing());
    }

    public void hideAllIndicators() {
        // Hide all indicators from meal times
        mealtime1indicator_ImageView.setVisibility(View.INVISIBLE);
        mealtime2indicator_ImageView.setVisibility(View.INVISIBLE);
        mealtime3indicator_ImageView.setVisibility(View.INVISIBLE);
        mealtime4indicator_ImageView.setVisibility(View.INVISIBLE);
    }

    public void filterDataForMealTime(int mealTime) {
        // Clear any existing data
        conceptIDs_list = new ArrayList<>();
        conceptNames_list = new ArrayList<>();
        foodIDs_list = new ArrayList<>();
        foodNames_list = new ArrayList<>();
        foodNutrients_list = new ArrayList<>();

        JSONObject savedFavoritesObject = mNutrition.getSavedFavorites();

        try {
            JSONObject settingsObject = mNutrition.getSettingsObject();
            JSONObject conceptsByIDObject = settingsObject.getJSONObject("concepts_by_id");

            // A missing meal key throws JSONException before the loop, which leaves every list
            // empty. Rows added before a later exception are kept.
            JSONObject mealTimeObject = savedFavoritesObject.getJSONObject("meal" + mealTime);
            JSONArray conceptsArray = settingsObject.getJSONArray("concepts_in_order");

            // Concepts follow the settings order rather than the saved favorites' order, which
            // keeps each concept's foods contiguous for the adapter's section headers. For
            // example, an order of [3, 1] with favorites under both concepts lists concept 3's
            // foods first.
            for (int i = 0; i < conceptsArray.length(); i++) {
                if (mealTimeObject.has("concept" + conceptsArray.get(i))) {
                    // Concept
                    int conceptID = Integer.parseInt(conceptsArray.getString(i));
                    String conceptValue = conceptsByIDObject.getString("concept" + conceptID);

                    // Food
                    JSONObject conceptObject = mealTimeObject.getJSONObject("concept" + conceptID);
                    JSONArray foodIDsArray = conceptObject.getJSONArray("ids");
                    JSONArray nutrientsArray = conceptObject.getJSONArray("nutrients");
                    // ids and nutrients are parallel arrays read at the same index j. If nutrients
                    // is shorter than ids, get(j) throws JSONException.
                    for (int j = 0; j < foodIDsArray.length(); j++) {
                        JSONObject foodNutrientsObject = (JSONObject) nutrientsArray.get(j);
                        String foodIDString = (String) foodIDsArray.get(j);
                        String foodName = foodNutrientsObject.getString("name");

                        // Add new elements to respective array lists
                        conceptIDs_list.add(String.valueOf(conceptID));
                        conceptNames_list.add(conceptValue);
                        foodIDs_list.add(foodIDString);
                        foodNames_list.add(foodName);
                        foodNutrients_list.add(foodNutrientsObject);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[] conceptNames_array = new String[conceptNames_list.size()];
        String[] conceptsArray = conceptNames_list.toArray(conceptNames_array);
        String[] foodNames_array = new String[foodNames_list.size()];
        String[] foodsArray = foodNames_list.toArray(foodNames_array);
        // Only the names go to the adapter; the IDs and nutrient objects stay in this fragment for
        // the row-click listener.
        favoritesArrayAdapter = new Favorites_ArrayAdapter(getActivity(), conceptsArray, foodsArray);
        favorites_ListView.setAdapter(favoritesArrayAdapter);
        favoritesArrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing the menu removes any items already added to it, so this fragment shows no
        // options menu items of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
