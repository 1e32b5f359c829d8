/*
 * Shows the user's current meal on tablets as one RecyclerView list, built from the meal data held
 * by the application's Nutrition object. configureMyMealRecyclerView turns the meal into two
 * parallel lists, row types and row data, which the adapter receives by reference.
 * setViewsBasedOnNumberFoodsInMeal chooses between that list and an empty-meal message, and wires
 * the adapter's click callback. Clicks come back as action codes that edit the stored meal JSON,
 * rebuild the lists and notify the adapter. The delete and done buttons flip an editing flag kept
 * on Nutrition, setRightBarButton shows whichever button applies, and removal only acts while that
 * flag is set.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the additional-information panel and receives its close-button callback; the meal itself
 * lives on Nutrition, and this fragment keeps only views and the two row lists it hands to the
 * adapter.
 */
public class MyMeal_Tablet_Fragment extends Fragment implements AdditionalInformation_Fragment.OnAdditionalInformationCloseButtonPressed {

    private static final String TAG = "MyMeal_Tablet_Fragment";

    RelativeLayout nav_rl_information;
    Button nav_information_button;
    FrameLayout frame_information;

    RelativeLayout nav_rl_delete;
    ImageView nav_delete_imageview;
    Button nav_delete_button;

    RelativeLayout nav_rl_done;
    Button nav_done_button;

    RecyclerView rv_mymeal;
    TextView tv_mymeal_empty;

    /**
     * Action codes that the adapter's click callback passes back; the switch in
     * setViewsBasedOnNumberFoodsInMeal matches on them, so they must agree with the values the
     * adapter sends. OPENCLOSE_TOPPING is received but changes nothing here.
     */
    final int REFRESH_VIEW = 1;
    final int QUANTITY_ADJUSTED = 2;
    final int REMOVE_FOOD = 3;
    final int TOGGLE_TOPPING = 4;
    final int OPENCLOSE_TOPPING = 5;

    /**
     * Row type names written into layoutArray_list, one per row, in display order.
     */
    String kHeaderCell = "headerCell";
    String kFoodSubtotalCell = "foodSubtotalCell";
    String kToppingTitleCell = "toppingTitleCell";
    String kToppingCell = "toppingCell";
    String kToppingsAvailableCell = "toppingsAvailableCell";
    String kToppingsNotAvailableCell = "toppingsNotAvailableCell";
    String kFoodTotalCell = "foodTotalCell";
    String kMealTotalCell = "mealTotalCell";
    String kFooterCell = "footerCell";
    String kDisclaimerCell = "disclaimerCell";

    /**
     * Parallel lists: the entry at each position of layoutArray_list names the row type, and the
     * entry at the same position of data_list holds that row's JSON. Every add in
     * configureMyMealRecyclerView pairs one of each, so both lists always have equal size. The
     * adapter is built over these same list objects, so clearing and refilling them in place is
     * what lets notifyDataSetChanged show new rows.
     */
    ArrayList<String> layoutArray_list = new ArrayList<String>();
    ArrayList<JSONObject> data_list = new ArrayList<JSONObject>();

    View v_return;
    /**
     * Set in onCreateView by casting the Application; it holds the meal, the editing flag and the
     * list of foods whose toppings are closed.
     */
    protected Nutrition mNutrition;

    /**
     * Created only when the meal has at least one food; setRightBarButton relies on this by
     * touching it only when the food count is above zero.
     */
    MyMeal_Tablet_ArrayAdapter myMeal_tablet_arrayAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_return = inflater.inflate(R.layout.fragment_mymeal_tablet, container, false);

        // requireNonNull turns a detached fragment into an immediate NullPointerException rather
        // than a failure at the cast below.
        FragmentActivity activity = Objects.requireNonNull(getActivity());
        mNutrition = (Nutrition) activity.getApplication();

        super.onCreate(savedInstanceState);

        // Each new view starts out of editing mode, so the delete button, not done, is shown
        // first.
        mNutrition.setIsEditingMymeal(false);

        Context context = activity.getApplicationContext();
        // Loaded from the app's assets; only the empty-meal message uses this font.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US,"fonts/%s","HelveticaNeue-CondensedBold.ttf"));

        nav_rl_information = (RelativeLayout) v_return.findViewById(R.id.nav_rl_information);
        nav_information_button = (Button) v_return.findViewById(R.id.nav_information_button);
        frame_information = (FrameLayout) v_return.findViewById(R.id.frame_information);

        // Passes this fragment as the listener, so the panel's close button arrives in
        // onAdditionalInformationCloseButtonPressed below.
        mNutrition.configureInformationButton(this,nav_rl_information,frame_information);
        nav_information_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same frame is animated with true here and with false in the close callback.
                mNutrition.animateAdditionalInformation(frame_information,true);
            }
        });

        nav_rl_delete = (RelativeLayout) v_return.findViewById(R.id.nav_rl_delete);
        nav_delete_imageview = (ImageView) v_return.findViewById(R.id.nav_delete_imageview);
        nav_delete_button = (Button) v_return.findViewById(R.id.nav_delete_button);
        nav_delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode is what lets REMOVE_FOOD clicks remove foods;
                // setRightBarButton then swaps delete for done and redraws the rows.
                mNutrition.setIsEditingMymeal(true);
                setRightBarButton();
            }
        });

        nav_rl_done = (RelativeLayout) v_return.findViewById(R.id.nav_rl_done);
        nav_done_button = (Button) v_return.findViewById(R.id.nav_done_button);
        nav_done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode makes later REMOVE_FOOD clicks do nothing.
                mNutrition.setIsEditingMymeal(false);
                setRightBarButton();
            }
        });

        rv_mymeal = (RecyclerView) v_return.findViewById(R.id.rv_mymeal);
        tv_mymeal_empty = (TextView) v_return.findViewById(R.id.tv_mymeal_empty);
        tv_mymeal_empty.setTypeface(typeface);

        // Order matters: this creates the adapter when the meal has foods, and setRightBarButton,
        // called next, notifies that adapter whenever the count is above zero.
        setViewsBasedOnNumberFoodsInMeal();
        setRightBarButton();

        return v_return;
    }

    @Override
    public void onAdditionalInformationCloseButtonPressed() {
        mNutrition.animateAdditionalInformation(frame_information,false);
    }

    /**
     * Shows exactly one of the delete and done buttons, according to Nutrition's editing flag.
     * Outside edit mode, an empty meal disables the delete button and dims its icon to a quarter
     * opacity.
     */
    void setRightBarButton() {

        if (mNutrition.getIsEditingMyMeal()) {
            nav_rl_delete.setVisibility(View.GONE);
            nav_rl_done.setVisibility(View.VISIBLE);
        } else {
            nav_rl_delete.setVisibility(View.VISIBLE);
            nav_rl_done.setVisibility(View.GONE);
            if (mNutrition.getNumberFoodsInMyMeal() == 0) {
                nav_delete_button.setEnabled(false);
                nav_delete_imageview.setAlpha(0.25f);
            } else {
                nav_delete_button.setEnabled(true);
                nav_delete_imageview.setAlpha(1.f);
            }
        }

        // Skipped for an empty meal, where the adapter may never have been created.
        if (mNutrition.getNumberFoodsInMyMeal() > 0) {
            myMeal_tablet_arrayAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Switches between the list and the empty message by food count, and for an empty meal also
     * forces edit mode off. For a non-empty meal it rebuilds the rows, then creates a fresh
     * adapter and click listener over the same two lists. REMOVE_FOOD calls back into this method,
     * so each removal replaces the adapter.
     */
    void setViewsBasedOnNumberFoodsInMeal() {
        if (mNutrition.getNumberFoodsInMyMeal() == 0) {
            rv_mymeal.setVisibility(View.GONE);
            tv_mymeal_empty.setVisibility(View.VISIBLE);
            mNutrition.setIsEditingMymeal(false);
            setRightBarButton();
        } else {
            rv_mymeal.setVisibility(View.VISIBLE);
            tv_mymeal_empty.setVisibility(View.GONE);

            // false because the adapter for these rows is only created just below, so there is
            // nothing to notify yet.
            configureMyMealRecyclerView(false);

            myMeal_tablet_arrayAdapter = new MyMeal_Tablet_ArrayAdapter(getActivity(), layoutArray_list, data_list);

            rv_mymeal.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_mymeal.setAdapter(myMeal_tablet_arrayAdapter);

            myMeal_tablet_arrayAdapter.setOnRecyclerViewItemClickedListener(new MyMeal_Tablet_ArrayAdapter.OnRecyclerViewItemClickedListener() {
                @Override
                public void onRecyclerViewItemClickedListener(int action, int foodIndex, int toppingId, String key, Double value) {
                    String valueString;

                    HashMap<String,JSONObject> mealTotalsHashMap = mNutrition.getMealTotalsHashMap();
                    // Fetched before the switch; only QUANTITY_ADJUSTED and TOGGLE_TOPPING read
                    // it.
                    JSONObject food = mealTotalsHashMap.get("food" + foodIndex);

                    switch (action) {
                        case REFRESH_VIEW:
                            configureMyMealRecyclerView(true);
                            break;
                        case QUANTITY_ADJUSTED:
                            // Values are stored as strings, and whole numbers lose their decimal
                            // part: 2.0 is stored as "2", while 1.5 stays "1.5".
                            if (value % 1 == 0) {
                                valueString = "" + value.intValue();
                            } else {
                                valueString = String.valueOf(value);
                            }

                            try {
                                if (toppingId == 0) {
                                    // key names the field to change and comes from the adapter;
                                    // the whole food object is then handed back to Nutrition.
                                    food.put(key,valueString);
                                    mNutrition.replaceThisFoodInMealTotalsHashMap(foodIndex,food);
                                } else {
                                    // A food lacking "toppings", "groups" or "individual_foods"
                                    // throws here, and the catch skips both the update and the
                                    // refresh below.
                                    JSONObject toppingJSONObject = food.getJSONObject("toppings");

                                    JSONObject toppingGroupsJSONObject = toppingJSONObject.getJSONObject("groups");
                                    JSONObject toppingIndividualFoodsJSONObject = toppingJSONObject.getJSONObject("individual_foods");

                                    // Grouped toppings are searched first, then single toppings.
                                    // There is no break, so every grouped topping with this id is
                                    // updated.
                                    for (int p = 0; p < toppingGroupsJSONObject.getInt("group_count"); p++) {

                                        // Groups are keyed "group0", "group1" and so on, below
                                        // "group_count"; foods inside a group are keyed "food0"
                                        // and so on, below "food_count".
                                        String groupName = "group" + p;
                                        JSONObject toppingGroupJSONObject = toppingGroupsJSONObject.getJSONObject(groupName);

                                        JSONObject toppingFoodsJSONObject = toppingGroupJSONObject.getJSONObject("foods");

                                        for (int q = 0; q < toppingFoodsJSONObject.getInt("food_count"); q++) {

                                            String toppingItemName = "food" + q;
                                            JSONObject toppingJSONObject2 = toppingFoodsJSONObject.getJSONObject(toppingItemName);

                                            // Ids are stored as strings and parsed for the
                                            // comparison; a non-numeric id throws
                                            // NumberFormatException, which the JSONException catch
                                            // does not handle.
                                            int id = Integer.parseInt(toppingJSONObject2.getString("id"));
                                            if (id == toppingId) {
                                                // org.json returns nested objects by reference, so
                                                // this put already changes the topping inside food;
                                                // the puts that follow store the same objects back
                                                // under the same names, and Nutrition receives the
                                                // food once per matching topping.
                                                toppingJSONObject2.put(key, valueString);
                                                toppingFoodsJSONObject.put(toppingItemName, toppingJSONObject2);
                                                toppingGroupJSONObject.put("foods", toppingFoodsJSONObject);
                                                toppingGroupsJSONObject.put(groupName, toppingGroupJSONObject);
                                                toppingJSONObject.put("groups", toppingGroupsJSONObject);

                                                food.put("toppings", toppingJSONObject);

                                                mNutrition.replaceThisFoodInMealTotalsHashMap(foodIndex, food);
                                            }
                                        }
                                    }

                                    // A single topping: the lookup finds it among the single
                                    // toppings first (else the grouped one already set above).
                                    JSONObject singleToppingJSONObject = mNutrition.getThisToppingFromToppingsObject(toppingJSONObject, String.valueOf(toppingId));
                                    // Null means the lookup found no topping with this id; the
                                    // group loop above may still have updated a grouped one.
                                    if (singleToppingJSONObject != null) {
                                        singleToppingJSONObject.put(key, valueString);
                                        mNutrition.replaceThisFoodInMealTotalsHashMap(foodIndex, food);
                                    }

                                }

                                // Rebuilds the rows so the totals reflect the new quantity; only
                                // reached when no JSON error occurred.
                                configureMyMealRecyclerView(true);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;

                        case REMOVE_FOOD:
                            // Outside edit mode this action does nothing.
                            if (mNutrition.getIsEditingMyMeal()) {
                                mNutrition.removeFoodFromMeal(foodIndex);
                                // The badge is updated first, then
                                // setViewsBasedOnNumberFoodsInMeal shows either the empty message
                                // or rows rebuilt with a new adapter.
                                setMyMealBadge();
                                setViewsBasedOnNumberFoodsInMeal();
                            }

                            break;
                        case TOGGLE_TOPPING:

                            try {
                                // If the food lacks "toppings" or "checked_ids", the lookup throws
                                // and addOrRemoveToppingFromFoodInMeal is skipped.
                                JSONObject toppingJSONObject = food.getJSONObject("toppings");
                                // Only toggle when the food carries a checked-topping list
                                toppingJSONObject.getJSONArray("checked_ids");

                                mNutrition.addOrRemoveToppingFromFoodInMeal(foodIndex, toppingId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Outside the try, so the rows are rebuilt even when the toggle was
                            // skipped.
                            configureMyMealRecyclerView(true);
                            break;
                        // The rows are left as they are.
                        case OPENCLOSE_TOPPING:
                            break;
                    }
                }
            });

        }
    }

    /**
     * Builds the paired row lists: a header, then for each food a subtotal row, its topping rows
     * or one placeholder row, and a food total row, then meal total, footer and disclaimer rows.
     * Example: one food with its toppings open, one single topping and one group of two gives
     * header, subtotal, topping, group title, topping, topping, food total, meal total, footer and
     * disclaimer, ten rows; with its toppings closed it gives seven. Pass true only once the
     * adapter exists.
     */
    void configureMyMealRecyclerView(boolean notifyDatasetChange) {

        HashMap<String, Double> mealTotalsHashMap;
        HashMap<String, Double> foodsHashMap;
        JSONObject foodJSONObject;
        JSONObject mealTotalsJSONObject;
        JSONObject foodTotalsJSONObject;
        JSONObject individualFoodsJSONObject;
        JSONObject toppingTitleJSONObject;
        JSONObject toppingsJSONObject;

        String foodId;
        String foodName;
        boolean topping_checked;

        // Starts from Nutrition's blank totals and gathers every food's total; it becomes the data
        // of the meal total row.
        HashMap<String, Double> blankFoodTotalsHashMap = mNutrition.getBlankFoodTotalsHashMap();
        ArrayList<Integer> foodsInMyMeal_array = mNutrition.getFoodsInMealArray();
        HashMap<String, JSONObject> mealTotalsHashMapString = mNutrition.getMealTotalsHashMap();


        // Cleared in place rather than replaced, because the adapter holds these same list
        // objects.
        layoutArray_list.clear();
        data_list.clear();

        // An empty meal leaves both lists empty, turns editing off and shows the empty message
        // instead of building rows.
        if (foodsInMyMeal_array.size() == 0) {
            mNutrition.setIsEditingMymeal(false);
            setRightBarButton();
            setViewsBasedOnNumberFoodsInMeal();
            return;
        }

        layoutArray_list.add(kHeaderCell);
        data_list.add(new JSONObject());

        // Loop through the foods in the meal
        for (int fimCounter : foodsInMyMeal_array) {
            // Kept when the food's JSON lacks a readable quantity.
            double fimQuantity = 1.0;

            // Fresh blank totals for each food; the food's own values and then each checked
            // topping are added into it.
            foodsHashMap = mNutrition.getBlankFoodTotalsHashMap();

            // Look up this food in the meal totals
            foodJSONObject = mealTotalsHashMapString.get("food" + fimCounter);

            try {
                // If either step throws, the add below is not reached, so this food's totals stay
                // blank and its quantity stays 1.0.
                mealTotalsHashMap = mNutrition.convertJSONObjectToHashMapStringDouble(foodJSONObject);
                fimQuantity = foodJSONObject.getDouble("quantity");

                // The food's own values go in with 1.0; its quantity is passed only when the
                // finished food total is added to the meal total at the end of the loop.
                foodsHashMap = mNutrition.addThisFoodsValuesToFoodTotals(foodsHashMap, mealTotalsHashMap, 1.0,true);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Cell - foodSubtotalCell
            layoutArray_list.add(kFoodSubtotalCell);
            data_list.add(foodJSONObject);

            // Defaults used when the food JSON lacks these fields: id "-1", an empty name, empty
            // toppings and no toppings.
            foodId = "-1";
            foodName = "";
            toppingsJSONObject = new JSONObject();
            Boolean hastoppings = false;

            try {
                foodId = foodJSONObject.getString("id");
                foodName = foodJSONObject.getString("name");

                toppingsJSONObject = foodJSONObject.getJSONObject("toppings");
                // Toppings are listed only when "hastoppings" is exactly "yes"; any other value or
                // a missing field gives the not-available row.
                hastoppings = toppingsJSONObject.getString("hastoppings").equals("yes");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (hastoppings) {
                // Index -1 means this food's toppings are open: every title and topping row is
                // listed. When closed, a single toppings-available row stands in for all of them.
                int closedToggle = mNutrition.getFoodsWithClosedToppingsInMyMeal().indexOf(Integer.parseInt(foodId));
                // The closed list holds food ids, not meal positions, so two entries of the same
                // food share one open or closed state.
                if (closedToggle != -1) {
                    layoutArray_list.add(kToppingsAvailableCell);
                    data_list.add(new JSONObject());
                }

                try {
                    // A JSON error anywhere below abandons this food's remaining toppings, but its
                    // total rows are still added after the catch.
                    individualFoodsJSONObject = toppingsJSONObject.getJSONObject("individual_foods");

                    for (int q = 0; q < individualFoodsJSONObject.getInt("food_count"); q++) {
                        String name = "food" + q;
                        JSONObject toppingIndividualFoodJSONObject = individualFoodsJSONObject.getJSONObject(name);

                        // Set the data in each Topping to determine how the Topping row is configured
                        toppingIndividualFoodJSONObject.put("parent_foodid",foodId);
                        // This object is the one nested in the stored food, so "parent_foodid" and
                        // "topping_checked" stay on it after the rebuild.
                        topping_checked = mNutrition.isToppingOnFoodInMeal(Integer.parseInt(foodId),toppingIndividualFoodJSONObject.getInt("id"));
                        toppingIndividualFoodJSONObject.put("topping_checked",topping_checked);

                        // Missing quantities default to "1", so getDouble on quantity below does
                        // not throw.
                        if (!toppingIndividualFoodJSONObject.has("quantity"))
                            toppingIndividualFoodJSONObject.put("quantity", "1");


                        // Set the data in each Topping to determine how the Topping row is configured
                        if (closedToggle == -1) {
                            layoutArray_list.add(kToppingCell);
                            data_list.add(toppingIndividualFoodJSONObject);
                        }

                        // Unchecked toppings get a row but add nothing; checked ones count toward
                        // totals even while the toppings are closed, at their own quantity.
                        if (topping_checked) {
                            mealTotalsHashMap = mNutrition.convertJSONObjectToHashMapStringDouble(toppingIndividualFoodJSONObject);
                            foodsHashMap = mNutrition.addThisFoodsValuesToFoodTotals(foodsHashMap, mealTotalsHashMap, toppingIndividualFoodJSONObject.getDouble("quantity"),true);
                        }
                    }

                    // Single toppings come before grouped ones in the rows, and each group's title
                    // row comes before its toppings.
                    JSONObject toppingGroupsJSONObject = toppingsJSONObject.getJSONObject("groups");

                    for (int p = 0; p < toppingGroupsJSONObject.getInt("group_count"); p++) {
                        String name = "group" + p;
                        // The same variable holds the group here and the group's foods object
                        // after the title is built.
                        individualFoodsJSONObject = toppingGroupsJSONObject.getJSONObject(name);

                        String groupLabel = individualFoodsJSONObject.getString("label");

                        toppingTitleJSONObject = new JSONObject();
                        toppingTitleJSONObject.put("group_title", groupLabel);

                        // Cell - toppingTitleCell
                        if (closedToggle == -1) {
                            layoutArray_list.add(kToppingTitleCell);
                            data_list.add(toppingTitleJSONObject);
                        }

                        individualFoodsJSONObject = individualFoodsJSONObject.getJSONObject("foods");


                        for (int q = 0; q < individualFoodsJSONObject.getInt("food_count"); q++) {
                            String name2 = "food" + q;
                            JSONObject toppingIndividualFoodJSONObject = individualFoodsJSONObject.getJSONObject(name2);

                            // Set the data in each Topping to determine how the Topping row is configured
                            toppingIndividualFoodJSONObject.put("parent_foodid",foodId);
                            topping_checked = mNutrition.isToppingOnFoodInMeal(Integer.parseInt(foodId),toppingIndividualFoodJSONObject.getInt("id"));
                            toppingIndividualFoodJSONObject.put("topping_checked",topping_checked);

                            if (!toppingIndividualFoodJSONObject.has("quantity"))
                                toppingIndividualFoodJSONObject.put("quantity", "1");

                            // Set the data in each Topping to determine how the Topping row is configured
                            if (closedToggle == -1) {
                                layoutArray_list.add(kToppingCell);
                                data_list.add(toppingIndividualFoodJSONObject);
                            }


                            if (topping_checked) {
                                mealTotalsHashMap = mNutrition.convertJSONObjectToHashMapStringDouble(toppingIndividualFoodJSONObject);

                                // Quantities may be strings such as the default "1"; org.json's
                                // getDouble parses them, so the default reads as 1.0.
                                double toppingQuantity = toppingIndividualFoodJSONObject.getDouble("quantity");
                                foodsHashMap = mNutrition.addThisFoodsValuesToFoodTotals(foodsHashMap, mealTotalsHashMap, toppingQuantity,true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Carries the food object itself as this row's data.
                layoutArray_list.add(kToppingsNotAvailableCell);
                data_list.add(foodJSONObject);
            }


            // Add this food's totals, toppings included, to the meal totals
            // Cell - foodTotalCell
            layoutArray_list.add(kFoodTotalCell);

            // Data of the food total row: the food's id and name, its totals including checked
            // toppings, and its toppings object.
            foodTotalsJSONObject = new JSONObject();

            try {
                foodTotalsJSONObject.put("id", foodId);
                foodTotalsJSONObject.put("name", foodName);
                foodTotalsJSONObject.put("nutrient_totals", foodsHashMap);
                foodTotalsJSONObject.put("toppings", toppingsJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            data_list.add(foodTotalsJSONObject);
            // Adds this food's total into the running meal total, passing the food's quantity.
            blankFoodTotalsHashMap = mNutrition.addThisFoodsValuesToFoodTotals(blankFoodTotalsHashMap, foodsHashMap, fimQuantity,true);

        }

        // Cell - mealTotalCell
        layoutArray_list.add(kMealTotalCell);

        mealTotalsJSONObject = new JSONObject();

        try {
            // The meal total row's data holds only these gathered totals.
            mealTotalsJSONObject.put("nutrient_totals", blankFoodTotalsHashMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data_list.add(mealTotalsJSONObject);

        // Cell - footerCell
        layoutArray_list.add(kFooterCell);
        data_list.add(new JSONObject());

        // Cell - disclaimerCell
        layoutArray_list.add(kDisclaimerCell);
        data_list.add(new JSONObject());

        // Callers pass true once the adapter exists; the first build passes false.
        if (notifyDatasetChange) {
            myMeal_tablet_arrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires the host activity to be MainActivity; any other host makes the cast throw
     * ClassCastException.
     */
    private void setMyMealBadge() {
        FragmentActivity activity = Objects.requireNonNull(getActivity());
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setMyMealBadge();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, with the frame found in onCreateView.
        mNutrition.checkForAdditionalInformationVisible(frame_information);
    }

}
