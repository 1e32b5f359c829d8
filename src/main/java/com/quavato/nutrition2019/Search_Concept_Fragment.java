/*
 * Lists the concepts available at one mealtime, grouped by location, and opens a group screen for
 * the tapped concept. onCreateView reads the mealtime from its arguments, shows its name as a
 * breadcrumb, and configureData asks the Nutrition application for that mealtime's locations and
 * flattens each location's concepts into three parallel lists, repeating the location name per
 * concept so the adapter can draw headers. A tap adds the concept to the same Bundle and passes it
 * on, so the next screen receives both the mealtime and the concept. The filter menu behaves as on
 * the search-by-name screen.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Search_Concept_Fragment extends Fragment {

    Search_Concept_ArrayAdapter searchConceptArrayAdapter;
    View view;
    ListView concepts_ListView;
    protected Nutrition mNutrition = null;
    Menu mMenu;
    Bundle bundle;

    /**
     * Defaults used when the fragment is created without arguments.
     */
    int mealtimeValue = 0;
    String mealtimeName = "";
    ArrayList<String> locations_list = new ArrayList<>();
    ArrayList<String> conceptsIDs_list = new ArrayList<>();
    ArrayList<String> conceptsNames_list = new ArrayList<>();

    public Search_Concept_Fragment() {
        //required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_concept, container, false);
        mNutrition = (Nutrition) getActivity().getApplication();
        super.onCreate(savedInstanceState);
        // The title comes from the application's current section rather than from the arguments.
        getActivity().setTitle(mNutrition.getCurrentSectionTitle());
        setHasOptionsMenu(true);

        // The arguments carry mealtimeValue and mealtimeName; without them, 0 and "" are used and a
        // new Bundle stands in. The same Bundle is later extended and passed on.
        bundle = getArguments();
        if (bundle != null) {
            mealtimeValue = bundle.getInt("mealtimeValue");
            mealtimeName = bundle.getString("mealtimeName");
        } else {
            bundle = new Bundle();
        }

        // Must follow the inflate above, because the breadcrumb view is looked up in the inflated
        // layout.
        setBreadcrumb();

        concepts_ListView = view.findViewById(R.id.groups_ListView);

        //click on item
        concepts_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position indexes the lists built by configureData; the concept id must be
                // numeric text or parseInt throws.
                bundle.putInt("conceptValue", Integer.parseInt(conceptsIDs_list.get(position)));
                bundle.putString("conceptName", conceptsNames_list.get(position));

                FragmentTransaction transaction;
                if (getFragmentManager() != null) {
                    transaction = getFragmentManager().beginTransaction();
                } else {
                    transaction = null;
                }
                // The back-stack entry lets Back return here; the next screen reads conceptValue
                // and conceptName together with the mealtime keys already in the Bundle.
                transaction.addToBackStack("search_concepts");
                Search_Group_Fragment searchGroupFragment = new Search_Group_Fragment();
                searchGroupFragment.setArguments(bundle);
                transaction.replace(R.id.frame_main, searchGroupFragment, "search_concepts").commit();
            }
        });

        //populate restaurants listview
        configureData();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        concepts_ListView.setDivider(null);
        concepts_ListView.setDividerHeight(0);
        TextView emptylist_TextView = view.findViewById(R.id.emptylist_TextView);
        // The empty-list text is read from the app settings under the "no_restaurants" key.
        emptylist_TextView.setText(mNutrition.getSettingsStringValue("no_restaurants"));
        concepts_ListView.setEmptyView(emptylist_TextView);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Reads mMenu, which onCreateOptionsMenu sets; the null check covers a menu without the
        // search-by-name item.
        MenuItem item = mMenu.findItem(R.id.action_searchbyname);
        if (item != null) item.setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        menu.clear();
        // Kept so setMenuItemStatus and onResume can update the icons later.
        mMenu = menu;

        inflater.inflate(R.menu.fragment_search_filters, menu);
        setMenuItemStatus();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Same rule as on the search-by-name screen: the filter icon follows the stored preference,
     * and every icon is mutated and tinted white.
     */
    public void setMenuItemStatus() {
        for (int i = 0; i < mMenu.size(); ++i) {
            if (mMenu.getItem(i).getItemId() == R.id.action_filter) {
                if (mNutrition.getSharedPreferencesBoolean("search_switchIsOn_parameters", false)) {
                    mMenu.getItem(i).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.navbar_ellipses_on));
                } else {
                    mMenu.getItem(i).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.navbar_ellipses_off));
                }
            }
        }
        for (int i = 0; i < mMenu.size(); ++i) {
            Drawable drawable = mMenu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                Intent intent = new Intent(getActivity(), Filters_Activity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void setBreadcrumb() {
        TextView breadcrumb_TextView = view.findViewById(R.id.breadcrumb_TextView);
        breadcrumb_TextView.setText(mealtimeName);
    }

    /**
     * Reads "locations_count" and "location{i}", then each location's "concepts" object with
     * "concepts_count" and "concept{j}". With two locations holding two and one concepts, the
     * lists get three entries and locations_list is [location0, location0, location1]. A location
     * with no concepts adds no rows, so its header never appears. If the application returns null
     * or parsing fails, no adapter is set here.
     */
    void configureData() {
        locations_list = new ArrayList<>();
        conceptsIDs_list = new ArrayList<>();
        conceptsNames_list = new ArrayList<>();

        JSONObject mealtimesObject = mNutrition.getLocationsForMealTime(mealtimeValue);
        if (mealtimesObject != null) {
            try {
                int locationCount = Integer.parseInt(mealtimesObject.getString("locations_count"));
                for (int i = 0; i < locationCount; i++) {

                    JSONObject location_JSONObject = mealtimesObject.getJSONObject("location" + i);
                    JSONObject concepts_JSONObject = location_JSONObject.getJSONObject("concepts");

                    int conceptsCount = Integer.parseInt(concepts_JSONObject.getString("concepts_count"));
                    for (int j = 0; j < conceptsCount; j++) {
                        JSONObject concept_JSONObject = concepts_JSONObject.getJSONObject("concept" + j);

                        // Read inside the inner loop so every concept row carries its location
                        // name for the header check.
                        String locationName = location_JSONObject.getString("name");
                        locations_list.add(locationName);
                        String conceptID = concept_JSONObject.getString("id");
                        conceptsIDs_list.add(conceptID);
                        String conceptName = concept_JSONObject.getString("name");
                        conceptsNames_list.add(conceptName);
                    }
                }

                //set adapter with values
                String[] locations = new String[locations_list.size()];
                locations = locations_list.toArray(locations);
                String[] conceptIDs = new String[conceptsIDs_list.size()];
                conceptIDs = conceptsIDs_list.toArray(conceptIDs);
                String[] conceptNames = new String[conceptsNames_list.size()];
                conceptNames = conceptsNames_list.toArray(conceptNames);

                searchConceptArrayAdapter = new Search_Concept_ArrayAdapter(getActivity(), locations, conceptIDs, conceptNames);
                concepts_ListView.setAdapter(searchConceptArrayAdapter);
                searchConceptArrayAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // mMenu stays null until the options menu has been created; afterwards the icon is
        // refreshed in case filters changed.
        if (mMenu != null) {
            setMenuItemStatus();
        }
        super.onResume();
    }
}
