/*
 * Shows a tablet screen that lists the user's saved favorite foods for one mealtime next to a
 * nutrition label panel. onCreateView binds the views and replays the stored mealtime through its
 * button, so onClick runs filterDataForMealTime, which builds parallel row lists from the saved
 * favorites and installs the list adapter. Tapping a row records the selection fields and calls
 * redrawNutritionLabel, which loads that row's food into thisFoodObject and computes icon flags,
 * the toppings tray and nutrient totals. Toppings tray actions change the "checked_ids" array
 * inside thisFoodObject's "toppings" object and then redraw the label. The tray's open state is
 * kept in the application object under the key "favorites".
 */
package com.quavato.nutrition2019;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavato.SegmentedControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the four mealtime buttons through onClick, and the close callback of the
 * additional information panel. Most state lives in package-private fields that the methods below
 * read and overwrite in a fixed order.
 */
public class Favorites_Tablet_Fragment extends Fragment implements View.OnClickListener, AdditionalInformation_Fragment.OnAdditionalInformationCloseButtonPressed {
    private static final String TAG = "Favorites_Tablet_Frag";

    /**
     * Application object, cast in onCreateView. Settings, saved favorites, the meal, the current
     * mealtime and the toppings tray flags are all read from or written to it.
     */
    protected Nutrition mNutrition;

    View view;

    FrameLayout frame_information;
    RelativeLayout nav_rl_information;
    Button nav_information_button;

    Button meal1_Button,meal2_Button,meal3_Button;
    ImageView img_label_favorite;

    /**
     * Width of the foods column, set in setFoodsUniversalViewWidths. It is also the x offset used
     * to hide the toppings tray, so it stays 0 until that method has run.
     */
    int left_side_width = 0;

    /**
     * Selection fields come in pairs and -1 means nothing is selected. A row tap sets both members
     * of each pair. selected_food drives the add-to-meal button. The label_ copies drive
     * favoriting and restore the row check mark, and addFoodToFavorites clears only the label_
     * food and restaurant.
     */
    int selected_mealtime = -1;
    int label_selected_mealtime = -1;
    int selected_restaurant = -1;
    int label_selected_restaurant = -1;
    int selected_food = -1;
    int label_selected_food = -1;
    int selected_food_index = -1;
    int label_selected_food_index = -1;
    /**
     * Food currently shown on the label. redrawNutritionLabel takes it from foodNutrients_list, so
     * it is the same object the list holds. Tray actions edit its "toppings" object, and those
     * edits stay on the list entry until the list is rebuilt.
     */
    JSONObject thisFoodObject = new JSONObject();
    /**
     * Checked topping ids of the shown food. redrawNutritionLabel points it at the food's own
     * "checked_ids" array. It feeds the icon flags and the nutrient totals, and it is written back
     * when the food is added to the meal or to favorites.
     */
    JSONArray toppingsArray = new JSONArray();
    /**
     * Parallel row lists: index i in each list describes the same favorites row.
     * filterDataForMealTime replaces them with new instances on every load.
     */
    ArrayList<String> conceptIDs_list = new ArrayList<String>();
    ArrayList<String> conceptNames_list = new ArrayList<String>();
    ArrayList<String> foodIDs_list = new ArrayList<String>();
    ArrayList<String> foodNames_list = new ArrayList<String>();
    ArrayList<JSONArray> icons_list = new ArrayList<JSONArray>();
    ArrayList<JSONObject> foodNutrients_list = new ArrayList<JSONObject>();
    ArrayList<Boolean> foodsChecked_list = new ArrayList<Boolean>();

    Tablet_Nutrients_Favorites_ArrayAdapter nutrients_arrayAdapter;
    Tablet_DietAllergy_ArrayAdapter dietallergy_arrayAdapter;
    Favorites_Tablet_ArrayAdapter favoritesArrayAdapter;

    RecyclerView rv_foods;

    LinearLayout ll_foods;
    RelativeLayout rl_foods_rv_group_toppings_holder;
    LinearLayout ll_toppings_tray;
    TextView tv_toppings_tray_action_all, tv_toppings_tray_action_none;
    ImageView img_toppings_tray_close;
    RecyclerView rv_toppings_tray_toppings;
    /**
     * Row kinds for the tray: a title row heads a group of toppings, and a topping row is a
     * checkable topping.
     */
    String kToppingTitleCell = "toppingTitleCell";
    String kToppingCell = "toppingCell";
    /**
     * Parallel tray lists, one entry per tray row. Title rows carry the value 0, are unchecked,
     * and have an empty icon array.
     */
    ArrayList<String> toppingtrayCells = new ArrayList<String>();
    ArrayList<String> toppingtrayTitles = new ArrayList<String>();
    ArrayList<Integer> toppingtrayValues = new ArrayList<Integer>();
    ArrayList<Boolean> checks_toppingtray = new ArrayList<Boolean>();
    ArrayList<JSONArray> iconSlugsForToppings_list = new ArrayList<JSONArray>();
    Search_Tablet_ToppingsTray_ArrayAdapter toppingsTray_arrayAdapter;

    RelativeLayout rl_nutrition_view, nutrition_label, loading_nutritionLabel;

    RelativeLayout rl_isinmymeal;
    TextView tv_isinmymeal;
    ImageView img_isinmymeal;

    Button btn_addtomymeal, btn_label_favorite;
    TextView tv_addtomymeal;
    SegmentedControl toggle_SegmentedControl;

    TextView foodname_TextView, servingsize_TextView, instructions_foods;
    RecyclerView rv_label_nutrients;
    RecyclerView rv_label_dietallergy;
    ScrollView ingredients_ScrollView;
    TextView ingredients_TextView;

    /**
     * When true, configureNutrientsListView puts an extra toppings row at the top of the nutrients
     * list.
     */
    boolean hasToppings = false;
    ArrayList<String> cell_types_list = new ArrayList<String>();
    ArrayList<String> nutrients_list = new ArrayList<String>();
    /**
     * The shown food's own nutrient values, without toppings. thisFoodTotalsHashMap below holds
     * the food combined with each checked topping.
     */
    HashMap<String, Double> nutrientValues_list = new HashMap<String, Double>();
    ArrayList<String> dietallergy_slugs_list = new ArrayList<String>();
    HashMap<String, String> dietallergyValues_list = new HashMap<String, String>();
    HashMap<String, Double> thisFoodTotalsHashMap = new HashMap<String, Double>();
    /**
     * Passed to the nutrients adapter when it is built. setViewingPDV changes it and rebuilds the
     * label.
     */
    boolean isViewingPDV = false;
    /**
     * Per icon slug boolean filled by configureFoodIcons and passed to the diet/allergy adapter.
     * Entries are overwritten slug by slug and are not cleared between foods.
     */
    JSONObject finalBooleans = new JSONObject();

    Button meal4_Button;
    ImageView meal4icon_ImageView;
    ImageView mealtime1indicator_ImageView, mealtime2indicator_ImageView, mealtime3indicator_ImageView, mealtime4indicator_ImageView;
    TextView mealname1_TextView, mealname2_TextView, mealname3_TextView, mealname4_TextView;
    TextView emptylist_TextView;
    ImageView foodsHeaderRule_ImageView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_favorites_tablet,container, false);
        mNutrition = (Nutrition) requireActivity().getApplication();

        super.onCreate(savedInstanceState);

        // -------------------------------------------------------------------------------------------------
        //     topbar
        // -------------------------------------------------------------------------------------------------
        nav_rl_information = view.findViewById(R.id.nav_rl_information);
        nav_information_button = view.findViewById(R.id.nav_information_button);
        frame_information = view.findViewById(R.id.frame_information);
        // Gives the information row and its frame to the application object. The frame is later
        // slid in by the button below and slid out by onAdditionalInformationCloseButtonPressed.
        mNutrition.configureInformationButton(Favorites_Tablet_Fragment.this, nav_rl_information, frame_information);
        nav_information_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("***** click additional information");
                // true slides the information panel in. The close callback passes false.
                mNutrition.animateAdditionalInformation(frame_information, true);

            }
        });

        // ---------------------------------------------------------------------------------------------------------------------------------------
        //    mealtimes
        // ---------------------------------------------------------------------------------------------------------------------------------------
        meal1_Button = view.findViewById(R.id.meal1_Button);
        meal2_Button = view.findViewById(R.id.meal2_Button);
        meal3_Button = view.findViewById(R.id.meal3_Button);
        meal4_Button = view.findViewById(R.id.meal4_Button);
        mealtime1indicator_ImageView = view.findViewById(R.id.mealtime1indicator_ImageView);
        mealtime2indicator_ImageView = view.findViewById(R.id.mealtime2indicator_ImageView);
        mealtime3indicator_ImageView = view.findViewById(R.id.mealtime3indicator_ImageView);
        mealtime4indicator_ImageView = view.findViewById(R.id.mealtime4indicator_ImageView);
        mealname1_TextView = view.findViewById(R.id.mealname1_TextView);
        mealname2_TextView = view.findViewById(R.id.mealname2_TextView);
        mealname3_TextView = view.findViewById(R.id.mealname3_TextView);
        mealname4_TextView = view.findViewById(R.id.mealname4_TextView);
        Typeface typeFaceMealHeader = Typeface.createFromAsset(requireActivity().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));
        mealname1_TextView.setTypeface(typeFaceMealHeader);
        mealname2_TextView.setTypeface(typeFaceMealHeader);
        mealname3_TextView.setTypeface(typeFaceMealHeader);
        mealname4_TextView.setTypeface(typeFaceMealHeader);

        // Both helpers read settings and look views up through the view field, so they must run
        // after the inflate above.
        showHideFourthMeal();
        setCustomizableImage();

        // All four buttons share this fragment's onClick, which tells them apart by view id.
        meal1_Button.setOnClickListener(this);
        meal2_Button.setOnClickListener(this);
        meal3_Button.setOnClickListener(this);
        meal4_Button.setOnClickListener(this);

        ll_foods = view.findViewById(R.id.ll_foods);
        foodsHeaderRule_ImageView = view.findViewById(R.id.foodsHeaderRule_ImageView);
        // Brought to the front so the empty-list message draws above the foods list that shares
        // its parent.
        emptylist_TextView = view.findViewById(R.id.emptylist_TextView); emptylist_TextView.bringToFront();
        rv_foods = view.findViewById(R.id.rv_foods);
        ll_toppings_tray = view.findViewById(R.id.ll_toppings_tray);
        // The tray is brought to the front so that, when slid in, it covers the foods list.
        ll_toppings_tray.bringToFront();
        tv_toppings_tray_action_all = view.findViewById(R.id.tv_toppings_tray_action_all);
        tv_toppings_tray_action_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkAllToppings(true);

            }
        });
        tv_toppings_tray_action_none = view.findViewById(R.id.tv_toppings_tray_action_none);
        tv_toppings_tray_action_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkAllToppings(false);

            }
        });
        img_toppings_tray_close = view.findViewById(R.id.img_toppings_tray_close);
        img_toppings_tray_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openCloseToppingsTray();

            }
        });
        rl_foods_rv_group_toppings_holder = view.findViewById(R.id.rl_foods_rv_group_toppings_holder);
        rv_toppings_tray_toppings = view.findViewById(R.id.rv_toppings_tray_toppings);
        rl_nutrition_view = view.findViewById(R.id.rl_nutrition_view);
        instructions_foods = view.findViewById(R.id.instructions_foods);
        nutrition_label = view.findViewById(R.id.nutrition_label);
        loading_nutritionLabel = view.findViewById(R.id.loading_nutritionLabel);

        // Runs a click on the stored mealtime's button, which loads the favorites list through
        // onClick. It must come after rv_foods, emptylist_TextView and foodsHeaderRule_ImageView
        // are bound, because filterDataForMealTime uses them. A stored mealtime outside 1 to 4
        // clicks nothing and leaves the list unloaded.
        clickMealTimeViewing();

        btn_addtomymeal = view.findViewById(R.id.btn_addtomymeal);
        tv_addtomymeal = view.findViewById(R.id.tv_addtomymeal);
        rl_isinmymeal = view.findViewById(R.id.rl_isinmymeal); rl_isinmymeal.bringToFront();
        tv_isinmymeal = view.findViewById(R.id.tv_isinmymeal);
        img_isinmymeal = view.findViewById(R.id.img_isinmymeal); img_isinmymeal.bringToFront();
        btn_label_favorite = view.findViewById(R.id.btn_label_favorite);
        img_label_favorite = view.findViewById(R.id.img_label_favorite);
        foodname_TextView = view.findViewById(R.id.foodname_TextView);
        servingsize_TextView = view.findViewById(R.id.servingsize_TextView);
        rv_label_nutrients = view.findViewById(R.id.rv_label_nutrients);
        rv_label_dietallergy = view.findViewById(R.id.rv_label_dietallergy);
        ingredients_ScrollView = view.findViewById(R.id.ingredients_ScrollView);
        ingredients_TextView = view.findViewById(R.id.ingredients_TextView);

        // Order matters here. The widths must be set before setToppingsTrayPosition reads
        // left_side_width. resetSearchUniversalView runs last so the screen opens on the
        // instructions with the label hidden.
        setFoodsUniversalViewWidths();
        initializeToppingsTray();
        setToppingsTrayPosition();
        initializeNutritionLabel();
        initializeInstructions();
        resetSearchUniversalView();

        return view;
    }
    @Override
    public void onAdditionalInformationCloseButtonPressed() {

        // Slides the information panel out, the reverse of the information button's click.
        mNutrition.animateAdditionalInformation(frame_information, false);

    }
    /**
     * Shows the fourth mealtime only when the setting "fourthmeal_use" is exactly "yes", and then
     * also sets its name from "fourthmeal_name". Any other value hides it. A missing key throws,
     * which is caught and leaves the layout's visibility as it is.
     */
    private void showHideFourthMeal() {

        JSONObject settingsObject = mNutrition.getSettingsObject();
        try {

            RelativeLayout meal4_RelativeLayout = view.findViewById(R.id.meal4_RelativeLayout);
            String fourthmeal_use = settingsObject.getString("fourthmeal_use");
            if (fourthmeal_use.equals("yes")) {
                meal4_RelativeLayout.setVisibility(View.VISIBLE);
                TextView mealname4_TextView = view.findViewById(R.id.mealname4_TextView);
                mealname4_TextView.setText(settingsObject.getString("fourthmeal_name"));
            } else {
                meal4_RelativeLayout.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Chooses the fourth meal icon from the "fourthmeal_icon" setting. Only "coffee" and "pizza"
     * change the image; any other value, or a missing key, keeps the layout's image.
     */
    private void setCustomizableImage() {

        JSONObject settingsObject = mNutrition.getSettingsObject();
        try {

            String fourthmeal_icon = settingsObject.getString("fourthmeal_icon");
            meal4icon_ImageView = view.findViewById(R.id.meal4icon_ImageView);
            switch(fourthmeal_icon) {
                case "coffee": meal4icon_ImageView.setImageResource(R.drawable.mealtime_fourthmeal_coffee_darkgraycolor); break;
                case "pizza": meal4icon_ImageView.setImageResource(R.drawable.mealtime_fourthmeal_pizza_darkgraycolor); break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // NB: called after onCreateView.

    }
    /**
     * Handles the mealtime buttons. It stores the chosen mealtime, shows only that button's
     * indicator and reloads the list.
     */
    @Override
    public void onClick(View v) {

        // Clears all four indicators first, so only the branch taken below leaves one visible.
        hideAllIndicators();
        int id = v.getId();

        if (id == R.id.meal1_Button) {

            mNutrition.setMealTimeViewing(1);
            mealtime1indicator_ImageView.setVisibility(View.VISIBLE);

        } else if (id == R.id.meal2_Button) {

            mNutrition.setMealTimeViewing(2);
            mealtime2indicator_ImageView.setVisibility(View.VISIBLE);

        } else if (id == R.id.meal3_Button) {

            mNutrition.setMealTimeViewing(3);
            mealtime3indicator_ImageView.setVisibility(View.VISIBLE);

        } else if (id == R.id.meal4_Button) {

            mNutrition.setMealTimeViewing(4);
            mealtime4indicator_ImageView.setVisibility(View.VISIBLE);

        }

        mNutrition.setMealTimeViewing(mNutrition.getMealTimeViewing());
        // Loads whatever mealtime is stored afterwards. If the id matched no branch, the list for
        // the previously stored mealtime is reloaded.
        filterDataForMealTime(mNutrition.getMealTimeViewing());

    }
    /**
     * Replays the stored mealtime through its button, so the indicator, the stored value and the
     * list all update through onClick. Values other than 1 to 4 do nothing.
     */
    void clickMealTimeViewing() {

        int mealtime = mNutrition.getMealTimeViewing();

        switch(mealtime) {
            case 1: meal1_Button.performClick(); break;
            case 2: meal2_Button.performClick(); break;
            case 3: meal3_Button.performClick(); break;
            case 4: meal4_Button.performClick(); break;
        }

    }
    void setFoodsUniversalViewWidths() {

        int deviceWidth = mNutrition.getDeviceWhat(requireContext(), "width");
        float spaceBetweenViews = getResources().getDimension(R.dimen.menuRowSpacerWidth);
        // The screen is split into thirds. The label gets one third after four spacers; the list
        // gets the rest after three spacers. Example: width 1200 and spacer 20 give a label width
        // of (1200 - 80) / 3 = 373 (truncated) and a list width of 1200 - 60 - 373 = 767.
        int nutritionLabelWidth = (int) ((deviceWidth - (4 * spaceBetweenViews)) / 3);
        int foodsViewWidth = (int) (deviceWidth - (3 * spaceBetweenViews) - nutritionLabelWidth);
        // Kept because the toppings tray covers the foods column and hides just past its width.
        left_side_width = foodsViewWidth;
        LinearLayout.LayoutParams layoutParams_ll_foods = new LinearLayout.LayoutParams(foodsViewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        ll_foods.setLayoutParams(layoutParams_ll_foods);
        LinearLayout.LayoutParams layoutParams_rl_nutritionView = new LinearLayout.LayoutParams(nutritionLabelWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        rl_nutrition_view.setLayoutParams(layoutParams_rl_nutritionView);

    }
    void initializeInstructions() {

        Typeface typeFaceMealName = Typeface.createFromAsset(requireActivity().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));
        instructions_foods.setTypeface(typeFaceMealName);

    }
    void initializeNutritionLabel() {

        Typeface typeFaceMealName = Typeface.createFromAsset(requireActivity().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));
        tv_addtomymeal.setTypeface(typeFaceMealName);
        tv_isinmymeal.setTypeface(typeFaceMealName);
        // SRC_IN keeps only the image's shape and fills it with the green color.
        img_isinmymeal.setColorFilter(requireContext().getResources().getColor(R.color.colorGreen), PorterDuff.Mode.SRC_IN);
        foodname_TextView.setTypeface(typeFaceMealName);
        servingsize_TextView.setTypeface(typeFaceMealName);

        // Add-to-meal button. If the selected food is already in the meal it is removed, otherwise
        // it is added. Either way the meal badge and this button are redrawn.
        btn_addtomymeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mNutrition.isFoodInMeal(selected_food)) {
                    mNutrition.removeFoodFromMeal(selected_food);
                } else {
                    // Copies the current topping selection into the food's "checked_ids" before
                    // the food is handed to the meal. If "toppings" is missing, the throw skips
                    // setting the quantity, but the add below still runs because it sits after the
                    // catch.
                    JSONObject thisFoodTheFinalObject = mNutrition.putNutrientsHashMapInJSONObject(nutrientValues_list, thisFoodObject);
                    try {
                        thisFoodObject.getJSONObject("toppings").put("checked_ids", toppingsArray);
                        thisFoodTheFinalObject.put("quantity", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mNutrition.addFoodToMeal(selected_food, thisFoodObject);
                }
                ((MainActivity) requireActivity()).setMyMealBadge();
                // Redraws from selected_food so the button shows the in-meal state right after the
                // change.
                redrawAddToMyMealButton();

            }
        });
        // First draw runs with selected_food at -1, before any row has been chosen.
        redrawAddToMyMealButton();
        btn_label_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the label_ ids, so it acts on the food now shown on the label.
                addFoodToFavorites(label_selected_food, label_selected_mealtime, label_selected_restaurant);

            }
        });

        toggle_SegmentedControl = view.findViewById(R.id.toggle_SegmentedControl);
        toggle_SegmentedControl.setVisibility(View.VISIBLE);
        // Exactly one of the three panes is visible for each segment: nutrients, diet/allergy, or
        // ingredients.
        toggle_SegmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.nutrition_SegmentedControlButton) {
                    rv_label_nutrients.setVisibility(View.VISIBLE);
                    rv_label_dietallergy.setVisibility(View.GONE);
                    ingredients_ScrollView.setVisibility(View.GONE);
                } else if (i == R.id.dietallergy_SegmentedControlButton) {
                    rv_label_nutrients.setVisibility(View.GONE);
                    rv_label_dietallergy.setVisibility(View.VISIBLE);
                    ingredients_ScrollView.setVisibility(View.GONE);
                } else if (i == R.id.ingredients_SegmentedControlButton) {
                    rv_label_nutrients.setVisibility(View.GONE);
                    rv_label_dietallergy.setVisibility(View.GONE);
                    ingredients_ScrollView.setVisibility(View.VISIBLE);
                }
            }
        });

    }
    /**
     * Puts the right panel back in its no-selection state: label and loading view hidden,
     * instructions shown.
     */
    void resetSearchUniversalView() {

        nutrition_label.setVisibility(View.GONE);
        loading_nutritionLabel.setVisibility(View.GONE);
        instructions_foods.setVisibility(View.VISIBLE);

    }
    /**
     * When the food is in the meal, the add text is swapped for the in-meal badge and the button
     * is disabled. Otherwise the add text shows and the button is enabled.
     */
    void redrawAddToMyMealButton() {

        if (mNutrition.isFoodInMeal(selected_food)) {
            tv_addtomymeal.setVisibility(View.GONE);
            rl_isinmymeal.setVisibility(View.VISIBLE);
            btn_addtomymeal.setEnabled(false);
        } else {
            tv_addtomymeal.setVisibility(View.VISIBLE);
            rl_isinmymeal.setVisibility(View.GONE);
            btn_addtomymeal.setEnabled(true);
        }

    }
    /**
     * Uses INVISIBLE rather than GONE, so the indicators keep their space and the meal row layout
     * does not shift.
     */
    public void hideAllIndicators() {

        mealtime1indicator_ImageView.setVisibility(View.INVISIBLE);
        mealtime2indicator_ImageView.setVisibility(View.INVISIBLE);
        mealtime3indicator_ImageView.setVisibility(View.INVISIBLE);
        mealtime4indicator_ImageView.setVisibility(View.INVISIBLE);

    }
    /**
     * Rebuilds the favorites list for one mealtime. Saved favorites nest as "meal<n>" →
     * "concept<id>" → parallel "ids" and "nutrients" arrays. Rows follow the settings'
     * "concepts_in_order", then the stored order of ids. Example: mealtime 2, order ["5","3"], and
     * meal2 holding only concept3 with ids ["10","11"], gives two rows, both with concept 3, for
     * foods 10 and 11.
     */
    public void filterDataForMealTime(int mealtimevalue) {

        conceptIDs_list = new ArrayList<String>();
        conceptNames_list = new ArrayList<String>();
        foodIDs_list = new ArrayList<String>();
        foodNames_list = new ArrayList<String>();
        icons_list = new ArrayList<JSONArray>();
        foodNutrients_list = new ArrayList<JSONObject>();
        foodsChecked_list = new ArrayList<Boolean>();

        JSONObject savedFavorites = mNutrition.getSavedFavorites();
        try {

            JSONObject settingsObject = mNutrition.getSettingsObject();
            JSONObject concepts_by_id = settingsObject.getJSONObject("concepts_by_id");

            // A mealtime with no saved favorites leaves every list empty, which shows the empty
            // message further down.
            if (savedFavorites.has("meal" + mealtimevalue)) {

                JSONObject thisMeal = savedFavorites.getJSONObject("meal" + mealtimevalue);
                JSONArray concepts_in_order = settingsObject.getJSONArray("concepts_in_order");
                for (int i=0;i<concepts_in_order.length();i++) {

                    // Concepts that are saved but not named in "concepts_in_order" are never
                    // listed.
                    if (thisMeal.has("concept" + concepts_in_order.get(i))) {

                        int conceptID = Integer.parseInt(concepts_in_order.getString(i));
                        String conceptName = concepts_by_id.getString("concept" + conceptID);
                        JSONObject thisConcept = thisMeal.getJSONObject("concept" + conceptID);
                        JSONArray idArray = thisConcept.getJSONArray("ids");
                        JSONArray nutrientsArray = thisConcept.getJSONArray("nutrients");
                        for (int j=0;j<idArray.length();j++) {

                            // Parsing from the string gives each row its own copy of the food.
                            // Later edits to a row's toppings therefore do not reach the saved
                            // favorites object.
                            String nutrientsObject_string = nutrientsArray.get(j).toString();
                            JSONObject thisFoodObject = new JSONObject(nutrientsObject_string);
                            // Entries in "ids" must be JSON strings. The cast is not covered by
                            // the JSONException catch.
                            String foodID = (String) idArray.get(j);
                            String name = thisFoodObject.getString("name");
                            conceptIDs_list.add(String.valueOf(conceptID));
                            conceptNames_list.add(conceptName);
                            foodIDs_list.add(foodID);
                            foodNames_list.add(name);

                            JSONArray thisFoodIconsJSONArray = mNutrition.getIconsForFood(thisFoodObject);
                            icons_list.add(thisFoodIconsJSONArray);

                            foodNutrients_list.add(thisFoodObject);
                            foodsChecked_list.add(false);

                        }

                    }

                }

            }

            // When coming back to the mealtime whose food is on the label, that food's row is
            // checked again. This relies on label_selected_food_index still lying inside the
            // rebuilt list.
            if (label_selected_mealtime == mNutrition.getMealTimeViewing()) {
                if (label_selected_food != -1) {
                    foodsChecked_list.set(label_selected_food_index, true);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter is built on each load because the row lists above are new instances.
        favoritesArrayAdapter = new Favorites_Tablet_ArrayAdapter(Favorites_Tablet_Fragment.this.getActivity(), conceptNames_list, foodNames_list, icons_list, foodsChecked_list);
        rv_foods.setLayoutManager(new LinearLayoutManager(Favorites_Tablet_Fragment.this.getActivity()));
        rv_foods.setAdapter(favoritesArrayAdapter);

        favoritesArrayAdapter.setOnRecyclerViewItemClickedListener(new Favorites_Tablet_ArrayAdapter.OnRecyclerViewItemClickedListener() {
            @Override
            public void onRecyclerViewItemClickedListener(int selectedIndex) {

                // A row tap copies the mealtime, concept and food id into both members of each
                // selection pair. It stores the row index, which redrawNutritionLabel uses to read
                // foodNutrients_list.
                selected_mealtime = mNutrition.getMealTimeViewing();
                label_selected_mealtime = mNutrition.getMealTimeViewing();
                selected_restaurant = Integer.parseInt(conceptIDs_list.get(selectedIndex));
                label_selected_restaurant = Integer.parseInt(conceptIDs_list.get(selectedIndex));
                selected_food = Integer.parseInt(foodIDs_list.get(selectedIndex));
                label_selected_food = Integer.parseInt(foodIDs_list.get(selectedIndex));
                selected_food_index = selectedIndex;
                label_selected_food_index = selectedIndex;

                // Refills the same list instance the adapter holds, so notifyDataSetChanged sees
                // exactly one checked row, the tapped one.
                foodsChecked_list.clear();
                for (int i=0;i<foodNames_list.size();i++) {
                    foodsChecked_list.add(false);
                }
                foodsChecked_list.set(label_selected_food_index, true);

                favoritesArrayAdapter.notifyDataSetChanged();

                redrawNutritionLabel();

            }
        });

        // conceptNames_list gets one entry per row, so a size of 0 means no favorites for this
        // mealtime.
        if (conceptNames_list.size() == 0) {
            foodsHeaderRule_ImageView.setVisibility(View.GONE);
            rv_foods.setVisibility(View.GONE);
            emptylist_TextView.setVisibility(View.VISIBLE);
        } else {
            foodsHeaderRule_ImageView.setVisibility(View.VISIBLE);
            rv_foods.setVisibility(View.VISIBLE);
            emptylist_TextView.setVisibility(View.GONE);
        }

    }
    /**
     * Reduces the shown food and its checked toppings to one boolean per icon slug. For each slug
     * it collects the food's value and every checked topping's value, then decides. If "-1" is
     * present and neither "1" nor "2" is, the result is false. Otherwise a slug marked positive in
     * the additives object is true when any "1" is present, and any other slug is true when no "2"
     * is present. Example: positive slug with ["1","-1"] gives true; other slug with ["0","2"]
     * gives false.
     */
    void configureFoodIcons() {

        JSONArray iconSlugs = mNutrition.getIconSlugs();
        JSONObject iconsAdditivesObject = mNutrition.getIconsAdditive();

        // create the toppingsFinalObject
        JSONObject toppingsFinalObject = new JSONObject();
        // Checked ids are turned into strings once, and every topping's "id" is compared against
        // them as a string below.
        ArrayList<String> toppingsArrayList = mNutrition.convertJSONArrayToArrayListString(toppingsArray);
        for (int i=0;i<iconSlugs.length();i++) {
            try {
                String slug = iconSlugs.getString(i);
                JSONArray thisSlugsValueArray = new JSONArray();
                // If the food lacks a slug, the throw is caught for that slug alone and no array
                // is stored for it. A later lookup of that slug in the topping passes then throws
                // and ends the whole topping pass.
                String thisFoodIconSlugValue = thisFoodObject.getString(slug);
                thisSlugsValueArray.put(thisFoodIconSlugValue);
                toppingsFinalObject.put(slug, thisSlugsValueArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // loop through toppings

        // check for groups of foods
        try {
            // Groups and individual foods share this try block. If "groups" is missing, the
            // individual foods pass is skipped as well.
            JSONObject toppingsObject = thisFoodObject.getJSONObject("toppings");
            JSONObject groupsObject = toppingsObject.getJSONObject("groups");
            int groupCount = groupsObject.getInt("group_count");
            if (groupCount>0) {

                // loop through groups, get the foods arrays
                for (int i=0;i<groupCount;i++) {

                    // get the foods array
                    JSONObject thisGroup = groupsObject.getJSONObject("group" + i);
                    JSONObject foodsObject = thisGroup.getJSONObject("foods");
                    int foodCount = foodsObject.getInt("food_count");

                    // loop through foods, add to the final object
                    if (foodCount>0) {

                        for (int j=0;j<foodCount;j++) {

                            // check to see if this toppping is checked, otherwise go to next topping
                            JSONObject thisFoodObject = foodsObject.getJSONObject("food" + j);
                            // Only checked toppings add their value. Unchecked ones have no effect
                            // on the flags.
                            if (toppingsArrayList.contains(thisFoodObject.getString("id"))) {

                                for (int k=0;k<iconSlugs.length();k++) {

                                    String slug = iconSlugs.getString(k);
                                    JSONArray thisSlugsValueArray = toppingsFinalObject.getJSONArray(slug);
                                    String thisFoodIconValue = thisFoodObject.getString(slug);
                                    thisSlugsValueArray.put(thisFoodIconValue);
                                    toppingsFinalObject.put(slug, thisSlugsValueArray);

                                }

                            }

                        }

                    }

                }

            }

            // repeat for the individual foods array
            JSONObject individualFoodsObject = toppingsObject.getJSONObject("individual_foods");
            // Same rule as the group foods: each checked individual topping appends its value to
            // every slug's array.
            int individualFoodsCount = individualFoodsObject.getInt("food_count");
            if (individualFoodsCount>0) {

                for (int j=0;j<individualFoodsCount;j++) {

                    JSONObject thisFoodObject = individualFoodsObject.getJSONObject("food" + j);
                    if (toppingsArrayList.contains(thisFoodObject.getString("id"))) {

                        for (int k=0;k<iconSlugs.length();k++) {

                            String slug = iconSlugs.getString(k);
                            JSONArray thisSlugsValueArray = toppingsFinalObject.getJSONArray(slug);
                            String thisFoodIconValue = thisFoodObject.getString(slug);
                            thisSlugsValueArray.put(thisFoodIconValue);
                            toppingsFinalObject.put(slug, thisSlugsValueArray);

                        }

                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // convert toppings arrays to final values
        for(int i=0;i<iconSlugs.length();i++) {
            try {

                String slug = iconSlugs.getString(i);
                JSONArray thisSlugsArray = toppingsFinalObject.getJSONArray(slug);
                ArrayList<String> thisSlugsArrayList = mNutrition.convertJSONArrayToArrayListString(thisSlugsArray);
                if (thisSlugsArrayList.contains("-1") && (!thisSlugsArrayList.contains("1") && !thisSlugsArrayList.contains("2"))) {
                    finalBooleans.put(slug, false);
                } else {
                    boolean isPositive = iconsAdditivesObject.getBoolean(slug);
                    if (isPositive) {
                        finalBooleans.put(slug, thisSlugsArrayList.contains("1"));
                    } else {
                        finalBooleans.put(slug, !thisSlugsArrayList.contains("2"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Rebuilds the whole label for the row at label_selected_food_index. It reads the food into
     * thisFoodObject and toppingsArray first, because the icon flags, the tray and the totals that
     * follow all use those fields. Totals start from a blank map; the food is added with factor
     * 1.0, then each checked topping with factor 1.0.
     */
    void redrawNutritionLabel() {

        // Reset so a food without toppings does not keep the toppings row of the previous food.
        hasToppings = false;
        JSONObject toppingsObject = new JSONObject();

        redrawAddToMyMealButton();
        String nutritionItemName = "";
        String servingsize = "";
        String ingredientsString = "";
        try {
            // thisFoodObject is assigned first. If a later key is missing, the name, serving size
            // and ingredients keep the empty defaults set above.
            thisFoodObject = foodNutrients_list.get(label_selected_food_index);
            nutritionItemName = thisFoodObject.getString("name");
            servingsize = thisFoodObject.getString("portionsize");
            toppingsObject = thisFoodObject.getJSONObject("toppings");
            Log.d(TAG, "!!! toppingsObject = "+toppingsObject);
            String hastoppingsVal = toppingsObject.getString("hastoppings");
            if (hastoppingsVal.equals("yes")) {
                hasToppings = true;
            }
            // This is the food's own stored array, not a copy. Tray toggles that change
            // "checked_ids" in place also show up in toppingsArray.
            toppingsArray = toppingsObject.getJSONArray("checked_ids");
            ingredientsString = thisFoodObject.getString("ingredients");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        configureFoodIcons();
        configureToppingsTrayRecyclerView();
        img_label_favorite.setColorFilter(Color.parseColor(mNutrition.getAccentColor()));
        btn_label_favorite.setEnabled(true);
        foodname_TextView.setText(nutritionItemName);
        String servingsizeText = "Serving Size: " + servingsize;
        servingsize_TextView.setText(servingsizeText);
        // The serving size text is still set when empty, but the line is hidden.
        if (servingsize.equals("")) {
            servingsize_TextView.setVisibility(View.GONE);
        } else {
            servingsize_TextView.setVisibility(View.VISIBLE);
        }

        nutrientValues_list = mNutrition.getNutrientsHashMap(thisFoodObject);

        // get blank HashMap
        thisFoodTotalsHashMap = mNutrition.getBlankFoodTotalsHashMap();

        // add this food's values
        thisFoodTotalsHashMap = mNutrition.addThisFoodsValuesToFoodTotals(thisFoodTotalsHashMap, nutrientValues_list, 1.0, true);

        // loop through toppings. Add to hashmap
        try {

            for (int i=0;i<toppingsArray.length();i++) {

                String toppingID = toppingsArray.getString(i);

                // A checked id that has no matching topping adds an empty map, so it adds no
                // values to the totals.
                JSONObject thisToppingFromToppingsObject = mNutrition.getThisToppingFromToppingsObject(toppingsObject, toppingID);
                HashMap<String, Double> thisToppingHashMap = new HashMap<String, Double>();
                if (thisToppingFromToppingsObject != null) {
                    thisToppingHashMap = mNutrition.convertJSONObjectToHashMapStringDouble(thisToppingFromToppingsObject);
                }

                // add this food's values
                thisFoodTotalsHashMap = mNutrition.addThisFoodsValuesToFoodTotals(thisFoodTotalsHashMap, thisToppingHashMap, 1.0, true);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These refill cell_types_list, nutrients_list and the diet/allergy maps, so they must run
        // before the adapters that take those lists are built.
        configureNutrientsListView();
        configureDietAllergyListView();

        // The adapter receives the fragment itself and the PDV flag, along with the totals that
        // include toppings.
        nutrients_arrayAdapter = new Tablet_Nutrients_Favorites_ArrayAdapter(this.getActivity(), cell_types_list, nutrients_list, thisFoodTotalsHashMap, toppingsArray, this, isViewingPDV);
        rv_label_nutrients.setLayoutManager(new LinearLayoutManager(Favorites_Tablet_Fragment.this.getActivity()));
        rv_label_nutrients.setAdapter(nutrients_arrayAdapter);
        nutrients_arrayAdapter.setOnRecyclerViewItemClickedListener(new Tablet_Nutrients_Favorites_ArrayAdapter.OnRecyclerViewItemClickedListener() {
            @Override
            public void onRecyclerViewItemClickedListener(String action) {
                // The adapter reports "toppings" from its toppings row, which opens or closes the
                // tray.
                if (action.equals("toppings")) {openCloseToppingsTray();}
            }
        });
        dietallergy_arrayAdapter = new Tablet_DietAllergy_ArrayAdapter(this.getActivity(), dietallergy_slugs_list, dietallergyValues_list, finalBooleans);
        rv_label_dietallergy.setLayoutManager(new LinearLayoutManager(Favorites_Tablet_Fragment.this.getActivity()));
        rv_label_dietallergy.setAdapter(dietallergy_arrayAdapter);

        // Empty ingredients are replaced by the app's no-ingredients string.
        if (ingredientsString.equals("")) {ingredientsString = requireActivity().getResources().getString(R.string.no_ingredients_available);}
        ingredients_TextView.setText(ingredientsString);

        // Each redraw returns to the nutrients pane and hides the instructions.
        rv_label_nutrients.setVisibility(View.VISIBLE);
        rv_label_dietallergy.setVisibility(View.GONE);
        ingredients_ScrollView.setVisibility(View.GONE);
        instructions_foods.setVisibility(View.GONE);

        loading_nutritionLabel.setVisibility(View.GONE);
        // The first segment is then checked so the segmented control matches the nutrients pane
        // shown.
        nutrition_label.setVisibility(View.VISIBLE);

        // select the first segment
        toggle_SegmentedControl.check(toggle_SegmentedControl.getChildAt(0).getId());

    }
    /**
     * Builds the tray as one flat list: individual toppings first, then for each group a title row
     * followed by its foods. Example: 2 individual toppings and one group of 3 gives 6 rows
     * (topping, topping, title, topping, topping, topping). The lists are cleared before reading,
     * so a missing key leaves the tray empty or cut short at that point.
     */
    void configureToppingsTrayRecyclerView() {

        JSONObject toppingsObject = new JSONObject();
        try {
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

            JSONArray checkedIDs = toppingsObject.getJSONArray("checked_ids");
            ArrayList<String> checkedIDs_list = mNutrition.convertJSONArrayToArrayListString(checkedIDs);
            JSONObject individualFoodsObject = toppingsObject.getJSONObject("individual_foods");
            int individualfoods_food_count = individualFoodsObject.getInt("food_count");
            for (int i = 0; i < individualfoods_food_count; i++) {
                JSONObject thisFood = individualFoodsObject.getJSONObject("food" + i);
                toppingtrayCells.add(kToppingCell);
                toppingtrayTitles.add(thisFood.getString("name"));
                toppingtrayValues.add(Integer.parseInt(thisFood.getString("id")));
                // A row is checked when its string id appears in the food's "checked_ids".
                checks_toppingtray.add(checkedIDs_list.indexOf(thisFood.getString("id")) != -1);
                iconSlugsForToppings_list.add(mNutrition.getIconsForFood(thisFood));
            }
            JSONObject groupsObject = toppingsObject.getJSONObject("groups");
            int groups_count = groupsObject.getInt("group_count");
            for (int i = 0; i < groups_count; i++) {
                JSONObject thisGroup = groupsObject.getJSONObject("group" + i);
                toppingtrayCells.add(kToppingTitleCell);
                toppingtrayTitles.add(thisGroup.getString("label"));
                // Title rows are placeholders with value 0 and no icons, keeping all five lists
                // the same length.
                toppingtrayValues.add(0);
                checks_toppingtray.add(false);
                iconSlugsForToppings_list.add(new JSONArray());
                JSONObject foodsObject = thisGroup.getJSONObject("foods");
                int foods_food_count = foodsObject.getInt("food_count");
                for (int j = 0; j < foods_food_count; j++) {
                    JSONObject thisFood = foodsObject.getJSONObject("food" + j);
                    Log.d(TAG, "----- - thisFoodObject = "+thisFood);
                    toppingtrayCells.add(kToppingCell);
                    toppingtrayTitles.add(thisFood.getString("name"));
                    Log.d(TAG, "----- - topping name = "+thisFood.getString("name"));
                    toppingtrayValues.add(Integer.parseInt(thisFood.getString("id")));
                    checks_toppingtray.add(checkedIDs_list.indexOf(thisFood.getString("id")) != -1);
                    iconSlugsForToppings_list.add(mNutrition.getIconsForFood(thisFood));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        toppingsTray_arrayAdapter = new Search_Tablet_ToppingsTray_ArrayAdapter(Favorites_Tablet_Fragment.this.getActivity(), toppingtrayCells, toppingtrayTitles, toppingtrayValues, checks_toppingtray, iconSlugsForToppings_list);
        rv_toppings_tray_toppings.setLayoutManager(new LinearLayoutManager(Favorites_Tablet_Fragment.this.getActivity()));
        rv_toppings_tray_toppings.setAdapter(toppingsTray_arrayAdapter);

        toppingsTray_arrayAdapter.setOnRecyclerViewItemClickedListener(new Search_Tablet_ToppingsTray_ArrayAdapter.OnRecyclerViewItemClickedListener() {
            @Override
            public void onRecyclerViewItemClickedListener(int id) {

                // A tray tap flips the tapped id in the food's own "checked_ids". It adds the id
                // when absent and removes it when present, then stores the new count in "checked".
                Log.d(TAG, "***** just clicked on topping = "+id);

                try {

                    JSONObject toppingsObject = thisFoodObject.getJSONObject("toppings");
                    JSONArray checkedIDsJSONArray = toppingsObject.getJSONArray("checked_ids");
                    ArrayList<String> checkedIDs_list = mNutrition.convertJSONArrayToArrayListString(checkedIDsJSONArray);
                    // The lookup matches the id's string form, since the converted list holds
                    // strings.
                    int index = checkedIDs_list.indexOf("" + id);
                    if (index == -1) {
                        // id is not checked, check it
                        checkedIDsJSONArray.put(id);
                    } else {
                        // id is checked, uncheck it
                        checkedIDsJSONArray.remove(index);
                    }
                    toppingsObject.put("checked_ids", checkedIDsJSONArray);
                    toppingsObject.put("checked", checkedIDsJSONArray.length());
                    thisFoodObject.put("toppings", toppingsObject);
                    // The tray is rebuilt so its check marks follow the array, and the label is
                    // redrawn so the totals and icon flags include the change.
                    configureToppingsTrayRecyclerView();
                    redrawNutritionLabel();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * Builds two lists for the nutrients adapter: row kinds, and nutrient slugs padded with blank
     * entries. The count is taken before any padding. Example with 3 slugs and toppings: 7 row
     * kinds (toppings, calories, carbs/protein/fat, 3 generic, g/PDV) and 6 slug entries (3 blanks
     * plus the 3 slugs). Index i lines up in both lists for every row except the final g/PDV row.
     */
    void configureNutrientsListView() {

        cell_types_list = new ArrayList<String>();
        nutrients_list = new ArrayList<String>();

        nutrients_list = mNutrition.getNutrientsSlugs();
        int nutrientsCount = nutrients_list.size();

        // The extra blank slug keeps the slugs aligned with the added toppings row.
        if (hasToppings) {cell_types_list.add("cell_details_nutrients_toppings"); nutrients_list.add(0,"");}

        cell_types_list.add("cell_details_nutrients_calories");
        cell_types_list.add("cell_details_nutrients_carbsproteinfat");
        for (int i=0;i<nutrientsCount;i++) {
            cell_types_list.add("cell_details_nutrients_generic");
        }
        cell_types_list.add("cell_details_nutrients_gmgpdv");

        // Two blanks for the calories and carbs/protein/fat rows, which have no slug of their own.
        nutrients_list.add(0,"");
        nutrients_list.add(0,"");

    }
    /**
     * Fills the diet/allergy value map with the food's value for each icon listed under
     * "icon_data". The count there is stored as a string. A slug missing from the food stops the
     * loop, leaving the map partly filled.
     */
    void configureDietAllergyListView() {

        dietallergy_slugs_list = mNutrition.getDietAllergyKeys();
        dietallergyValues_list.clear();

        JSONObject settingsObject = mNutrition.getSettingsObject();
        try {

            JSONObject icon_dataObject = settingsObject.getJSONObject("icon_data");
            int iconCount = Integer.parseInt(icon_dataObject.getString("count"));
            for (int i=0;i<iconCount;i++) {
                JSONObject iconObject = icon_dataObject.getJSONObject("icon"+i);
                String slug = iconObject.getString("slug");
                String value = thisFoodObject.getString(slug);
                dietallergyValues_list.put(slug , value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Switching PDV mode rebuilds the label so the nutrients adapter is recreated with the new
     * flag.
     */
    void setViewingPDV(boolean input) {

        isViewingPDV = input;
        redrawNutritionLabel();

    }
    void initializeToppingsTray() {

        Typeface typeFaceMealName = Typeface.createFromAsset(requireActivity().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));
        TextView tv_toppings_tray_title = view.findViewById(R.id.tv_toppings_tray_title);
        tv_toppings_tray_title.setTypeface(typeFaceMealName);

    }
    /**
     * Slides the tray opposite to its stored state. An open tray moves to left_side_width, off the
     * foods column; a closed one moves to 0. Example: width 767 and open gives a target of 767.
     * The stored flag is flipped at the end of this method while the animation is still running.
     * The method needs nutrients_arrayAdapter, which is first built in redrawNutritionLabel.
     */
    void openCloseToppingsTray() {

        int translationX = mNutrition.getToppingsTrayIsOpen("favorites") ? left_side_width : 0;

        ObjectAnimator oa = ObjectAnimator.ofFloat(ll_toppings_tray, "translationX", translationX);
        oa.setDuration(mNutrition.DURATION_ANIMATION_SLIDE);
        oa.start();
        // The animating flag is set for the slide and cleared in onAnimationEnd. The nutrients
        // adapter's first row is refreshed at both points.
        mNutrition.setToppingsTrayIsAnimating("favorites", true);
        nutrients_arrayAdapter.notifyItemChanged(0);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mNutrition.setToppingsTrayIsAnimating("favorites", false);
                mNutrition.setToppingsTrayIsOpen("favorites", mNutrition.getToppingsTrayIsOpen("favorites"));
                nutrients_arrayAdapter.notifyItemChanged(0);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Flipped right away rather than on animation end, so a second tap during the slide
        // animates back the other way.
        mNutrition.setToppingsTrayIsOpen("favorites", !mNutrition.getToppingsTrayIsOpen("favorites"));

    }
    /**
     * Places the tray without animation to match the stored flag: 0 when open, left_side_width
     * when closed.
     */
    void setToppingsTrayPosition() {

        ll_toppings_tray.setX(mNutrition.getToppingsTrayIsOpen("favorites") ? 0 : left_side_width);

    }
    /**
     * Forces the tray hidden and records it as closed. onResume calls this so every return to the
     * screen starts with the tray shut.
     */
    void setToppingsTrayClosed() {

        mNutrition.setToppingsTrayIsOpen("favorites", false);
        ll_toppings_tray.setX(left_side_width);

    }
    /**
     * Checks every topping or none. "All" collects every id from both sections, and "none" stores
     * an empty array. In both cases "checked" holds the count as a string. The tray and label are
     * then rebuilt, and redrawNutritionLabel points toppingsArray at the new array.
     */
    void checkAllToppings(boolean check) {

        JSONObject toppingsObject = new JSONObject();
        if (check) {
            try {
                toppingsObject = thisFoodObject.getJSONObject("toppings");
                // getAllToppingIDs is called twice; both calls read the same object and give equal
                // arrays.
                toppingsObject.put("checked", "" + getAllToppingIDs(toppingsObject).length());
                toppingsObject.put("checked_ids", getAllToppingIDs(toppingsObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                toppingsObject = thisFoodObject.getJSONObject("toppings");
                toppingsObject.put("checked", "0");
                toppingsObject.put("checked_ids", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            thisFoodObject.put("toppings", toppingsObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        configureToppingsTrayRecyclerView();
        redrawNutritionLabel();

    }
    /**
     * Collects every topping id as an int, individual foods first and then each group's foods in
     * order. On a missing key it returns the ids gathered so far.
     */
    JSONArray getAllToppingIDs(JSONObject toppingsObject) {

        JSONArray toppingIDs = new JSONArray();
        try {

            //individual foods
            JSONObject individualFoodsObject = toppingsObject.getJSONObject("individual_foods");
            int individualFoods_count = individualFoodsObject.getInt("food_count");
            for (int i=0;i<individualFoods_count;i++) {
                JSONObject thisFoodObject = individualFoodsObject.getJSONObject("food"+i);
                toppingIDs.put(thisFoodObject.getInt("id"));
            }
            //group foods
            JSONObject groupsObject = toppingsObject.getJSONObject("groups");
            int groups_count = groupsObject.getInt("group_count");
            for (int i=0;i<groups_count;i++) {
                JSONObject thisGroup = groupsObject.getJSONObject("group" + i);
                JSONObject thisGroupsFoods = thisGroup.getJSONObject("foods");
                int groupFoods_count = thisGroupsFoods.getInt("food_count");
                for (int j=0;j<groupFoods_count;j++) {
                    JSONObject thisFoodObject = thisGroupsFoods.getJSONObject("food"+j);
                    toppingIDs.put(thisFoodObject.getInt("id"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return toppingIDs;

    }
    /**
     * Toggles the shown food as a favorite for the given mealtime and concept. Saving first writes
     * the current topping selection and count into the food, then stores it under selected_food,
     * and fills and tints the star. Removing clears the label selection, reloads the list so the
     * row disappears and no row is checked again, and resets the right panel.
     */
    void addFoodToFavorites(int foodID, int mealTimeID, int conceptID) {

        if (!mNutrition.isFoodInFavoritesForMealTime(foodID, mealTimeID, conceptID)) {

            try {
                JSONObject toppingsObject = thisFoodObject.getJSONObject("toppings");
                toppingsObject.put("checked_ids", toppingsArray);
                toppingsObject.put("checked", "" + toppingsArray.length());

                mNutrition.saveThisFoodToMyFavorites(selected_food, mealTimeID, conceptID, thisFoodObject);

                img_label_favorite.setImageResource(R.drawable.ic_star_24dp);
                img_label_favorite.setColorFilter(Color.parseColor(mNutrition.getAccentColor()));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            mNutrition.removeThisFoodFromMyFavorites(foodID, mealTimeID, conceptID);
            label_selected_restaurant = -1;
            label_selected_food = -1;
            // Replays the mealtime click to reload the list. label_selected_food is now -1, so no
            // check mark is restored.
            clickMealTimeViewing();
            resetSearchUniversalView();

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu so this screen shows no options items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public void onResume() {
        super.onResume();

        // Restores the information panel's visibility and shuts the tray each time the fragment
        // resumes.
        mNutrition.checkForAdditionalInformationVisible(frame_information);
        setToppingsTrayClosed();

    }

}
