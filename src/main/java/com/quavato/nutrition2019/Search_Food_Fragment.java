/*
 * Shows the foods of one chosen group, fetched from the server with the user's current nutrient
 * and diet/allergy filters. The arguments from the group screen supply the mealtime, concept and
 * group, which drive both the breadcrumb and the request. fetchData posts the request and hands
 * the raw reply to configureData. configureData parses the reply into three parallel lists and
 * builds the list adapter from them. Tapping a row adds that food's keys to the same arguments
 * bundle and opens the details screen. The toolbar filter icon reflects a saved preference, and
 * onResume refetches when the application reports that the filters changed.
 */
package com.quavato.nutrition2019;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Search_Food_Fragment extends Fragment {
    /**
     * Application object shared by the screens; it supplies the section title, the filter strings
     * for the request, the saved preferences and the filters-changed flag.
     */
    protected Nutrition mNutrition;
    View view;
    Menu mMenu;
    /**
     * Holds the incoming arguments; the click handler extends it with food keys and passes it on,
     * so the details screen also receives the mealtime, concept and group values.
     */
    Bundle bundle;
    int mealtimeValue = 0;
    String mealtimeName = "";
    int conceptValue = 0;
    String conceptName = "";
    int groupValue = 0;
    String groupName = "";
    ListView foods_ListView;
    Search_Food_ArrayAdapter searchFoodArrayAdapter;
    /**
     * Raw reply text. If the view is rebuilt while this instance still holds a reply, onCreateView
     * reparses it instead of fetching again.
     */
    String foodsString;
    JSONObject foodsObject;
    RelativeLayout loading_RelativeLayout;
    /**
     * The three lists are parallel: index i in each describes the food shown in list row i.
     */
    ArrayList<String> foodIDs_list = new ArrayList<>();
    ArrayList<String> foodNames_list = new ArrayList<>();
    ArrayList<String> foodMeetsCriteria_list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_food, container, false);

        mNutrition = ((Nutrition) requireActivity().getApplication());
        super.onCreate(savedInstanceState);
        requireActivity().setTitle(mNutrition.getCurrentSectionTitle());
        setHasOptionsMenu(true);

        loading_RelativeLayout = view.findViewById(R.id.loading_RelativeLayout);

        bundle = getArguments();
        if (bundle != null) {
            mealtimeValue = bundle.getInt("mealtimeValue");
            mealtimeName = bundle.getString("mealtimeName");
            conceptValue = bundle.getInt("conceptValue");
            conceptName = bundle.getString("conceptName");
            groupValue = bundle.getInt("groupValue");
            groupName = bundle.getString("groupName");
        } else {
            bundle = new Bundle();
        }

        setBreadcrumb();

        foods_ListView = view.findViewById(R.id.foods_ListView);
        foods_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row index i selects the same entry in the parallel lists; the ID string is
                // parsed to an int, so "42" becomes 42.
                bundle.putInt("foodValue", Integer.parseInt(foodIDs_list.get(i)));
                bundle.putString("foodName", foodNames_list.get(i));
                bundle.putString("toppingsArray", "");
                bundle.putBoolean("isPrimaryFood", true);
                bundle.putBoolean("showAddButton", true);
                bundle.putBoolean("showFavoriteButton", true);

                FragmentTransaction fragmentTransaction = null;
                if (getFragmentManager() != null) {
                    fragmentTransaction = getFragmentManager().beginTransaction();
                }
                // The back-stack entry lets Back return to this list; the fragment keeps
                // foodsString, so no new request is needed.
                fragmentTransaction.addToBackStack("search_foods");
                Universal_Details_Fragment universal_details_fragment = new Universal_Details_Fragment();
                universal_details_fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame_main, universal_details_fragment, "search_foods").commit();
            }
        });

        // Fetch only when no reply is held yet; otherwise rebuild the list from the stored text.
        if (foodsString == null || foodsString.equals("")) {
            fetchData();
        } else {
            configureData();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        foods_ListView.setDivider(null);
        foods_ListView.setDividerHeight(0);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The filters menu inflated in onCreateOptionsMenu includes a search-by-name item, which
        // is hidden on this screen.
        MenuItem item = mMenu.findItem(R.id.action_searchbyname);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first drops toolbar items added earlier, so only this screen's filters menu is
        // shown.
        menu.clear();
        // Kept so that onResume and setMenuItemStatus can update the icons later.
        mMenu = menu;
        inflater.inflate(R.menu.fragment_search_filters, menu);

        setMenuItemStatus();

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void setMenuItemStatus() {
        // The filter icon is swapped before the tint loop below, so the newly set drawable is also
        // tinted white.
        for (int i = 0; i < mMenu.size(); i++) {
            if (mMenu.getItem(i).getItemId() == R.id.action_filter) {
                if (mNutrition.getSharedPreferencesBoolean("search_switchIsOn_parameters", false)) {
                    mMenu.getItem(i).setIcon(ContextCompat.getDrawable(requireActivity(), R.drawable.navbar_ellipses_on));
                } else {
                    mMenu.getItem(i).setIcon(ContextCompat.getDrawable(requireActivity(), R.drawable.navbar_ellipses_off));
                }
            }
        }

        for (int i = 0; i < mMenu.size(); i++) {
            Drawable drawable = mMenu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives this icon its own drawable state, so the white tint does not carry
                // over to other users of the same resource.
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) { // Handle item selection
            case R.id.action_filter:
                // After the filters screen closes, onResume checks the changed flag and refetches
                // if needed.
                startActivity(new Intent(getActivity(), Filters_Activity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void setBreadcrumb() {
        TextView breadcrumb_TextView = view.findViewById(R.id.breadcrumb_TextView);
        // Builds mealtime, concept and group names joined by the separator string. A name missing
        // from the arguments is null and shows as the text null.
        String mealtimeAndConceptName = mealtimeName + requireActivity().getResources().getString(R.string.breadcrumb_separator) + conceptName + requireActivity().getResources().getString(R.string.breadcrumb_separator) + groupName;
        breadcrumb_TextView.setText(mealtimeAndConceptName);
    }

    void fetchData() {
        TalkToServer talkToServer = new TalkToServer();
        HashMap<String, String> dataValues = new HashMap<>();
        dataValues.put("feed", "foods");
        dataValues.put("nutrients", mNutrition.getSearchNutrientsStringForPOST());
        dataValues.put("dietallergy", mNutrition.getSearchDietAllergyStringForPOST());
        // The group number goes as decimal text; for example, 12 becomes "12".
        dataValues.put("group", "" + groupValue);

        // Anonymous subclass of the inner POST class, so it is created through the talkToServer
        // instance; it shows the loading overlay before the request starts.
        TalkToServer.POST postRequest = talkToServer.new POST(requireActivity().getApplicationContext()) {
            @Override
            protected void onPreExecute() {
                loading_RelativeLayout.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);

                // A null response leaves the loading overlay visible and the previous list
                // unchanged. A reply that arrives after the screen has been left is dropped.
                if (response != null && isAdded()) {
                    if (mNutrition.DEBUG) {
                        System.out.println("response = " + response);
                    }
                    foodsString = response;

                    configureData();
                }
            }
        };
        postRequest.execute(dataValues);
    }

    void configureData() {
        if (!foodsString.equals("")) {
            try {
                // Fresh lists on each parse, so a refetch replaces the old rows instead of
                // appending; the click handler reads these fields and sees the new lists.
                foodIDs_list = new ArrayList<>();
                foodNames_list = new ArrayList<>();
                foodMeetsCriteria_list = new ArrayList<>();
                int foodCounter;

                foodsObject = new JSONObject(foodsString);
                // food_count arrives as text and names the keys to read; a count of "3" reads
                // food0, food1 and food2.
                String foodCount = foodsObject.getString("food_count");

                for (foodCounter = 0; foodCounter < Integer.parseInt(foodCount); foodCounter++) {
                    JSONObject food_JSONObject = foodsObject.getJSONObject("food" + foodCounter);
                    String foodID = food_JSONObject.getString("id");
                    String foodName;
                    // A non-empty namelabel is shown in place of the plain name.
                    if (food_JSONObject.getString("namelabel").equals("")) {
                        foodName = food_JSONObject.getString("name");
                    } else {
                        foodName = food_JSONObject.getString("namelabel");
                    }
                    String foodMeetsCriteria = food_JSONObject.getString("meets_criteria");
                    foodIDs_list.add(foodID);
                    foodNames_list.add(foodName);
                    foodMeetsCriteria_list.add(foodMeetsCriteria);
                }
            } catch (JSONException e) {
                // On a parse error the loop stops, but the foods already read are still given to
                // the adapter below.
                e.printStackTrace();
            }
            String[] string_id_array = new String[foodIDs_list.size()];
            string_id_array = foodIDs_list.toArray(string_id_array);

            String[] string_food_names = new String[foodNames_list.size()];
            string_food_names = foodNames_list.toArray(string_food_names);

            String[] string_food_meets_criteria = new String[foodMeetsCriteria_list.size()];
            string_food_meets_criteria = foodMeetsCriteria_list.toArray(string_food_meets_criteria);

            // The adapter also receives the mealtime and concept values along with the three
            // arrays.
            searchFoodArrayAdapter = new Search_Food_ArrayAdapter(getActivity(), string_id_array, string_food_names, string_food_meets_criteria, mealtimeValue, conceptValue);
            foods_ListView.setAdapter(searchFoodArrayAdapter);
            searchFoodArrayAdapter.notifyDataSetChanged();

            // The overlay is hidden only after a non-empty reply has been processed.
            loading_RelativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // mMenu is null until the options menu has been created for the first time.
        if (mMenu != null) {
            setMenuItemStatus();
        }

        if (mNutrition.mFilterCriteriaHaveChanged) {
            // The flag is cleared before fetching, so one change to the filters causes a single
            // refetch.
            mNutrition.mFilterCriteriaHaveChanged = false;
            fetchData();
        }
        super.onResume();
    }
}
