/*
 * MainActivity builds the app's single screen from state kept in the Nutrition application object.
 * It shows a discontinued message and hides navigation when the settings mark the feed invalid. It
 * treats the device as a tablet when the loaded layout has a frame_tablet view, and loads a search
 * fragment into frame_main on phones or frame_tablet on tablets. The bottom navigation bar swaps
 * in a freshly created fragment for each tab and copies the tab title into Nutrition and the
 * action bar. Badges on the My Meal tab, and on tablets the Filters tab, are inflated in onCreate,
 * so setMyMealBadge and setFiltersBadge work only after onCreate has run.
 */
package com.quavato.nutrition2019;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Shared application object; phone/tablet mode, the discontinued flag, screen size and the
     * current section title are all read and written through it.
     */
    protected Nutrition mNutrition;
    private MyMeal_Fragment myMealFragment;
    private MyMeal_Tablet_Fragment myMealTabletFragment;
    private Favorites_Fragment favoritesFragment;
    private Favorites_Tablet_Fragment favoritesTabletFragment;
    private Search_Tablet_Fragment searchTabletFragment;
    private Filters_Tablet_Fragment filtersFragment;
    private Search_MealTime_Fragment searchFragment;
    /**
     * Holds what inflate returns with attachToRoot true, which is the nav item view itself rather
     * than the badge layout's root; findViewById on it still reaches the badge TextView inside.
     */
    private View myMealBadge;
    private View filtersOnBadge;
    TextView discontinued_textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: MainActivity");
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the manifest's application class is Nutrition.
        mNutrition = (Nutrition) getApplicationContext();
        setContentView(R.layout.activity_main);

        discontinued_textView = findViewById(R.id.discontinued_textView);
        discontinued_textView.setVisibility(View.GONE);
        JSONObject jsonObject = mNutrition.getSettingsObject();
        try {
            // getBoolean throws JSONException when "feed_valid" is missing or not a boolean; the
            // catch below then leaves the message hidden and isDiscontinued untouched.
            if (jsonObject.getBoolean("feed_valid") == false)
            {
                discontinued_textView.setVisibility(View.VISIBLE);
                String displayString = jsonObject.getString("invalid_message");
                // Turns the two-character sequence backslash-n in the stored text into a real line
                // break, so "Line one\nLine two" shows on two lines.
                displayString = displayString.replace("\\n", "\n");
                discontinued_textView.setText(displayString);
                // Read further down to hide the bottom navigation bar.
                mNutrition.isDiscontinued = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.mNutrition.mScreenWidth = this.mNutrition.getDeviceWhat(this.mNutrition,"width");
        this.mNutrition.mScreenHeight = this.mNutrition.getDeviceWhat(this.mNutrition,"height");

        System.out.println("mScreenWidth = " + this.mNutrition.mScreenWidth);
        System.out.println("mScreenHeight = " + this.mNutrition.mScreenHeight);

        // Phone or tablet is decided by which layout variant was loaded, and it must be set before
        // the fragment setup below reads getIsPhone.
        if(findViewById(R.id.frame_tablet) == null){
            mNutrition.setIsPhone(true);
        } else {
            mNutrition.setIsPhone(false);
        }

        // isTablet is a separate check from the isPhone flag; when it is true, the screen is
        // locked to landscape and the action bar is hidden, and requireNonNull throws if the theme
        // has no action bar.
        if(mNutrition.isTablet(this)){
            this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ActionBar bar = Objects.requireNonNull(getSupportActionBar());
            bar.hide();
        }
        if(mNutrition.getIsPhone() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
        if(mNutrition.getIsPhone()) {
            searchFragment = new Search_MealTime_Fragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, searchFragment).commit();
        } else {
            searchTabletFragment = new Search_Tablet_Fragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_tablet, searchTabletFragment).commit();
        }
        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bnv_main);
        // Search is the first fragment shown, so its menu title is the starting section title; the
        // selection listener overwrites it later.
        mNutrition.setCurrentSectionTitle(bottomNavigationView.getMenu().findItem(R.id.nav_search).getTitle().toString());
        disableShiftMode(bottomNavigationView);
        bottomNavigationView.setVisibility(View.VISIBLE);
        if(mNutrition.isDiscontinued) {
            bottomNavigationView.setVisibility(View.GONE);
        }

        BottomNavigationMenuView bottomNavigationMenuView =
                (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        // The My Meal badge is attached to the child at index 2 and the Filters badge to index 1,
        // so reordering the menu moves the badges onto other tabs.
        BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(2);

        myMealBadge = LayoutInflater.from(this).inflate(R.layout.badge_mymeal, itemView, true);
        setMyMealBadge();
        // filtersOnBadge exists only on tablets, so Nutrition.setFilterStatus calls setFiltersBadge
        // only there.
        if(!mNutrition.getIsPhone()) {
            BottomNavigationItemView filtersItemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(1);
            filtersOnBadge = LayoutInflater.from(this).inflate(R.layout.badge_filters, filtersItemView, true);
            setFiltersBadge(false);
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Each selection opens a new transaction and each known branch commits it
                        // once; an unknown id returns false without committing, and the item is
                        // not selected.
                        FragmentTransaction transaction =
                                getSupportFragmentManager().beginTransaction();
                        mNutrition.setCurrentSectionTitle(item.getTitle().toString());
                        setTheActionBarTitle(mNutrition.getCurrentSectionTitle());
                        switch (item.getItemId()) {
                            case R.id.nav_search:
                                // Both the phone and tablet variants are created on every
                                // selection, though only one is shown, so state from an earlier
                                // visit to the tab is not kept.
                                searchFragment = new Search_MealTime_Fragment();
                                searchTabletFragment = new Search_Tablet_Fragment();
                                if(mNutrition.getIsPhone()) {
                                    transaction.replace(R.id.frame_main, searchFragment).commit();
                                } else {
                                    transaction.replace(R.id.frame_tablet, searchTabletFragment).commit();
                                }
                                return true;
                            case R.id.nav_filters:
                                // The same Filters_Tablet_Fragment class serves both phone and
                                // tablet, only the target frame differs.
                                filtersFragment = new Filters_Tablet_Fragment();
                                if(mNutrition.getIsPhone()) {
                                    transaction.replace(R.id.frame_main, filtersFragment).commit();
                                } else {
                                    transaction.replace(R.id.frame_tablet, filtersFragment).commit();
                                }
                                return true;
                            case R.id.nav_mymeal:
                                myMealFragment = new MyMeal_Fragment();
                                myMealTabletFragment = new MyMeal_Tablet_Fragment();
                                if(mNutrition.getIsPhone()) {
                                    transaction.replace(R.id.frame_main, myMealFragment).commit();
                                }else {
                                    transaction.replace(R.id.frame_tablet, myMealTabletFragment).commit();
                                }
                                return true;
                            case R.id.nav_favorites:
                                favoritesFragment = new Favorites_Fragment();
                                favoritesTabletFragment = new Favorites_Tablet_Fragment();
                                if(mNutrition.getIsPhone()) {
                                    transaction.replace(R.id.frame_main, favoritesFragment).commit();
                                } else {
                                    transaction.replace(R.id.frame_tablet, favoritesTabletFragment).commit();
                                }
                                return true;
                        }
                        return false;
                    }
                });
        // Setting a reselect listener stops a tap on the current tab from reaching
        // onNavigationItemSelected, so the shown fragment is not recreated.
        bottomNavigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(MenuItem item) {
                // Reselecting a tab keeps the current fragment.
            }
        });
        if(!mNutrition.getIsPhone()) {
            // Restores the stored filter switch, false if the key was never saved, and runs after
            // filtersOnBadge is inflated because setFilterStatus updates that badge.
            mNutrition.setFilterStatus(mNutrition.getSharedPreferencesBoolean("search_switchIsOn_parameters", false), this);
        }
    }

    /**
     * Reads the count from Nutrition on each call: 3 shows "3", and 0 hides the badge.
     */
    public void setMyMealBadge() {
        int numberFoodsInMeal = mNutrition.getNumberFoodsInMeal();
        TextView v = myMealBadge.findViewById(R.id.badge_mymeal);
        // Appending "" makes a String; passing the bare int to setText would be read as a string
        // resource id.
        v.setText(numberFoodsInMeal + "");
        if(numberFoodsInMeal > 0) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * filtersOnBadge is set only on tablets in onCreate, so this must not be called in phone mode.
     */
    public void setFiltersBadge(boolean filtersOn) {
        TextView v = filtersOnBadge.findViewById(R.id.badge_filters);
        v.setVisibility(filtersOn? View.VISIBLE: View.GONE);
    }

    /**
     * Uses reflection to set the private mShiftingMode field of BottomNavigationMenuView to false,
     * so items keep equal width with labels shown; if the field does not exist, the exception is
     * swallowed and the bar keeps its default behavior.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
                // set once again checked value, so view will be updated
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public void setTheActionBarTitle(String title){
        // requireNonNull throws NullPointerException if the activity has no action bar.
        ActionBar bar = Objects.requireNonNull(getSupportActionBar());
        bar.setTitle(title);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button acts as Back, and the result still comes from the superclass.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
