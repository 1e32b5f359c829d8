/*
 * Lets the user type a food name, sends it with the saved search filters to the server, and lists
 * the foods in the reply; tapping a row opens a details screen for that food. The search box, a
 * loading panel and the result list share the screen, and each step chooses which of them is
 * visible. The TextWatcher keeps search_term current, Enter or D-pad center calls fetchData, and
 * its reply is stored in foodString and parsed by configureData into three parallel lists that the
 * adapter and the click handler both index by row position. Because foodString is a fragment
 * field, a recreated view with an earlier reply rebuilds the list without sending a new request.
 */
package com.quavato.nutrition2019;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class Search_ByName_Fragment extends Fragment {

    /**
     * Replaced by a new adapter on every configureData call.
     */
    Search_Food_ArrayAdapter searchFoodArrayAdapter;
    View view;
    ListView foods_ListView;
    RelativeLayout loading_RelativeLayout;
    RelativeLayout search_RelativeLayout;
    TextView emptylist_TextView;
    EditText search_EditText;
    protected Nutrition mNutrition = null;
    Menu mMenu;
    /**
     * Created once per view; each row click overwrites the same keys before handing it to a new
     * details fragment.
     */
    Bundle bundle;

    /**
     * Raw JSON text of the last non-null server reply; empty until the first search completes,
     * which is what the check in onCreateView tests.
     */
    String foodString = "";
    JSONObject foodObject;
    /**
     * These three lists run in parallel: entry i of each describes the same food, in the order the
     * reply numbers them.
     */
    ArrayList<String> foodIDs_list = new ArrayList<>();
    ArrayList<String> foodNames_list = new ArrayList<>();
    ArrayList<String> foodMeetsCriteria_list = new ArrayList<>();
    /**
     * Kept equal to the EditText's text by the TextWatcher and sent as the "term" field by
     * fetchData.
     */
    String search_term;

    public Search_ByName_Fragment() {
        //required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_byname, container, false);
        mNutrition = (Nutrition) getActivity().getApplication();
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Search by Name");
        setHasOptionsMenu(true);

        bundle = new Bundle();

        search_EditText = view.findViewById(R.id.search_EditText);
        search_EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        search_RelativeLayout = view.findViewById(R.id.search_RelativeLayout);
        foods_ListView = view.findViewById(R.id.foods_ListView);
        loading_RelativeLayout = view.findViewById(R.id.loading_RelativeLayout);

        // Opening state: only the search box is visible until a search runs or a stored reply is
        // rebuilt below.
        search_RelativeLayout.setVisibility(View.VISIBLE);
        foods_ListView.setVisibility(View.GONE);
        loading_RelativeLayout.setVisibility(View.GONE);

        foods_ListView.setDivider(null);
        foods_ListView.setDividerHeight(0);
        emptylist_TextView = view.findViewById(R.id.emptylist_TextView);
        emptylist_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusAndHideKeyboard(view);
            }
        });
        // With an empty adapter the list shows this label instead; tapping the label only closes
        // the keyboard.
        foods_ListView.setEmptyView(emptylist_TextView);

        //hide keyboard on scroll
        foods_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling starts and again when it stops; the list's own window token
                // is used to close the keyboard.
                clearFocusAndHideKeyboard(view);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        //click on item
        foods_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The row position indexes the lists filled by configureData; the id text must be
                // an integer or parseInt throws.
                bundle.putInt("foodValue", Integer.parseInt(foodIDs_list.get(position)));
                bundle.putString("foodName", foodNames_list.get(position));
                bundle.putBoolean("isPrimaryFood", true);
                bundle.putBoolean("showAddButton", true);
                bundle.putBoolean("showFavoriteButton", false);
                bundle.putBoolean("showLocateButton", true);

                // Replaces the main frame with the details screen and records a back-stack entry,
                // so Back returns to this search with its fields intact.
                FragmentTransaction transaction;
                if (getFragmentManager() != null) {
                    transaction = getFragmentManager().beginTransaction();
                } else {
                    transaction = null;
                }
                transaction.addToBackStack("search_byname");
                Universal_Details_Fragment universalDetailsFragment = new Universal_Details_Fragment();
                universalDetailsFragment.setArguments(bundle);
                transaction.replace(R.id.frame_main, universalDetailsFragment, "search_byname").commit();
            }
        });

        //click on main screen
        search_RelativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returns false so the touch is not consumed and other handlers still receive it;
                // the only effect is closing the keyboard.
                clearFocusAndHideKeyboard(view);
                return false;
            }
        });

        //get text from EditText
        search_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search_term = s.toString();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        //search
        search_EditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down event searches, so one press of Enter sends one request rather
                // than two; returning false leaves normal key handling in place.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                     if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        clearFocusAndHideKeyboard(view);
                        fetchData();
                    }
                }
                return false;
            }
        });

        //populate foods listview
        search_term = search_EditText.getText().toString();
        // A non-empty foodString means an earlier search on this fragment instance succeeded, for
        // example when coming back from the details screen, so the list is rebuilt from that
        // stored reply.
        if (!foodString.equals("")) {
            configureData();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so the empty label is hidden here even when a stored reply was
        // just rebuilt; the next setAdapter call decides its visibility again.
        emptylist_TextView.setVisibility(View.GONE);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the search-by-name action while this screen is showing.
        MenuItem item = menu.findItem(R.id.action_searchbyname);
        item.setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by other screens before the filter menu is inflated;
        // the menu is kept in mMenu for setMenuItemStatus.
        menu.clear();
        mMenu = menu;

        inflater.inflate(R.menu.fragment_search_filters, menu);
        setMenuItemStatus();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Picks the filter icon from the stored "search_switchIsOn_parameters" preference (default
     * off), then tints every icon white; mutate gives each icon its own drawable state so the tint
     * does not spread to other uses of the same resource.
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
                // Filters are edited in a separate activity; onResume refreshes the filter icon
                // when the user comes back.
                Intent intent = new Intent(getActivity(), Filters_Activity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The view passed in supplies the window token, so it has to be attached to a window for the
     * keyboard to close.
     */
    public void clearFocusAndHideKeyboard(View view) {
        search_EditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sends the term with both filter strings and locate set to "yes" under the "searchbyname"
     * feed; filters are read at call time, so changes made in Filters_Activity apply to the next
     * search.
     */
    void fetchData() {
        TalkToServer myServer = new TalkToServer();
        HashMap<String, String> dataValues = new HashMap<>();
        dataValues.put("feed", "searchbyname");
        dataValues.put("nutrients", mNutrition.getSearchNutrientsStringForPOST());
        dataValues.put("dietallergy", mNutrition.getSearchDietAllergyStringForPOST());
        dataValues.put("term", search_term);
        dataValues.put("locate", "yes");

        Context applicationContext = getActivity().getApplicationContext();
        // Overrides the POST task's pre- and post-execute hooks so the loading panel covers the
        // search box and list while the request is pending.
        myServer.new POST(applicationContext) {
            protected void onPreExecute() {
                search_RelativeLayout.setVisibility(View.GONE);
                foods_ListView.setVisibility(View.GONE);
                loading_RelativeLayout.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null reply hides the loading panel and shows the search box again, keeping the
                // previous foodString. A reply after the screen has been left is dropped.
                if (!isAdded()) return;
                if (result == null) {
                    loading_RelativeLayout.setVisibility(View.GONE);
                    search_RelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    if (mNutrition.DEBUG) System.out.println("response = " + result);
                    // Stored before parsing so a later recreation of the view can rebuild the same
                    // list.
                    foodString = result;
                    configureData();
                }
            }
        }.execute(dataValues);
    }

    /**
     * Expects "food_count" as numeric text and objects "food0" to "food{count-1}"; with a count of
     * "2" it reads food0 and food1. Each row takes "namelabel", or "name" when namelabel is empty.
     * If parsing fails, entries read before the error are kept and the list is still shown, so a
     * reply that is not JSON gives an empty list and the empty label.
     */
    void configureData() {
        // New lists, so a new reply replaces the previous results rather than adding to them.
        foodIDs_list = new ArrayList<>();
        foodNames_list = new ArrayList<>();
        foodMeetsCriteria_list = new ArrayList<>();

        try {
            foodObject = new JSONObject(foodString);
            int foodCount = Integer.parseInt(foodObject.getString("food_count"));
            for (int i = 0; i < foodCount; i++) {

                JSONObject food_JSONObject = foodObject.getJSONObject("food" + i);

                String foodID = food_JSONObject.getString("id");
                foodIDs_list.add(foodID);

                String foodName = "";
                if (food_JSONObject.getString("namelabel").equals("")) {
                    foodName = food_JSONObject.getString("name");
                } else {
                    foodName = food_JSONObject.getString("namelabel");
                }
                foodNames_list.add(foodName);

                String foodMeetsCriteria = food_JSONObject.getString("meets_criteria");
                foodMeetsCriteria_list.add(foodMeetsCriteria);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //set adapter with values
        String[] foodIDs = new String[foodIDs_list.size()];
        foodIDs = foodIDs_list.toArray(foodIDs);
        String[] foodNames = new String[foodNames_list.size()];
        foodNames = foodNames_list.toArray(foodNames);
        String[] foodMeetsCriteria = new String[foodMeetsCriteria_list.size()];
        foodMeetsCriteria = foodMeetsCriteria_list.toArray(foodMeetsCriteria);

        // Mealtime and concept are passed as 0 because a name search has neither; the adapter uses
        // them only for the favorites check.
        searchFoodArrayAdapter = new Search_Food_ArrayAdapter(getActivity(), foodIDs, foodNames, foodMeetsCriteria, 0, 0);
        foods_ListView.setAdapter(searchFoodArrayAdapter);
        searchFoodArrayAdapter.notifyDataSetChanged();

        // The list is shown even when it has no rows, in which case the empty label set earlier
        // appears instead.
        search_RelativeLayout.setVisibility(View.GONE);
        foods_ListView.setVisibility(View.VISIBLE);
        loading_RelativeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // mMenu is null until onCreateOptionsMenu has run; otherwise the filter icon is refreshed
        // because the preference may have changed in Filters_Activity.
        if (mMenu != null) {
            setMenuItemStatus();
        }
        super.onResume();
    }
}
