/*
 * Shows a meal-time picker with up to four buttons and routes the user onward from it.
 * onCreateView inflates the layout into the view field, then runs three helpers that read the
 * app's settings object to decide whether the fourth meal is shown, what name it carries and which
 * images it uses. A button tap packs the chosen meal number and name into a Bundle and replaces
 * the main frame with the concept search, kept on the back stack. When the app is not flagged
 * discontinued, the options menu offers search by name and a filter screen, and the filter icon is
 * refreshed on each resume from a saved switch.
 */
package com.quavato.nutrition2019;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Search_MealTime_Fragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "Search_MealTime_Fragment";
    /**
     * Root of the inflated layout; the helper methods find their views through it, so it must be
     * assigned before any of them runs.
     */
    View view;
    /**
     * Application object cast from the activity; it supplies the settings JSON, the meal time
     * names, saved preferences and the discontinued flag.
     */
    protected Nutrition mNutrition;
    /**
     * Menu saved by onCreateOptionsMenu; it stays null while the app is discontinued, which is why
     * onResume checks it before use.
     */
    Menu mMenu;
    TextView mealname1_TextView;
    TextView mealname2_TextView;
    TextView mealname3_TextView;
    TextView mealname4_TextView;
    Button meal1_Button;
    Button meal2_Button;
    Button meal3_Button;
    Button meal4_Button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_search_mealtime, container, false);
        FragmentActivity activity = Objects.requireNonNull(getActivity());
        mNutrition = (Nutrition) activity.getApplication();
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getActivity()).setTitle(mNutrition.getCurrentSectionTitle());
        setHasOptionsMenu(true);

        mealname1_TextView = view.findViewById(R.id.mealname1_TextView);
        mealname2_TextView = view.findViewById(R.id.mealname2_TextView);
        mealname3_TextView = view.findViewById(R.id.mealname3_TextView);
        mealname4_TextView = view.findViewById(R.id.mealname4_TextView);
        meal1_Button = view.findViewById(R.id.mealtime1_Button);
        meal2_Button = view.findViewById(R.id.mealtime2_Button);
        meal3_Button = view.findViewById(R.id.mealtime3_Button);
        meal4_Button = view.findViewById(R.id.mealtime4_Button);

        meal1_Button.setOnClickListener(this);
        meal2_Button.setOnClickListener(this);
        meal3_Button.setOnClickListener(this);
        meal4_Button.setOnClickListener(this);

        Typeface boldTypeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));
        mealname1_TextView.setTypeface(boldTypeface);
        mealname2_TextView.setTypeface(boldTypeface);
        mealname3_TextView.setTypeface(boldTypeface);
        mealname4_TextView.setTypeface(boldTypeface);

        // All three helpers depend on view and mNutrition being set above. Each reads the settings
        // object on its own and catches its own JSONException, so a missing key in one does not
        // stop the others.
        showHideFourthMeal();
        setmealNames();
        setCustomizableImages();

        ActionBar actionBar = Objects.requireNonNull(((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(false);

        setHasOptionsMenu(true);

        return view;

    }

    /**
     * The fourth meal frame and the rule34 layout are shown only when fourthmeal_use is exactly
     * "yes". Any other value, such as "Yes" or "no", sets them GONE so they take no space. A
     * missing key makes getString throw; the trace is printed and both views keep their layout
     * visibility.
     */
    private void showHideFourthMeal(){

        JSONObject displaySettings = mNutrition.getSettingsObject();
        try {
            RelativeLayout rule34 = view.findViewById(R.id.rule34);
            FrameLayout mealtime4_FrameLayout = view.findViewById(R.id.mealtime4_FrameLayout);
            if (displaySettings.getString("fourthmeal_use").equals("yes")) {
                rule34.setVisibility(View.VISIBLE);
                mealtime4_FrameLayout.setVisibility(View.VISIBLE);
            } else {
                rule34.setVisibility(View.GONE);
                mealtime4_FrameLayout.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets only the fourth label's text, and only when fourthmeal_use is "yes"; the other three
     * labels are not touched here. The name is read from index 4 of getMealTimes(), so that list
     * needs at least five entries, or get throws IndexOutOfBoundsException.
     */
    private void setmealNames(){

        ArrayList<String> mealTimeStrings = mNutrition.getMealTimes();

        JSONObject displaySettings = mNutrition.getSettingsObject();
        TextView mealTime4TextView;
        try {
            if (displaySettings.getString("fourthmeal_use").equals("yes")) {
                mealTime4TextView = view.findViewById(R.id.mealname4_TextView);
                mealTime4TextView.setText(mealTimeStrings.get(4));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses the fourth meal's icon and graphic from fourthmeal_icon. "coffee" and "pizza" each
     * set a matching pair. Any other value, or a missing key caught below, leaves both images as
     * the layout has them. This runs even when the fourth meal is hidden.
     */
    private void setCustomizableImages(){

        JSONObject displaySettings = mNutrition.getSettingsObject();
        try {

            String fourthMealIcon = displaySettings.getString("fourthmeal_icon");
            ImageView mealicon4_ImageView = view.findViewById(R.id.mealicon4_ImageView);
            ImageView mealgraphic4_ImageView = view.findViewById(R.id.mealgraphic4_ImageView);

            switch(fourthMealIcon){
                case "coffee":
                    mealicon4_ImageView.setImageResource(R.drawable.mealtime_fourthmeal_coffee);
                    mealgraphic4_ImageView.setImageResource(R.mipmap.mealtimes_fourthmeal_coffee);
                    break;
                case "pizza":
                    mealicon4_ImageView.setImageResource(R.drawable.mealtime_fourthmeal_pizza);
                    mealgraphic4_ImageView.setImageResource(R.mipmap.mealtimes_fourthmeal_pizza);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the tapped button to meal number 1 to 4 and stores it under mealtimeValue, with its
     * getMealTimeName result under mealtimeName. Search_Concept_Fragment receives this Bundle as
     * its arguments. Only the four meal buttons use this listener, so one branch always matches.
     */
    @Override
    public void onClick(View view) {

        // Pass the selected meal time on to the concept search
        Bundle bundle = new Bundle();
        int buttonID = view.getId();

        if(buttonID == R.id.mealtime1_Button) {
            bundle.putInt("mealtimeValue", 1);
            bundle.putString("mealtimeName", mNutrition.getMealTimeName(1));
        } else if(buttonID == R.id.mealtime2_Button) {
            bundle.putInt("mealtimeValue", 2);
            bundle.putString("mealtimeName", mNutrition.getMealTimeName(2));
        } else if(buttonID == R.id.mealtime3_Button) {
            bundle.putInt("mealtimeValue", 3);
            bundle.putString("mealtimeName", mNutrition.getMealTimeName(3));
        } else if(buttonID == R.id.mealtime4_Button) {
            bundle.putInt("mealtimeValue", 4);
            bundle.putString("mealtimeName", mNutrition.getMealTimeName(4));
        }

        // Add transaction
        FragmentActivity activity = Objects.requireNonNull(getActivity());
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Added to the back stack before the replace, so Back returns from the concept search to
        // this picker.
        transaction.addToBackStack("search_mealtimes");
        Search_Concept_Fragment myFragment = new Search_Concept_Fragment();
        myFragment.setArguments(bundle);
        transaction.replace(R.id.frame_main, myFragment).commit();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Before each display of the menu, the search by name item is made visible, looked up in
        // mMenu, the menu saved in onCreateOptionsMenu. The null check covers a menu without that
        // item.
        if(!mNutrition.isDiscontinued){

            MenuItem item = mMenu.findItem(R.id.action_searchbyname);
            if(item != null) {
                item.setVisible(true);
            }

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // clear drops items put there by the activity or by earlier fragments. When the app is
        // discontinued the menu is left empty and mMenu stays unassigned, so setMenuItemStatus
        // never runs later.
        menu.clear();

        if(!mNutrition.isDiscontinued) {
            mMenu = menu;
            inflater.inflate(R.menu.fragment_search_filters, menu);
            setMenuItemStatus();
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Makes two passes over mMenu. The first sets the filter item to the on or off ellipses icon
     * from the saved boolean search_switchIsOn_parameters, which is false if it was never saved.
     * The second tints every icon white, and it must come after the first or the new filter icon
     * would be left untinted. Both passes need the fragment attached to an activity.
     */
    public void setMenuItemStatus(){

        Drawable drawable;

        for(int i = 0; i < mMenu.size(); i++) {

            if(mMenu.getItem(i).getItemId() == R.id.action_filter) {
                if (mNutrition.getSharedPreferencesBoolean("search_switchIsOn_parameters", false)) {
                    mMenu.getItem(i).setIcon(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.navbar_ellipses_on));
                } else {
                    mMenu.getItem(i).setIcon(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.navbar_ellipses_off));
                }
            }

        }

        for(int i = 0; i < mMenu.size(); i++){
            drawable = mMenu.getItem(i).getIcon();
            if(drawable != null) {
                // mutate gives this icon its own drawable state, so the white filter does not
                // spread to other users of the same resource.
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Search by name replaces the main frame under the same back stack name. The filter item
        // opens Filters_Activity as a separate screen. Returning true marks the click as handled,
        // and any other item goes to the superclass.
        if (id == R.id.action_searchbyname) {

            // Add transaction
            FragmentActivity activity = Objects.requireNonNull(getActivity());
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("search_mealtimes");
            transaction.replace(R.id.frame_main, new Search_ByName_Fragment()).commit();

            return true;

        } else if (id == R.id.action_filter) {

            Intent myIntent = new Intent(getActivity(), Filters_Activity.class);
            startActivity(myIntent);
            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {

        // Once the menu exists, icons are rebuilt on each resume. A switch value saved while
        // another screen, such as the filter activity, was in front is then shown on return.
        if(mMenu != null){
            setMenuItemStatus();
        }

        super.onResume();

    }

}
