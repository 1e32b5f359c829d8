/*
 * Drives a tablet nutrition search screen with two modes: a drill-down from meal time to
 * restaurant to group to food, and a free-text search by food name. Each mode has its own food
 * list, sliding toppings tray and nutrition label. The two modes keep parallel sets of fields,
 * with the by-name set prefixed "searchbyname_", and shared methods take a viewType of "search" or
 * "searchbyname" to pick which set and which views they touch. Server replies arrive as JSON
 * strings from TalkToServer POSTs and are stored in mNutrition; redrawNutritionLabel and its
 * helpers parse them again each time the label is rebuilt. Selections, stored strings and tray
 * state are also written to mNutrition, and onCreateView reads them back after wiring its views,
 * so a recreated view reopens where the user left it.
 */
package com.quavato.nutrition2019;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quavato.SegmentedControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the information panel's close callback so that panel can pass its close tap back to
 * this fragment, which then animates frame_information shut through mNutrition.
 */
public class Search_Tablet_Fragment extends Fragment implements
        AdditionalInformation_Fragment.OnAdditionalInformationCloseButtonPressed {

    private static final String TAG = "Search_Tablet_Fragment";

    /**
     * The application object, cast from the activity's Application in onCreateView. Saved
     * selections, server reply strings, the filter flag and the toppings-tray flags are read from
     * or written to it. That is what lets initializeSearchVariables and
     * configureGuiForSearchByNameResume rebuild the screen when the view is created again.
     */
    protected Nutrition mNutrition;

    /**
     * initializeToppingsTray and initializeNutritionLabel look up further views from this root, so
     * both depend on the inflate at the top of onCreateView having run first.
     */
    View view; // root view of this fragment

    /**
     * The information button and its panel. configureInformationButton wires them in onCreateView,
     * the button slides the panel in, onAdditionalInformationCloseButtonPressed slides it out, and
     * onResume asks mNutrition whether it should be showing.
     */
    FrameLayout frame_information;
    Button nav_information_button;
    RelativeLayout nav_rl_information;

    /**
     * The meal-time and by-name areas. The search-by segmented control and resetWhichSearchView
     * show one and hide the other according to the mode stored in mNutrition.
     */
    RelativeLayout search_by_mealtime_area;
    FrameLayout search_by_name_area;
    /**
     * Mirrors the filter setting kept in mNutrition. A tap stores the new state and refetches both
     * modes' lists, and onResume pulls the stored state back into the switch through
     * checkFilterStatus.
     */
    Switch switch_filters;

    // ************ SEARCH BY MEALTIME gui elements
    SegmentedControl toggle_searchby_SegmentedControl;

    /**
     * Width of the foods column in pixels, set by setFoodsUniversalViewWidths during onCreateView.
     * A closed toppings tray is parked at this offset, so the value stays 0 until that method has
     * run.
     */
    int left_side_width = 0;

    /**
     * Drop-down panels for the three drill-down levels. Closed panels are INVISIBLE rather than
     * GONE, and showDropDown hides all three before opening one, so at most one is open at a time.
     */
    RelativeLayout rl_mealtime, rl_restaurant, rl_group;
    RecyclerView rv_mealtime, rv_restaurant, rv_group;
    /**
     * Shown in place of a level's list when that list has no rows; showHideRecyclerView switches
     * each pair.
     */
    TextView tv_mealtime_nodata, tv_restaurant_nodata, tv_group_nodata;
    TextView tv_mealtime, tv_restaurant, tv_group;
    /**
     * Each button toggles its own drop-down. reconfigureButtons enables the restaurant button only
     * once a meal time is chosen, and the group button only once a restaurant is chosen.
     */
    Button btn_mealtime, btn_restaurant, btn_group;

    /**
     * Each init*RecyclerView call builds a fresh adapter from the refilled lists and sets its
     * click listener on it.
     */
    Search_Tablet_MealTime_ArrayAdapter mealTime_arrayAdapter;
    Search_Tablet_Concept_ArrayAdapter restaurant_arrayAdapter;
    Search_Tablet_Group_ArrayAdapter group_arrayAdapter;

    /**
     * Prompt above the meal-time results. reconfigureInstructions sets its text to the first level
     * still unchosen, or hides it once a group is picked. Tapping it closes any open drop-down.
     */
    TextView tv_instructions_searchby_mealtime;

    /**
     * Brought to the front in onCreateView so the drop-down panels draw over the food list and
     * label beneath them.
     */
    LinearLayout menu_row, menu_block;

    /**
     * Holds the meal-time food list and nutrition label. It stays GONE until reconfigureButtons
     * finds a group chosen, and tapping its background closes the drop-downs.
     */
    LinearLayout search_universal_view;

    LinearLayout ll_foods;
    ImageView foodsHeaderRule_ImageView;
    RecyclerView rv_foods;
    /**
     * Sized to the foods column and, while closed, placed at x equal to that column's width, just
     * to its right. openCloseToppingsTray animates translationX to 0 to slide it over the food
     * list, and back to left_side_width to close it.
     */
    LinearLayout ll_toppings_tray;
    TextView tv_toppings_tray_action_all, tv_toppings_tray_action_none;
    ImageView img_toppings_tray_close;
    /**
     * Built by configureGroupData for each new foods reply; its click listener loads the tapped
     * food's label.
     */
    Search_Tablet_Food_ArrayAdapter food_arrayAdapter;

    /**
     * Wraps the food list and tray. showFoodsTable hides it and shows foods_spinner while a
     * group's foods are fetched, and swaps them back once configureGroupData has filled the list.
     */
    RelativeLayout rl_foods_rv_group_toppings_holder;
    RecyclerView rv_toppings_tray_toppings;
    ProgressBar foods_spinner;

    /**
     * Recreated on each meal-time redraw of the label from dietallergy_slugs_list,
     * dietallergyValues_list and finalBooleans.
     */
    Tablet_DietAllergy_ArrayAdapter dietallergy_arrayAdapter;

    RelativeLayout rl_nutrition_view;
    TextView instructions_foods;
    /**
     * The label column shows one of three things: instructions_foods before a food is picked,
     * loading_nutritionLabel while its details are fetched, or nutrition_label once
     * redrawNutritionLabel has filled it.
     */
    RelativeLayout nutrition_label, loading_nutritionLabel;

    /**
     * When the food is not in the meal, redrawAddToMyMealButton shows tv_addtomymeal with the
     * button enabled. When it is, it shows the rl_isinmymeal badge with the button disabled.
     */
    Button btn_addtomymeal;
    RelativeLayout rl_isinmymeal;
    ImageView img_isinmymeal;
    TextView tv_addtomymeal, tv_isinmymeal;

    /**
     * Star toggle for the meal-time food. addFoodToFavorites and redrawNutritionLabel switch
     * img_label_favorite between the filled star in the accent colour and the outline star in
     * black.
     */
    Button btn_label_favorite;
    ImageView img_label_favorite;

    TextView foodname_TextView;
    TextView servingsize_TextView;

    /**
     * Row for choosing a food variation. redrawNutritionLabel shows it only when the food's
     * "variations" array has entries, and tapping variationButton opens the bottom sheet.
     */
    RelativeLayout variationsView;
    LinearLayout variationButton;
    TextView variationLabel;

    /**
     * Tabs over the label: child 0 shows the nutrients list, 1 the diet and allergy list, and 2
     * the ingredients text.
     */
    SegmentedControl toggle_SegmentedControl;
    Tablet_Nutrients_ArrayAdapter nutrients_arrayAdapter;

    ScrollView ingredients_ScrollView;
    TextView ingredients_TextView;

    // *********** search tablet variables
    String search_term;
    /**
     * The search box. Its watcher copies each edit into search_term, which is the value Enter
     * sends with fetchFoodListSearchData.
     */
    EditText search_EditText;
    // ************ SEARCH BY NAME gui elements
    RelativeLayout rl_searchbyname_instructions;
    ImageView searchbyname_foodsHeaderRule_ImageView;
    /**
     * By-name counterparts of the meal-time label and list views. They play the same roles and are
     * chosen by passing "searchbyname" as viewType.
     */
    RelativeLayout rl_searchbyname_nutrition_view;
    TextView searchbyname_instructions_foods;
    RelativeLayout searchbyname_nutrition_label;
    RelativeLayout searchbyname_loading_nutritionLabel;
    /**
     * Shown instead of the results list when a by-name search returns a food_count of 0.
     */
    TextView tv_searchbyname_nomatches;
    RelativeLayout rl_searchbyname_foods_rv_group_toppings_holder;
    RecyclerView rv_searchbyname_foods;
    LinearLayout searchbyname_universal_view;
    LinearLayout ll_searchbyname_foods;
    ProgressBar searchbyname_foods_spinner;
    LinearLayout ll_searchbyname_toppings_tray;
    TextView tv_searchbyname_toppings_tray_action_all, tv_searchbyname_toppings_tray_action_none;
    ImageView img_searchbyname_toppings_tray_close;
    RecyclerView rv_searchbyname_toppings_tray_toppings;
    SegmentedControl searchbyname_toggle_SegmentedControl;
    RecyclerView rv_searchbyname_label_nutrients;
    RecyclerView rv_searchbyname_label_dietallergy;
    ScrollView searchbyname_ingredients_ScrollView;
    TextView tv_searchbyname_addtomymeal;
    RelativeLayout rl_searchbyname_isinmymeal;
    ImageView img_searchbyname_isinmymeal;
    TextView tv_searchbyname_isinmymeal;
    TextView searchbyname_foodname_TextView;
    TextView searchbyname_servingsize_TextView;
    RelativeLayout searchbyname_variationsView;
    LinearLayout searchbyname_variationButton;
    TextView searchbyname_variationLabel;
    /**
     * The locate button fades in the served-at layer, which lists where the by-name food is
     * served.
     */
    Button btn_searchbyname_addtomymeal, btn_searchbyname_label_locate;
    ImageView img_searchbyname_label_locate;
    TextView searchbyname_ingredients_TextView;
    /**
     * Served-at layer. It is GONE at start, made VISIBLE and faded in by the locate button through
     * setLocationsAlpha, and faded out to INVISIBLE when its background screen is tapped.
     */
    RelativeLayout servedAt_RelativeLayout;
    RelativeLayout servedAt_screen_RelativeLayout;
    RecyclerView rv_servedAt;
    /**
     * Brought to the front so it draws above the sibling views laid out before it.
     */
    LinearLayout floatingContainer_LinearLayout;

    // *********** general variables to set up this screen
    int selected_mealtime = -1;
    /**
     * For each drill-down level, -1 means nothing chosen. selected_mealtime holds a 1-based
     * position in the meal-time list, while restaurant, group and food hold ids from the server
     * JSON. Each is saved in mNutrition under "mealtime", "restaurant", "group" and "food", and
     * choosing one level resets each level below it to -1.
     */
    int selected_restaurant = -1;
    int selected_group = -1;
    int selected_food = -1;
    /**
     * The by-name food chosen from the search results, or -1 for none. It is saved in mNutrition
     * under "searchbynamefood" and reset to -1 when a new search reply arrives.
     */
    int selected_searchbyname_food = -1;
    /**
     * Parallel lists for the meal-time drop-down: index i gives a title, its value i + 1, and
     * whether that row is checked.
     */
    ArrayList<String> mealtimeTitles = new ArrayList<String>();
    ArrayList<Integer> mealtimeValues = new ArrayList<Integer>();
    ArrayList<Boolean> checks_mealtime = new ArrayList<Boolean>();
    /**
     * Holds the location name for each concept row, parallel to restaurantTitles and
     * restaurantValues, so a location offering two concepts appears twice here.
     */
    ArrayList<String> locationTitles= new ArrayList<String>();
    /**
     * Restaurant rows: concept names, concept ids and checked flags, one entry per concept found
     * under the chosen meal time.
     */
    ArrayList<String> restaurantTitles = new ArrayList<String>();
    ArrayList<Integer> restaurantValues = new ArrayList<Integer>();
    ArrayList<Boolean> checks_restaurant = new ArrayList<Boolean>();
    /**
     * Group rows for the chosen restaurant: names, ids and checked flags, kept index-aligned.
     */
    ArrayList<String> groupTitles = new ArrayList<String>();
    ArrayList<Integer> groupValues = new ArrayList<Integer>();
    ArrayList<Boolean> checks_group = new ArrayList<Boolean>();
    // toppings tray variables
    String kToppingTitleCell = "toppingTitleCell";
    /**
     * Row types written into toppingtrayCells so the tray adapter can tell a group heading from a
     * selectable topping.
     */
    String kToppingCell = "toppingCell";
    /**
     * Parallel tray lists built by configureToppingsTrayRecyclerView, one entry per row. A heading
     * row has value 0, is unchecked and has an empty icon array; a topping row has the topping id,
     * its checked state and its icons.
     */
    ArrayList<String> toppingtrayCells = new ArrayList<String>();
    ArrayList<String> toppingtrayTitles = new ArrayList<String>();
    ArrayList<Integer> toppingtrayValues = new ArrayList<Integer>();
    ArrayList<Boolean> checks_toppingtray = new ArrayList<Boolean>();
    ArrayList<JSONArray> iconSlugsForToppings_list = new ArrayList<JSONArray>();
    /**
     * The same five tray lists for the by-name mode.
     */
    ArrayList<String> searchbyname_toppingtrayCells = new ArrayList<String>();
    ArrayList<String> searchbyname_toppingtrayTitles = new ArrayList<String>();
    ArrayList<Integer> searchbyname_toppingtrayValues = new ArrayList<Integer>();
    ArrayList<Boolean> searchbyname_checks_toppingtray = new ArrayList<Boolean>();
    ArrayList<JSONArray> searchbyname_iconSlugsForToppings_list = new ArrayList<JSONArray>();
    // group of foods
    String foodsString;
    /**
     * Parsed from foodsString, the raw reply of the "foods" feed for the chosen group. That reply
     * is also saved in mNutrition so it can be parsed again on the next onCreateView.
     */
    JSONObject foodsObject = new JSONObject();
    /**
     * Parallel lists for the meal-time food list, filled in the reply's order "food0", "food1" and
     * so on, so index i in each list describes the same food.
     */
    ArrayList<Integer> foodIDs_list = new ArrayList<>();
    ArrayList<String> foodNames_list = new ArrayList<String>();
    ArrayList<Boolean> checks_food = new ArrayList<Boolean>();
    ArrayList<String> foodMeetsCriteria_list = new ArrayList<String>();
    ArrayList<JSONArray> iconSlugsForFoods_list = new ArrayList<JSONArray>();
    // individual foods
    String thisFoodString; // JSON string with the details of the selected food
    JSONObject thisFoodObject= new JSONObject(); // from thisFoodString
    JSONObject foodViewingObject= new JSONObject(); // from thisFoodObject or a variation's "nutrition" key
    JSONArray toppingsArray = new JSONArray(); // checked_ids of any toppings
    /**
     * Tab index of the label: 0 nutrients, 1 diet and allergy, 2 ingredients. The tab listener
     * updates it and a food tap resets it to 0.
     */
    int toggle_SegmentedControl_selectedIndex = 0;
    /**
     * Index into variationsArray of the variation on the label, or -1 when none is picked.
     * redrawNutritionLabel replaces -1 with the food's "variation_index". Picking a food, or any
     * level above it, resets it to -1.
     */
    int variationIndexViewing = -1;
    /**
     * The "variations" array of the current meal-time food, read on each redraw. Each entry has a
     * "name" and a "nutrition" object.
     */
    JSONArray variationsArray = new JSONArray();
    /**
     * Set to false at the start of each redraw, and to true when the food's "toppings" object has
     * "hastoppings" equal to "yes". configureNutrientsListView reads it to add a toppings row at
     * the top of the nutrients list.
     */
    boolean hasToppings = false;
    /**
     * Row types and nutrient slugs for the nutrients adapter. configureNutrientsListView rebuilds
     * them on each redraw, and both modes share them.
     */
    ArrayList<String> cell_types_list = new ArrayList<String>();
    ArrayList<String> nutrients_list = new ArrayList<String>();
    HashMap<String, Double> nutrientValues_list = new HashMap<>(); // complete list of nutrients of food viewing object (before math applied)
    /**
     * Diet and allergy slugs from mNutrition, plus a "1" or "2" for each slug that
     * configureDietAllergyListView takes from finalBooleans.
     */
    ArrayList<String> dietallergy_slugs_list = new ArrayList<String>();
    HashMap<String, String> dietallergyValues_list = new HashMap<String, String>();
    HashMap<String, Double> thisFoodTotalsHashMap = new HashMap<>(); // sorted totals of selected food
    /**
     * Passed to the nutrients adapter. setViewingPDV updates it and redraws, and a food tap resets
     * it to false.
     */
    boolean isViewingPDV = false;
    // search by name individual food
    String foodSearchString;
    /**
     * Null until configureFoodListSearchData parses foodSearchString, the raw reply of the
     * "searchbyname" feed.
     */
    JSONObject searchbyname_foodsObject;
    /**
     * By-name results lists, index-aligned like the meal-time food lists.
     */
    ArrayList<Integer> searchbyname_foodIDs_list = new ArrayList<>();
    ArrayList<String> searchbyname_foodNames_list = new ArrayList<String>();
    ArrayList<Boolean> searchbyname_checks_food = new ArrayList<Boolean>();
    ArrayList<String> searchbyname_foodMeetsCriteria_list = new ArrayList<String>();
    ArrayList<JSONArray> searchbyname_iconSlugsForFoods_list = new ArrayList<JSONArray>();
    String searchbyname_thisFoodString;
    JSONObject searchbyname_thisFoodObject= new JSONObject(); // from searchbyname_thisFoodString
    JSONObject searchbyname_foodViewingObject= new JSONObject(); // from searchbyname_thisFoodObject or a variation's "nutrition" key
    JSONArray searchbyname_toppingsArray = new JSONArray(); // checked_ids of any toppings
    HashMap<String, Double> searchbyname_nutrientValues_list = new HashMap<>(); // complete list of nutrients of food viewing object (before math applied)
    HashMap<String, String> searchbyname_dietallergyValues_list = new HashMap<String, String>();
    HashMap<String, Double> searchbyname_thisFoodTotalsHashMap = new HashMap<>(); // sorted totals of selected food
    /**
     * By-name food adapter, built by configureFoodListSearchData with -1 for meal time and
     * restaurant.
     */
    Search_Tablet_Food_ArrayAdapter searchbyname_food_arrayAdapter;
    int searchbyname_variationIndexViewing = -1;
    JSONArray searchbyname_variationsArray = new JSONArray();
    /**
     * Adapter for the served-at list, rebuilt by configureLocateLayer on each by-name redraw.
     */
    Locate_Tablet_ServedAt_ArrayAdapter locateServedAtArrayAdapter;
    boolean searchbyname_isViewingPDV = false;
    /**
     * Served-at rows built by configureLocateLayer, one per location of each meal: the meal time
     * name, the concept name, the meal number 1 to 4 and the concept id, all index-aligned.
     */
    ArrayList<String> servedAt_titles_list = new ArrayList<String>();
    ArrayList<String> servedAt_names_list = new ArrayList<String>();
    ArrayList<Integer> servedAt_mealIDs_list = new ArrayList<Integer>();
    ArrayList<Integer> servedAt_conceptIDs_list = new ArrayList<Integer>();
    /**
     * How many of the four meals have at least one location; setServedAtListViewHeight adds space
     * for each of them.
     */
    int numDifferentMeals = 0;
    Tablet_Nutrients_ArrayAdapter searchbyname_nutrients_arrayAdapter;
    RecyclerView rv_label_nutrients;
    RecyclerView rv_label_dietallergy;
    Tablet_DietAllergy_ArrayAdapter searchbyname_dietallergy_arrayAdapter;
    /**
     * Tray adapters for the two modes, rebuilt by configureToppingsTrayRecyclerView.
     */
    Search_Tablet_ToppingsTray_ArrayAdapter toppingsTray_arrayAdapter;
    Search_Tablet_ToppingsTray_ArrayAdapter searchbyname_toppingsTray_arrayAdapter;
    /**
     * Set when a fade of the served-at layer ends: true after fading to 1, false after fading to
     * 0.
     */
    boolean locationsLayerIsVisible = false;
    /**
     * Slug to boolean results from configureFoodIcons: finalBooleans for meal time and
     * searchbyname_finalBooleans for by name. They keep values between redraws.
     */
    JSONObject finalBooleans = new JSONObject();
    JSONObject searchbyname_finalBooleans = new JSONObject();

    /**
     * Kept as a field because actionSheetButtonPressed, a listener shared by every option row,
     * dismisses it after a tap. Each showVariationsActionSheet call replaces it.
     */
    BottomSheetDialog bottomSheetDialog;

    // ********************************** ********************************** ********************************** ********************************** ********************************** onCreate()
    // ***************************************************** onCreate()
    // ********************************** ********************************** ********************************** ********************************** ********************************** onCreate()

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment returns this root to the framework at the
        // end of the method.
        view = inflater.inflate(R.layout.fragment_search_tablet, container, false);
        mNutrition = (Nutrition) requireActivity().getApplication();

        super.onCreate(savedInstanceState);

        nav_rl_information = view.findViewById(R.id.nav_rl_information);
        nav_information_button = view.findViewById(R.id.nav_information_button);
        frame_information = view.findViewById(R.id.frame_information);
        // Passed this fragment, which implements the information panel's close callback, together
        // with the button row and the panel.
        mNutrition.configureInformationButton(this, nav_rl_information, frame_information);
        nav_information_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNutrition.animateAdditionalInformation(frame_information, true);
            }
        });

        search_by_mealtime_area = (RelativeLayout) view.findViewById(R.id.search_by_mealtime_area);
        search_by_name_area = (FrameLayout) view.findViewById(R.id.search_by_name_area);
        switch_filters = (Switch) view.findViewById(R.id.switch_filters);
        switch_filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the new filter state first, so the refetch below posts the updated
                // nutrient and diet-allergy filters.
                mNutrition.setFilterStatus(switch_filters.isChecked(), getActivity());
                filtersChanged_refetchData();
            }
        });
        toggle_searchby_SegmentedControl = (SegmentedControl) view.findViewById(R.id.toggle_searchby_SegmentedControl);
        // Switching tabs swaps which mode area is shown and stores the mode in mNutrition.
        // showVariationsActionSheet and actionSheetButtonPressed read that stored mode to decide
        // whose variations they touch.
        toggle_searchby_SegmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.search_mealtime_SegmentedControlButton) {
                    search_by_mealtime_area.setVisibility(View.VISIBLE);
                    search_by_name_area.setVisibility(View.GONE);
                    mNutrition.setSearchViewing(mNutrition.VIEWING_MEAL_TIME);
                }
                else if (i == R.id.search_byname_SegmentedControlButton) {
                    search_by_mealtime_area.setVisibility(View.GONE);
                    search_by_name_area.setVisibility(View.VISIBLE);
                    mNutrition.setSearchViewing(mNutrition.VIEWING_FOOD_NAME);
                }
            }
        });

        // ******** search by mealtime code ******** search by mealtime code ******** search by mealtime code ******** search by mealtime code
        // ******** search by mealtime code ******** search by mealtime code ******** search by mealtime code ******** search by mealtime code
        // ******** search by mealtime code ******** search by mealtime code ******** search by mealtime code ******** search by mealtime code

        rl_mealtime = (RelativeLayout) view.findViewById(R.id.rl_mealtime);
        rl_restaurant = (RelativeLayout) view.findViewById(R.id.rl_restaurant);
        rl_group = (RelativeLayout) view.findViewById(R.id.rl_group);
        rv_mealtime = view.findViewById(R.id.rv_mealtime);
        rv_restaurant = view.findViewById(R.id.rv_restaurant);
        rv_group = view.findViewById(R.id.rv_group);
        tv_mealtime_nodata = view.findViewById(R.id.tv_mealtime_nodata);
        tv_restaurant_nodata = view.findViewById(R.id.tv_restaurant_nodata);
        tv_group_nodata = view.findViewById(R.id.tv_group_nodata);
        tv_mealtime = (TextView) view.findViewById(R.id.tv_mealtime);
        tv_restaurant = (TextView) view.findViewById(R.id.tv_restaurant);
        tv_group = (TextView) view.findViewById(R.id.tv_group);
        btn_mealtime = (Button) view.findViewById(R.id.btn_mealtime);
        // A tap on an open panel closes it; otherwise showDropDown closes the other panels and
        // opens this one.
        btn_mealtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_mealtime.getVisibility() == View.VISIBLE) {
                    hideAllDropDowns();
                }
                else {
                    showDropDown(1);
                }
            }
        });
        btn_restaurant = (Button) view.findViewById(R.id.btn_restaurant);
        btn_restaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_restaurant.getVisibility() == View.VISIBLE) {
                    hideAllDropDowns();
                }
                else {
                    showDropDown(2);
                }
            }
        });
        btn_group = (Button) view.findViewById(R.id.btn_group);
        btn_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_group.getVisibility() == View.VISIBLE) {
                    hideAllDropDowns();
                }
                else {
                    showDropDown(3);
                }
            }
        });
        // Sets the button label fonts, so it needs tv_mealtime, tv_restaurant and tv_group, found
        // just above.
        initializeDropDowns();

        tv_instructions_searchby_mealtime = (TextView) view.findViewById(R.id.instructions_searchby_mealtime);
        tv_instructions_searchby_mealtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllDropDowns();
            }
        });

        // Brought forward so the drop-downs draw over the results below them.
        menu_row = (LinearLayout) view.findViewById(R.id.menu_row);
        menu_row.bringToFront();
        menu_block = (LinearLayout) view.findViewById(R.id.menu_block);
        menu_block.bringToFront();

        search_universal_view = (LinearLayout) view.findViewById(R.id.search_universal_view);
        // Hidden until a group is picked; reconfigureButtons shows it.
        search_universal_view.setVisibility(View.GONE);
        search_universal_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllDropDowns();
            }
        });

        ll_foods = (LinearLayout) view.findViewById(R.id.ll_foods);
        foodsHeaderRule_ImageView = (ImageView) view.findViewById(R.id.foodsHeaderRule_ImageView);
        rv_foods = (RecyclerView) view.findViewById(R.id.rv_foods);
        rv_foods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllDropDowns();
            }
        });
        ll_toppings_tray = (LinearLayout) view.findViewById(R.id.ll_toppings_tray);
        // Brought forward so that when the tray slides over the food list it draws on top.
        ll_toppings_tray.bringToFront();
        tv_toppings_tray_action_all = (TextView) view.findViewById(R.id.tv_toppings_tray_action_all);
        // All and None rewrite the meal-time food's checked toppings and redraw the label; the
        // close icon below slides the tray back out.
        tv_toppings_tray_action_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllToppings(true, "search");
            }
        });
        tv_toppings_tray_action_none = (TextView) view.findViewById(R.id.tv_toppings_tray_action_none);
        tv_toppings_tray_action_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllToppings(false, "search");
            }
        });
        img_toppings_tray_close = (ImageView) view.findViewById(R.id.img_toppings_tray_close);
        img_toppings_tray_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloseToppingsTray("search");
            }
        });

        rl_foods_rv_group_toppings_holder = (RelativeLayout) view.findViewById(R.id.rl_foods_rv_group_toppings_holder);
        rv_toppings_tray_toppings = (RecyclerView) view.findViewById(R.id.rv_toppings_tray_toppings);

        foods_spinner = (ProgressBar) view.findViewById(R.id.foods_spinner);
        // Hidden until fetchGroupData starts a request.
        foods_spinner.setVisibility(View.GONE);

        rl_nutrition_view = (RelativeLayout) view.findViewById(R.id.rl_nutrition_view);
        instructions_foods = (TextView) view.findViewById(R.id.instructions_foods);

        nutrition_label = (RelativeLayout) view.findViewById(R.id.nutrition_label);
        loading_nutritionLabel = (RelativeLayout) view.findViewById(R.id.loading_nutritionLabel);
        btn_addtomymeal = (Button) view.findViewById(R.id.btn_addtomymeal);
        tv_addtomymeal = (TextView) view.findViewById(R.id.tv_addtomymeal);
        rl_isinmymeal = (RelativeLayout) view.findViewById(R.id.rl_isinmymeal);
        tv_isinmymeal = (TextView) view.findViewById(R.id.tv_isinmymeal);
        img_isinmymeal = (ImageView) view.findViewById(R.id.img_isinmymeal);
        img_isinmymeal.bringToFront();
        btn_label_favorite = (Button) view.findViewById(R.id.btn_label_favorite);
        img_label_favorite = (ImageView) view.findViewById(R.id.img_label_favorite);

        foodname_TextView = (TextView) view.findViewById(R.id.foodname_TextView);
        servingsize_TextView = (TextView) view.findViewById(R.id.servingsize_TextView);

        variationsView  = (RelativeLayout) view.findViewById(R.id.variationsView);
        variationButton = (LinearLayout) view.findViewById(R.id.variationButton);
        // Opens the variations bottom sheet, which checks the stored mode to list the right food's
        // variations.
        variationButton.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            showVariationsActionSheet();
        }
        });
        variationLabel = (TextView) view.findViewById(R.id.variationLabel);

        rv_label_nutrients = (RecyclerView) view.findViewById(R.id.rv_label_nutrients);
        rv_label_nutrients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllDropDowns();
            }
        });
        rv_label_dietallergy = (RecyclerView) view.findViewById(R.id.rv_label_dietallergy);
        rv_label_dietallergy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllDropDowns();
            }
        });

        ingredients_ScrollView = view.findViewById(R.id.ingredients_ScrollView);
        ingredients_TextView = view.findViewById(R.id.ingredients_TextView);

        search_EditText = (EditText) view.findViewById(R.id.search_EditText);
        // Plain text with the suggestion strip turned off.
        search_EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Keeps search_term equal to the box's text after each edit, so the key listener below
        // sends the current text without reading the box again.
        search_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search_term = s.toString();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        search_EditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps the key-up of the same press from starting a
                // second search. The hint is stored before the request, so
                // configureGuiForSearchByNameResume and filtersChanged_refetchData can later tell
                // that a search was made.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            mNutrition.setFoodSearchStringHint(search_term);
                            clearFocusAndHideKeyboard(view);
                            fetchFoodListSearchData(); // get search results
                            break;
                        default:
                            break;
                    }
                }
                // Returning false also leaves the key event to the EditText's own handling.
                return false;
            }
        });
        // Seeds search_term from whatever the box holds now. resetWhichSearchView later sets the
        // box to the stored hint, and that setText passes through the watcher and updates
        // search_term again.
        search_term = search_EditText.getText().toString();

        // ******** search by name code ******** search by name code ******** search by name code ******** search by name code
        // ******** search by name code ******** search by name code ******** search by name code ******** search by name code
        // ******** search by name code ******** search by name code ******** search by name code ******** search by name code

        rl_searchbyname_instructions = view.findViewById(R.id.rl_searchbyname_instructions);
        // Visible by default; configureGuiForSearchByNameResume decides the real state from what
        // mNutrition holds.
        rl_searchbyname_instructions.setVisibility(View.VISIBLE);
        ll_searchbyname_foods = view.findViewById(R.id.ll_searchbyname_foods);
        searchbyname_universal_view = view.findViewById(R.id.searchbyname_universal_view);
        searchbyname_universal_view.setVisibility(View.GONE);
        searchbyname_foodsHeaderRule_ImageView = (ImageView) view.findViewById(R.id.searchbyname_foodsHeaderRule_ImageView);
        ll_searchbyname_foods = (LinearLayout) view.findViewById(R.id.ll_searchbyname_foods);
        rl_searchbyname_nutrition_view = (RelativeLayout) view.findViewById(R.id.rl_searchbyname_nutrition_view);
        searchbyname_instructions_foods = (TextView) view.findViewById(R.id.searchbyname_instructions_foods);
        searchbyname_nutrition_label = (RelativeLayout) view.findViewById(R.id.searchbyname_nutrition_label);
        searchbyname_loading_nutritionLabel = (RelativeLayout) view.findViewById(R.id.searchbyname_loading_nutritionLabel);
        tv_searchbyname_nomatches = (TextView) view.findViewById(R.id.tv_searchbyname_nomatches);
        rl_searchbyname_foods_rv_group_toppings_holder = (RelativeLayout) view.findViewById(R.id.rl_searchbyname_foods_rv_group_toppings_holder);
        rv_searchbyname_foods = (RecyclerView) view.findViewById(R.id.rv_searchbyname_foods);
        ll_searchbyname_toppings_tray = (LinearLayout) view.findViewById(R.id.ll_searchbyname_toppings_tray);
        ll_searchbyname_toppings_tray.bringToFront();
        // The by-name tray controls mirror the meal-time ones, passing "searchbyname" instead of
        // "search".
        tv_searchbyname_toppings_tray_action_all = (TextView) view.findViewById(R.id.tv_searchbyname_toppings_tray_action_all);
        tv_searchbyname_toppings_tray_action_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllToppings(true, "searchbyname");
            }
        });
        tv_searchbyname_toppings_tray_action_none = (TextView) view.findViewById(R.id.tv_searchbyname_toppings_tray_action_none);
        tv_searchbyname_toppings_tray_action_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllToppings(false, "searchbyname");
            }
        });
        img_searchbyname_toppings_tray_close = (ImageView) view.findViewById(R.id.img_searchbyname_toppings_tray_close);
        img_searchbyname_toppings_tray_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloseToppingsTray("searchbyname");
            }
        });

        rv_searchbyname_toppings_tray_toppings = (RecyclerView) view.findViewById(R.id.rv_searchbyname_toppings_tray_toppings);
        searchbyname_foods_spinner = (ProgressBar) view.findViewById(R.id.searchbyname_foods_spinner);
        searchbyname_toggle_SegmentedControl = (SegmentedControl) view.findViewById(R.id.searchbyname_toggle_SegmentedControl);
        rv_searchbyname_label_nutrients = (RecyclerView) view.findViewById(R.id.rv_searchbyname_label_nutrients);
        rv_searchbyname_label_dietallergy = (RecyclerView) view.findViewById(R.id.rv_searchbyname_label_dietallergy);
        searchbyname_ingredients_ScrollView = view.findViewById(R.id.searchbyname_ingredients_ScrollView);
        tv_searchbyname_addtomymeal = (TextView) view.findViewById(R.id.tv_searchbyname_addtomymeal);
        tv_searchbyname_isinmymeal = (TextView) view.findViewById(R.id.tv_searchbyname_isinmymeal);
        img_searchbyname_isinmymeal = (ImageView) view.findViewById(R.id.img_searchbyname_isinmymeal);
        img_searchbyname_isinmymeal.bringToFront();
        searchbyname_foodname_TextView = (TextView) view.findViewById(R.id.searchbyname_foodname_TextView);
        searchbyname_servingsize_TextView = (TextView) view.findViewById(R.id.searchbyname_servingsize_TextView);
        searchbyname_variationsView  = (RelativeLayout) view.findViewById(R.id.searchbyname_variationsView);
        searchbyname_variationButton = (LinearLayout) view.findViewById(R.id.searchbyname_variationButton);
        searchbyname_variationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVariationsActionSheet();
            }
        });
        searchbyname_variationLabel = (TextView) view.findViewById(R.id.searchbyname_variationLabel);
        btn_searchbyname_addtomymeal = (Button) view.findViewById(R.id.btn_searchbyname_addtomymeal);
        rl_searchbyname_isinmymeal = (RelativeLayout) view.findViewById(R.id.rl_searchbyname_isinmymeal);
        img_searchbyname_label_locate = (ImageView) view.findViewById(R.id.img_searchbyname_label_locate);
        btn_searchbyname_label_locate = (Button) view.findViewById(R.id.btn_searchbyname_label_locate);
        searchbyname_ingredients_TextView = view.findViewById(R.id.searchbyname_ingredients_TextView);
        servedAt_RelativeLayout = (RelativeLayout) view.findViewById(R.id.servedAt_RelativeLayout);
        servedAt_RelativeLayout.setVisibility(View.GONE);
        servedAt_screen_RelativeLayout = (RelativeLayout) view.findViewById(R.id.servedAt_screen_RelativeLayout);
        // Tapping the dimmed screen behind the served-at list fades the layer out and sets the
        // list's height from the current row counts.
        servedAt_screen_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocationsAlpha(1.0f, 0.0f);
                setServedAtListViewHeight();
            }
        });
        rv_servedAt = (RecyclerView) view.findViewById(R.id.rv_servedAt);
        floatingContainer_LinearLayout = (LinearLayout) view.findViewById(R.id.floatingContainer_LinearLayout);
        floatingContainer_LinearLayout.bringToFront();

        // Order matters here. Widths come first so the trays are parked at left_side_width.
        // initializeNutritionLabel finds toggle_SegmentedControl, which redrawNutritionLabel
        // checks. resetWhichSearchView may redraw the by-name label from stored data.
        // initializeSearchVariables runs last, since it rebuilds the drill-down lists and may
        // redraw the meal-time label.
        setFoodsUniversalViewWidths();
        initializeToppingsTray();
        initializeNutritionLabel();
        initializeInstructions();

        resetWhichSearchView();
        resetSearchUniversalView();

        initializeSearchVariables();

        return view;
    }

    /**
     * Fills a bottom sheet holding ten fixed option rows, one row for each variation of the food
     * in the current mode. Row i gets the variation's "name", the tag "i" and the shared
     * actionSheetButtonPressed listener, and is made visible; rows past the variation count are
     * left as the layout has them. The sheet container's background is cleared so the inflated
     * layout's own background shows.
     */
    void showVariationsActionSheet() {
        View bottomSheetView = requireActivity().getLayoutInflater().inflate(R.layout.actionsheet_dialog_nutrition_variations, null);
        bottomSheetDialog = new BottomSheetDialog(requireActivity());
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackground(null);
        }
        LinearLayout[] actionsheetOptions = {(LinearLayout) bottomSheetView.findViewById(R.id.actionSheetOption0),
                (LinearLayout) bottomSheetView.findViewById(R.id.actionSheetOption1), (LinearLayout) bottomSheetView.findViewById(R.id.actionSheetOption2), (LinearLayout) bottomSheetView.findViewById(R.id.actionSheetOption3), (LinearLayout) bottomSheetView.findViewById(R.id.actionSheetOption4),
                (LinearLayout) bottomSheetView.findViewById(R.id.actionSheetOption5), (LinearLayout) bottomSheetView.findViewById(R.id.actionSheetOption6), (LinearLayout) bottomSheetView.findViewById(R.id.actionSheetOption7), (LinearLayout) bottomSheetView.findViewById(R.id.actionSheetOption8),
                (LinearLayout) bottomSheetView.findViewById(R.id.actionSheetOption9)};
        TextView[] actionsheetOptionLabels = {(TextView) bottomSheetView.findViewById(R.id.actionSheetOption0Label), (TextView) bottomSheetView.findViewById(R.id.actionSheetOption1Label), (TextView) bottomSheetView.findViewById(R.id.actionSheetOption2Label),
                (TextView) bottomSheetView.findViewById(R.id.actionSheetOption3Label), (TextView) bottomSheetView.findViewById(R.id.actionSheetOption4Label), (TextView) bottomSheetView.findViewById(R.id.actionSheetOption5Label), (TextView) bottomSheetView.findViewById(R.id.actionSheetOption6Label),
                (TextView) bottomSheetView.findViewById(R.id.actionSheetOption7Label), (TextView) bottomSheetView.findViewById(R.id.actionSheetOption8Label), (TextView) bottomSheetView.findViewById(R.id.actionSheetOption9Label)};
        if (mNutrition.getSearchViewing() == mNutrition.VIEWING_MEAL_TIME) {
            for (int i = 0; i < variationsArray.length(); i++) {
                LinearLayout optionView = actionsheetOptions[i];
                TextView optionLabel = actionsheetOptionLabels[i];
                try {
                    optionLabel.setText(((JSONObject) variationsArray.get(i)).getString("name"));
                    // The index travels as a string tag so one listener can serve every row;
                    // actionSheetButtonPressed parses it back.
                    optionView.setTag("" + i);
                    optionView.setVisibility(View.VISIBLE);
                    optionView.setOnClickListener(actionSheetButtonPressed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            for (int i = 0; i < searchbyname_variationsArray.length(); i++) {
                LinearLayout optionView = actionsheetOptions[i];
                TextView optionLabel = actionsheetOptionLabels[i];
                try {
                    optionLabel.setText(((JSONObject) searchbyname_variationsArray.get(i)).getString("name"));
                    optionView.setTag("" + i);
                    optionView.setVisibility(View.VISIBLE);
                    optionView.setOnClickListener(actionSheetButtonPressed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Shared by every option row: applies the tapped row's tag, then closes the sheet stored in
     * bottomSheetDialog.
     */
    View.OnClickListener actionSheetButtonPressed = new View.OnClickListener() {@Override
    public void onClick(View view) {
        actionSheetButtonPressed((String) view.getTag());
        bottomSheetDialog.dismiss();
    }};
    /**
     * Stores the tapped index in the variation field of the mode on screen and redraws that mode's
     * label. Because the field is no longer -1, redrawNutritionLabel keeps it instead of falling
     * back to the food's "variation_index", and takes the numbers from that variation's
     * "nutrition" object. For example, tag "2" makes the label show variationsArray entry 2.
     */
    void actionSheetButtonPressed(String theTag) {
        if (mNutrition.getSearchViewing() == mNutrition.VIEWING_MEAL_TIME) {
            variationIndexViewing = Integer.parseInt(theTag);
        }
        else {
            searchbyname_variationIndexViewing = Integer.parseInt(theTag);
        }
        redrawNutritionLabel(mNutrition.getSearchViewing() == mNutrition.VIEWING_MEAL_TIME ? "search" : "searchbyname");
    }

    // ----- ----- From Interfaces

    // from AdditionalInformation_Fragment
    @Override
    public void onAdditionalInformationCloseButtonPressed() {
        mNutrition.animateAdditionalInformation(frame_information, false);
    }

    // ********************************** ********************************** ********************************** ********************************** ********************************** Methods
    // ***************************************************** Methods
    // ********************************** ********************************** ********************************** ********************************** ********************************** Methods

    public void clearFocusAndHideKeyboard(View view) {
        search_EditText.clearFocus(); // to force us to get the text before the keyboard hides
        // The window token of the view that received the key is used to hide the soft keyboard.
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    void resetWhichSearchView() {
        // The stored mode minus one is used as the child index, so mode values must start at 1 and
        // follow the order of the control's buttons. Checking a button fires the control's
        // listener when the selection changes, and the lines below set both areas again from the
        // stored mode in any case.
        toggle_searchby_SegmentedControl.check(toggle_searchby_SegmentedControl.getChildAt(mNutrition.getSearchViewing() - 1).getId());
        search_by_mealtime_area.setVisibility(View.GONE);
        search_by_name_area.setVisibility(View.GONE);
        if (mNutrition.getSearchViewing() == mNutrition.VIEWING_MEAL_TIME) {
            search_by_mealtime_area.setVisibility(View.VISIBLE);
        }
        if (mNutrition.getSearchViewing() == mNutrition.VIEWING_FOOD_NAME) {
            search_by_name_area.setVisibility(View.VISIBLE);
        }

        // The box is refilled with the last submitted search text, then the by-name area is
        // rebuilt from the stored results.
        foodSearchString = mNutrition.getFoodSearchStringHint();
        search_EditText.setText(foodSearchString);

        configureGuiForSearchByNameResume();
    }

    void initializeSearchVariables() {

        // Restores the drill-down from mNutrition. The four selections are read first, then each
        // list is rebuilt only when the level above it is chosen; for example, meal time 2 with
        // restaurant -1 rebuilds the meal-time and restaurant lists but not the group list. The
        // stored foods reply and food detail string are parsed last, with the selections already
        // in place so the right rows come back checked.
        selected_mealtime = mNutrition.getTabletSearchTerm("mealtime");
        selected_restaurant = mNutrition.getTabletSearchTerm("restaurant");
        selected_group = mNutrition.getTabletSearchTerm("group");
        selected_food = mNutrition.getTabletSearchTerm("food");

        initMealTimesRecyclerView();
        if (selected_mealtime != -1) {
            initRestaurantRecyclerView();
        }
        if (selected_restaurant != -1) {
            initGroupRecyclerView();
        }

        // Runs after the lists exist, because reconfigureButtonTitles looks up the chosen titles
        // in them.
        reconfigureButtons();

        foodsString = mNutrition.getSearchFoodsListString();
        // Does nothing when no foods reply has been stored, which leaves the foods column empty.
        configureGroupData();

        thisFoodString = mNutrition.getSearchFoodString();
        // An empty stored string means no food was opened, so the label keeps its instructions.
        if (!thisFoodString.equals("")) {
            redrawNutritionLabel("search");
        }
    }

    // ********************************** ********************************** ************ drop downs
    // ********************************** ***************************** ************ drop downs
    // ********************************** ********************************** ************ drop downs

    void initializeDropDowns() {
        // Loads a typeface from the app's fonts asset folder for the three drop-down button
        // labels.
        Typeface myTypeface = Typeface.createFromAsset(requireActivity().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));
        tv_mealtime.setTypeface(myTypeface);
        tv_restaurant.setTypeface(myTypeface);
        tv_group.setTypeface(myTypeface);
    }

    void initializeInstructions() {
        // The same asset typeface is applied to the prompt texts of both modes.
        Typeface myTypeface = Typeface.createFromAsset(requireActivity().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));
        tv_instructions_searchby_mealtime.setTypeface(myTypeface);
        instructions_foods.setTypeface(myTypeface);
        searchbyname_instructions_foods.setTypeface(myTypeface);
    }

    void hideAllDropDowns() {
        // INVISIBLE keeps each panel's layout space while it is closed.
        rl_mealtime.setVisibility(View.INVISIBLE);
        rl_restaurant.setVisibility(View.INVISIBLE);
        rl_group.setVisibility(View.INVISIBLE);
    }

    void showDropDown(int selected) {
        // Closes all panels, then opens the one for level 1 (meal time), 2 (restaurant) or 3
        // (group); any other number leaves all of them closed.
        hideAllDropDowns();
        switch(selected) {
            case 1:// mealtime
                rl_mealtime.setVisibility(View.VISIBLE);
                break;
            case 2:// restaurant
                rl_restaurant.setVisibility(View.VISIBLE);
                break;
            case 3:// group
                rl_group.setVisibility(View.VISIBLE);
                break;
        }
    }

    // ********************************** ********************************** ************ setup foods universal view
    // ********************************** ***************************** ************ setup foods universal view
    // ********************************** ********************************** ************ setup foods universal view

    void setFoodsUniversalViewWidths() {
        // Splits the screen width so the label column gets a third of what remains after four
        // spacers, and the foods column gets the rest after three spacers. For example, width 1280
        // and spacer 20 give a label width of (1280 - 80) / 3 = 400 and a foods width of 1280 - 60
        // - 400 = 820, which is two label widths plus one spacer. Both modes share these sizes.
        int screenWidth = mNutrition.getDeviceWhat(getContext(), "width");
        float menuRowSpacerWidth = getResources().getDimension(R.dimen.menuRowSpacerWidth);
        int nutritionLabelWidth = (int) ((screenWidth - (menuRowSpacerWidth * 4)) / 3);
        int foodsViewWidth = (int) (screenWidth - (menuRowSpacerWidth * 3) - nutritionLabelWidth);
        left_side_width = foodsViewWidth;

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(foodsViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        ll_foods.setLayoutParams(params1);
        ll_searchbyname_foods.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(nutritionLabelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        rl_nutrition_view.setLayoutParams(params2);
        rl_searchbyname_nutrition_view.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(foodsViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        ll_toppings_tray.setLayoutParams(params3);
        ll_searchbyname_toppings_tray.setLayoutParams(params3);
        // Each tray matches the foods column and starts at x equal to foodsViewWidth, to the right
        // of the list, which is its closed position.
        ll_toppings_tray.setX(foodsViewWidth);
        ll_searchbyname_toppings_tray.setX(foodsViewWidth);
    }

    // ********************************** ********************************** ************ setup toppings tray
    // ********************************** ***************************** ************ setup toppings tray
    // ********************************** ********************************** ************ setup toppings tray

    void initializeToppingsTray() {
        // Applies the asset typeface to the titles of both toppings trays.
        Typeface myTypeface = Typeface.createFromAsset(requireActivity().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));
        TextView tv_toppings_tray_title = view.findViewById(R.id.tv_toppings_tray_title);
        tv_toppings_tray_title.setTypeface(myTypeface);
        TextView tv_searchbyname_toppings_tray_title = view.findViewById(R.id.tv_searchbyname_toppings_tray_title);
        tv_searchbyname_toppings_tray_title.setTypeface(myTypeface);
    }

    void openCloseToppingsTray(final String viewType) {

        // The flag still holds the state from before this tap, so an open tray slides to
        // left_side_width and a closed one slides to 0. The flag is flipped at the end of this
        // method, just after the animation starts, so by onAnimationEnd it already names the new
        // state. Row 0 of the nutrients list, where the toppings row sits for a food with
        // toppings, is redrawn at the start and at the end of the slide. This uses the mode's
        // nutrients adapter, which redrawNutritionLabel creates.
        boolean isTrayOpen = mNutrition.getToppingsTrayIsOpen(viewType);
        int xPosition = (isTrayOpen ? left_side_width : 0);
        ObjectAnimator animation;
        if (viewType.equals("search")) {
            animation = ObjectAnimator.ofFloat(ll_toppings_tray, "translationX", xPosition);
        }
        else {
            animation = ObjectAnimator.ofFloat(ll_searchbyname_toppings_tray, "translationX", xPosition);
        }
        animation.setDuration(mNutrition.DURATION_ANIMATION_SLIDE);
        animation.start();
        // Marked as animating until onAnimationEnd clears the mark.
        mNutrition.setToppingsTrayIsAnimating(viewType, true);
        if (viewType.equals("search")) {
            nutrients_arrayAdapter.notifyItemChanged(0);
        }
        else {
            searchbyname_nutrients_arrayAdapter.notifyItemChanged(0);
        }

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) { }
            @Override
            public void onAnimationRepeat(Animator arg0) { }
            @Override
            public void onAnimationEnd(Animator arg0) {
                mNutrition.setToppingsTrayIsAnimating(viewType, false);
                mNutrition.setToppingsTrayIsOpen(viewType, mNutrition.getToppingsTrayIsOpen(viewType));
                if (viewType.equals("search")) {
                    nutrients_arrayAdapter.notifyItemChanged(0);
                }
                else {
                    searchbyname_nutrients_arrayAdapter.notifyItemChanged(0);
                }
            }
            @Override
            public void onAnimationCancel(Animator arg0) { }

        });

        // Flipped now rather than when the animation ends, so a second tap during the slide sees
        // the new state and reverses it.
        mNutrition.setToppingsTrayIsOpen(viewType, !mNutrition.getToppingsTrayIsOpen(viewType));
    }

    void setToppingsTrayPosition(String viewType) {
        // Places the tray without animation from the stored flag: open means x = 0, over the list,
        // and closed means x = left_side_width. onResume uses it to restore both trays.
        boolean isTrayOpen = mNutrition.getToppingsTrayIsOpen(viewType);
        int xPosition = (isTrayOpen ? 0 : left_side_width);
        if (viewType.equals("search")) {
            ll_toppings_tray.setX(xPosition);
        }
        else {
            ll_searchbyname_toppings_tray.setX(xPosition);
        }
    }

    /**
     * Marks every topping of the current food as checked, or none of them. The food is parsed
     * again from the mode's stored string, and its "toppings" object gets new "checked" and
     * "checked_ids" values. The updated string is written back to the field and to mNutrition
     * before the tray and label are rebuilt from it. With toppings 5, 7 and 9, All gives
     * checked_ids [5, 7, 9] and None gives an empty array.
     */
    void checkAllToppings(boolean checkAll, String viewType) {
        JSONObject toppingsObject = new JSONObject();

        // get toppings object
        if (viewType.equals("search")) {
            if (checkAll) {
                try {
                    thisFoodObject = new JSONObject(thisFoodString);
                    toppingsObject = thisFoodObject.getJSONObject("toppings");
                    toppingsObject.put("checked", getAllToppingIDs(toppingsObject).length());
                    toppingsObject.put("checked_ids", getAllToppingIDs(toppingsObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    thisFoodObject = new JSONObject(thisFoodString);
                    toppingsObject = thisFoodObject.getJSONObject("toppings");
                    toppingsObject.put("checked", "0");
                    toppingsObject.put("checked_ids", new JSONArray());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                thisFoodObject.put("toppings", toppingsObject);
                thisFoodString = thisFoodObject.toString();
                mNutrition.setSearchFoodString(thisFoodString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            if (checkAll) {
                try {
                    searchbyname_thisFoodObject = new JSONObject(searchbyname_thisFoodString);
                    toppingsObject = searchbyname_thisFoodObject.getJSONObject("toppings");
                    toppingsObject.put("checked", getAllToppingIDs(toppingsObject).length());
                    toppingsObject.put("checked_ids", getAllToppingIDs(toppingsObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    searchbyname_thisFoodObject = new JSONObject(searchbyname_thisFoodString);
                    toppingsObject = searchbyname_thisFoodObject.getJSONObject("toppings");
                    toppingsObject.put("checked", "0");
                    toppingsObject.put("checked_ids", new JSONArray());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                searchbyname_thisFoodObject.put("toppings", toppingsObject);
                searchbyname_thisFoodString = searchbyname_thisFoodObject.toString();
                mNutrition.setSearchByNameFoodString(searchbyname_thisFoodString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The tray is rebuilt before the redraw, and redrawNutritionLabel reads the checked ids
        // back from the string just saved.
        configureToppingsTrayRecyclerView(viewType);
        redrawNutritionLabel(viewType);
    }
    /**
     * Collects every topping id of a food: individual foods first, then each group's foods in
     * group order. For example, individual ids 5 and 7 plus one group holding 9 give [5, 7, 9]. A
     * missing or malformed key ends the walk through the catch, and the ids gathered so far are
     * returned.
     */
    JSONArray getAllToppingIDs(JSONObject toppingsObject) {
        JSONArray allToppingIDs = new JSONArray();
        try {
            JSONObject individual_foodsObject = toppingsObject.getJSONObject("individual_foods");
            for (int i = 0; i < individual_foodsObject.getInt("food_count"); i++) {
                allToppingIDs.put(individual_foodsObject.getJSONObject("food" + i).getInt("id"));
            }
            JSONObject groupsObject = toppingsObject.getJSONObject("groups");
            for (int i = 0; i < groupsObject.getInt("group_count"); i++) {
                JSONObject foodsObject = groupsObject.getJSONObject("group" + i).getJSONObject("foods");
                for (int j = 0; j < foodsObject.getInt("food_count"); j++) {
                    allToppingIDs.put(foodsObject.getJSONObject("food" + j).getInt("id"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allToppingIDs;
    }

    // ********************************** ********************************** ************ our drop downs
    // ********************************** ***************************** ************ our drop downs
    // ********************************** ********************************** ************ our drop downs

    void initMealTimesRecyclerView() {
        Log.d(TAG, "initMealTimesRecyclerView: init recyclerview.");

        // The lists are cleared, then mealtimeTitles is replaced by a new ArrayList copied from
        // mNutrition's meal times, so later edits here leave mNutrition's list untouched.
        mealtimeTitles.clear();
        mealtimeValues.clear();
        checks_mealtime.clear();

        mealtimeTitles = new ArrayList<String>(mNutrition.getMealTimes());
        // A leading empty title is dropped, so positions start at the first real meal time.
        if ((mealtimeTitles.size() > 0) && (mealtimeTitles.get(0).equals(""))) {
            mealtimeTitles.remove(0); // take off the empty first value
        }

        // Values are the 1-based positions, so titles [A, B, C] get values [1, 2, 3], and
        // meal-time value v is checked at index v - 1.
        for (int i = 1; i <= mealtimeTitles.size(); i ++) {
            mealtimeValues.add(i);
            checks_mealtime.add(false);
        }
        if (selected_mealtime != -1) {
            checks_mealtime.set(selected_mealtime - 1, true);
        }

        mealTime_arrayAdapter = new Search_Tablet_MealTime_ArrayAdapter(getActivity(), mealtimeTitles, mealtimeValues, checks_mealtime);
        rv_mealtime.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_mealtime.setAdapter(mealTime_arrayAdapter);

        // A meal-time tap stores the value, resets restaurant, group, food and the variation, and
        // saves all four selections in mNutrition. It then refills checks_mealtime with only the
        // tapped row checked, updates the button states and rebuilds the restaurant list for the
        // new meal time.
        mealTime_arrayAdapter.setOnRecyclerViewItemClickedListener(new Search_Tablet_MealTime_ArrayAdapter.OnRecyclerViewItemClickedListener() { @Override
        public void onRecyclerViewItemClickedListener(int mealTimeValue) {

            selected_mealtime = mealTimeValue;
            selected_restaurant = -1; // reset restaurant
            selected_group = -1; // reset group
            selected_food = -1; // reset food
            variationIndexViewing = -1;
            variationsArray = new JSONArray();
            mNutrition.setTabletSearchTerm("mealtime", selected_mealtime);
            mNutrition.setTabletSearchTerm("restaurant", selected_restaurant);
            mNutrition.setTabletSearchTerm("group", selected_group);
            mNutrition.setTabletSearchTerm("food", selected_food);

            checks_mealtime.clear();
            for (int i = 1; i <= mealtimeTitles.size(); i ++ ) {
                checks_mealtime.add(false);
            }
            checks_mealtime.set(selected_mealtime - 1, true);
            mealTime_arrayAdapter.notifyDataSetChanged();
            reconfigureButtons();
            initRestaurantRecyclerView();
        }});

        // Shows the "no data" text instead of the list when mNutrition returned no meal times.
        showHideRecyclerView(mealtimeTitles, rv_mealtime, tv_mealtime_nodata);
    }

    void initRestaurantRecyclerView() {
        // Flattens the chosen meal time's locations into one restaurant row per concept. For
        // example, location0 holding two concepts and location1 holding one give three rows, and
        // locationTitles repeats location0's name twice. A null reply from getLocationsForMealTime
        // leaves the list empty and shows the "no data" text.
        Log.d(TAG, "initRestaurantRecyclerView: init recyclerview.");

        locationTitles.clear();
        restaurantTitles.clear();
        restaurantValues.clear();
        checks_restaurant.clear();

        JSONObject locationsForMealTime = mNutrition.getLocationsForMealTime(selected_mealtime);

        if (locationsForMealTime != null) {
            try {
                // Counts arrive as strings and are parsed. Each location is read as "location" + i
                // and each concept as "concept" + j.
                int locationsCount = Integer.parseInt(locationsForMealTime.getString("locations_count"));
                for (int i = 0; i < locationsCount; i ++) {
                    JSONObject thisLocationObject = locationsForMealTime.getJSONObject("location" + i);
                    JSONObject conceptsForLocationObject = thisLocationObject.getJSONObject("concepts");
                    int restaurantsCount = Integer.parseInt(conceptsForLocationObject.getString("concepts_count"));
                    for (int j = 0; j < restaurantsCount; j ++) {
                        JSONObject conceptObject = conceptsForLocationObject.getJSONObject("concept" + j);
                        locationTitles.add(thisLocationObject.getString("name"));
                        restaurantValues.add(conceptObject.getInt("id"));
                        restaurantTitles.add(conceptObject.getString("name"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < restaurantTitles.size(); i ++ ) {
            checks_restaurant.add(false);
        }
        // The previously chosen restaurant is found by its id, not by its position.
        if (selected_restaurant != -1) {
            checks_restaurant.set(restaurantValues.indexOf(selected_restaurant), true);
        }

        restaurant_arrayAdapter = new Search_Tablet_Concept_ArrayAdapter(getActivity(), locationTitles, restaurantTitles, restaurantValues, checks_restaurant);
        rv_restaurant.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_restaurant.setAdapter(restaurant_arrayAdapter);

        // A restaurant tap stores the concept id and resets group, food and variation, both in the
        // fields and in mNutrition. It then checks only the tapped row, updates the buttons and
        // rebuilds the group list.
        restaurant_arrayAdapter.setOnRecyclerViewItemClickedListener(new Search_Tablet_Concept_ArrayAdapter.OnRecyclerViewItemClickedListener() { @Override
        public void onRecyclerViewItemClickedListener(int conceptID) {

            selected_restaurant = conceptID;
            selected_group = -1; // reset group
            selected_food = -1;// reset food
            variationIndexViewing = -1;
            variationsArray = new JSONArray();
            mNutrition.setTabletSearchTerm("restaurant", selected_restaurant);
            mNutrition.setTabletSearchTerm("group", selected_group);
            mNutrition.setTabletSearchTerm("food", selected_food);

            checks_restaurant.clear();
            for (int i = 0; i < restaurantTitles.size(); i ++ ) {
                checks_restaurant.add(false);
            }
            if (selected_restaurant != -1) {
                checks_restaurant.set(restaurantValues.indexOf(selected_restaurant), true);
            }
            restaurant_arrayAdapter.notifyDataSetChanged();
            reconfigureButtons();
            initGroupRecyclerView();
        }});

        showHideRecyclerView(restaurantTitles, rv_restaurant, tv_restaurant_nodata);
    }

    void initGroupRecyclerView() {
        // Walks the same location and concept tree as the restaurant list, but keeps only the
        // groups of concepts whose id equals selected_restaurant. If that concept id appears under
        // more than one location, the groups of each occurrence are appended in location order.
        Log.d(TAG, "initGroupRecyclerView: init recyclerview.");

        groupTitles.clear();
        groupValues.clear();
        checks_group.clear();

        JSONObject locationsForMealTime = mNutrition.getLocationsForMealTime(selected_mealtime);

        if (locationsForMealTime != null) {
            try {
                int locationsCount = Integer.parseInt(locationsForMealTime.getString("locations_count"));
                for (int i = 0; i < locationsCount; i ++) {
                    JSONObject thisLocationObject = locationsForMealTime.getJSONObject("location" + i);
                    JSONObject conceptsForLocationObject = thisLocationObject.getJSONObject("concepts");
                    int restaurantsCount = Integer.parseInt(conceptsForLocationObject.getString("concepts_count"));
                    for (int j = 0; j < restaurantsCount; j ++) {
                        JSONObject conceptObject = conceptsForLocationObject.getJSONObject("concept" + j);
                        // The id is read as a string and parsed so it can be compared with the int
                        // selection.
                        int concept_id = Integer.parseInt(conceptObject.getString("id"));
                        if (concept_id == selected_restaurant) {
                            JSONObject groupsOfConceptObject = conceptObject.getJSONObject("groups");
                            int groupsCount = Integer.parseInt(groupsOfConceptObject.getString("groups_count"));
                            for (int k = 0; k < groupsCount; k ++) {
                                JSONObject thisGroupObject = groupsOfConceptObject.getJSONObject("group" + k);
                                groupValues.add(thisGroupObject.getInt("id"));
                                groupTitles.add(thisGroupObject.getString("name"));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < groupTitles.size(); i ++ ) {
            checks_group.add(false);
        }
        if (selected_group != -1) {
            checks_group.set(groupValues.indexOf(selected_group), true);
        }

        group_arrayAdapter = new Search_Tablet_Group_ArrayAdapter(getActivity(), groupTitles, groupValues, checks_group);
        rv_group.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_group.setAdapter(group_arrayAdapter);

        // A group tap stores the group id and resets the food and variation. It then checks only
        // that row and updates the buttons, which shows the results area, and fetches the group's
        // foods.
        group_arrayAdapter.setOnRecyclerViewItemClickedListener(new Search_Tablet_Group_ArrayAdapter.OnRecyclerViewItemClickedListener() { @Override
        public void onRecyclerViewItemClickedListener(int groupID) {

            selected_group = groupID;
            selected_food = -1;
            variationIndexViewing = -1;
            variationsArray = new JSONArray();
            mNutrition.setTabletSearchTerm("group", selected_group);
            mNutrition.setTabletSearchTerm("food", selected_food);

            checks_group.clear();
            for (int i = 0; i < groupTitles.size(); i ++ ) {
                checks_group.add(false);
            }
            if (selected_group != -1) {
                checks_group.set(groupValues.indexOf(selected_group), true);
            }

            group_arrayAdapter.notifyDataSetChanged();
            reconfigureButtons();
            loadFoodsForGroup();
        }});

        showHideRecyclerView(groupTitles, rv_group, tv_group_nodata);
    }

    private void showHideRecyclerView(ArrayList<String> titles, RecyclerView theRecycerView, TextView theTextView) {
        // An empty title list hides the list and shows its "no data" text; otherwise the list is
        // shown and the text hidden.
        if (titles.size() > 0) {
            theRecycerView.setVisibility(View.VISIBLE);
            theTextView.setVisibility(View.GONE);
        }
        else {
            theRecycerView.setVisibility(View.GONE);
            theTextView.setVisibility(View.VISIBLE);
        }
    }

    // ********************************** ********************************** ************ build out the gui
    // ********************************** ***************************** ************ build out the gui
    // ********************************** ********************************** ************ build out the gui

    void reconfigureInstructions() {
        // Prompts for the first level still unchosen: meal time, then restaurant, then group. Once
        // all three are chosen the prompt is hidden and the results area takes its place.
        tv_instructions_searchby_mealtime.setVisibility(View.VISIBLE);
        if (selected_mealtime == -1) {
            tv_instructions_searchby_mealtime.setText(getResources().getString(R.string.instructions_mealtime));
        }
        else if (selected_restaurant == -1) {
            tv_instructions_searchby_mealtime.setText(getResources().getString(R.string.instructions_restaurant));
        }
        else if (selected_group == -1) {
            tv_instructions_searchby_mealtime.setText(getResources().getString(R.string.instructions_group));
        }
        else {
            tv_instructions_searchby_mealtime.setVisibility(View.GONE);
        }
    }

    void reconfigureButtons() {
        // Closes the panels, refreshes the titles and prompt, and hides the results area, then
        // enables each button whose parent level is chosen. Enabling a button also opens its
        // drop-down through reconfigureButton, so after a meal-time pick the restaurant panel
        // opens by itself, and after a restaurant pick the group panel opens. Once a group is
        // chosen the panels are closed again and the results area is reset to its instructions and
        // shown.
        hideAllDropDowns();
        reconfigureButtonTitles();
        reconfigureInstructions();

        search_universal_view.setVisibility(View.GONE);

        if (selected_mealtime == -1) {
            reconfigureButton(btn_restaurant, false);
            tv_restaurant.setTextColor(requireContext().getResources().getColor(R.color.searchMealTimeDisabledColor));
            reconfigureButton(btn_group, false);
            tv_group.setTextColor(requireContext().getResources().getColor(R.color.searchMealTimeDisabledColor));
        }
        else {
            reconfigureButton(btn_restaurant, true);
            tv_restaurant.setTextColor(requireContext().getResources().getColor(R.color.searchMealTimeEnabledColor));
            if (selected_restaurant == -1) {
                reconfigureButton(btn_group, false);
                tv_group.setTextColor(requireContext().getResources().getColor(R.color.searchMealTimeDisabledColor));
            } else {
                reconfigureButton(btn_group, true);
                tv_group.setTextColor(requireContext().getResources().getColor(R.color.searchMealTimeEnabledColor));
                if (selected_group != -1) {
                    hideAllDropDowns();
                    resetSearchUniversalView();
                    search_universal_view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    void reconfigureButton(Button theButton, Boolean status) {
        // Enabled buttons get the normal background and open their own drop-down; disabled ones
        // get the greyed background and cannot be tapped.
        theButton.setBackground(ContextCompat.getDrawable(requireContext(), status ? R.drawable.search_tablet_btn_background : R.drawable.search_tablet_btndisabled_background));
        theButton.setEnabled(status);
        if (status) {
            int buttonId = theButton.getId();
            if (buttonId == R.id.btn_mealtime) {
                showDropDown(1);
            }
            else if (buttonId == R.id.btn_restaurant) {
                showDropDown(2);
            }
            else if (buttonId == R.id.btn_group) {
                showDropDown(3);
            }
        }
    }

    void reconfigureButtonTitles() {
        // Starts from the plain labels. A chosen level's label then becomes the resource label, ":
        // " and the chosen title, all upper-cased. Titles are looked up by finding the selection
        // in the values list, so meal time 2 maps to index 1 of mealtimeTitles; the lists must
        // already hold the chosen items.
        tv_mealtime.setText(R.string.search_tablet_button1);
        tv_restaurant.setText(R.string.search_tablet_button2);
        tv_group.setText(R.string.search_tablet_button3);
        if (selected_mealtime != -1) {
            String displayedTitle = getResources().getString(R.string.search_tablet_button1) + ": " + mealtimeTitles.get(mealtimeValues.indexOf(selected_mealtime));
            tv_mealtime.setText(displayedTitle.toUpperCase());
        }
        if (selected_restaurant != -1) {
            String displayedTitle = getResources().getString(R.string.search_tablet_button2) + ": " + restaurantTitles.get(restaurantValues.indexOf(selected_restaurant));
            tv_restaurant.setText(displayedTitle.toUpperCase());
        }
        if (selected_group != -1) {
            String displayedTitle = getResources().getString(R.string.search_tablet_button3) + ": " + groupTitles.get(groupValues.indexOf(selected_group));
            tv_group.setText(displayedTitle.toUpperCase());
        }
    }

    // ********************************** ********************************** ************ handle search universal view
    // ********************************** ***************************** ************ handle search universal view
    // ********************************** ********************************** ************ handle search universal view

    void resetSearchUniversalView() {
        // Shows the pick-a-food instructions in the label column and hides both the label and its
        // loading view.
        nutrition_label.setVisibility(View.GONE);
        loading_nutritionLabel.setVisibility(View.GONE);
        instructions_foods.setVisibility(View.VISIBLE);
    }
    void loadFoodsForGroup() {
        // Both the group tap and a filter change reach the foods request through this method.
        fetchGroupData();
    }

    // ********************************** ********************************** ************ fetch & init sets of foods
    // ********************************** **************************** ************ fetch & init sets of foods
    // ********************************** ********************************** ************ fetch & init sets of foods

    void fetchGroupData() {
        // Posts feed "foods" with the current nutrient and diet-allergy filter strings and the
        // chosen group id. While the request runs, the list holder is hidden and the spinner
        // shown. The reply is saved to mNutrition even when the fragment is no longer added, so
        // the next onCreateView can parse it; the list is rebuilt only while the fragment is
        // added. A null reply changes nothing stored and leaves the holder hidden.
        TalkToServer asyncTask = new TalkToServer();
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("feed", "foods");
        postData.put("nutrients", mNutrition.getSearchNutrientsStringForPOST());
        postData.put("dietallergy", mNutrition.getSearchDietAllergyStringForPOST());
        postData.put("group", selected_group + "");
        asyncTask.new POST(requireActivity().getApplicationContext()) {
            @Override
            protected void onPreExecute() {
                showFoodsTable(false);
                super.onPreExecute();
            }
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                rv_foods.setVisibility(View.VISIBLE);
                foods_spinner.setVisibility(View.GONE);
                if (response != null) {
                    if (mNutrition.DEBUG) {
                        System.out.println("response = " + response);
                    }
                    foodsString = response;
                    mNutrition.setSearchFoodsListString(foodsString);
                    if (isAdded()) configureGroupData();
                }
            }
        }.execute(postData);
    }
    void configureGroupData() {
        // Rebuilds the food list from foodsString; an empty string leaves the current list as it
        // is. Each "food" + i entry adds its id, display name, "meets_criteria" value and "icons"
        // array at the same index. The display name is "namelabel" unless that is empty, so a
        // namelabel of "" with name "Oatmeal" shows "Oatmeal". A selected food is found again by
        // id so its row is checked again.
        if (!foodsString.equals("")) {
            try {
                foodIDs_list.clear();
                foodNames_list.clear();
                foodMeetsCriteria_list.clear();
                iconSlugsForFoods_list.clear();
                checks_food.clear();
                foodsObject = new JSONObject(foodsString);
                for (int i = 0; i < Integer.parseInt(foodsObject.getString("food_count")); i++) {
                    JSONObject individualFoodObject = foodsObject.getJSONObject("food" + i);
                    foodIDs_list.add(individualFoodObject.getInt("id"));
                    String nameToDisplay = individualFoodObject.getString("namelabel").equals("") ? individualFoodObject.getString("name") : individualFoodObject.getString("namelabel");
                    foodNames_list.add(nameToDisplay);
                    foodMeetsCriteria_list.add(individualFoodObject.getString("meets_criteria"));
                    iconSlugsForFoods_list.add(individualFoodObject.getJSONArray("icons"));
                }
                for (int i = 0; i < foodNames_list.size(); i++) {
                    checks_food.add(false);
                }
                if (selected_food != -1) {
                    checks_food.set(foodIDs_list.indexOf(selected_food), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            food_arrayAdapter = new Search_Tablet_Food_ArrayAdapter(getActivity(), foodNames_list, foodIDs_list, iconSlugsForFoods_list, checks_food, foodMeetsCriteria_list,
                    selected_mealtime, selected_restaurant);
            rv_foods.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_foods.setAdapter(food_arrayAdapter);

            // A food tap closes the drop-downs and resets the label state (tab, variation and
            // PDV). It then stores the food id, checks only its row and requests the food's
            // details.
            food_arrayAdapter.setOnRecyclerViewItemClickedListener(new Search_Tablet_Food_ArrayAdapter.OnRecyclerViewItemClickedListener() { @Override
            public void onRecyclerViewItemClickedListener(int foodID) {

                hideAllDropDowns();
                toggle_SegmentedControl_selectedIndex = 0;
                selected_food = foodID;
                variationIndexViewing = -1;
                variationsArray = new JSONArray();
                isViewingPDV = false;
                mNutrition.setTabletSearchTerm("food", selected_food);

                checks_food.clear();
                for (int i = 0; i < foodNames_list.size(); i ++ ) {
                    checks_food.add(false);
                }
                if (selected_food != -1) {
                    checks_food.set(foodIDs_list.indexOf(selected_food), true);
                }

                food_arrayAdapter.notifyDataSetChanged();

                loadLabelForFoodSearch(selected_food);
            }});

            // Only now, with the list filled, is the holder shown and the spinner hidden.
            showFoodsTable(true);
        }
    }
    void showFoodsTable(Boolean status) {
        if (status) {
            foodsHeaderRule_ImageView.setVisibility(View.VISIBLE);
            rl_foods_rv_group_toppings_holder.setVisibility(View.VISIBLE);
            foods_spinner.setVisibility(View.GONE);
        }
        else {
            foodsHeaderRule_ImageView.setVisibility(View.GONE);
            rl_foods_rv_group_toppings_holder.setVisibility(View.GONE);
            foods_spinner.setVisibility(View.VISIBLE);
        }
    }

    void loadLabelForFoodSearch(int theFoodID){
        // Meal-time foods are requested together with the chosen group.
        loadFoodData(theFoodID, selected_group);
    }
    void loadFoodData(int theFoodID, int theGroupID) {
        // Posts feed "fooddetails" for one food and group, with "locate" set to "yes". While the
        // request runs, the label column shows its loading view. The reply replaces thisFoodString
        // and is saved to mNutrition, and the label is redrawn only while the fragment is added. A
        // null reply leaves the loading view up.
        TalkToServer asyncTask = new TalkToServer();
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("feed", "fooddetails");
        postData.put("food", theFoodID + "");
        postData.put("group", theGroupID + "");
        postData.put("locate", "yes");

        asyncTask.new POST(requireActivity().getApplicationContext()) {
            @Override
            protected void onPreExecute() {
                instructions_foods.setVisibility(View.GONE);
                loading_nutritionLabel.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                if (response != null) {

                    if (mNutrition.DEBUG) {
                        System.out.println("response = " + response);
                    }
                    thisFoodString = response;
                    mNutrition.setSearchFoodString(thisFoodString);
                    if (isAdded()) redrawNutritionLabel("search");
                }
            }
        }.execute(postData);
    }
    // ********************************** ********************************** ************ configure nutrition label
    // ********************************** ***************************** ************ configure nutrition label
    // ********************************** ********************************** ************ configure nutrition label

    void initializeNutritionLabel() {
        // Sets fonts and the green tint of the in-my-meal check for both labels, then wires each
        // label button and tab control. It must run before any redrawNutritionLabel call, because
        // the redraw checks toggle_SegmentedControl, which is first looked up here.
        Typeface myTypeface = Typeface.createFromAsset(requireActivity().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));
        tv_addtomymeal.setTypeface(myTypeface);
        tv_isinmymeal.setTypeface(myTypeface);
        img_isinmymeal.setColorFilter(requireContext().getResources().getColor(R.color.colorGreen), PorterDuff.Mode.SRC_IN);
        foodname_TextView.setTypeface(myTypeface);
        servingsize_TextView.setTypeface(myTypeface);

        tv_searchbyname_addtomymeal.setTypeface(myTypeface);
        tv_searchbyname_isinmymeal.setTypeface(myTypeface);
        img_searchbyname_isinmymeal.setColorFilter(requireContext().getResources().getColor(R.color.colorGreen), PorterDuff.Mode.SRC_IN);
        searchbyname_foodname_TextView.setTypeface(myTypeface);
        searchbyname_servingsize_TextView.setTypeface(myTypeface);

        // Removes the meal-time food from My Meal if it is already there. Otherwise it writes the
        // tray's checked ids into thisFoodObject's toppings and, when a variation is on screen,
        // appends the variation's name in parentheses, so "Pancakes" with variation "Large" is
        // added as "Pancakes (Large)". The renaming is made on thisFoodObject, not on
        // thisFoodString, and the next redraw parses the string again, so the label keeps the
        // plain name. The host must be a MainActivity, whose badge is refreshed along with the
        // button.
        btn_addtomymeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNutrition.isFoodInMeal(selected_food)) { // already in the meal
                    mNutrition.removeFoodFromMeal(selected_food);
                }
                else {
                    JSONObject nutrition_object = mNutrition.putNutrientsHashMapInJSONObject(nutrientValues_list, thisFoodObject);
                    try {
                        thisFoodObject.getJSONObject("toppings").put("checked_ids", toppingsArray);
                        nutrition_object.put("quantity", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (variationIndexViewing != -1) {
                            JSONObject thisVariationObject = thisFoodObject.getJSONArray("variations").getJSONObject(variationIndexViewing);
                            String updatedNameWithVariation = thisFoodObject.getString("name") + " (" + thisVariationObject.getString("name") + ")";
                            thisFoodObject.put("name", updatedNameWithVariation);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mNutrition.addFoodToMeal(selected_food, thisFoodObject);
                }
                ((MainActivity)requireActivity()).setMyMealBadge();
                redrawAddToMyMealButton("search");
            }});

        // The by-name button follows the same steps with the by-name fields and selection.
        btn_searchbyname_addtomymeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "***** Search -- Add To My Meal button pressed");
                if (mNutrition.isFoodInMeal(selected_searchbyname_food)) { // already in the meal
                    mNutrition.removeFoodFromMeal(selected_searchbyname_food);
                }
                else {
                    JSONObject nutrition_object = mNutrition.putNutrientsHashMapInJSONObject(searchbyname_nutrientValues_list, searchbyname_thisFoodObject);
                    try {
                        searchbyname_thisFoodObject.getJSONObject("toppings").put("checked_ids", searchbyname_toppingsArray);
                        nutrition_object.put("quantity", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (searchbyname_variationIndexViewing != -1) {
                            JSONObject thisVariationObject = searchbyname_thisFoodObject.getJSONArray("variations").getJSONObject(searchbyname_variationIndexViewing);
                            String updatedNameWithVariation = searchbyname_thisFoodObject.getString("name") + " (" + thisVariationObject.getString("name") + ")";
                            searchbyname_thisFoodObject.put("name", updatedNameWithVariation);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mNutrition.addFoodToMeal(selected_searchbyname_food, searchbyname_thisFoodObject);
                }
                ((MainActivity)requireActivity()).setMyMealBadge();
                redrawAddToMyMealButton("searchbyname");
            }});

        // Sets the initial button state of both modes from the stored selections.
        redrawAddToMyMealButton("search");
        redrawAddToMyMealButton("searchbyname");

        // Toggles the meal-time food as a favorite for the chosen meal time and restaurant.
        btn_label_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // this toggles the food ON/OFF as a saved favorite
                addFoodToFavorites(selected_food, selected_mealtime, selected_restaurant);
            }});

        btn_searchbyname_label_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocationsAlpha(0.0f, 1.0f);
            }});

        toggle_SegmentedControl = (SegmentedControl) view.findViewById(R.id.toggle_SegmentedControl);
        toggle_SegmentedControl.setVisibility(View.VISIBLE);
        // Each tab shows one of the three views and hides the other two, and records the tab index
        // for the meal-time label.
        toggle_SegmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (i == R.id.nutrition_SegmentedControlButton) {
                    toggle_SegmentedControl_selectedIndex = 0;
                    rv_label_nutrients.setVisibility(View.VISIBLE);
                    rv_label_dietallergy.setVisibility(View.GONE);
                    ingredients_ScrollView.setVisibility(View.GONE);
                }
                else if (i == R.id.dietallergy_SegmentedControlButton) {
                    toggle_SegmentedControl_selectedIndex = 1;
                    rv_label_nutrients.setVisibility(View.GONE);
                    rv_label_dietallergy.setVisibility(View.VISIBLE);
                    ingredients_ScrollView.setVisibility(View.GONE);
                }
                else if (i == R.id.ingredients_SegmentedControlButton) {
                    toggle_SegmentedControl_selectedIndex = 2;
                    rv_label_nutrients.setVisibility(View.GONE);
                    rv_label_dietallergy.setVisibility(View.GONE);
                    ingredients_ScrollView.setVisibility(View.VISIBLE);
                }
            }
        });

        searchbyname_toggle_SegmentedControl = (SegmentedControl) view.findViewById(R.id.searchbyname_toggle_SegmentedControl);
        searchbyname_toggle_SegmentedControl.setVisibility(View.VISIBLE);
        // The by-name tabs behave the same way but record no index.
        searchbyname_toggle_SegmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (i == R.id.searchbyname_nutrition_SegmentedControlButton) {
                    rv_searchbyname_label_nutrients.setVisibility(View.VISIBLE);
                    rv_searchbyname_label_dietallergy.setVisibility(View.GONE);
                    searchbyname_ingredients_ScrollView.setVisibility(View.GONE);
                }
                else if (i == R.id.searchbyname_dietallergy_SegmentedControlButton) {
                    rv_searchbyname_label_nutrients.setVisibility(View.GONE);
                    rv_searchbyname_label_dietallergy.setVisibility(View.VISIBLE);
                    searchbyname_ingredients_ScrollView.setVisibility(View.GONE);
                }
                else if (i == R.id.searchbyname_ingredients_SegmentedControlButton) {
                    rv_searchbyname_label_nutrients.setVisibility(View.GONE);
                    rv_searchbyname_label_dietallergy.setVisibility(View.GONE);
                    searchbyname_ingredients_ScrollView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    void redrawAddToMyMealButton(String viewType) {
        // Called at the start of each redraw and after each add or remove.
        if (viewType.equals("search")) {
            if  (mNutrition.isFoodInMeal(selected_food)) {
                tv_addtomymeal.setVisibility(View.GONE);
                rl_isinmymeal.setVisibility(View.VISIBLE);
                btn_addtomymeal.setEnabled(false);
            }
            else {
                tv_addtomymeal.setVisibility(View.VISIBLE);
                rl_isinmymeal.setVisibility(View.GONE);
                btn_addtomymeal.setEnabled(true);
            }
        }
        else { // "searchbyname"
            if  (mNutrition.isFoodInMeal(selected_searchbyname_food)) {
                tv_searchbyname_addtomymeal.setVisibility(View.GONE);
                rl_searchbyname_isinmymeal.setVisibility(View.VISIBLE);
                btn_searchbyname_addtomymeal.setEnabled(false);
            }
            else {
                tv_searchbyname_addtomymeal.setVisibility(View.VISIBLE);
                rl_searchbyname_isinmymeal.setVisibility(View.GONE);
                btn_searchbyname_addtomymeal.setEnabled(true);
            }
        }
    }

    void addFoodToFavorites(int saved_food_id, int saved_meal_time_id, int saved_restaurant_id) {
        // If the food is not yet a favorite for this meal time and restaurant, this saves
        // foodViewingObject, the object the label shows. Before saving, it renames that object
        // with the variation's name when one is picked and writes the tray's checked ids into the
        // toppings. Those toppings are the same object that redrawNutritionLabel attached to
        // foodViewingObject, so the saved object carries them. If the food is already a favorite
        // it is removed. Either way the star is redrawn and the food list refreshed.
        if (!mNutrition.isFoodInFavoritesForMealTime(saved_food_id, saved_meal_time_id, saved_restaurant_id)) { // if not already saved, then save
            try {
                if (variationIndexViewing != -1) {
                    JSONObject thisVariationObject = thisFoodObject.getJSONArray("variations").getJSONObject(variationIndexViewing);
                    String updatedNameWithVariation = thisFoodObject.getString("name") + " (" + thisVariationObject.getString("name") + ")";
                    foodViewingObject.put("name", updatedNameWithVariation);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject toppingsObject = thisFoodObject.getJSONObject("toppings");
                toppingsObject.put("checked_ids", toppingsArray);
                // Here "checked" is stored as the count, as a string. checkAllToppings and the
                // tray click handler store the count as a number, or "0" for None.
                toppingsObject.put("checked", String.valueOf(toppingsArray.length()));
                mNutrition.saveThisFoodToMyFavorites(selected_food, selected_mealtime, selected_restaurant, foodViewingObject);
                img_label_favorite.setImageResource(R.drawable.ic_star_24dp);
                img_label_favorite.setColorFilter(Color.parseColor(mNutrition.getAccentColor()));
                food_arrayAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else { // else if already saved, then un-save
            mNutrition.removeThisFoodFromMyFavorites(saved_food_id, saved_meal_time_id, saved_restaurant_id);
            img_label_favorite.setImageResource(R.drawable.ic_star_border_24dp);
            img_label_favorite.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorBlack));
            food_arrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For each slug, the values are collected as strings: the food's own value first, then one
     * value for each checked topping, with group toppings ahead of individual ones.
     */
    void configureFoodIcons(String viewType) {
        // The slugs give the order of the icons, and the additive flags decide how a food and its
        // toppings combine for each slug.
        JSONArray iconSlugs = mNutrition.getIconSlugs(); // array of slugs
        JSONObject iconsAdditive = mNutrition.getIconsAdditive(); // object of additive booleans
        JSONObject iconValuesForThisFood = new JSONObject();
        ArrayList<String> checked_ids_list;
        JSONArray checked_ids_array = new JSONArray();
        // Checked topping ids come from the array that redrawNutritionLabel last read for this
        // mode.
        if (viewType.equals("search")) {
            checked_ids_array = toppingsArray;
        }
        else {
            checked_ids_array = searchbyname_toppingsArray;
        }
        checked_ids_list = mNutrition.convertJSONArrayToArrayListString(checked_ids_array);
        // initialize iconValuesForThisFood
        for (int i = 0; i < iconSlugs.length(); i++) {
            // Seeds each slug's array with the food's own value; checked toppings append their
            // values after it.
            try {
                String currentSlug = iconSlugs.getString(i);
                JSONArray slugValues = new JSONArray();
                String slugValueFood = "";
                if (viewType.equals("search")) {
                    slugValueFood = foodViewingObject.getString(currentSlug);
                }
                else {
                    slugValueFood = searchbyname_foodViewingObject.getString(currentSlug);
                }
                slugValues.put(slugValueFood);
                iconValuesForThisFood.put(currentSlug, slugValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // then fill iconValuesForThisFood with topping data
        try {
            // Toppings are read from the viewed object, where redrawNutritionLabel put the food's
            // "toppings" even when a variation's nutrition is shown.
            JSONObject toppingsObjects;
            if (viewType.equals("search")) {
                toppingsObjects = foodViewingObject.getJSONObject("toppings");
            }
            else {
                toppingsObjects = searchbyname_foodViewingObject.getJSONObject("toppings");
            }
            JSONObject toppingGroups = toppingsObjects.getJSONObject("groups"); // get "toppings:groups:" leg
            int toppingGroupsCount = toppingGroups.getInt("group_count"); // get "group_count"
            if (toppingGroupsCount > 0) { // if there are toppings
                for (int i = 0; i < toppingGroupsCount; i++) {
                    JSONObject thisGroup = toppingGroups.getJSONObject("group" + i); // get "groupX" leg
                    JSONObject toppingFoods = thisGroup.getJSONObject("foods"); // get "foods" leg
                    int toppingFoodsCount = toppingFoods.getInt("food_count");
                    for (int j = 0; j < toppingFoodsCount; j++) {
                        JSONObject thisFoodObject = toppingFoods.getJSONObject("food" + j);
                        String thisID = thisFoodObject.getString("id");
                        // Only checked toppings contribute; for each slug, the topping's value
                        // goes after the food's own value.
                        if (checked_ids_list.contains(thisID)) { // if this topping is checked, add its values to iconValuesForThisFood
                            for (int k = 0; k < iconSlugs.length(); k++) {
                                String currentSlug = iconSlugs.getString(k);
                                JSONArray slugValues = iconValuesForThisFood.getJSONArray(currentSlug);
                                String slugValueTopping = thisFoodObject.getString(currentSlug);
                                slugValues.put(slugValueTopping); // add this one to our existing array of slugs
                                iconValuesForThisFood.put(currentSlug, slugValues);
                            }
                        }
                    }
                }
            }
            JSONObject toppingFoods; // "individual_foods" leg
            if (viewType.equals("search")) {
                toppingFoods = foodViewingObject.getJSONObject("toppings").getJSONObject("individual_foods");
            }
            else {
                toppingFoods = searchbyname_foodViewingObject.getJSONObject("toppings").getJSONObject("individual_foods");
            }
            int toppingFoodsCount = toppingFoods.getInt("food_count");
            if (toppingFoodsCount > 0) {
                for (int j = 0; j < toppingFoodsCount; j++) {
                    JSONObject thisFoodObject = toppingFoods.getJSONObject("food" + j);
                    String thisID = thisFoodObject.getString("id");
                    if (checked_ids_list.contains(thisID)) { // if this topping is checked, add its values to iconValuesForThisFood
                        for (int k = 0; k < iconSlugs.length(); k++) {
                            String currentSlug = iconSlugs.getString(k);
                            JSONArray slugValues = iconValuesForThisFood.getJSONArray(currentSlug);
                            String slugValueTopping = thisFoodObject.getString(currentSlug);
                            slugValues.put(slugValueTopping); // add this one to our existing array of slugs
                            iconValuesForThisFood.put(currentSlug, slugValues);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // now we have all of our Icon values for this screen from iconValuesForThisFood

        for (int i = 0; i < iconSlugs.length(); i++) {
            try {
                String currentSlug = iconSlugs.getString(i);
                JSONArray thisValues = iconValuesForThisFood.getJSONArray(currentSlug);
                ArrayList<String> thisList = mNutrition.convertJSONArrayToArrayListString(thisValues);
                // Decides each slug's result. Values of only "-1", such as ["-1", "-1"], give
                // false. For an additive slug the result is true when any value is "1", so ["2",
                // "1"] gives true. For any other slug the result is true unless a value is "2", so
                // ["1", "2"] gives false and ["-1", "1"] gives true.
                if (thisList.contains("-1") && !thisList.contains("1") && !thisList.contains("2")) { // only "No Information"
                    if (viewType.equals("search")) {
                        finalBooleans.put(currentSlug, false);
                    }
                    else {
                        searchbyname_finalBooleans.put(currentSlug, false);
                    }
                    continue;
                }

                if (iconsAdditive.getBoolean(currentSlug)) { // if slug is additive, then check to see if a 1 is there
                    if (viewType.equals("search")) {
                        finalBooleans.put(currentSlug, thisList.contains("1"));
                    }
                    else {
                        searchbyname_finalBooleans.put(currentSlug, thisList.contains("1"));
                    }
                }
                else { // ! additive
                    if (viewType.equals("search")) {
                        finalBooleans.put(currentSlug, !thisList.contains("2"));
                    }
                    else {
                        searchbyname_finalBooleans.put(currentSlug, !thisList.contains("2"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the whole label for one mode from its stored detail string. It parses the food
     * again and rebuilds the tray, then sets the favorite star (meal-time only), name, variation
     * row and serving size. It picks the object to show, either the chosen variation's "nutrition"
     * or the food itself, and totals its nutrients plus each checked topping. It then derives the
     * icon booleans and diet rows, creates fresh adapters, fills the ingredients and returns to
     * the first tab. Tray clicks, All and None, variation picks, PDV changes and detail replies
     * all end here.
     */
    void redrawNutritionLabel(String viewType) {
        String foodName = "";
        String servingSize = "";
        String ingredients = "";
        // Reset so that a food without toppings does not keep the previous food's toppings row.
        hasToppings = false;

        JSONObject toppingsObject = new JSONObject();

        redrawAddToMyMealButton(viewType);

        if (viewType.equals("search")) {
            try {
                Log.d(TAG, "***** thisFoodString = " + thisFoodString);
                thisFoodObject = new JSONObject(thisFoodString);
                foodName = thisFoodObject.getString("name");
                servingSize = thisFoodObject.getString("portionsize");
                toppingsObject = thisFoodObject.getJSONObject("toppings");
                if (toppingsObject.getString("hastoppings").equals("yes")) {
                    hasToppings = true;
                }
                // The checked ids read here drive the totals, icons and nutrients adapter below.
                toppingsArray = toppingsObject.getJSONArray("checked_ids");
                ingredients = thisFoodObject.getString("ingredients");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                searchbyname_thisFoodObject = new JSONObject(searchbyname_thisFoodString);
                foodName = searchbyname_thisFoodObject.getString("name");
                servingSize = searchbyname_thisFoodObject.getString("portionsize");
                toppingsObject = searchbyname_thisFoodObject.getJSONObject("toppings");
                if (toppingsObject.getString("hastoppings").equals("yes")) {
                    hasToppings = true;
                }
                searchbyname_toppingsArray = toppingsObject.getJSONArray("checked_ids");
                ingredients = searchbyname_thisFoodObject.getString("ingredients");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This call re-parses thisFoodObject or searchbyname_thisFoodObject from the stored
        // string, so later code in this method works on that fresh instance.
        configureToppingsTrayRecyclerView(viewType);

        if (viewType.equals("search")) {
            if (mNutrition.isFoodInFavoritesForMealTime(selected_food, selected_mealtime, selected_restaurant)) {
                img_label_favorite.setImageResource(R.drawable.ic_star_24dp);
                img_label_favorite.setColorFilter(Color.parseColor(mNutrition.getAccentColor()));
                btn_label_favorite.setEnabled(true);
            } else {
                img_label_favorite.setImageResource(R.drawable.ic_star_border_24dp);
                img_label_favorite.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorBlack));
                btn_label_favorite.setEnabled(true);
            }
        }

        if (viewType.equals("search")) {
            foodname_TextView.setText(foodName);
        }
        else {
            searchbyname_foodname_TextView.setText(foodName);
        }
        // When no variation is picked, the toppings and checked ids are read again from the
        // instance that configureToppingsTrayRecyclerView has just parsed, so they come from the
        // same object the totals use.
        if (viewType.equals("search")) {
            if (variationIndexViewing == -1) {
                try {
                    toppingsObject = thisFoodObject.getJSONObject("toppings");
                    if (toppingsObject.getString("hastoppings").equals("yes")) {
                        hasToppings = true;
                    }
                    toppingsArray = toppingsObject.getJSONArray("checked_ids");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            if (searchbyname_variationIndexViewing == -1) {
                try {
                    toppingsObject = searchbyname_thisFoodObject.getJSONObject("toppings");
                    if (toppingsObject.getString("hastoppings").equals("yes")) {
                        hasToppings = true;
                    }
                    searchbyname_toppingsArray = toppingsObject.getJSONArray("checked_ids");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (viewType.equals("search")) {
            try {
                variationsView.setVisibility(((thisFoodObject.getJSONArray("variations").length() > 0) ? View.VISIBLE : View.GONE));
                variationsArray = thisFoodObject.getJSONArray("variations");
                // -1 is replaced with the food's default "variation_index"; for example, 0 shows
                // the first variation's name on the button. If the default is itself -1, the label
                // text is left as it was.
                if (variationIndexViewing == -1) {
                    variationIndexViewing = thisFoodObject.getInt("variation_index");
                }
                if (variationIndexViewing > -1) {
                    variationLabel.setText(((JSONObject) variationsArray.get(variationIndexViewing)).getString("name"));
                }
            } catch (JSONException e) {
                // A food without a "variations" key hides the row.
                variationsView.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
        else {
            try {
                searchbyname_variationsView.setVisibility(((searchbyname_thisFoodObject.getJSONArray("variations").length() > 0) ? View.VISIBLE : View.GONE));
                searchbyname_variationsArray = searchbyname_thisFoodObject.getJSONArray("variations");
                if (searchbyname_variationIndexViewing == -1) {
                    searchbyname_variationIndexViewing = searchbyname_thisFoodObject.getInt("variation_index");
                }
                if (searchbyname_variationIndexViewing > -1) {
                    searchbyname_variationLabel.setText(((JSONObject) searchbyname_variationsArray.get(searchbyname_variationIndexViewing)).getString("name"));
                }
            } catch (JSONException e) {
                searchbyname_variationsView.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        if (viewType.equals("search")) {
            JSONObject variationObject = new JSONObject();
            // With no selected food, the food object itself is viewed; its nutrients are read a
            // few steps further down.
            if (selected_food == -1) {
                foodViewingObject = thisFoodObject;
            }
            else {
                try {
                    // With no variation picked, index -1 makes this get throw. The catch leaves
                    // variationObject empty, and the line below then chooses thisFoodObject
                    // instead.
                    variationObject = (JSONObject) variationsArray.get(variationIndexViewing);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    toppingsObject = thisFoodObject.getJSONObject("toppings");
                    foodViewingObject = (variationIndexViewing != -1) ? variationObject.getJSONObject("nutrition") : thisFoodObject;
                    // The food's toppings are attached to the viewed object so that
                    // configureFoodIcons and addFoodToFavorites find them there even when a
                    // variation's nutrition is shown.
                    foodViewingObject.put("toppings", toppingsObject);
                    nutrientValues_list = mNutrition.getNutrientsHashMap(foodViewingObject);
                } catch (JSONException e) {
                    nutrientValues_list = mNutrition.getNutrientsHashMap(thisFoodObject);
                    e.printStackTrace();
                }
            }
        }
        else {
            JSONObject variationObject = new JSONObject();
            try {
                // The by-name branch follows the same steps without a selected-food check, so -1
                // again falls back to the food object itself.
                variationObject = (JSONObject) searchbyname_variationsArray.get(searchbyname_variationIndexViewing);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                toppingsObject = searchbyname_thisFoodObject.getJSONObject("toppings");
                searchbyname_foodViewingObject = (searchbyname_variationIndexViewing != -1) ? variationObject.getJSONObject("nutrition") : searchbyname_thisFoodObject;
                searchbyname_foodViewingObject.put("toppings", toppingsObject);
                searchbyname_nutrientValues_list = mNutrition.getNutrientsHashMap(searchbyname_foodViewingObject);
            } catch (JSONException e) {
                searchbyname_nutrientValues_list = mNutrition.getNutrientsHashMap(searchbyname_thisFoodObject);
                e.printStackTrace();
            }
        }

        // Hidden below when the reply's "portionsize" is empty.
        String servingSizeStringToDisplay = "Serving Size: " + servingSize;

        if (viewType.equals("search")) {
            servingsize_TextView.setText(servingSizeStringToDisplay);
            servingsize_TextView.setVisibility(servingSize.equals("") ? View.GONE : View.VISIBLE);
        }
        else {
            searchbyname_servingsize_TextView.setText(servingSizeStringToDisplay);
            searchbyname_servingsize_TextView.setVisibility(servingSize.equals("") ? View.GONE : View.VISIBLE);
        }

        if (viewType.equals("search")) {
            // Totals start from a blank map and add the viewed object's nutrients once, at factor
            // 1.0.
            nutrientValues_list = mNutrition.getNutrientsHashMap(foodViewingObject);
            thisFoodTotalsHashMap = mNutrition.getBlankFoodTotalsHashMap();
            thisFoodTotalsHashMap = mNutrition.addThisFoodsValuesToFoodTotals(thisFoodTotalsHashMap, nutrientValues_list, 1.0, true);
        }
        else {
            searchbyname_nutrientValues_list = mNutrition.getNutrientsHashMap(searchbyname_foodViewingObject);
            searchbyname_thisFoodTotalsHashMap = mNutrition.getBlankFoodTotalsHashMap();
            searchbyname_thisFoodTotalsHashMap = mNutrition.addThisFoodsValuesToFoodTotals(searchbyname_thisFoodTotalsHashMap, searchbyname_nutrientValues_list, 1.0, true);
        }
        // This loop adds the meal-time toppings into the meal-time totals. The by-name totals
        // receive their toppings in the else branch below.
        try {
            // Each checked id is looked up in the food's toppings; an id with no match there
            // contributes an empty map.
            for (int i = 0; viewType.equals("search") && i < toppingsArray.length(); i++) {
                String thisToppingID = toppingsArray.getString(i);
                JSONObject thisToppingOfToppingsObject = mNutrition.getThisToppingFromToppingsObject(toppingsObject, thisToppingID);
                HashMap<String, Double> thisToppingHashMap = new HashMap<>();
                if (thisToppingOfToppingsObject != null) {
                    thisToppingHashMap = mNutrition.convertJSONObjectToHashMapStringDouble(thisToppingOfToppingsObject);
                }
                thisFoodTotalsHashMap = mNutrition.addThisFoodsValuesToFoodTotals(thisFoodTotalsHashMap, thisToppingHashMap, 1.0, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reads hasToppings, so it runs after the toppings have been read.
        configureNutrientsListView();
        // configure nutrition label icons
        configureFoodIcons(viewType);
        // Reads finalBooleans, so it must follow configureFoodIcons.
        configureDietAllergyListView(viewType);

        if (viewType.equals("search")) {
            // Each redraw builds a new adapter with the current totals, checked ids, PDV flag and
            // this fragment; the last argument is true here and false in the by-name call. The
            // adapter's "toppings" command opens this mode's tray.
            nutrients_arrayAdapter = new Tablet_Nutrients_ArrayAdapter(getActivity(), cell_types_list, nutrients_list, thisFoodTotalsHashMap, toppingsArray, this, isViewingPDV, true);
            rv_label_nutrients.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_label_nutrients.setAdapter(nutrients_arrayAdapter);
            nutrients_arrayAdapter.setOnRecyclerViewItemClickedListener(new Tablet_Nutrients_ArrayAdapter.OnRecyclerViewItemClickedListener() { @Override
            public void onRecyclerViewItemClickedListener(String theCommand) {
                hideAllDropDowns();
                if (theCommand.equals("toppings")) {
                    openCloseToppingsTray("search");
                }
            }});

            dietallergy_arrayAdapter = new Tablet_DietAllergy_ArrayAdapter(getActivity(), dietallergy_slugs_list, dietallergyValues_list, finalBooleans);
            rv_label_dietallergy.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_label_dietallergy.setAdapter(dietallergy_arrayAdapter);
        }
        else {
            try {
                // Adds the by-name checked toppings to the by-name totals just before that adapter
                // is built; ids with no match contribute an empty map, as above.
                for (int i = 0; i < searchbyname_toppingsArray.length(); i++) {
                    String thisToppingID = searchbyname_toppingsArray.getString(i);
                    JSONObject thisToppingOfToppingsObject = mNutrition.getThisToppingFromToppingsObject(toppingsObject, thisToppingID);
                    HashMap<String, Double> thisToppingHashMap = new HashMap<>();
                    if (thisToppingOfToppingsObject != null) {
                        thisToppingHashMap = mNutrition.convertJSONObjectToHashMapStringDouble(thisToppingOfToppingsObject);
                    }
                    searchbyname_thisFoodTotalsHashMap = mNutrition.addThisFoodsValuesToFoodTotals(searchbyname_thisFoodTotalsHashMap, thisToppingHashMap, 1.0, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            searchbyname_nutrients_arrayAdapter = new Tablet_Nutrients_ArrayAdapter(getActivity(), cell_types_list, nutrients_list, searchbyname_thisFoodTotalsHashMap, searchbyname_toppingsArray, this, searchbyname_isViewingPDV, false);
            rv_searchbyname_label_nutrients.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_searchbyname_label_nutrients.setAdapter(searchbyname_nutrients_arrayAdapter);
            searchbyname_nutrients_arrayAdapter.setOnRecyclerViewItemClickedListener(new Tablet_Nutrients_ArrayAdapter.OnRecyclerViewItemClickedListener() { @Override
            public void onRecyclerViewItemClickedListener(String theCommand) {
                hideAllDropDowns();
                if (theCommand.equals("toppings")) {
                    openCloseToppingsTray("searchbyname");
                }
            }});

            searchbyname_dietallergy_arrayAdapter = new Tablet_DietAllergy_ArrayAdapter(getActivity(), dietallergy_slugs_list, searchbyname_dietallergyValues_list, searchbyname_finalBooleans);
            rv_searchbyname_label_dietallergy.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_searchbyname_label_dietallergy.setAdapter(searchbyname_dietallergy_arrayAdapter);
        }

        if (viewType.equals("search")) {
            // An empty "ingredients" value shows the no-ingredients string instead.
            ingredients_TextView.setText(ingredients.equals("") ? requireActivity().getResources().getString(R.string.no_ingredients_available) : ingredients);
        }
        else {
            searchbyname_ingredients_TextView.setText(ingredients.equals("") ? requireActivity().getResources().getString(R.string.no_ingredients_available) : ingredients);
        }

        // Each redraw lands on the nutrients view, and the tab control is moved back to its first
        // button at the end.
        if (viewType.equals("search")) {
            rv_label_nutrients.setVisibility(View.VISIBLE);
            rv_label_dietallergy.setVisibility(View.GONE);
            ingredients_ScrollView.setVisibility(View.GONE);
        }
        else {
            rv_searchbyname_label_nutrients.setVisibility(View.VISIBLE);
            rv_searchbyname_label_dietallergy.setVisibility(View.GONE);
            searchbyname_ingredients_ScrollView.setVisibility(View.GONE);
        }
        if (!viewType.equals("search")) {
            // The served-at list is built only for the by-name mode, from the reply's "locate"
            // object.
            configureLocateLayer();
        }

        if (viewType.equals("search")) {
            instructions_foods.setVisibility(View.GONE);
            loading_nutritionLabel.setVisibility(View.GONE);
            nutrition_label.setVisibility(View.VISIBLE);
            // Checking child 0 fires the tab listener when it changes the selection, which shows
            // the nutrients list and sets the tab index to 0.
            toggle_SegmentedControl.check(toggle_SegmentedControl.getChildAt(0).getId());
        }
        else {
            searchbyname_instructions_foods.setVisibility(View.GONE);
            searchbyname_loading_nutritionLabel.setVisibility(View.GONE);
            searchbyname_nutrition_label.setVisibility(View.VISIBLE);
            searchbyname_toggle_SegmentedControl.check(searchbyname_toggle_SegmentedControl.getChildAt(0).getId());
        }
    }

    /**
     * Rebuilds the mode's tray list from its stored detail string, parsing it again into
     * thisFoodObject or searchbyname_thisFoodObject. Individual toppings come first as plain rows,
     * then each group adds a heading row followed by its own toppings. For example, individual
     * topping 3 and a group "Sauces" holding 5 give cells [topping, heading, topping], values [3,
     * 0, 5], and checks taken from "checked_ids". A tap toggles that topping and redraws.
     */
    void configureToppingsTrayRecyclerView(String viewType) {
        if (viewType.equals("search")) {
            JSONObject toppingsObject = new JSONObject();
            try {
                thisFoodObject = new JSONObject(thisFoodString);
                toppingsObject = thisFoodObject.getJSONObject("toppings");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            toppingtrayCells.clear();
            toppingtrayTitles.clear();
            toppingtrayValues.clear();
            checks_toppingtray.clear();
            iconSlugsForToppings_list.clear();

            try {
                JSONArray checked_toppings_ids_array = toppingsObject.getJSONArray("checked_ids");
                ArrayList<String> checked_toppings_ids_list = mNutrition.convertJSONArrayToArrayListString(checked_toppings_ids_array);
                JSONObject individual_foodsObject = toppingsObject.getJSONObject("individual_foods");
                for (int i = 0; i < individual_foodsObject.getInt("food_count"); i++) {
                    JSONObject individualToppingObject = individual_foodsObject.getJSONObject("food" + i);
                    toppingtrayCells.add(kToppingCell);
                    toppingtrayTitles.add(individualToppingObject.getString("name"));
                    toppingtrayValues.add(Integer.parseInt(individualToppingObject.getString("id")));
                    // A topping is checked when the string form of its id is among the checked
                    // ids.
                    checks_toppingtray.add(checked_toppings_ids_list.indexOf(individualToppingObject.getString("id")) != -1);
                    iconSlugsForToppings_list.add(mNutrition.getIconsForFood(individualToppingObject));
                }
                JSONObject groupsObject = toppingsObject.getJSONObject("groups");
                int groupsCount = groupsObject.getInt("group_count");
                for (int i = 0; i < groupsCount; i++) {
                    JSONObject groupObject = groupsObject.getJSONObject("group" + i);
                    toppingtrayCells.add(kToppingTitleCell);
                    toppingtrayTitles.add(groupObject.getString("label"));
                    toppingtrayValues.add(0);
                    checks_toppingtray.add(false);
                    iconSlugsForToppings_list.add(new JSONArray());
                    JSONObject foodsObject = groupObject.getJSONObject("foods");
                    int foodsCount = foodsObject.getInt("food_count");
                    for (int j = 0; j < foodsCount; j++) {
                        JSONObject individualToppingObject = foodsObject.getJSONObject("food" + j);
                        Log.d(TAG, "----- - thisFoodObject = " + individualToppingObject);
                        toppingtrayCells.add(kToppingCell);
                        toppingtrayTitles.add(individualToppingObject.getString("name"));
                        Log.d(TAG, "----- - topping name = " + individualToppingObject.getString("name"));
                        toppingtrayValues.add(Integer.parseInt(individualToppingObject.getString("id")));
                        checks_toppingtray.add(checked_toppings_ids_list.indexOf(individualToppingObject.getString("id")) != -1);
                        iconSlugsForToppings_list.add(mNutrition.getIconsForFood(individualToppingObject));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            toppingsTray_arrayAdapter = new Search_Tablet_ToppingsTray_ArrayAdapter(getActivity(), toppingtrayCells, toppingtrayTitles, toppingtrayValues, checks_toppingtray, iconSlugsForToppings_list);
            rv_toppings_tray_toppings.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_toppings_tray_toppings.setAdapter(toppingsTray_arrayAdapter);

            // A tap reloads the food string from mNutrition, toggles the id in "checked_ids" and
            // sets "checked" to the new length. With [3, 5], tapping 5 removes index 1 and leaves
            // [3] with checked 1, while tapping 7 gives [3, 5, 7]. The string is saved to the
            // field and to mNutrition before the tray and label are rebuilt.
            toppingsTray_arrayAdapter.setOnRecyclerViewItemClickedListener(new Search_Tablet_ToppingsTray_ArrayAdapter.OnRecyclerViewItemClickedListener() { @Override
            public void onRecyclerViewItemClickedListener(int foodIDInt) {
                Log.d(TAG, "***** just clicked on topping = " + foodIDInt);
                try {
                    thisFoodString = mNutrition.getSearchFoodString();
                    thisFoodObject = new JSONObject(thisFoodString);
                    JSONObject toppingsObject = thisFoodObject.getJSONObject("toppings");
                    JSONArray checked_ids_array = toppingsObject.getJSONArray("checked_ids");
                    ArrayList<String> checked_ids_list = mNutrition.convertJSONArrayToArrayListString(checked_ids_array);
                    int foodIDIndex = checked_ids_list.indexOf("" + foodIDInt); // using a String arraylist
                    if (foodIDIndex == -1) { // was not found, which means we are adding
                        checked_ids_array.put(foodIDInt); // notice, ids are int, not strings
                    }
                    else {
                        checked_ids_array.remove(foodIDIndex); // but this takes an int
                    }
                    toppingsObject.put("checked_ids", checked_ids_array);
                    toppingsObject.put("checked", (checked_ids_array.length()));
                    thisFoodObject.put("toppings", toppingsObject);
                    thisFoodString = thisFoodObject.toString();
                    mNutrition.setSearchFoodString(thisFoodString);
                    configureToppingsTrayRecyclerView("search");
                    redrawNutritionLabel("search");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }});
        }
        else { // searchbyname
            JSONObject toppingsObject = new JSONObject();
            try {
                searchbyname_thisFoodObject = new JSONObject(searchbyname_thisFoodString);
                toppingsObject = searchbyname_thisFoodObject.getJSONObject("toppings");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            searchbyname_toppingtrayCells.clear();
            searchbyname_toppingtrayTitles.clear();
            searchbyname_toppingtrayValues.clear();
            searchbyname_checks_toppingtray.clear();
            searchbyname_iconSlugsForToppings_list.clear();

            try {
                JSONArray checked_toppings_ids_array = toppingsObject.getJSONArray("checked_ids");
                ArrayList<String> checked_toppings_ids_list = mNutrition.convertJSONArrayToArrayListString(checked_toppings_ids_array);
                JSONObject individual_foodsObject = toppingsObject.getJSONObject("individual_foods");
                for (int i = 0; i < individual_foodsObject.getInt("food_count"); i++) {
                    JSONObject individualToppingObject = individual_foodsObject.getJSONObject("food" + i);
                    searchbyname_toppingtrayCells.add(kToppingCell);
                    searchbyname_toppingtrayTitles.add(individualToppingObject.getString("name"));
                    searchbyname_toppingtrayValues.add(Integer.parseInt(individualToppingObject.getString("id")));
                    searchbyname_checks_toppingtray.add(checked_toppings_ids_list.indexOf(individualToppingObject.getString("id")) != -1);
                    searchbyname_iconSlugsForToppings_list.add(mNutrition.getIconsForFood(individualToppingObject));
                }
                JSONObject groupsObject = toppingsObject.getJSONObject("groups");
                int groupsCount = groupsObject.getInt("group_count");
                for (int i = 0; i < groupsCount; i++) {
                    JSONObject groupObject = groupsObject.getJSONObject("group" + i);
                    searchbyname_toppingtrayCells.add(kToppingTitleCell);
                    searchbyname_toppingtrayTitles.add(groupObject.getString("label"));
                    searchbyname_toppingtrayValues.add(0);
                    searchbyname_checks_toppingtray.add(false);
                    searchbyname_iconSlugsForToppings_list.add(new JSONArray());
                    JSONObject foodsObject = groupObject.getJSONObject("foods");
                    int foodsCount = foodsObject.getInt("food_count");
                    for (int j = 0; j < foodsCount; j++) {
                        JSONObject individualToppingObject = foodsObject.getJSONObject("food" + j);
                        searchbyname_toppingtrayCells.add(kToppingCell);
                        searchbyname_toppingtrayTitles.add(individualToppingObject.getString("name"));
                        searchbyname_toppingtrayValues.add(Integer.parseInt(individualToppingObject.getString("id")));
                        searchbyname_checks_toppingtray.add(checked_toppings_ids_list.indexOf(individualToppingObject.getString("id")) != -1);
                        searchbyname_iconSlugsForToppings_list.add(mNutrition.getIconsForFood(individualToppingObject));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            searchbyname_toppingsTray_arrayAdapter = new Search_Tablet_ToppingsTray_ArrayAdapter(getActivity(), searchbyname_toppingtrayCells, searchbyname_toppingtrayTitles, searchbyname_toppingtrayValues, searchbyname_checks_toppingtray, searchbyname_iconSlugsForToppings_list);
            rv_searchbyname_toppings_tray_toppings.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_searchbyname_toppings_tray_toppings.setAdapter(searchbyname_toppingsTray_arrayAdapter);

            // The by-name tap follows the same steps with the by-name string and fields.
            searchbyname_toppingsTray_arrayAdapter.setOnRecyclerViewItemClickedListener(new Search_Tablet_ToppingsTray_ArrayAdapter.OnRecyclerViewItemClickedListener() { @Override
            public void onRecyclerViewItemClickedListener(int foodIDInt) {
                Log.d(TAG, "***** just clicked on topping = " + foodIDInt);
                try {
                    searchbyname_thisFoodString = mNutrition.getSearchByNameFoodString();
                    searchbyname_thisFoodObject = new JSONObject(searchbyname_thisFoodString);
                    JSONObject toppingsObject = searchbyname_thisFoodObject.getJSONObject("toppings");
                    JSONArray checked_ids_array = toppingsObject.getJSONArray("checked_ids");
                    ArrayList<String> checked_ids_list = mNutrition.convertJSONArrayToArrayListString(checked_ids_array);
                    int foodIDIndex = checked_ids_list.indexOf("" + foodIDInt); // using a String arraylist
                    if (foodIDIndex == -1) { // was not found, which means we are adding
                        checked_ids_array.put(foodIDInt); // notice, ids are int, not strings
                    }
                    else {
                        checked_ids_array.remove(foodIDIndex); // but this takes an int
                    }
                    toppingsObject.put("checked_ids", checked_ids_array);
                    toppingsObject.put("checked", (checked_ids_array.length()));
                    searchbyname_thisFoodObject.put("toppings", toppingsObject);
                    searchbyname_thisFoodString = searchbyname_thisFoodObject.toString();
                    mNutrition.setSearchByNameFoodString(searchbyname_thisFoodString);
                    configureToppingsTrayRecyclerView("searchbyname");
                    redrawNutritionLabel("searchbyname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }});
        }

    }

    // ********************************** ********************************** ************ handle nutrients list view(s)
    // ********************************** ***************************** ************ handle nutrients list view(s)
    // ********************************** ********************************** ************ handle nutrients list view(s)

    void configureNutrientsListView() {
        // Builds the row types and their slugs for the nutrients adapter. With slugs [a, b, c] and
        // toppings, the row types become [toppings, calories, carbsproteinfat, generic, generic,
        // generic, gmgpdv] and nutrients_list becomes ["", "", "", a, b, c]; without toppings, the
        // first entry of each is left out. nutrientsCount is taken before any "" is inserted, so
        // only real slugs get generic rows.
        cell_types_list = new ArrayList<String>();
        nutrients_list = new ArrayList<String>();
        nutrients_list = mNutrition.getNutrientsSlugs();
        int nutrientsCount = nutrients_list.size();
        if (hasToppings) {
            cell_types_list.add("cell_details_nutrients_toppings");
            nutrients_list.add(0, "");
        }
        cell_types_list.add("cell_details_nutrients_calories");
        cell_types_list.add("cell_details_nutrients_carbsproteinfat");
        for (int i = 0; i < nutrientsCount; i++) { // to initialize cell count
            cell_types_list.add("cell_details_nutrients_generic");
        }
        cell_types_list.add("cell_details_nutrients_gmgpdv");

        // placeholders for the calories and carbs/protein/fat rows
        nutrients_list.add(0, "");
        nutrients_list.add(0, "");
    }

    void configureDietAllergyListView(String viewType) {
        // Diet and allergy keys from mNutrition give the row order for the adapter.
        dietallergy_slugs_list = mNutrition.getDietAllergyKeys();

        if (viewType.equals("search")) {
            dietallergyValues_list.clear();
        }
        else {
            searchbyname_dietallergyValues_list.clear();
        }
        // For each "icon" + i under the settings' "icon_data", the slug is stored with "1" when
        // its final boolean is true and "2" when it is false. A slug missing from the final
        // booleans makes getBoolean throw, which ends the loop at that icon.
        JSONObject settingsObject = mNutrition.getSettingsObject();
        try {
            JSONObject iconDataObject = settingsObject.getJSONObject("icon_data");
            int dietAllergyCount = Integer.parseInt(iconDataObject.getString("count"));
            for (int i = 0; i<dietAllergyCount; i++) {
                JSONObject thisIconObject = iconDataObject.getJSONObject("icon" + i );
                String currentSlug = thisIconObject.getString("slug"); // string
                if (viewType.equals("search")) {
                    dietallergyValues_list.put(currentSlug, (
                            (finalBooleans.getBoolean(currentSlug)) ? "1" : "2"));
                }
                else {
                    searchbyname_dietallergyValues_list.put(currentSlug, (
                            (searchbyname_finalBooleans.getBoolean(currentSlug)) ? "1" : "2"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the per-mode PDV flag and redraws that mode's label, because the flag reaches the
     * screen only through the adapter built in the redraw.
     */
    void setViewingPDV(boolean isSearch, boolean isPDVVisible) {
        if (isSearch) {
            isViewingPDV = isPDVVisible;
            redrawNutritionLabel("search");
        }
        else {
            searchbyname_isViewingPDV = isPDVVisible;
            redrawNutritionLabel("searchbyname");
        }
    }

    // ********************************** ********************************** ************ search by name code
    // ********************************** ***************************** ************ search by name code
    // ********************************** ********************************** ************ search by name code

    void configureGuiForSearchByNameResume() {
        // Restores the by-name area. With no stored search text or no stored results, it shows the
        // instructions. A stored reply with food_count 0 shows the no-matches text. Otherwise the
        // results list is rebuilt with the saved selection, and the label is redrawn when a detail
        // string was stored.
        if (mNutrition.getFoodSearchStringHint().equals("")) {
            rl_searchbyname_instructions.setVisibility(View.VISIBLE);
            searchbyname_universal_view.setVisibility(View.GONE);
        }
        else {
            rl_searchbyname_instructions.setVisibility(View.GONE);
            searchbyname_universal_view.setVisibility(View.VISIBLE);
            foodSearchString = mNutrition.getSearchByNameFoodsListString();
            if (foodSearchString.equals("")) {
                rl_searchbyname_instructions.setVisibility(View.VISIBLE);
                searchbyname_universal_view.setVisibility(View.GONE);
            }
            else {
                try {
                    JSONObject searchResultsByNameObject = new JSONObject(mNutrition.getSearchByNameFoodsListString());
                    if (searchResultsByNameObject.getInt("food_count") == 0) {
                        ll_searchbyname_foods.setVisibility(View.VISIBLE);
                        searchbyname_foodsHeaderRule_ImageView.setVisibility(View.GONE);
                        rv_searchbyname_foods.setVisibility(View.GONE);
                        tv_searchbyname_nomatches.setVisibility(View.VISIBLE);
                        searchbyname_instructions_foods.setVisibility(View.VISIBLE);
                    } else {
                        // The saved selection is read before the list is built, so its row comes
                        // back checked.
                        selected_searchbyname_food = mNutrition.getTabletSearchTerm("searchbynamefood");
                        ll_searchbyname_foods.setVisibility(View.VISIBLE);
                        searchbyname_foodsHeaderRule_ImageView.setVisibility(View.VISIBLE);
                        rv_searchbyname_foods.setVisibility(View.VISIBLE);
                        tv_searchbyname_nomatches.setVisibility(View.GONE);
                        searchbyname_loading_nutritionLabel.setVisibility(View.GONE);
                        configureFoodListSearchData();
                        searchbyname_thisFoodString = mNutrition.getSearchByNameFoodString();
                        if (searchbyname_thisFoodString.equals("")) {
                            searchbyname_instructions_foods.setVisibility(View.VISIBLE);
                            searchbyname_nutrition_label.setVisibility(View.GONE);
                        }
                        else {
                            searchbyname_instructions_foods.setVisibility(View.GONE);
                            searchbyname_nutrition_label.setVisibility(View.VISIBLE);
                            redrawNutritionLabel("searchbyname");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void configureGuiForSearchByName(boolean isLoading) {
        // Sets the by-name area for a search in progress or a finished one. While loading, the
        // list, header rule and no-matches text are hidden, the spinner is shown, and the label
        // column returns to its instructions. Once finished, the list is shown unless the reply's
        // food_count is 0, in which case the no-matches text is brought forward in its place.
        searchbyname_universal_view.setVisibility(View.VISIBLE);
        rl_searchbyname_instructions.setVisibility(View.GONE);
        ll_searchbyname_foods.setVisibility(View.VISIBLE);

        if (isLoading) {
            searchbyname_foodsHeaderRule_ImageView.setVisibility(View.GONE);
            rv_searchbyname_foods.setVisibility(View.GONE);
            tv_searchbyname_nomatches.setVisibility(View.GONE);
            searchbyname_foods_spinner.setVisibility(View.VISIBLE);
            searchbyname_instructions_foods.setVisibility(View.VISIBLE);
            searchbyname_nutrition_label.setVisibility(View.GONE);
            searchbyname_loading_nutritionLabel.setVisibility(View.GONE);
        }
        else {
            searchbyname_foods_spinner.setVisibility(View.GONE);

            if (!foodSearchString.equals("")) {
                rl_searchbyname_foods_rv_group_toppings_holder.setVisibility(View.VISIBLE);
                rv_searchbyname_foods.setVisibility(View.VISIBLE);
                searchbyname_foodsHeaderRule_ImageView.setVisibility(View.VISIBLE);
                rv_searchbyname_foods.setVisibility(View.VISIBLE);
                try {
                    int nFoods = new JSONObject(foodSearchString).getInt("food_count");
                    if (nFoods == 0) {
                        tv_searchbyname_nomatches.setVisibility(View.VISIBLE);
                        tv_searchbyname_nomatches.bringToFront();
                        searchbyname_foodsHeaderRule_ImageView.setVisibility(View.GONE);
                        rv_searchbyname_foods.setVisibility(View.GONE);
                        rl_searchbyname_foods_rv_group_toppings_holder.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                tv_searchbyname_nomatches.setVisibility(View.GONE);
                searchbyname_foodsHeaderRule_ImageView.setVisibility(View.GONE);
            }
        }
    }

    void configureLocateLayer() {
        // Builds the served-at list from the by-name food's "locate" object, which holds "meal1"
        // to "meal4", each with "location_count" entries. For example, two locations under meal1
        // and one under meal3 give three rows and a numDifferentMeals of 2. A meal missing from
        // the reply ends the walk through the catch, and the rows built before it are kept.
        servedAt_titles_list = new ArrayList<String>();
        servedAt_names_list = new ArrayList<String>();
        servedAt_mealIDs_list = new ArrayList<Integer>();
        servedAt_conceptIDs_list = new ArrayList<Integer>();
        numDifferentMeals = 0;
        try {
            JSONObject locateObject = searchbyname_thisFoodObject.getJSONObject("locate");
            Log.d(TAG, "***** locateObject = " + locateObject.toString());
            for (int i = 1; i <= 4; i ++) {
                JSONObject locationObject = locateObject.getJSONObject("meal" + i);
                int nLocations = Integer.parseInt(locationObject.getString("location_count"));
                if (nLocations > 0) {
                    numDifferentMeals++;
                    for (int j = 0; j < nLocations; j ++) {
                        JSONObject thisLocationObject = locationObject.getJSONObject("location" + j);
                        servedAt_titles_list.add(mNutrition.getMealTimeName(i));
                        Log.d(TAG, "***** locateObject just added " + i + " which is " + mNutrition.getMealTimeName(i));
                        servedAt_names_list.add(thisLocationObject.getString("concept_name"));
                        servedAt_mealIDs_list.add(i);
                        servedAt_conceptIDs_list.add(Integer.parseInt(thisLocationObject.getString("concept_id")));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        locateServedAtArrayAdapter = new Locate_Tablet_ServedAt_ArrayAdapter(getActivity(), servedAt_titles_list, servedAt_names_list, servedAt_mealIDs_list, servedAt_conceptIDs_list, selected_searchbyname_food);
        rv_servedAt.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_servedAt.setAdapter(locateServedAtArrayAdapter);

        // A row tap toggles the food as a favorite for that row's meal and concept, then redraws
        // the rows.
        locateServedAtArrayAdapter.setOnRecyclerViewItemClickedListener(new Locate_Tablet_ServedAt_ArrayAdapter.OnRecyclerViewItemClickedListener() { @Override
        public void onRecyclerViewItemClickedListener(int index) {
            if (mNutrition.isFoodInFavoritesForMealTime(selected_searchbyname_food, servedAt_mealIDs_list.get(index), servedAt_conceptIDs_list.get(index))) {
                mNutrition.removeThisFoodFromMyFavorites(selected_searchbyname_food, servedAt_mealIDs_list.get(index), servedAt_conceptIDs_list.get(index));
            }
            else {
                mNutrition.saveThisFoodToMyFavorites(selected_searchbyname_food, servedAt_mealIDs_list.get(index), servedAt_conceptIDs_list.get(index), searchbyname_thisFoodObject);
            }
            locateServedAtArrayAdapter.notifyDataSetChanged();
        }});
    }

    void setServedAtListViewHeight() {
        // The height is 41 for each row plus 25 for each meal with rows, capped at 264, then
        // converted from dp to pixels with the display density and rounded. Three rows over two
        // meals give 123 + 50 = 173, which at density 2.0 becomes 346. Six rows over three meals
        // give 321, which is capped to 264.
        final float scaleFactor = requireActivity().getResources().getDisplayMetrics().density;
        int heightToSet = (servedAt_names_list.size() * 41) + (numDifferentMeals * 25);
        heightToSet = (heightToSet > 264) ? 264 : heightToSet;
        ViewGroup.LayoutParams layoutParams = rv_servedAt.getLayoutParams();
        layoutParams.height = (int) (heightToSet * scaleFactor + 0.5f);
        rv_servedAt.setLayoutParams(layoutParams);
    }

    void setLocationsAlpha(float startAlpha, final float endAlpha) {
        // Fades the served-at layer from startAlpha to endAlpha. A fade starting at 0 makes the
        // layer visible first so the animation can be seen. When a fade to 0 ends, the layer
        // becomes INVISIBLE; in both directions locationsLayerIsVisible follows the end value.
        servedAt_RelativeLayout.setAlpha(startAlpha);
        if (startAlpha == 0.0f) {
            servedAt_RelativeLayout.setVisibility(View.VISIBLE);
        }
        servedAt_RelativeLayout.animate()
                .setDuration(mNutrition.DURATION_ANIMATION_FADE).alpha(endAlpha)
                .setListener(new Animator.AnimatorListener() { @Override
                public void onAnimationEnd(Animator animation) {
                    servedAt_RelativeLayout.clearAnimation();
                    if (endAlpha == 0.0f) {
                        servedAt_RelativeLayout.setVisibility(View.INVISIBLE);
                        locationsLayerIsVisible = false;
                    }
                    if (endAlpha == 1.0f) {
                        locationsLayerIsVisible = true;
                    }
                }
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
    }

    void fetchFoodListSearchData() {
        // Posts feed "searchbyname" with the filters, search_term and "locate" set to "yes". A
        // reply replaces the stored results and clears the stored selection and detail string, so
        // a later resume does not reopen a food from the previous search. The list and area are
        // rebuilt only while the fragment is added, and a null reply leaves the spinner showing.
        TalkToServer asyncTask = new TalkToServer();
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("feed", "searchbyname");
        postData.put("nutrients", mNutrition.getSearchNutrientsStringForPOST());
        postData.put("dietallergy", mNutrition.getSearchDietAllergyStringForPOST());
        postData.put("term", search_term);
        postData.put("locate", "yes");
        asyncTask.new POST(requireActivity().getApplicationContext()) {
            @Override
            protected void onPreExecute() {
                configureGuiForSearchByName(true);

                super.onPreExecute();
            }
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                if (response != null) {
                    if (mNutrition.DEBUG) {
                        System.out.println("response = " + response);
                    }
                    foodSearchString = response;
                    mNutrition.setSearchByNameFoodsListString(foodSearchString);
                    selected_searchbyname_food = -1;
                    mNutrition.setTabletSearchTerm("searchbynamefood", selected_searchbyname_food);
                    mNutrition.setSearchByNameFoodString("");
                    if (isAdded()) {
                        configureFoodListSearchData();
                        configureGuiForSearchByName(false);
                    }
                }
            }
        }.execute(postData);
    }
    void configureFoodListSearchData() {
        // Works like configureGroupData for the search results, except that the adapter gets no
        // meal time or restaurant (-1, -1). Tapping a result resets the by-name label state,
        // stores the id and fetches that food's details.
        if (!foodSearchString.equals("")) {
            try {
                searchbyname_foodIDs_list.clear();
                searchbyname_foodNames_list.clear();
                searchbyname_foodMeetsCriteria_list.clear();
                searchbyname_iconSlugsForFoods_list.clear();
                searchbyname_checks_food.clear();
                searchbyname_foodsObject = new JSONObject(foodSearchString);
                for (int i = 0; i < Integer.parseInt(searchbyname_foodsObject.getString("food_count")); i++) {
                    JSONObject individualFoodObject = searchbyname_foodsObject.getJSONObject("food" + i);
                    searchbyname_foodIDs_list.add(individualFoodObject.getInt("id"));
                    String nameToDisplay = individualFoodObject.getString("namelabel").equals("") ? individualFoodObject.getString("name") : individualFoodObject.getString("namelabel");
                    searchbyname_foodNames_list.add(nameToDisplay);
                    searchbyname_foodMeetsCriteria_list.add(individualFoodObject.getString("meets_criteria"));
                    searchbyname_iconSlugsForFoods_list.add(individualFoodObject.getJSONArray("icons"));
                }
                for (int i = 0; i < searchbyname_foodNames_list.size(); i++) {
                    searchbyname_checks_food.add(false);
                }
                if (selected_searchbyname_food != -1) {
                    // This guards only an empty list. A stored id is among these results, because
                    // each new search also clears the id stored in mNutrition.
                    if (searchbyname_foodNames_list.size() > 0) {
                        searchbyname_checks_food.set(searchbyname_foodIDs_list.indexOf(selected_searchbyname_food), true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            searchbyname_food_arrayAdapter = new Search_Tablet_Food_ArrayAdapter(getActivity(), searchbyname_foodNames_list, searchbyname_foodIDs_list, searchbyname_iconSlugsForFoods_list,
                    searchbyname_checks_food, searchbyname_foodMeetsCriteria_list, -1, -1);
            rv_searchbyname_foods.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_searchbyname_foods.setAdapter(searchbyname_food_arrayAdapter);

            searchbyname_food_arrayAdapter.setOnRecyclerViewItemClickedListener(new Search_Tablet_Food_ArrayAdapter.OnRecyclerViewItemClickedListener() { @Override
            public void onRecyclerViewItemClickedListener(int foodID) {
                toggle_SegmentedControl_selectedIndex = 0;
                selected_searchbyname_food = foodID;
                searchbyname_variationIndexViewing = -1;
                searchbyname_variationsArray = new JSONArray();
                searchbyname_isViewingPDV = false;
                mNutrition.setTabletSearchTerm("searchbynamefood", selected_searchbyname_food);

                searchbyname_checks_food.clear();
                for (int i = 0; i < searchbyname_foodNames_list.size(); i ++ ) {
                    searchbyname_checks_food.add(false);
                }
                if (selected_searchbyname_food != -1) {
                    searchbyname_checks_food.set(searchbyname_foodIDs_list.indexOf(selected_searchbyname_food), true);
                }
                searchbyname_food_arrayAdapter.notifyDataSetChanged();
                loadLabelForNameSearch(selected_searchbyname_food);
            }});
        }
    }

    void loadLabelForNameSearch(int theFoodID) {
        loadNameFoodData(theFoodID);
    }
    void loadNameFoodData(int theFoodID) {
        // Posts "fooddetails" with group "-1", since a name search has no group, and with "locate"
        // set to "yes" so the reply carries the served-at data that configureLocateLayer reads.
        TalkToServer asyncTask = new TalkToServer();
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("feed", "fooddetails");
        postData.put("food", theFoodID + "");
        postData.put("group", "-1");
        postData.put("locate", "yes");

        asyncTask.new POST(requireActivity().getApplicationContext()) {
            @Override
            protected void onPreExecute() {
                searchbyname_instructions_foods.setVisibility(View.GONE);
                searchbyname_loading_nutritionLabel.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                if (response != null) {
                    if (mNutrition.DEBUG) {
                        System.out.println("response = " + response);
                    }
                    searchbyname_thisFoodString = response;
                    mNutrition.setSearchByNameFoodString(searchbyname_thisFoodString);
                    if (isAdded()) redrawNutritionLabel("searchbyname");
                }
            }
        }.execute(postData);
    }

    /**
     * Both modes are refetched whichever one is showing, so each reflects the new filters when it
     * is next shown; a mode is skipped until a group is picked or a name searched. The flag is
     * cleared as soon as the requests start.
     */
    void filtersChanged_refetchData() {
        if (selected_group != -1) loadFoodsForGroup();
        if (!mNutrition.getFoodSearchStringHint().equals("")) fetchFoodListSearchData();
        mNutrition.mFilterCriteriaHaveChanged = false;
    }

    // ********************************** ********************************** ************ fragment lifecycle methods
    // ********************************** ***************************** ************ fragment lifecycle methods
    // ********************************** ********************************** ************ fragment lifecycle methods

    @Override
    public void onResume() {
        // Brings the screen in line with mNutrition on each resume: the information panel, the
        // filter switch and the positions of both trays. If mNutrition's changed-filters flag is
        // set, both modes are refetched, which also clears the flag.
        super.onResume();
        mNutrition.checkForAdditionalInformationVisible(frame_information);
        mNutrition.checkFilterStatus(switch_filters);
        setToppingsTrayPosition("search");
        setToppingsTrayPosition("searchbyname");

        if (mNutrition.mFilterCriteriaHaveChanged) {
            filtersChanged_refetchData();
        }

    }
}
