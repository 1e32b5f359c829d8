/*
 * Lists the food groups of one concept within a mealtime, using location data the application
 * already holds, so no request is made. The mealtime and concept come from the arguments and also
 * form the breadcrumb. configureData walks the mealtime's locations and their concepts, and
 * collects group IDs and names from each concept that matches. Tapping a row adds that group to
 * the same arguments bundle and opens the food list screen. The filter menu and its icon behave as
 * on the food screen, but returning from the filters screen only refreshes the icon.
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Search_Group_Fragment extends Fragment {
    protected Nutrition mNutrition;
    View view;
    Menu mMenu;
    Bundle bundle;
    int mealtimeValue = 0;
    String mealtimeName = "";

    int conceptValue = 0;
    String conceptName = "";

    ListView groups_ListView;
    Search_Group_ArrayAdapter searchGroupArrayAdapter;
    ArrayList<String> groupsIDs_list = new ArrayList<>();
    ArrayList<String> groupsNames_list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_group, container, false);

        // requireNonNull throws at once if the fragment is not attached to an activity.
        mNutrition = (Nutrition) Objects.requireNonNull(getActivity()).getApplication();
        super.onCreate(savedInstanceState);
        getActivity().setTitle(mNutrition.getCurrentSectionTitle());
        setHasOptionsMenu(true);

        // The incoming bundle is kept and later forwarded with the group added, so the food screen
        // receives the mealtime, concept and group.
        bundle = getArguments();
        if (bundle != null) {
            mealtimeValue = bundle.getInt("mealtimeValue");
            mealtimeName = bundle.getString("mealtimeName");
            conceptValue = bundle.getInt("conceptValue");
            conceptName = bundle.getString("conceptName");
        } else {
            bundle = new Bundle();
        }

        setBreadcrumb();

        groups_ListView = view.findViewById(R.id.groups_ListView);
        groups_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i maps to index i of the ID and name lists; the ID text is parsed to an int.
                bundle.putInt("groupValue", Integer.parseInt(groupsIDs_list.get(i)));
                bundle.putString("groupName", groupsNames_list.get(i));

                FragmentTransaction fragmentTransaction = null;
                if (getFragmentManager() != null) {
                    fragmentTransaction = getFragmentManager().beginTransaction();
                }
                // The back-stack entry lets Back return to this group list from the food list.
                fragmentTransaction.addToBackStack("search_groups");
                Search_Food_Fragment search_food_fragment = new Search_Food_Fragment();
                search_food_fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame_main, search_food_fragment, "search_groups").commit();
            }
        });

        // Built synchronously from local data each time the view is created.
        configureData();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        groups_ListView.setDivider(null);
        groups_ListView.setDividerHeight(0);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the search-by-name item that the filters menu would otherwise show here.
        MenuItem item = mMenu.findItem(R.id.action_searchbyname);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first leaves only the filters menu in the toolbar; the reference is kept for
        // onResume.
        menu.clear();
        mMenu = menu;
        inflater.inflate(R.menu.fragment_search_filters, menu);

        setMenuItemStatus();

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void setMenuItemStatus() {
        // The filter icon is set before the tint loop, so the new drawable is also tinted white.
        for (int i = 0; i < mMenu.size(); i++) {
            if (mMenu.getItem(i).getItemId() == R.id.action_filter) {
                if (mNutrition.getSharedPreferencesBoolean("search_switchIsOn_parameters", false)) {
                    mMenu.getItem(i).setIcon(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.navbar_ellipses_on));
                } else {
                    mMenu.getItem(i).setIcon(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.navbar_ellipses_off));
                }
            }
        }

        for (int i = 0; i < mMenu.size(); i++) {
            Drawable drawable = mMenu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate keeps the white tint from being shared with other users of the same icon
                // resource.
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) { // Handle item selection
            case R.id.action_filter:
                startActivity(new Intent(getActivity(), Filters_Activity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void setBreadcrumb() {
        TextView breadcrumb_TextView = view.findViewById(R.id.breadcrumb_TextView);
        // Only mealtime and concept appear here; the food screen adds the group name as a third
        // part.
        String mealtimeAndConceptName = mealtimeName + Objects.requireNonNull(getActivity()).getResources().getString(R.string.breadcrumb_separator) + conceptName;
        breadcrumb_TextView.setText(mealtimeAndConceptName);
    }

    void configureData() {
        // Lists are replaced, not appended, so a rebuild does not keep old groups.
        groupsIDs_list = new ArrayList<>();
        groupsNames_list = new ArrayList<>();
        int locationCounter;

        // With no location data for this mealtime, no adapter is set and the list stays as it was.
        JSONObject locations = mNutrition.getLocationsForMealTime(mealtimeValue);
        if (locations != null) {
            try {
                // Walks locations, then each location's concepts, using numbered keys such as
                // location0 and concept0 up to their count fields. Groups are taken only from
                // concepts whose id equals conceptValue, so a concept present in two locations
                // contributes its groups twice.
                for (locationCounter = 0; locationCounter < Integer.parseInt(locations.getString("locations_count")); locationCounter++) {
                    JSONObject location = locations.getJSONObject("location" + locationCounter);
                    JSONObject concepts = location.getJSONObject("concepts");
                    int conceptCounter;
                    for (conceptCounter = 0; conceptCounter < Integer.parseInt(concepts.getString("concepts_count")); conceptCounter++) {
                        JSONObject concept = concepts.getJSONObject("concept" + conceptCounter);
                        // The IDs are compared as integers, so an id such as "7" matches
                        // conceptValue 7.
                        if ((Integer.parseInt(concept.getString("id")) == conceptValue)) {
                            JSONObject groups = concept.getJSONObject("groups");
                            for (int groupCounter = 0; groupCounter < Integer.parseInt(groups.getString("groups_count")); groupCounter++) {
                                JSONObject group = groups.getJSONObject("group" + groupCounter);
                                String groupID = group.getString("id");
                                String groupName = group.getString("name");
                                groupsIDs_list.add(groupID);
                                groupsNames_list.add(groupName);
                            }
                        }
                    }
                }

                // Only names go to the adapter; the IDs stay here for the click handler to look up
                // by the same index.
                String[] string_group_names = new String[groupsNames_list.size()];
                string_group_names = groupsNames_list.toArray(string_group_names);

                searchGroupArrayAdapter = new Search_Group_ArrayAdapter(getActivity(), string_group_names);
                groups_ListView.setAdapter(searchGroupArrayAdapter);
                searchGroupArrayAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // A parse error anywhere skips creating the adapter, so nothing from this pass is
                // shown.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // The icon is refreshed after the filters screen returns; no reload is needed because the
        // groups come from local data.
        if (mMenu != null) {
            setMenuItemStatus();
        }
        super.onResume();
    }
}
