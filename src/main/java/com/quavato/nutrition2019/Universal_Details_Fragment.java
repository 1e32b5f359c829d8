/*
 * Shows one food's details: nutrients, diet and allergy icons, ingredients, optional variations,
 * optional toppings, and an optional "served at" layer, with menu actions to add the food to a
 * meal or favorite it. The food JSON comes either from the "foodString" argument or from a POST in
 * fetchData. configureData then parses it into thisFoodObject and picks foodViewingObject, which
 * is either the selected variation's "nutrition" or the whole food, before rebuilding every list.
 * The fields toppingsArray, variationIndexViewing, foodViewingObject and nutrientValues_list are
 * shared by the list builders and the menu actions. Toppings_Activity, started with request code
 * 1, sends back a new topping selection, and both lists are then rebuilt from it.
 */
package com.quavato.nutrition2019;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quavato.SegmentedControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are declared throughout the class, often below the methods that use them. Every method
 * runs on the UI thread, either from lifecycle callbacks, from listeners, or from the POST's
 * onPostExecute.
 */
public class Universal_Details_Fragment extends Fragment {
    protected Nutrition mNutrition;
    Bundle bundle;

    /**
     * Fade length for the served-at layer, in milliseconds, as ViewPropertyAnimator.setDuration
     * expects.
     */
    int DURATION_ANIMATION = 500;

    int counter = 0;

    /**
     * When true, configureNutrientsListView recomputes thisFoodTotalsHashMap before it builds the
     * adapter. When false, the adapter gets the map as it already is. The field default is false,
     * but whenever arguments are present it is read with a default of true.
     */
    boolean doTotals = false;

    View view;
    /**
     * Raw food JSON, taken from the "foodString" argument or from the server response.
     * configureData parses it again on every call, so edits made to the parsed objects are lost on
     * the next parse.
     */
    String thisFoodString = "";
    /**
     * foodViewingObject is what the screen shows and what the menu actions save. thisFoodObject is
     * always the full parsed food, including "variations" and "name".
     */
    JSONObject foodViewingObject, thisFoodObject;
    JSONObject toppingsObject;
    /**
     * Ids of the currently selected toppings. They start from the food's "checked_ids" and are
     * replaced by the Toppings_Activity result. The field stays null if the food JSON has no
     * usable "toppings".
     */
    JSONArray toppingsArray;
    /**
     * True only when a non-empty "foodString" argument was supplied, which lets onCreateView skip
     * the network fetch.
     */
    boolean foodDataLoaded = false;
    private LinearLayout variationButton;
    private TextView variationLabel;
    /**
     * Nutrient totals for the food plus, for a primary food, its selected toppings. The nutrients
     * adapter reads this map.
     */
    HashMap<String, Double> thisFoodTotalsHashMap = new HashMap<>();

    Menu mMenu;
    RelativeLayout loading_RelativeLayout;
    RelativeLayout servedAt_RelativeLayout;

    /**
     * This is read without a default, so when arguments exist but lack the key, it becomes false
     * and toppings are left out of doTotals.
     */
    boolean isPrimaryFood = true;
    boolean showAddButton = true;
    boolean showFavoriteButton = true;
    boolean showLocateButton = false;
    boolean showCloseButton = false;
    boolean showSegmentedControlButton = true;
    boolean showServingSize = true;

    /**
     * Updated only when a fade finishes, so a locate tap during a fade still sees the state from
     * before that fade.
     */
    boolean locationsLayerIsVisible = false;

    TextView foodname_TextView;
    TextView servingsize_TextView;

    SegmentedControl toggle_SegmentedControl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view and wires its listeners, reads the arguments, and then either fetches or
        // parses the food. Listeners that refer to fields assigned further down are safe to
        // install here because they only run after this method returns.
        view = inflater.inflate(R.layout.fragment_universal_details, container, false);
        mNutrition = (Nutrition) requireActivity().getApplication();
        super.onCreate(savedInstanceState);
        requireActivity().setTitle(mNutrition.getCurrentSectionTitle());
        setHasOptionsMenu(true);

        loading_RelativeLayout = view.findViewById(R.id.loading_RelativeLayout);
        // The served-at layer starts GONE. setLocationsAlpha makes it VISIBLE only when it fades
        // in from alpha 0.
        servedAt_RelativeLayout = view.findViewById(R.id.servedAt_RelativeLayout); servedAt_RelativeLayout.setVisibility(View.GONE);
        servedAt_screen_RelativeLayout = view.findViewById(R.id.servedAt_screen_RelativeLayout);
        // A tap on the backdrop behind the served-at list fades the layer back out.
        servedAt_screen_RelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocationsAlpha(1.0f, 0.0f);
            }
        });
        floatingContainer_LinearLayout = view.findViewById(R.id.floatingContainer_LinearLayout);
        servedAt_ListView = view.findViewById(R.id.servedAt_ListView);
        // The served-at arrays are parallel, with one entry per row, and are built by
        // configureLocateLayer. A tap toggles the favorite for that row's meal time and concept,
        // and the adapter is then notified so the rows redraw with the new state.
        servedAt_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mNutrition.isFoodInFavoritesForMealTime(foodValue, Integer.parseInt(servedAt_mealIDs[position]), Integer.parseInt(servedAt_conceptIDs[position]))) {
                    mNutrition.removeThisFoodFromMyFavorites(foodValue, Integer.parseInt(servedAt_mealIDs[position]), Integer.parseInt(servedAt_conceptIDs[position]));
                } else {
                    mNutrition.saveThisFoodToMyFavorites(foodValue, Integer.parseInt(servedAt_mealIDs[position]), Integer.parseInt(servedAt_conceptIDs[position]), thisFoodObject);
                }
                locateServedAtArrayAdapter.notifyDataSetChanged();
            }
        });

        // Missing boolean keys fall back to the same defaults as the field initializers, except
        // isPrimaryFood and doTotals. Missing int keys become 0 and missing strings become null.
        bundle = this.getArguments();
        if (bundle != null) {
            mealtimeValue = bundle.getInt("mealtimeValue"); mealtimeName = bundle.getString("mealtimeName");
            conceptValue = bundle.getInt("conceptValue"); conceptName = bundle.getString("conceptName");
            groupValue = bundle.getInt("groupValue"); groupName = bundle.getString("groupName");
            foodValue = bundle.getInt("foodValue"); foodName = bundle.getString("foodName");
            thisFoodString = bundle.getString("foodString");
            isPrimaryFood = bundle.getBoolean("isPrimaryFood");
            showAddButton = bundle.getBoolean("showAddButton", true);
            showFavoriteButton = bundle.getBoolean("showFavoriteButton", true);
            showLocateButton = bundle.getBoolean("showLocateButton", false);
            showCloseButton = bundle.getBoolean("showCloseButton", false);
            showSegmentedControlButton = bundle.getBoolean("showSegmentedControlButton", true);
            showServingSize = bundle.getBoolean("showServingSize", true);

            doTotals = bundle.getBoolean("doTotals", true);

            // A null or empty "foodString" leaves foodDataLoaded false, so the food is fetched
            // from the server.
            if (thisFoodString != null) {

                if (!thisFoodString.equals("")) {
                    foodDataLoaded = true;
                }

            }
        }

        toggle_SegmentedControl = view.findViewById(R.id.toggle_SegmentedControl);
        toggle_SegmentedControl.setVisibility(showSegmentedControlButton ? View.VISIBLE : View.GONE);
        // Shows exactly one of the three panels for the checked segment. configureData always
        // resets the view to the nutrients panel, whatever segment is checked.
        toggle_SegmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.nutrition_SegmentedControlButton) {
                    nutrients_ListView.setVisibility(View.VISIBLE);
                    dietallergy_ListView.setVisibility(View.GONE);
                    ingredients_ScrollView.setVisibility(View.GONE);
                } else if (checkedId == R.id.dietallergy_SegmentedControlButton) {
                    nutrients_ListView.setVisibility(View.GONE);
                    dietallergy_ListView.setVisibility(View.VISIBLE);
                    ingredients_ScrollView.setVisibility(View.GONE);
                } else if (checkedId == R.id.ingredients_SegmentedControlButton) {
                    nutrients_ListView.setVisibility(View.GONE);
                    dietallergy_ListView.setVisibility(View.GONE);
                    ingredients_ScrollView.setVisibility(View.VISIBLE);
                }
            }
        });

        nutrients_ListView = view.findViewById(R.id.nutrients_ListView);
        dietallergy_ListView = view.findViewById(R.id.dietallergy_ListView);
        ingredients_ScrollView = view.findViewById(R.id.ingredients_ScrollView);
        ingredients_TextView = view.findViewById(R.id.ingredients_TextView);

        // When hasToppings is set, configureNutrientsListView puts the toppings cell at position
        // 0, so only that row opens Toppings_Activity. Request code 1 is the one onActivityResult
        // checks. Both topping values are passed as JSON strings.
        nutrients_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hasToppings && position == 0) {
                    Bundle args = new Bundle();
                    args.putString("foodName", foodName);
                    args.putString("toppingsObject", toppingsObject.toString());
                    args.putString("toppingsArray", toppingsArray.toString());

                    Intent myIntent = new Intent(getActivity(), Toppings_Activity.class);
                    myIntent.putExtras(args);

                    startActivityForResult(myIntent, 1);
                }
            }
        });

        // The condensed bold font is loaded from the app assets and applied to both the food name
        // and the serving size.
        Typeface font = Typeface.createFromAsset(requireActivity().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));
        foodname_TextView = view.findViewById(R.id.foodname_TextView);
        servingsize_TextView = view.findViewById(R.id.servingsize_TextView);
        toppingsFdaLinearLayout = view.findViewById(R.id.toppingsFdaLinearLayout); toppingsFdaLinearLayout.setVisibility(View.GONE);
        // The variations row stays hidden until configureData finds a non-empty "variations"
        // array.
        variationsView = view.findViewById(R.id.variationsView); variationsView.setVisibility(View.GONE);
        variationLabel = view.findViewById(R.id.variationLabel);
        variationButton = view.findViewById(R.id.variationButton);
        variationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVariationsActionSheet();
            }
        });
        foodname_TextView.setTypeface(font);
        servingsize_TextView.setTypeface(font);

        // Both branches end in configureData. The fetch branch gets there asynchronously and shows
        // the loading overlay in the meantime.
        if (!foodDataLoaded) {
            fetchData();
        } else {
            configureData();
        }

        // doTour runs on every view creation and shows its dialog until the positive button has
        // been pressed once.
        doTour();

        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Dividers are removed from all three lists after the view is built, so row spacing comes
        // only from the row layouts.
        nutrients_ListView.setDivider(null); nutrients_ListView.setDividerHeight(0);
        dietallergy_ListView.setDivider(null); dietallergy_ListView.setDividerHeight(0);
        servedAt_ListView.setDivider(null); servedAt_ListView.setDividerHeight(0);
        super.onViewCreated(view, savedInstanceState);
    }

    BottomSheetDialog bottomSheetDialog;
    /**
     * Opens a bottom sheet that has ten fixed option rows. Variation i fills row i with its name
     * and the tag "i", and only those rows are made visible and clickable. A variation entry that
     * fails to parse is skipped, and its row keeps its layout state.
     */
    void showVariationsActionSheet() {
        View contentView = requireActivity().getLayoutInflater().inflate(R.layout.actionsheet_dialog_nutrition_variations, null);
        bottomSheetDialog = new BottomSheetDialog(requireActivity());
        bottomSheetDialog.setContentView(contentView);
        bottomSheetDialog.show();
        // The container is looked up after show(). Clearing its background leaves only the
        // inflated content's own look.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackground(null);
        }
        LinearLayout[] actionSheetOptions = new LinearLayout[]{
                contentView.findViewById(R.id.actionSheetOption0),
                contentView.findViewById(R.id.actionSheetOption1),
                contentView.findViewById(R.id.actionSheetOption2),
                contentView.findViewById(R.id.actionSheetOption3),
                contentView.findViewById(R.id.actionSheetOption4),
                contentView.findViewById(R.id.actionSheetOption5),
                contentView.findViewById(R.id.actionSheetOption6),
                contentView.findViewById(R.id.actionSheetOption7),
                contentView.findViewById(R.id.actionSheetOption8),
                contentView.findViewById(R.id.actionSheetOption9)
        };
        TextView[] actionSheetOptionLabels = new TextView[]{
                contentView.findViewById(R.id.actionSheetOption0Label),
                contentView.findViewById(R.id.actionSheetOption1Label),
                contentView.findViewById(R.id.actionSheetOption2Label),
                contentView.findViewById(R.id.actionSheetOption3Label),
                contentView.findViewById(R.id.actionSheetOption4Label),
                contentView.findViewById(R.id.actionSheetOption5Label),
                contentView.findViewById(R.id.actionSheetOption6Label),
                contentView.findViewById(R.id.actionSheetOption7Label),
                contentView.findViewById(R.id.actionSheetOption8Label),
                contentView.findViewById(R.id.actionSheetOption9Label)
        };
        for (int i = 0; i < variationsArray.length(); i ++) {
            LinearLayout actionSheetOption = actionSheetOptions[i];
            TextView actionSheetOptionLabel = actionSheetOptionLabels[i];
            try {
                JSONObject thisObject = (JSONObject)variationsArray.get(i);
                actionSheetOptionLabel.setText(thisObject.getString("name"));
                // The index is stored as a string tag and parsed back in actionSheetButtonPressed.
                actionSheetOption.setTag("" + i);
                actionSheetOption.setVisibility(View.VISIBLE);
                actionSheetOption.setOnClickListener(actionSheetButtonPressed);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Shared by every visible option row. It selects the tapped variation and then closes the
     * sheet held in bottomSheetDialog.
     */
    View.OnClickListener actionSheetButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionSheetButtonPressed((String)v.getTag());
            bottomSheetDialog.dismiss();
        }
    };
    /**
     * After this call variationIndexViewing is no longer -1, so configureData skips re-reading
     * "toppings". The current topping selection therefore carries over to the new variation and is
     * put into that variation's "nutrition".
     */
    void actionSheetButtonPressed(String index) {
        variationIndexViewing = Integer.parseInt(index);
        configureData();
    }

    /**
     * The flag is saved only from the positive button. If the dialog is dismissed any other way,
     * it appears again the next time the view is created.
     */
    void doTour() {

        boolean hasSeenTourNotifyToggleGramPDV = mNutrition.getSharedPreferencesBoolean("tour_notifyToggleGramPDV", false);

        if (!hasSeenTourNotifyToggleGramPDV) {

            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(requireActivity().getResources().getString(R.string.tour_notifyToggleGramPDV_title));
            builder.setMessage(requireActivity().getResources().getString(R.string.tour_notifyToggleGramPDV_message));
            builder.setPositiveButton(requireActivity().getResources().getString(R.string.tour_notifyToggleGramPDV_button_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mNutrition.setSharedPreferencesBoolean("tour_notifyToggleGramPDV", true);
                }
            });
            builder.show();


        }


    }

    /**
     * Posts the feed name, the food id and the group id as strings; for example, foodValue 42 is
     * sent as "food"="42". The locate flag mirrors showLocateButton, and configureLocateLayer
     * later reads the "locate" object when that button is shown.
     */
    void fetchData() {
        TalkToServer talkToServer = new TalkToServer();
        HashMap<String, String> dataHash = new HashMap<>();
        dataHash.put("feed", "fooddetails");
        dataHash.put("food", foodValue + "");
        dataHash.put("group", groupValue + "");
        dataHash.put("locate", (showLocateButton ? "yes" : "no"));
        // onPreExecute shows the loading overlay. configureData hides it again once the response
        // has been parsed.
        TalkToServer.POST postRequest = talkToServer.new POST(requireActivity().getApplicationContext()) {

            @Override
            protected void onPreExecute() {
                loading_RelativeLayout.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // A null response leaves the loading overlay up and configureData is not called,
                // as does a reply that arrives after the screen has been left.
                if (response != null && isAdded()) {
                    if (mNutrition.DEBUG) System.out.println("response = " + response);
                    thisFoodString = response;
                    configureData();
                }
            }

        };
        postRequest.execute(dataHash);
    }

    /**
     * Maps each icon slug to whether the icon applies. configureFoodIcons fills it and
     * configureDietAllergyListView reads it. It is never cleared, so each run only overwrites
     * keys.
     */
    JSONObject finalBooleans = new JSONObject();
    /**
     * Parses thisFoodString and chooses what to show. For example, with three variations and
     * "variation_index" 1, the label shows variations[1].name and foodViewingObject becomes
     * variations[1].nutrition. Afterwards it rebuilds the nutrient and diet lists, resets the view
     * to the nutrients panel, hides the loading overlay and, if enabled, builds the locate layer.
     */
    void configureData() {
        try {
            thisFoodObject = new JSONObject(thisFoodString);
            // Toppings are read from JSON only while no variation is selected. That is always true
            // on the first parse, and stays true for foods whose "variation_index" is -1.
            if (variationIndexViewing == -1) {
                try {
                    toppingsObject = thisFoodObject.getJSONObject("toppings");
                    // hasToppings is only ever set to true here and is never cleared.
                    if (toppingsObject.getString("hastoppings").equals("yes")) hasToppings = true;
                    toppingsArray = toppingsObject.getJSONArray("checked_ids");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // A food without "variations" throws and lands in the catch, which hides the row
                // and leaves variationsArray unchanged.
                variationsView.setVisibility(thisFoodObject.getJSONArray("variations").length() > 0 ? View.VISIBLE : View.GONE);
                variationsArray = thisFoodObject.getJSONArray("variations");
                // The server's default variation is read only once. A value of -1 means the base
                // food is shown.
                if (variationIndexViewing == -1) variationIndexViewing = thisFoodObject.getInt("variation_index");
                if (variationIndexViewing > -1) variationLabel.setText(((JSONObject)variationsArray.get(variationIndexViewing)).getString("name"));
            } catch (JSONException e) {
                variationsView.setVisibility(View.GONE);
                e.printStackTrace();
            }
            JSONObject thisVariationObject = new JSONObject();
            // foodValue stays -1 only when no arguments were given, because getInt returns 0 for a
            // missing key.
            if (foodValue != -1) {
                try {
                    // With index -1 this get throws JSONException and thisVariationObject stays
                    // empty. The next block then picks thisFoodObject and does not use it.
                    thisVariationObject = (JSONObject)variationsArray.get(variationIndexViewing);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // With a variation selected, its "nutrition" object is shown. The toppings in
                    // use (toppingsObject, with the picked ones) are put into it, so icons, totals
                    // and the saved meal entry still find "toppings".
                    foodViewingObject = variationIndexViewing != -1 ? thisVariationObject.getJSONObject("nutrition") : thisFoodObject;
                    if (variationIndexViewing != -1) foodViewingObject.put("toppings", toppingsObject);
                    nutrientValues_list = mNutrition.getNutrientsHashMap(foodViewingObject);
                } catch (JSONException e) {
                    // If the chosen variation has no "nutrition", this falls back to the whole
                    // food's nutrients. foodViewingObject then keeps its previous value.
                    nutrientValues_list = mNutrition.getNutrientsHashMap(thisFoodObject);
                    e.printStackTrace();
                }
            } else {
                foodViewingObject = thisFoodObject;
            }
            foodname_TextView.setText(foodName);
            servingsize_TextView.setVisibility(showServingSize ? View.VISIBLE : View.GONE);
            if (showServingSize) {
                // For example, a portionsize of "1 cup" shows "Serving Size: 1 cup". An empty
                // portionsize hides the line altogether.
                String ss = "Serving Size: " + foodViewingObject.getString("portionsize");
                servingsize_TextView.setText(ss);
                if (foodViewingObject.getString("portionsize").equals("")) {
                    servingsize_TextView.setVisibility(View.GONE);
                } else {
                    servingsize_TextView.setVisibility(View.VISIBLE);
                }
            }
            nutrientValues_list = mNutrition.getNutrientsHashMap(foodViewingObject);
            // An empty "ingredients" string shows the no-ingredients message instead of a blank
            // panel.
            ingredients_TextView.setText(foodViewingObject.getString("ingredients").equals("") ? requireActivity().getResources().getString(R.string.no_ingredients_available) : foodViewingObject.getString("ingredients"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        configureNutrientsListView();
        configureDietAllergyListView();
        nutrients_ListView.setVisibility(View.VISIBLE);
        dietallergy_ListView.setVisibility(View.GONE);
        ingredients_ScrollView.setVisibility(View.GONE);

        loading_RelativeLayout.setVisibility(View.GONE);

        // The locate layer is built only when the locate button is shown, because it needs the
        // "locate" object.
        if (showLocateButton) configureLocateLayer();
    }

    Universal_Details_Nutrients_ArrayAdapter universalDetailsNutrientsArrayAdapter;
    HashMap<String, Double> nutrientValues_list = new HashMap<>();
    HashMap<String, String> dietallergyValues_list = new HashMap<>();
    /**
     * cell_types and nutrients_slugs are parallel arrays with one entry per nutrients row. Header
     * rows pair with an empty slug.
     */
    String[] cell_types;
    String[] nutrients_slugs;
    ArrayList<String> cell_types_list = new ArrayList<>();
    ArrayList<String> nutrients_list = new ArrayList<>();
    ListView nutrients_ListView;
    ListView dietallergy_ListView;
    ScrollView ingredients_ScrollView;
    TextView ingredients_TextView;
    Universal_Details_DietAllergy_ArrayAdapter universalDetailsDietAllergyArrayAdapter;
    /**
     * Builds both row arrays. For example, with slugs [a, b, c] and toppings, the cell types are
     * [toppings, calories, carbsproteinfat, generic, generic, generic] and the slugs are ["", "",
     * "", a, b, c], six rows each. Without toppings, both arrays have five entries.
     */
    void configureNutrientsListView() {
        if (doTotals) doTotals();
        cell_types_list = new ArrayList<>();
        nutrients_list = new ArrayList<>();
        nutrients_list = mNutrition.getNutrientsSlugs();
        // The count is taken before the blank slugs are inserted, so the number of generic rows
        // equals the real slug count.
        int nutrients_count = nutrients_list.size();
        if (hasToppings) { cell_types_list.add("cell_details_nutrients_toppings"); nutrients_list.add(0, ""); }
        cell_types_list.add("cell_details_nutrients_calories");
        cell_types_list.add("cell_details_nutrients_carbsproteinfat");
        for (int i = 0; i < nutrients_count; i ++) {
            cell_types_list.add("cell_details_nutrients_generic");
        }
        nutrients_list.add(0, ""); nutrients_list.add(0, "");
        cell_types = new String[cell_types_list.size()];
        cell_types = cell_types_list.toArray(cell_types);
        nutrients_slugs = new String[nutrients_list.size()];
        nutrients_slugs = nutrients_list.toArray(nutrients_slugs);
        // isViewingPDV is fixed when the adapter is built, so switching the display mode needs a
        // new adapter, which is what toggleViewingPDV does.
        universalDetailsNutrientsArrayAdapter = new Universal_Details_Nutrients_ArrayAdapter(getActivity(), cell_types, nutrients_slugs, thisFoodTotalsHashMap, toppingsArray, this, isViewingPDV);
        nutrients_ListView.setAdapter(universalDetailsNutrientsArrayAdapter);
        universalDetailsNutrientsArrayAdapter.notifyDataSetChanged();
    }

    /**
     * For each icon slug, collects the shown food's value and then the value of every selected
     * topping, from both the grouped toppings and the individual foods. finalBooleans is then set
     * per slug: an additive slug is true if any collected value is "1", and any other slug is true
     * unless some value is "2".
     */
    void configureFoodIcons() {
        JSONArray iconSlugsArray = mNutrition.getIconSlugs();
        JSONObject iconsAdditive = mNutrition.getIconsAdditive();
        JSONObject iconValuesBySlug = new JSONObject();
        ArrayList<String> foodToppingsSelected = mNutrition.convertJSONArrayToArrayListString(toppingsArray);
        for (int i = 0; i < iconSlugsArray.length(); i ++) {
            try {
                String thisIconSlug = iconSlugsArray.getString(i);
                JSONArray thisIconValuesArray = new JSONArray();
                // The base food's value always comes first in each slug's array, so a slug is
                // never empty when the reduce loop runs, unless this step failed.
                thisIconValuesArray.put(foodViewingObject.getString(thisIconSlug));
                iconValuesBySlug.put(thisIconSlug, thisIconValuesArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The expected shape is toppings.groups, holding group_count plus group0..groupN-1, each
        // with foods holding food_count plus food0..foodM-1, and also toppings.individual_foods in
        // the same food shape. A JSON error anywhere here abandons the remaining toppings, but the
        // base values already collected are kept.
        try {
            JSONObject toppingsJSONObject = foodViewingObject.getJSONObject("toppings");
            JSONObject toppingsGroupsJSONObject = toppingsJSONObject.getJSONObject("groups");
            int group_count = toppingsGroupsJSONObject.getInt("group_count");
            if (group_count > 0) {
                for (int i = 0; i < group_count; i++) {
                    JSONObject theseFoods = toppingsGroupsJSONObject.getJSONObject("group" + i).getJSONObject("foods");
                    int food_count = theseFoods.getInt("food_count");
                    if (food_count > 0) {
                        for (int j = 0; j < food_count; j++) {
                            JSONObject thisFoodJSONObject = theseFoods.getJSONObject("food" + j);
                            String food_id = thisFoodJSONObject.getString("id");
                            // Only toppings whose id is in the current selection add their icon
                            // values.
                            boolean doesExist = foodToppingsSelected.contains(food_id);
                            if (doesExist) {
                                for (int k = 0; k < iconSlugsArray.length(); k++) {
                                    String thisIconSlug = iconSlugsArray.getString(k);
                                    JSONArray retrieveThisIconObjectArray = iconValuesBySlug.getJSONArray(thisIconSlug);
                                    retrieveThisIconObjectArray.put(thisFoodJSONObject.getString(thisIconSlug));
                                    iconValuesBySlug.put(thisIconSlug, retrieveThisIconObjectArray);
                                }
                            }
                        }
                    }
                }
            }
            JSONObject individualFoodsJSONObject = toppingsJSONObject.getJSONObject("individual_foods");
            int individual_food_count = individualFoodsJSONObject.getInt("food_count");
            if (individual_food_count > 0) {
                for (int i = 0; i < individual_food_count; i++) {
                    JSONObject thisIndividualFoodJSONObject = individualFoodsJSONObject.getJSONObject("food" + i);
                    String food_id = thisIndividualFoodJSONObject.getString("id");
                    boolean doesExist = foodToppingsSelected.contains(food_id);
                    if (doesExist) {
                        for (int k = 0; k < iconSlugsArray.length(); k++) {
                            String thisIconSlug = iconSlugsArray.getString(k);
                            JSONArray retrieveThisIconObjectArray = iconValuesBySlug.getJSONArray(thisIconSlug);
                            retrieveThisIconObjectArray.put(thisIndividualFoodJSONObject.getString(thisIconSlug));
                            iconValuesBySlug.put(thisIconSlug, retrieveThisIconObjectArray);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // only "-1" values (no "1" or "2") means the icon does not apply
        for (int i = 0; i < iconSlugsArray.length(); i ++) {
            try {
                String thisIconSlug = iconSlugsArray.getString(i);
                JSONArray thisIconValuesArray = iconValuesBySlug.getJSONArray(thisIconSlug);
                ArrayList<String> thisIconValuesArrayList = mNutrition.convertJSONArrayToArrayListString(thisIconValuesArray);
                // Example for an additive slug: ["-1", "1"] gives true, and ["-1", "-1"] gives
                // false. Example for a non-additive slug: ["1", "2"] gives false, and ["1"] gives
                // true.
                if (!thisIconValuesArrayList.contains("-1") || thisIconValuesArrayList.contains("1") || thisIconValuesArrayList.contains("2")) {
                    if (iconsAdditive.getBoolean(thisIconSlug)) {
                        finalBooleans.put(thisIconSlug, thisIconValuesArrayList.contains("1"));
                    } else {
                        finalBooleans.put(thisIconSlug, !thisIconValuesArrayList.contains("2"));
                    }
                } else {
                    finalBooleans.put(thisIconSlug, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recomputes finalBooleans and then maps each icon listed in the settings' "icon_data" (using
     * "count" and icon0..iconN-1) to "1" for true or "2" for false. A slug missing from
     * finalBooleans throws and stops the loop, so later icons keep their earlier entries in
     * dietallergyValues_list.
     */
    void configureDietAllergyListView() {
        ArrayList<String> dietallergy_keys_arraylist = mNutrition.getDietAllergyKeys();
        String[] dietallergy_keys = dietallergy_keys_arraylist.toArray(new String[dietallergy_keys_arraylist.size()]);
        configureFoodIcons();
        JSONObject settingsObject = mNutrition.getSettingsObject();
        try {
            JSONObject iconDataJSONObject = settingsObject.getJSONObject("icon_data");
            int icon_count = Integer.parseInt(iconDataJSONObject.getString("count"));
            for (int i = 0; i < icon_count; i ++) {
                JSONObject thisIconObject = iconDataJSONObject.getJSONObject("icon" + i);
                String thisIconSlug = thisIconObject.getString("slug");
                boolean thisIconBoolean = finalBooleans.getBoolean(thisIconSlug);
                dietallergyValues_list.put(thisIconSlug, thisIconBoolean ? "1" : "2");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        universalDetailsDietAllergyArrayAdapter = new Universal_Details_DietAllergy_ArrayAdapter(getActivity(), dietallergy_keys, dietallergyValues_list);
        dietallergy_ListView.setAdapter(universalDetailsDietAllergyArrayAdapter);
        universalDetailsDietAllergyArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Starts from a blank totals map and adds the shown nutrients once, with a factor of 1.0. For
     * a primary food, it then adds each selected topping looked up by id in toppingsObject. A
     * topping that cannot be found adds an empty map, so it changes nothing.
     */
    void doTotals() {
        thisFoodTotalsHashMap = mNutrition.getBlankFoodTotalsHashMap();
        thisFoodTotalsHashMap = mNutrition.addThisFoodsValuesToFoodTotals(thisFoodTotalsHashMap, nutrientValues_list, 1.0, true);
        try {
            if (isPrimaryFood) {
                if (toppingsArray != null) {
                    for (int i = 0; i < toppingsArray.length(); i ++) {
                        String thisTopping = toppingsArray.getString(i);
                        JSONObject thisToppingFromToppingsObject = mNutrition.getThisToppingFromToppingsObject(toppingsObject, thisTopping);
                        HashMap<String, Double> thisToppingHashMap = new HashMap<>();
                        if (thisToppingFromToppingsObject != null) thisToppingHashMap = mNutrition.convertJSONObjectToHashMapStringDouble(thisToppingFromToppingsObject);
                        thisFoodTotalsHashMap = mNutrition.addThisFoodsValuesToFoodTotals(thisFoodTotalsHashMap, thisToppingHashMap, 1.0, true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * These identify the food and the context it was opened from. All of them are set from the
     * arguments, and foodValue keys the meal and favorite calls.
     */
    int mealtimeValue = 0; String mealtimeName = "";
    int conceptValue = 0; String conceptName = "";
    int groupValue = 0; String groupName = "";
    int foodValue = -1; String foodName = "";

    LinearLayout floatingContainer_LinearLayout;
    ListView servedAt_ListView;
    Locate_ServedAt_ArrayAdapter locateServedAtArrayAdapter;
    /**
     * Parallel arrays with one entry per served-at row: the meal time title, the concept name, the
     * meal id from 1 to 4, and the concept id.
     */
    String[] servedAt_titles;
    String[] servedAt_names;
    String[] servedAt_mealIDs;
    String[] servedAt_conceptIDs;
    ArrayList<String> servedAt_titles_list = new ArrayList<>();
    ArrayList<String> servedAt_names_list = new ArrayList<>();
    ArrayList<String> servedAt_mealIDs_list = new ArrayList<>();
    ArrayList<String> servedAt_conceptIDs_list = new ArrayList<>();
    RelativeLayout servedAt_screen_RelativeLayout;
    /**
     * Reads "locate" objects meal1 to meal4, each holding "location_count" and
     * location0..locationN-1, and turns each location into one row. For example, if meal1 has two
     * locations and meal3 has one, there are three rows and numDifferentMeals is 2. A JSON error
     * keeps the rows read so far.
     */
    void configureLocateLayer() {
        servedAt_titles_list = new ArrayList<>();
        servedAt_names_list = new ArrayList<>();
        servedAt_mealIDs_list = new ArrayList<>();
        servedAt_conceptIDs_list = new ArrayList<>();
        numDifferentMeals = 0;
        try {
            JSONObject locateObject = foodViewingObject.getJSONObject("locate");
            for (int i = 1; i <= 4; i ++) {
                JSONObject mealObject =  locateObject.getJSONObject("meal" + i);
                if (Integer.parseInt(mealObject.getString("location_count")) > 0) {
                    numDifferentMeals++;
                    for (int j = 0; j < Integer.parseInt(mealObject.getString("location_count")); j ++) {
                        JSONObject locationObject = mealObject.getJSONObject("location" + j);
                        servedAt_titles_list.add(mNutrition.getMealTimeName(i));
                        servedAt_names_list.add(locationObject.getString("concept_name"));
                        servedAt_mealIDs_list.add(String.valueOf(i));
                        servedAt_conceptIDs_list.add(locationObject.getString("concept_id"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        servedAt_titles = new String[servedAt_titles_list.size()];
        servedAt_titles = servedAt_titles_list.toArray(servedAt_titles);
        servedAt_names = new String[servedAt_names_list.size()];
        servedAt_names = servedAt_names_list.toArray(servedAt_names);
        servedAt_mealIDs = new String[servedAt_mealIDs_list.size()];
        servedAt_mealIDs = servedAt_mealIDs_list.toArray(servedAt_mealIDs);
        servedAt_conceptIDs = new String[servedAt_conceptIDs_list.size()];
        servedAt_conceptIDs = servedAt_conceptIDs_list.toArray(servedAt_conceptIDs);

        locateServedAtArrayAdapter = new Locate_ServedAt_ArrayAdapter(getActivity(), foodValue, servedAt_titles, servedAt_names, servedAt_mealIDs, servedAt_conceptIDs);
        servedAt_ListView.setAdapter(locateServedAtArrayAdapter);
        locateServedAtArrayAdapter.notifyDataSetChanged();
    }
    /**
     * Sizes the list as 25 dp per meal section plus 41 dp per row, capped at 264 dp, and converts
     * the result to pixels with rounding. For example, 2 meals and 3 rows give 173 dp, which at
     * density 2.0 is 346 px. 4 meals and 6 rows would give 346 dp, which is capped at 264.
     */
    void setServedAtListViewHeight() {
        float scale = requireActivity().getResources().getDisplayMetrics().density;
        int sectionHeight = (numDifferentMeals * 25);
        int itemHeight = (servedAt_names.length * 41);
        int servedAt_listView_height = Math.min(sectionHeight + itemHeight, 264);
        ViewGroup.LayoutParams params = servedAt_ListView.getLayoutParams();
        params.height = (int)(servedAt_listView_height * scale + 0.5f);
        servedAt_ListView.setLayoutParams(params);
    }

    /**
     * Fades the layer from start to end. It is made VISIBLE before a fade in from 0, and INVISIBLE
     * after a fade out to 0. Each call replaces the animator's listener, so only the latest fade
     * updates locationsLayerIsVisible.
     */
    void setLocationsAlpha(float start, final float end) {
        servedAt_RelativeLayout.setAlpha(start);
        if (start == 0f) servedAt_RelativeLayout.setVisibility(View.VISIBLE);
        servedAt_RelativeLayout.animate()
                .setDuration(DURATION_ANIMATION)
                .alpha(end)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        servedAt_RelativeLayout.clearAnimation();
                        if (end == 0f) {
                            servedAt_RelativeLayout.setVisibility(View.INVISIBLE);
                            locationsLayerIsVisible = false;
                        }
                        if (end == 1f) {
                            locationsLayerIsVisible = true;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
    }

    int numDifferentMeals = 0;

    boolean hasToppings = false;
    private JSONArray variationsArray;
    /**
     * -1 means no variation has been chosen yet. In that state configureData reads the toppings
     * and the default "variation_index".
     */
    private int variationIndexViewing = -1;
    private TextView includeToppingsLabel;
    private RelativeLayout toppingsFdaContainer;
    boolean isViewingPDV = false;
    LinearLayout toppingsFdaLinearLayout;
    RelativeLayout variationsView;
    /**
     * Flips between the two nutrient display modes. It rebuilds the adapter from the existing row
     * arrays and totals, without reparsing or recomputing anything.
     */
    void toggleViewingPDV() {
        isViewingPDV = !isViewingPDV;
        universalDetailsNutrientsArrayAdapter = new Universal_Details_Nutrients_ArrayAdapter(getActivity(), cell_types, nutrients_slugs, thisFoodTotalsHashMap, toppingsArray, this, isViewingPDV);
        nutrients_ListView.setAdapter(universalDetailsNutrientsArrayAdapter);
        universalDetailsNutrientsArrayAdapter.notifyDataSetChanged();
    }

    /**
     * The menu is cleared before inflating so items from other menus do not stay alongside this
     * fragment's items. mMenu is kept so setMenuItemStatus can update it after each action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        mMenu = menu;
        inflater.inflate(R.menu.fragment_universal_details, menu);
        setMenuItemStatus();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Needs mMenu to be set. It sets each item's visibility from the show flags, and its title and
     * icon from the current meal and favorite state.
     */
    public void setMenuItemStatus() {
        for (int i = 0; i < mMenu.size(); i ++) {
            if (mMenu.getItem(i).getItemId() == R.id.action_addtomeal) {
                mMenu.getItem(i).setVisible(showAddButton);
                if (showAddButton) {
                    if (mNutrition.isFoodInMeal(foodValue)) {
                        mMenu.getItem(i).setTitle(getResources().getString(R.string.action_remove));
                    } else {
                        mMenu.getItem(i).setTitle(getResources().getString(R.string.action_add));
                    }
                }
            } else if (mMenu.getItem(i).getItemId() == R.id.action_favorite_add) {
                mMenu.getItem(i).setVisible(showFavoriteButton);
                if (showFavoriteButton) {
                    if (mNutrition.isFoodInFavoritesForMealTime(foodValue, mealtimeValue, conceptValue)) {
                        mMenu.getItem(i).setIcon(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_star_24dp));
                        mMenu.getItem(i).setTitle(getResources().getString(R.string.action_unfavorite));
                    } else {
                        mMenu.getItem(i).setIcon(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_star_border_24dp));
                        mMenu.getItem(i).setTitle(getResources().getString(R.string.action_favorite));
                    }
                }
            } else if (mMenu.getItem(i).getItemId() == R.id.action_locate) {
                mMenu.getItem(i).setVisible(showLocateButton);
            } else if (mMenu.getItem(i).getItemId() == R.id.action_done) {
                mMenu.getItem(i).setVisible(showCloseButton);
            }
        }
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            Drawable drawable = item.getIcon();
            if(drawable != null) {
                // mutate() gives this item its own drawable state before the white tint is
                // applied, so other users of the same drawable resource are not tinted.
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_addtomeal) {
            if (mNutrition.isFoodInMeal(foodValue)) {
                mNutrition.removeFoodFromMeal(foodValue);
            } else {
                JSONObject serializedObject = mNutrition.putNutrientsHashMapInJSONObject(nutrientValues_list, foodViewingObject);
                try {
                    // toppingsObject is reachable from foodViewingObject: through thisFoodObject's
                    // "toppings" when no variation is selected, or through the put in
                    // configureData otherwise. So the saved entry carries the current selection.
                    toppingsObject.put("checked_ids", toppingsArray);
                    serializedObject.put("quantity", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (variationIndexViewing != -1) {
                        JSONObject selectedVariationObject = thisFoodObject.getJSONArray("variations").getJSONObject(variationIndexViewing);
                        // For example, a food named "Burger" with the variation "Large" is saved
                        // as "Burger (Large)".
                        String finalName = thisFoodObject.getString("name") + " (" + selectedVariationObject.getString("name") + ")";
                        foodViewingObject.put("name", finalName);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mNutrition.addFoodToMeal(foodValue, foodViewingObject);
            }
            ((MainActivity) requireActivity()).setMyMealBadge();
        } else if (id == R.id.action_favorite_add) {

            if (mNutrition.isFoodInFavoritesForMealTime(foodValue, mealtimeValue, conceptValue)) {
                mNutrition.removeThisFoodFromMyFavorites(foodValue, mealtimeValue, conceptValue);
            } else {
                try {
                    if (variationIndexViewing != -1) {
                        JSONObject selectedVariationObject = thisFoodObject.getJSONArray("variations").getJSONObject(variationIndexViewing);
                        String finalName = thisFoodObject.getString("name") + " (" + selectedVariationObject.getString("name") + ")";
                        foodViewingObject.put("name", finalName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    toppingsObject.put("checked_ids", toppingsArray);
                    // "checked" stores the number of selected toppings as a string; for example,
                    // three selected gives "3".
                    toppingsObject.put("checked", String.valueOf(toppingsArray.length()));
                    mNutrition.saveThisFoodToMyFavorites(foodValue, mealtimeValue, conceptValue, foodViewingObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            counter ++;

        } else if (id == R.id.action_locate) {
            // The list height is set right after the fade in starts, using the arrays built by
            // configureLocateLayer.
            if (!locationsLayerIsVisible) {
                setLocationsAlpha(0.0f, 1.0f);
                setServedAtListViewHeight();
            } else {
                setLocationsAlpha(1.0f, 0.0f);
            }
        } else if (id == R.id.action_done) {
            // Writes the current topping selection to this food's meal entry and then returns to
            // the previous screen.
            mNutrition.updateToppingsForFoodInMeal(foodValue, toppingsArray);
            getFragmentManager().popBackStack();
        }

        // Runs after every action so the titles and icons match the new meal and favorite state.
        setMenuItemStatus();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the Toppings_Activity result for request code 1. The "toppingsSelected" extra is a
     * JSON array of ids. Both lists are rebuilt without reparsing the food, and the totals are
     * recomputed if doTotals is set. Invalid JSON leaves the previous selection in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String returnString = data.getStringExtra("toppingsSelected");
            try {
                toppingsArray = new JSONArray(returnString);
                configureNutrientsListView();
                configureDietAllergyListView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
