/*
 * Holds the app-wide state of a campus nutrition app as one Android Application object. It keeps
 * the downloaded settings and hierarchy JSON as strings, parses them again on each read, and
 * derives meal names, nutrient slugs and diet/allergy icon keys from the settings. Favorites and
 * search filters persist in one private SharedPreferences file, while the My Meal list, tablet
 * search selections and toppings-tray flags live only in memory. Item images are cached on disk
 * under a directory named by the "groupID" preference. A cache entry counts as current only when
 * its stored date string matches the one passed in.
 */
package com.quavato.nutrition2019;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nutrition extends Application {
    
    //-- HIGH-LEVEL SETTINGS --//
    public boolean DEBUG = false;
    /**
     * Read by other classes; nothing in this class tests it.
     */
    public boolean USE_FLURRY = true;

    /**
     * Selects the key string returned by getFlurryAPIKey; a value not listed there yields an empty
     * key.
     */
    public String CLIENT_NAME = "uoregon";
    boolean isDiscontinued = false;
    
    /**
     * Durations in milliseconds for other classes to use. animateAdditionalInformation sets its
     * own literal duration instead of reading these.
     */
    int DURATION_ANIMATION_FADE = 500;      // animation speed
    int DURATION_ANIMATION_SLIDE = 750;
    
    //-- CONFIGURATION DETAILS --//
    private boolean IS_PHONE = true;        // true until determined to be false

    // These are the width and heights of the screen on this device.
    public int mScreenWidth = 0;
    /**
     * Both start at 0 and are set by other classes, for example from getDeviceWhat.
     */
    public int mScreenHeight = 0;
    
    
    
    // SharedPreferences Keys
    private String PREFS = "preferences";
    
    /**
     * Raw settings JSON. setSettingsString must run before any settings getter, because until then
     * every parse of this empty string fails and yields an empty object.
     */
    private String mSettingsString = "";
    /**
     * Raw hierarchy JSON. Its meal objects are keyed from "meal0", one below the meal-time numbers
     * used elsewhere (see getLocationsForMealTime).
     */
    private String mHierarchyString = "";
    private int mMealTimeViewing = 1;               // 1 = Breakfast; 2 = Lunch; 3 = Dinner; 4 = Other


    /**
     * In-memory favorites text, kept apart from the "favorites" preference that the save, remove
     * and lookup methods use.
     */
    private String mFavoritesString = "";
    
    /**
     * Replaced by app_accent_color whenever setSettingsString parses successfully.
     */
    private String mAccentColor = "#007AFF";        // will be updated using the ui settings

    /**
     * Set only when a fade in animateAdditionalInformation finishes, so it stays at its old value
     * while a fade is still running.
     */
    public boolean mAdditionalInformationShowing = false;
    
    /**
     * Changes only through setFilterStatus, which also persists it as
     * "search_switchIsOn_parameters".
     */
    private boolean mFiltersAreOn = false;
    
    private String mCurrentSectionTitle = "";
    
    /**
     * Possible values for SEARCH_VIEWING; its starting value 1 equals VIEWING_MEAL_TIME.
     */
    public int VIEWING_MEAL_TIME = 1;
    public int VIEWING_FOOD_NAME = 2;

    private int SEARCH_VIEWING = 1;
    /**
     * Selected positions for the tablet search columns. They stay -1 until setTabletSearchTerm
     * runs, and -1 is also what getTabletSearchTerm returns for an unknown name.
     */
    private int tablet_search_mealtime = -1;
    private int tablet_search_restaurant = -1;
    private int tablet_search_group = -1;
    private int tablet_search_food = -1;
    private int tablet_searchbyname_food = -1;
    /**
     * Filled by setMealTimes with a blank entry at index 0, so that indices 1 to 4 line up with
     * the meal-time numbers in mMealTimeViewing.
     */
    private ArrayList<String> mMealTimes = new ArrayList<>();

    /**
     * Cached text for the tablet browse and search-by-name panes. setTabletSearchTerm clears the
     * browse strings whenever a higher-level selection changes.
     */
    private String tablet_search_foodsListString = "";
    private String tablet_search_thisFoodString = "";
    private String searchbyname_foodSearchString = "";
    private String tablet_searchbyname_foodsListString = "";
    private String tablet_searchbyname_thisFoodString = "";

    /**
     * One animating flag and one open flag for each of three trays. The setters and getters route
     * any tray name other than "search" and "searchbyname" to the favorites pair.
     */
    private boolean toppingsTrayIsAnimating = false;
    private boolean searchbyname_toppingsTrayIsAnimating = false;
    private boolean favorites_toppingsTrayIsAnimating = false;
    private boolean toppingsTrayIsOpen = false;
    private boolean searchbyname_toppingsTrayIsOpen = false;
    private boolean favorites_toppingsTrayIsOpen = false;
    
    /**
     * Every entry of nutrients_to_show. It is rebuilt on each getAllNutrientsSlugs call. The
     * totals helpers read this field directly, so they see an empty list until that getter has run
     * at least once.
     */
    private ArrayList<String> mAllNutrientsSlugs = new ArrayList<>();           // from  the settings object
    private ArrayList<String> mNutrientsSlugs = new ArrayList<>();        // from index 4 of nutrients_to_show in the settings object
    private HashMap<String, String> mNutrientsNames = new HashMap<>();    // from nutrient_slug_titles in the settings object
    private HashMap<String, String> mNutrientsUnits = new HashMap<>();    // from nutrient_slug_units in the settings object
    
    private ArrayList<String> mDietAllergyKeys = new ArrayList<>();       // from icon_data in the settings object
    /**
     * Set to true by setFilterStatus when the switch changes. Nothing in this class resets it.
     */
    public boolean mFilterCriteriaHaveChanged = false;
    
    /**
     * Each value is a HashMap of "min" and "max" to Double, where -1 means no bound.
     * initializeSearchNutrients loads it from the preferences and
     * setSharedPreferencesForNutrientsFilter writes it back.
     */
    private HashMap<String, HashMap> mSearchNutrients = new HashMap<>();    // hashmap of nutrients. each object is a hashmap containing min and max values.
    private HashMap<String, Integer> mSearchDietAllergy = new HashMap<>();  // hashmap of icons. key is "icon" + icon id; value is 0 for neither.

    /**
     * Id of the My Meal row currently open; -1 means none, which is also the value
     * resetMyMealRowOpen restores.
     */
    private int mMyMealRowOpen = -1;
    private boolean isEditingMyMeal = false;
    /**
     * Order of foods in My Meal. addFoodToMeal and removeFoodFromMeal keep this list and
     * mMeal_mealTotalsHashMap in step.
     */
    private ArrayList<Integer> mMeal_foodsInMealArray = new ArrayList<>();
    private HashMap<String, JSONObject> mMeal_mealTotalsHashMap = new HashMap<>();  // key is "food" + the food id; value is that food's nutrients object
    /**
     * Not cleared by removeAllFoodsFromMeal, so closed-toppings ids survive emptying the meal.
     */
    private ArrayList<Integer> mMeal_foodsWithClosedToppings = new ArrayList<>();   // value is the foodid of the food that has the closed toppings section

    //-- Android Methods --//
    @Override
    public void onCreate() {
        super.onCreate();

        // lets vector drawables be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Chooses a key string by CLIENT_NAME. Any unlisted client name falls to the default and gets
     * "".
     */
    public String getFlurryAPIKey() {
        switch(CLIENT_NAME) {
            case "arizona":
                return "YOUR_FLURRY_API_KEY_ARIZONA";
            case "cmu":
                return "YOUR_FLURRY_API_KEY_CMU";
            case "fit":
                return "YOUR_FLURRY_API_KEY_FIT";
            case "uoregon":
                return "YOUR_FLURRY_API_KEY_UOREGON";
            default:
                return "";
        }
    }

    /**
     * Reads the default display size in pixels. what must be "width" or "height". Any other value,
     * or a missing WindowManager, returns 0.
     */
    public int getDeviceWhat(Context context, String what) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            if (what.equals("width")) {
                return size.x;
            } else if (what.equals("height")) {
                return size.y;
            }
        }
        return 0;
    }

    public boolean getIsPhone() {
        return IS_PHONE;
    }
    public void setIsPhone(boolean is_phone) {
        this.IS_PHONE = is_phone;
    }

    //---------------------------------------------------------------------------------------------------------------------


    public boolean isTablet(Context context) {
        // Masks out the screen size bucket and compares it with LARGE, so both large and xlarge
        // configurations count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    //-- MISC  TOOLS --//
    public String[] convertJSONArrayToStringArray(JSONArray array) {
        // An element whose getString throws is only logged and skipped, so the result can be
        // shorter than the array. A null array gives an empty array.
        ArrayList<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i=0;i<array.length();i++){
                try {
                    list.add(array.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public ArrayList<String> convertJSONArrayToArrayListString(JSONArray array) {
        // Same conversion as convertJSONArrayToStringArray, but it returns an ArrayList so callers
        // can use indexOf and contains on the ids.
        ArrayList<String> theArray = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    theArray.add(array.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return theArray;
    }

    /**
     * Expects an array of one-key objects and takes only the first name from each. For example,
     * [{"a":1},{"b":2}] becomes {a=1, b=2}. A parse failure partway through keeps the pairs read
     * so far.
     */
    public HashMap<String,Integer> convertStringToHashMap_StringInteger(String theString) {
        HashMap<String,Integer> mHashMap = new HashMap<>();
        try {
            JSONArray mainJSONArray = new JSONArray(theString);
            
            for (int i = 0; i < mainJSONArray.length(); i++) {
                JSONObject thisJSONObject = mainJSONArray.getJSONObject(i);
                String key = thisJSONObject.names().get(0).toString();
                int value = thisJSONObject.getInt(key);
                mHashMap.put(key,value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return mHashMap;
    }
    //#MARK: SharedPreferences Methods
    public String getSharedPreferencesString(String key, String defaultvalue) {
        // All preference helpers share the one private file named by PREFS.
        return getSharedPreferences(PREFS, MODE_PRIVATE).getString(key, defaultvalue);
    }

    public boolean getSharedPreferencesBoolean(String key, boolean defaultvalue) {
        return getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(key, defaultvalue);
    }

    public int getSharedPreferencesInt(String key, int defaultvalue) {
        return getSharedPreferences(PREFS, MODE_PRIVATE).getInt(key, defaultvalue);
    }
    /**
     * Parses the "favorites" preference on every call. Changes made to the returned object persist
     * only if they are written back through setSharedPreferencesString. A missing or unparseable
     * value gives an empty object.
     */
    public JSONObject getSavedFavorites() {
        String JSONstring = getSharedPreferencesString("favorites", "");
        if (!JSONstring.equals("")) {
            try {
                return new JSONObject(JSONstring);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();   // written like this in case favorites arent there yet
    }

    /**
     * Commits with apply, which writes asynchronously; the in-memory preferences see the new value
     * at once.
     */
    public void setSharedPreferencesString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }
    public void setSharedPreferencesBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setSharedPreferencesInt(String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Stores each bound as a float under "search_nutrients_parameters_" + slug + "_min" or "_max",
     * the keys initializeSearchNutrients reads. Every inner value must be a Double, or the cast
     * throws.
     */
    public void setSharedPreferencesForNutrientsFilter(HashMap<String,HashMap> nutrientsHashMap) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        for (Map.Entry nutrientSlug : nutrientsHashMap.entrySet()) {
            String slug = (String) nutrientSlug.getKey();
            for (Object o : ((HashMap) nutrientSlug.getValue()).entrySet()) {
                Map.Entry singleValue = (Map.Entry) o;
                String minmax = (String) singleValue.getKey();
                Double value = (Double) singleValue.getValue();
                // Converting through the decimal string keeps the written digits. For example,
                // 12.5 becomes 12.5f.
                editor.putFloat("search_nutrients_parameters_" + slug + "_" + minmax, Float.valueOf(String.valueOf(value)));
                editor.apply();
            }
        }
    }

    /**
     * Flattens the map into one string of keys, then "~", then values, in matching order. For
     * example, {icon3=1, icon7=0} becomes "icon3,icon7~1,0". The order follows HashMap iteration,
     * and initializeSearchDietAllergy pairs keys with values by position.
     */
    public void setSharedPreferencesForDietAllergyFilter(HashMap<String,Integer> dietAllergyHashMap) {
        ArrayList<String> keysList = new ArrayList<String>();
        ArrayList<Integer> valuesList = new ArrayList<Integer>();
        for (Map.Entry<String, Integer> entry : dietAllergyHashMap.entrySet()) {
            keysList.add(entry.getKey());
            valuesList.add(entry.getValue());
        }
        String dietAllergyString = TextUtils.join(",", keysList) + "~" + TextUtils.join(",",valuesList);
        setSharedPreferencesString("search_dietallergy_parameters", dietAllergyString);
    }

    public void unsetSharedPreferencesString(String key) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    //#MARK: Settings Methods
    public String getSettingsString() {
        return mSettingsString;
    }
    /**
     * Parses mSettingsString again on every call. An empty or invalid string gives an empty
     * object, so the lookups built on it fail softly.
     */
    public JSONObject getSettingsObject() {
        JSONObject settingsObject = new JSONObject();
        try {
            settingsObject = new JSONObject(mSettingsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return settingsObject;
    }
    /**
     * A missing key, or one whose value cannot be read as a string, returns "".
     */
    public String getSettingsStringValue(String key) {
        try {
            JSONObject settingsObject = getSettingsObject();
            return settingsObject.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }
    /**
     * The string is stored before parsing because setMealTimes and setDietAllergyKeys read it back
     * through getSettingsObject. If app_accent_color or fourthmeal_name is missing, the later
     * steps in the block are skipped.
     */
    public void setSettingsString(String settingsString) {
        mSettingsString = settingsString;
        try {
            JSONObject thisObject = new JSONObject(settingsString);
            setAccentColor(thisObject.getString("app_accent_color"));
            setMealTimes(thisObject.getString("fourthmeal_name"));
            setDietAllergyKeys();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //#MARK: Hierarchy Methods
    public String getHierarchyString() {
        return mHierarchyString;
    }
    /**
     * Like getSettingsObject, parses fresh each time and falls back to an empty object.
     */
    public JSONObject getHierarchyObject() {
        JSONObject hierarchyObject = new JSONObject();
        try {
            hierarchyObject = new JSONObject(mHierarchyString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hierarchyObject;
    }

    public void setHierarchyString(String theHierarchyString) {
        mHierarchyString = theHierarchyString;
    }

    //#MARK: Tablet Functionality
    public int getMealTimeViewing() {
        return mMealTimeViewing;
    }
    public void setMealTimeViewing(int mealTime) {
        mMealTimeViewing = mealTime;
    }
    
    public String getFavoritesString() {
        return mFavoritesString;
    }
    /**
     * Parses mFavoritesString, not the saved "favorites" preference that the other favorites
     * methods use.
     */
    public JSONObject getFavoritesObject() {
        JSONObject favoritesObject = new JSONObject();
        try {
            favoritesObject = new JSONObject(mFavoritesString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favoritesObject;
    }

    public void setFavoritesString(String theFavoritesString) {
        mFavoritesString = theFavoritesString;
    }

    //---------------------------------------------------------------------------------------------------------------------

    public String getFavoriteFoodsStringForFeed(boolean includeToppings) {

        // returns a comma-delineated list of favorites for the feed
        // if includeToppings is false, then just returns the list of ids.
        // if includeToppings is true, then returns the list of ids with list of toppings delineated with the pipe symbol (example: 2412|4141~6141~9124,6712|341~4124,1421)

        ArrayList<String> mListStringArray = new ArrayList<>();


        // Favorites are stored as {"mealN": {"conceptM": {"ids": [...], "nutrients": [...]}}},
        // where ids and nutrients are parallel arrays. Meals 1 to 4 are visited in order.
        JSONObject allFavorites = getSavedFavorites();
        for (int mealNumber=1; mealNumber<=4;mealNumber++) {
            JSONObject thisMealFavorites;
            try {
                thisMealFavorites = allFavorites.getJSONObject("meal" + String.valueOf(mealNumber));
                Iterator<String> thisKeys = thisMealFavorites.keys();

                while (thisKeys.hasNext()) {
                    String thisConcept = thisKeys.next();

                    JSONObject thisConceptObject = thisMealFavorites.getJSONObject(thisConcept);
                    JSONArray theseFoodIDs = thisConceptObject.getJSONArray("ids");
                    JSONArray theseNutrientWrappers = thisConceptObject.getJSONArray("nutrients");

                    for (int i=0; i < theseFoodIDs.length(); i++) {
                        String thisFoodID = theseFoodIDs.getString(i);
                        String gotToppings = "";
                        // Reads the nutrients entry at the same index as the id, so this relies on
                        // the two arrays staying the same length.
                        if (includeToppings) {
                            JSONObject nutrientWrapper = theseNutrientWrappers.getJSONObject(i);
                            JSONObject toppingsObject = nutrientWrapper.getJSONObject("toppings");
                            if (toppingsObject.getString("hastoppings").equals("yes")) {
                                // checked_ids holds a JSON array, and getString returns its JSON
                                // text. Stripping brackets and quotes, then swapping commas for
                                // "~", turns ["12","34"] into 12~34.
                                gotToppings = toppingsObject.getString("checked_ids");
                                gotToppings = gotToppings.replace("[", "");
                                gotToppings = gotToppings.replace("]", "");
                                gotToppings = gotToppings.replace("\"", "");
                                gotToppings = gotToppings.replace(",", "~");
                            }
                        }

                        mListStringArray.add(thisFoodID + (gotToppings.equals("") ? "" : "|" + gotToppings));
                    }

                }

            } catch (JSONException ignored) {

            }
        }
        return TextUtils.join(",", mListStringArray);
    }
    /**
     * For each saved favorite whose "food" + id key appears in nutrientDataString, replaces its
     * stored nutrients by removing the entry and saving it again. The loop walks the snapshot read
     * at the start. The remove and save calls each re-read and rewrite the preference, so every
     * refreshed food moves to the end of its concept's arrays.
     */
    public void updateFavoritesNutrientData(String nutrientDataString) {
        try {
            JSONObject nutrientData = new JSONObject(nutrientDataString);
            JSONObject favorites = getSavedFavorites();

            for (int mealTimeNumber = 1; mealTimeNumber <= 4; mealTimeNumber++) {
                if (favorites.has("meal" + String.valueOf(mealTimeNumber))) {
                    JSONObject thisMeal = favorites.getJSONObject("meal" + String.valueOf(mealTimeNumber));
                    Iterator<String> allFavoritesConceptKeys;

                    System.out.println("***** 1");
                    allFavoritesConceptKeys = thisMeal.keys();
                    while (allFavoritesConceptKeys.hasNext()) {
                        String thisKey = allFavoritesConceptKeys.next();
                        // Concept keys are assumed to look like "concept" plus a number; any other
                        // key makes parseInt throw a NumberFormatException, which this catch does
                        // not handle.
                        int conceptNumber = Integer.parseInt(thisKey.replace("concept",""));
                        System.out.println("***** 2");
                        JSONObject thisConcept = thisMeal.getJSONObject(thisKey);
                        JSONArray thisIDs = thisConcept.getJSONArray("ids");

                        for (int j=0;j<thisIDs.length();j++) {
                            System.out.println("***** 3");
                            
                            if (nutrientData.has("food" + thisIDs.getString(j))) {
                                System.out.println("***** 4");
                                int thisFoodID = Integer.parseInt(thisIDs.getString(j));
                                JSONObject foodNutrientObject = nutrientData.getJSONObject("food" + thisIDs.getString(j));

                                // Remove first so the save does not leave a second copy, because
                                // saveThisFoodToMyFavorites appends without checking for
                                // duplicates.
                                removeThisFoodFromMyFavorites(thisFoodID, mealTimeNumber, conceptNumber);
                                saveThisFoodToMyFavorites(thisFoodID, mealTimeNumber, conceptNumber, foodNutrientObject);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //#MARK: UI Methods
    public void setAccentColor(String theColor) {
        mAccentColor = theColor;
    }

    public String getAccentColor() {
        return mAccentColor;
    }

    public boolean hasAdditionalInformation() {
        // An absent additional_information key reads as "", so it counts as no information.
        return !getAdditionalInformation().equals("");
    }

    public String getAdditionalInformation() {
        return getSettingsStringValue("additional_information");
    }

    public void configureInformationButton(final Fragment parentFragment, RelativeLayout buttonLayout, FrameLayout infoFrameLayout) {
        // Hides the button when there is nothing to show; otherwise it installs a fresh
        // AdditionalInformation_Fragment into R.id.frame_information inside the parent's child
        // fragment manager.
        buttonLayout.setVisibility(hasAdditionalInformation() ? View.VISIBLE : View.GONE);
        if (hasAdditionalInformation()) {
            parentFragment.getChildFragmentManager().beginTransaction().replace(R.id.frame_information, new AdditionalInformation_Fragment()).commit();
        }
    }

    public void animateAdditionalInformation(final FrameLayout additionalInformationLayout, boolean animateToVisible) {
        if (animateToVisible) {
            // The starting alpha and visibility are set before animating, so each fade begins from
            // a known state even if an earlier fade was cut off.
            additionalInformationLayout.setAlpha(0f);
            additionalInformationLayout.setVisibility(View.VISIBLE);
            additionalInformationLayout.animate().alpha(1f).setDuration(750).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    additionalInformationLayout.setAlpha(1f);
                    additionalInformationLayout.setVisibility(View.VISIBLE);
                    mAdditionalInformationShowing = true;
                }
            });
        } else {
            additionalInformationLayout.setAlpha(1f);
            additionalInformationLayout.setVisibility(View.VISIBLE);
            // The view is kept visible during the fade-out and is set to GONE only in
            // onAnimationEnd, so the fade can be seen.
            additionalInformationLayout.animate().alpha(0f).setDuration(750).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    additionalInformationLayout.setVisibility(View.GONE);
                    mAdditionalInformationShowing = false;
                }
            });
        }
    }

    public void checkForAdditionalInformationVisible(final FrameLayout additionalInformationLayout) {
        // Matches a recreated view to the stored flag at once, without animating.
        if (mAdditionalInformationShowing) {
            additionalInformationLayout.setVisibility(View.VISIBLE);
            additionalInformationLayout.setAlpha(1f);
        } else {
            additionalInformationLayout.setVisibility(View.GONE);
            additionalInformationLayout.setAlpha(0f);
        }
    }

    public boolean getFiltersAreOn() {
        return mFiltersAreOn;
    }
    /**
     * A change flags mFilterCriteriaHaveChanged. On tablets, activityOwner must be a MainActivity,
     * or the cast throws. The method then persists the switch and both filter maps.
     */
    public void setFilterStatus(boolean newFilterStatus, Activity activityOwner) {
        if (getFiltersAreOn() != newFilterStatus) {
           mFilterCriteriaHaveChanged = true;
        }
        
        mFiltersAreOn = newFilterStatus;
        if (!getIsPhone()) ((MainActivity) activityOwner).setFiltersBadge(newFilterStatus);

        updateFilterInformation();
    }

    public void checkFilterStatus(Switch mySwitch) {
        // Reads the persisted switch state, not mFiltersAreOn, so the switch reflects what was
        // last saved.
        mySwitch.setChecked(getSharedPreferencesBoolean("search_switchIsOn_parameters", false));
    }
    public void updateFilterInformation() {
        setSharedPreferencesBoolean("search_switchIsOn_parameters", getFiltersAreOn());
        setSharedPreferencesForNutrientsFilter(getSearchNutrients());
        setSharedPreferencesForDietAllergyFilter(getSearchDietAllergy());
    }
    /**
     * Persists the current filters, then joins the switch state with the printed nutrient and diet
     * maps. Two calls give equal strings only when all three print the same way.
     */
    public String getFilterCriteriaString() {
        updateFilterInformation();

        String returnString = "";
        returnString += getFiltersAreOn() ? "true" : "false";
        returnString += getSearchNutrients().toString();
        returnString += getSearchDietAllergy().toString();
        
        return returnString;
    }


    //#MARK: current section title methods
    public void setCurrentSectionTitle(String theTitle) {
        this.mCurrentSectionTitle = theTitle;
    }
    public String getCurrentSectionTitle() {
        return this.mCurrentSectionTitle;
    }

    //#MARK: NEW TABLET Search
    public void setSearchViewing(int theViewing) {
        SEARCH_VIEWING = theViewing;
    }

    public int getSearchViewing() {
        return SEARCH_VIEWING;
    }
    /**
     * A new mealtime or restaurant choice clears the food list and the chosen food. A new group
     * clears only the chosen food. Food choices clear nothing, and unknown names are ignored.
     */
    public void setTabletSearchTerm(String whichIndex, int indexToSetTo) {
        switch (whichIndex) {
            case "mealtime":
                tablet_search_mealtime = indexToSetTo;
                setSearchFoodsListString("");
                setSearchFoodString("");
                break;
            case "restaurant":
                tablet_search_restaurant = indexToSetTo;
                setSearchFoodsListString("");
                setSearchFoodString("");
                break;
            case "group":
                tablet_search_group = indexToSetTo;
                setSearchFoodString("");
                break;
            case "food":
                tablet_search_food = indexToSetTo;
                break;
            case "searchbynamefood":
                tablet_searchbyname_food = indexToSetTo;
                break;
        }
    }
    
    public int getTabletSearchTerm(String whichIndex) {
        switch (whichIndex) {
            case "mealtime":
                return tablet_search_mealtime;
            case "restaurant":
                return tablet_search_restaurant;
            case "group":
                return tablet_search_group;
            case "food":
                return tablet_search_food;
            // The getter also accepts "searchbyname_food", but the setter recognizes only
            // "searchbynamefood".
            case "searchbyname_food":
            case "searchbynamefood":
                return tablet_searchbyname_food;
            default:
                return -1;
        }
    }

    /**
     * Always rebuilds the list with a blank at index 0 followed by the three fixed meals. The
     * fifth entry is added only when fourthmeal_use can be read; a missing key leaves four
     * entries, so getMealTimeName(4) would then be out of range.
     */
    public void setMealTimes(String fourthMealName) {
        mMealTimes.clear();
        mMealTimes.add("");
        mMealTimes.add("Breakfast");
        mMealTimes.add("Lunch");
        mMealTimes.add("Dinner");
        try {
            if (getSettingsObject().getString("fourthmeal_use").equals("yes")) {
                mMealTimes.add(fourthMealName);
            } else {
                mMealTimes.add("Fourth Meal");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public ArrayList<String> getMealTimes() {
        return mMealTimes;
    }
    /**
     * whichMeal follows the 1-based meal numbering, because index 0 holds the blank entry.
     */
    public String getMealTimeName(int whichMeal) {
        return getMealTimes().get(whichMeal);
    }
    public void setSearchFoodsListString(String theString) {
        tablet_search_foodsListString = theString;
    }

    public String getSearchFoodsListString() {
        return tablet_search_foodsListString;
    }

    public void setSearchFoodString(String theString) {
        tablet_search_thisFoodString = theString;
    }

    public String getSearchFoodString() {
        return tablet_search_thisFoodString;
    }
    public void setFoodSearchStringHint(String theString) {
        searchbyname_foodSearchString = theString;
    }

    public String getFoodSearchStringHint() {
        return searchbyname_foodSearchString;
    }

    public void setSearchByNameFoodsListString(String theString) {
        tablet_searchbyname_foodsListString = theString;
    }

    public String getSearchByNameFoodsListString() {
        return tablet_searchbyname_foodsListString;
    }

    public void setSearchByNameFoodString(String theString) {
        tablet_searchbyname_thisFoodString = theString;
    }

    public String getSearchByNameFoodString() {
        return tablet_searchbyname_thisFoodString;
    }
    //NEW TABLET ANIMATION

    public void setToppingsTrayIsAnimating(String whichTray, boolean whatToSetTo) {
        // Three flags are selected by name. Any name other than "search" or "searchbyname",
        // including a misspelling, updates the favorites tray.
        if (whichTray.equals("search")) {
            toppingsTrayIsAnimating = whatToSetTo;
        } else if (whichTray.equals("searchbyname")) {
            searchbyname_toppingsTrayIsAnimating = whatToSetTo;
        } else {
            favorites_toppingsTrayIsAnimating = whatToSetTo;
        }
    }

    public boolean getToppingsTrayIsAnimating(String whichTray) {
        if (whichTray.equals("search")) {
            return toppingsTrayIsAnimating;
        } else if (whichTray.equals("searchbyname")) {
            return searchbyname_toppingsTrayIsAnimating;
        } else {
            return favorites_toppingsTrayIsAnimating;
        }
    }
    public void setToppingsTrayIsOpen(String whichTray, boolean whatToSetTo) {
        if (whichTray.equals("search")) {
            toppingsTrayIsOpen = whatToSetTo;
        } else if (whichTray.equals("searchbyname")) {
            searchbyname_toppingsTrayIsOpen = whatToSetTo;
        } else {
            favorites_toppingsTrayIsOpen = whatToSetTo;
        }
    }

    public boolean getToppingsTrayIsOpen(String whichTray) {
        if (whichTray.equals("search")) {
            return toppingsTrayIsOpen;
        } else if (whichTray.equals("searchbyname")) {
            return searchbyname_toppingsTrayIsOpen;
        } else {
            return favorites_toppingsTrayIsOpen;
        }
    }

    /**
     * Rebuilds the list from settings on every call. A parse failure leaves it empty or partly
     * filled.
     */
    public void setAllNutrientsSlugs() {
        mAllNutrientsSlugs = new ArrayList<>();
        try {
            JSONObject mSettings = new JSONObject(getSettingsString());
            JSONArray allNutrients = mSettings.getJSONArray("nutrients_to_show");
            for (int i=0;i<allNutrients.length();i++) {
                mAllNutrientsSlugs.add(allNutrients.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Calling this also refreshes the field that getBlankFoodTotalsHashMap and the totals helpers
     * read.
     */
    public ArrayList<String> getAllNutrientsSlugs() {
        setAllNutrientsSlugs();
        return mAllNutrientsSlugs;
    }



    public void setNutrientsSlugs() {
        mNutrientsSlugs = new ArrayList<>();
        try {
            JSONObject mSettings = new JSONObject(getSettingsString());
            JSONArray allNutrients = mSettings.getJSONArray("nutrients_to_show");
            // Starts at index 4, skipping the first four entries of nutrients_to_show. With five
            // or fewer entries the result is empty or has just one item.
            for (int i=4;i<allNutrients.length();i++) {
                mNutrientsSlugs.add(allNutrients.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<String> getNutrientsSlugs() {
        setNutrientsSlugs();
        return mNutrientsSlugs;
    }

    public void setNutrientsNames() {
        mNutrientsNames = new HashMap<>();
        try {
            JSONObject mSettings = new JSONObject(getSettingsString());
            JSONObject allNutrientTitles;
            allNutrientTitles = mSettings.getJSONObject("nutrient_slug_titles");
            Iterator<String> itr = allNutrientTitles.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                // Keeps only string titles, so null or numeric entries never reach the map.
                if (allNutrientTitles.get(key) instanceof String) {
                    String value = allNutrientTitles.getString(key);
                    mNutrientsNames.put(key,value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HashMap<String,String> getNutrientsNames() {
        setNutrientsNames();
        return mNutrientsNames;
    }


    /**
     * Same scan as setNutrientsNames, applied to nutrient_slug_units.
     */
    public void setNutrientsUnits() {
        mNutrientsUnits = new HashMap<>();
        try {
            JSONObject mSettings = new JSONObject(getSettingsString());
            JSONObject allNutrientUnits;
            allNutrientUnits = mSettings.getJSONObject("nutrient_slug_units");
            Iterator<String> itr = allNutrientUnits.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                if (allNutrientUnits.get(key) instanceof String) {
                    String value = allNutrientUnits.getString(key);
                    mNutrientsUnits.put(key,value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HashMap<String,String> getNutrientsUnits() {
        setNutrientsUnits();
        return mNutrientsUnits;
    }

    /**
     * Reads icon_data.count and visits icon0 to icon(count-1), storing "icon" plus each icon's id.
     * For example, an icon0 with id 7 gives the key "icon7". A failure partway keeps the keys read
     * so far.
     */
    public void setDietAllergyKeys() {
        mDietAllergyKeys = new ArrayList<>();

        JSONObject mSettings = getSettingsObject();
        try {
            JSONObject iconData = mSettings.getJSONObject("icon_data");
            String count = iconData.getString("count");
            int icon_count = Integer.parseInt(count);
            for (int i = 0; i < icon_count; i++) {
                JSONObject thisIcon = iconData.getJSONObject("icon" + i);
                mDietAllergyKeys.add("icon" + thisIcon.getString("id"));
                mSearchDietAllergy.put("icon" + thisIcon.getString("id"),0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so every known key is reset to 0 and then overlaid with
        // any saved values.
        initializeSearchDietAllergy();
    }

    public ArrayList<String> getDietAllergyKeys() {
        return mDietAllergyKeys;
    }



    /**
     * Linear scan over icon0 to icon(count-1) that returns the slug of the first icon whose id
     * matches. No match or a parse error gives "".
     */
    public String getIconSlugForIconWithID(String theIconID) {
        JSONObject mSettings = getSettingsObject();
        try {
            JSONObject iconData = mSettings.getJSONObject("icon_data");
            int icon_count = Integer.parseInt(iconData.getString("count"));
            for (int i = 0; i < icon_count; i++) {
                JSONObject thisIcon = iconData.getJSONObject("icon" + i);
                if (thisIcon.getString("id").equals(theIconID)) {
                    return thisIcon.getString("slug");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public JSONArray getIconSlugs() {
        JSONArray iconSlugs = new JSONArray();
        JSONObject mSettings = getSettingsObject();
        try {
            JSONObject iconData = mSettings.getJSONObject("icon_data");
            iconSlugs = iconData.getJSONArray("slugs");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iconSlugs;
    }

    /**
     * Maps each icon's slug to its additive boolean. A missing or non-boolean additive field ends
     * the scan, and the slugs read so far are kept.
     */
    public JSONObject getIconsAdditive() {
        JSONObject mIconsAdditive = new JSONObject();

        try {
            JSONObject allSettings = getSettingsObject();
            JSONObject iconData = allSettings.getJSONObject("icon_data");
            int count = iconData.getInt("count");
            for (int i=0;i<count;i++) {
                JSONObject thisIcon = iconData.getJSONObject("icon" + i);
                mIconsAdditive.put(thisIcon.getString("slug"), thisIcon.getBoolean("additive"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mIconsAdditive;
    }

    /**
     * Adds a slug when the food's field for that slug reads "1". A food lacking any slug field
     * throws, which stops the loop and returns only the slugs gathered before it.
     */
    public JSONArray getIconsForFood(JSONObject thisFood) {
        JSONArray returnIconsSlugsArray = new JSONArray();
        JSONObject mSettings = getSettingsObject();
        try {
            JSONObject iconData = mSettings.getJSONObject("icon_data");
            JSONArray iconSlugs = iconData.getJSONArray("slugs");

            for (int i=0;i<iconSlugs.length();i++) {
                String theIcon = iconSlugs.getString(i);
                String hasIcon = thisFood.getString(theIcon);
                if (hasIcon.equals("1")) {
                    returnIconsSlugsArray.put(theIcon);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnIconsSlugsArray;
    }

    public String getIconFieldForSlug(String theSlug, String theFieldName) {
        JSONObject mSettings = getSettingsObject();
        try {
            JSONObject iconData = mSettings.getJSONObject("icon_data");
            // The bound is the key count of icon_data, which can differ from its count field. A
            // missing "icon" + i throws, and the method then returns "-1".
            for (int i=0; i<iconData.length(); i++) {
                JSONObject thisIcon = iconData.getJSONObject("icon" + i);
                if (thisIcon.getString("slug").equals(theSlug)) {
                    return thisIcon.getString(theFieldName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "-1";
    }

    public String getIconFieldForID(int theID, String theFieldName) {
        String theIDString = theID + "";
        JSONObject mSettings = getSettingsObject();
        try {
            JSONObject iconData = mSettings.getJSONObject("icon_data");
            // Same scan as getIconFieldForSlug, matched on the id as text. Failure returns null
            // rather than "-1".
            for (int i=0; i<iconData.length(); i++) {
                JSONObject thisIcon = iconData.getJSONObject("icon" + i);
                if (theIDString.equals(thisIcon.getString("id"))) {
                    return thisIcon.getString(theFieldName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getFactForID(String factID, String whichField) {
        JSONObject mSettings = getSettingsObject();
        try {
            JSONObject factData = mSettings.getJSONObject("facts");
            // Both title and text must be present, even though only one is returned. whichField
            // values other than "title" or "text" return "".
            JSONObject thisFact = factData.getJSONObject("fact" + factID);
            String factTitle = thisFact.getString("title");
            String factText = thisFact.getString("text");
            if (whichField.equals("title")) {
                return factTitle;
            } else if (whichField.equals("text")) {
                return factText;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Gives each slug a fresh map from getBlankMinMaxHashMap, filled with saved bounds or -1.
     * Floats pass through their decimal string, so 0.1f is stored as 0.1 instead of the wider
     * double value. Entries for slugs no longer in settings are left in place.
     */
    public void initializeSearchNutrients() {
        ArrayList<String> nutrientsArray = getAllNutrientsSlugs();
        
        // populate mSearchNutrients hashmap with the saved values, or -1 if there is no saved data
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);

        for (String thisNutrient : nutrientsArray) {
            HashMap<String, Double> blankMinMaxHashMap = getBlankMinMaxHashMap();
            float min = sharedPreferences.getFloat("search_nutrients_parameters_" + thisNutrient + "_min", -1);
            float max = sharedPreferences.getFloat("search_nutrients_parameters_" + thisNutrient + "_max", -1);
            blankMinMaxHashMap.put("min", Double.parseDouble(String.valueOf(min)));
            blankMinMaxHashMap.put("max", Double.parseDouble(String.valueOf(max)));
            mSearchNutrients.put(thisNutrient, blankMinMaxHashMap);
        }
    }

    public HashMap<String, HashMap> getSearchNutrients() {
        return mSearchNutrients;
    }
    /**
     * Returns "" while the saved switch is off. Otherwise it writes one item per nutrient with any
     * bound above -1, formed as slug + min + "~" + max. For example, sodium with min -1 and max
     * 500 gives "sodium-1.0~500.0". Every slug from settings must already have an entry in
     * mSearchNutrients, or unboxing the null map's value throws.
     */
    public String getSearchNutrientsStringForPOST() {
        String returnString = "";
        boolean filtersAreOn = getSharedPreferencesBoolean("search_switchIsOn_parameters", false);
        if (!filtersAreOn) {
            return returnString;
        }

        ArrayList<String> theArray = new ArrayList<>();
        
        ArrayList<String> allNutrients = getAllNutrientsSlugs();
        for (String thisNutrient : allNutrients) {
            HashMap<String, Double> minMax = mSearchNutrients.get(thisNutrient);
            // a value of -1 means "not set"
            double min = minMax.get("min");
            double max = minMax.get("max");
            if (min > -1 || max > -1) {
                theArray.add(thisNutrient + min + "~" + max);
            }
        }

        return TextUtils.join(",", theArray);
    }
    /**
     * The slug must already be in mSearchNutrients; otherwise minMax is null and the get throws.
     */
    public Double getValueForSearchNutrientsMinMax(String whichSlug, String whichMinMax) {
        HashMap<String, Double> minMax = mSearchNutrients.get(whichSlug);
        return minMax.get(whichMinMax);
    }

    public void setValueForSearchNutrientsMinMax(String whichSlug, String whichMinMax, Double value) {
        HashMap<String, Double> minMax = mSearchNutrients.get(whichSlug);
        minMax.put(whichMinMax, value);
        // The put is redundant, because minMax is the same map object stored under the slug, but
        // it keeps the entry in place.
        mSearchNutrients.put(whichSlug, minMax);
    }
    /**
     * -1 is the "no bound" marker that getSearchNutrientsStringForPOST and
     * formatNumberForFiltersEditText both test for.
     */
    public HashMap<String, Double> getBlankMinMaxHashMap() {
        HashMap<String,Double> returnHashMap = new HashMap<>();
        returnHashMap.put("min", (double) -1);
        returnHashMap.put("max", (double) -1);
        return returnHashMap;
    }

    /**
     * Resets every known icon key to 0, then applies the saved "keys~values" string from
     * setSharedPreferencesForDietAllergyFilter, matching keys to values by position. Saved keys
     * for icons that are no longer in settings are ignored.
     */
    public void initializeSearchDietAllergy() {
        for (String thisDiet : mDietAllergyKeys) {
            mSearchDietAllergy.put(thisDiet, 0);
        }
        String dietAllergyString = getSharedPreferencesString("search_dietallergy_parameters","");
        if (!dietAllergyString.equals("")) {
            // A limit of -1 keeps trailing empty parts, so index 1 exists as long as the string
            // contains "~".
            String[] keysAndValues = dietAllergyString.split("~", -1);
            String keysString = keysAndValues[0];
            String valuesString = keysAndValues[1];
            List<String> allKeys = Arrays.asList(keysString.split(","));
            List<String> allValues = Arrays.asList(valuesString.split(","));
            for (String thisKey : mDietAllergyKeys) {
                int thisIndex = allKeys.indexOf(thisKey);
                if (thisIndex != -1) {
                    mSearchDietAllergy.put(thisKey, Integer.parseInt(allValues.get(thisIndex)));
                }
            }
        }
    }

    public HashMap<String,Integer> getSearchDietAllergy() {
        return mSearchDietAllergy;
    }

    public void putSearchDietAllergyValueForKey(String theKey, int theValue) {
        mSearchDietAllergy.put(theKey, theValue);
    }

    /**
     * Returns "" while the saved switch is off. Otherwise it strips "icon" from each key, looks up
     * that icon's slug, and emits slug + "~" + value for non-zero values. For example, icon7 set
     * to 2 whose slug is "vegan" gives "vegan~2".
     */
    public String getSearchDietAllergyStringForPOST() {
        String returnString = "";
        
        boolean filtersAreOn = getSharedPreferencesBoolean("search_switchIsOn_parameters", false);
        if (!filtersAreOn) {
            return returnString;
        }
        
        ArrayList<String> theArray = new ArrayList<>();
        
        for (Map.Entry<String, Integer> dietAllergy : getSearchDietAllergy().entrySet()) {
            String slug = dietAllergy.getKey();
            Integer value = dietAllergy.getValue();
            String iconId = getIconSlugForIconWithID(slug.replace("icon",""));
            if (value != 0) {
                theArray.add(iconId + "~" + value);
            }
        }

        return TextUtils.join(",", theArray);
    }

    //#MARK: MY MEALS Methods
    public void resetMyMealRowOpen() {
        mMyMealRowOpen = -1;
    }

    public void setMyMealRowOpen(int theID) {
        mMyMealRowOpen = theID;
    }

    public int getMyMealRowOpen() {
        return mMyMealRowOpen;
    }






    /**
     * The hierarchy numbers meals from 0, so meal time 1 reads "meal0". A missing meal or
     * locations object returns null, so callers must check for it.
     */
    public JSONObject getLocationsForMealTime(int theMealTime) {
        JSONObject mHierarchy = getHierarchyObject();
        
        String mealKey = "meal" + String.valueOf(theMealTime - 1);
        
        try {
            return mHierarchy.getJSONObject(mealKey).getJSONObject("locations");
        } catch (JSONException e) {
            return null;
        }
        
        
    }

    /**
     * Starts every slug at null, meaning no value yet. The slugs come from mAllNutrientsSlugs, so
     * the map is empty until getAllNutrientsSlugs has run.
     */
    public HashMap<String, Double> getBlankFoodTotalsHashMap() {
        HashMap<String,Double> returnHashMap = new HashMap<>();
        
        for (String nutrientSlug : mAllNutrientsSlugs) {
            returnHashMap.put(nutrientSlug,null);
        }
        
        return returnHashMap;
        
    }
    /**
     * Changes result_HashMap in place and returns it. If both values are present, the new value
     * times qty is added: 10 plus 5 with qty 2 gives 20. If only the previous value is present, it
     * is kept. If only the new value is present, it is taken (5 with qty 2 gives 10) only when
     * is_AddToppings is true; otherwise the slug stays null.
     */
    public HashMap<String, Double> addThisFoodsValuesToFoodTotals(HashMap<String,Double> result_HashMap, HashMap<String, Double> newFood_HashMap, double qty, boolean is_AddToppings) {
        for (String nutrientSlug : mAllNutrientsSlugs) {
            Double valuePreviously = result_HashMap.get(nutrientSlug);
            Double valueNow = newFood_HashMap.get(nutrientSlug);

            if (valuePreviously==null && valueNow==null) {
                result_HashMap.put(nutrientSlug,null);
            }
            if (valuePreviously==null && valueNow!=null && is_AddToppings) {
                Double newValue = valueNow *qty;
                result_HashMap.put(nutrientSlug,newValue);
            }
            if (valuePreviously!=null && valueNow==null) {
                result_HashMap.put(nutrientSlug,valuePreviously);
            }
            if (valuePreviously!=null && valueNow!=null) {
                Double newValue = valuePreviously + (valueNow * qty);
                result_HashMap.put(nutrientSlug,newValue);
            }
        }
        return result_HashMap;
    }
    
    /**
     * A slug that is missing, "null" or empty maps to null. A non-numeric string makes parseDouble
     * throw a NumberFormatException, which this catch does not handle.
     */
    public HashMap<String, Double> convertJSONObjectToHashMapStringDouble(JSONObject jsonObject) {
        HashMap<String, Double> return_HashMap = new HashMap<>();
        String thisNutrientValue;
        for (String nutrientSlug : mAllNutrientsSlugs) {
            return_HashMap.put(nutrientSlug, null);
            try {
                thisNutrientValue = jsonObject.getString(nutrientSlug);
                if (thisNutrientValue != null && !thisNutrientValue.equals("null") && !thisNutrientValue.equals("")) {
                    Double value = Double.parseDouble(thisNutrientValue);
                    return_HashMap.put(nutrientSlug, value);
                    
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return return_HashMap;
    }
    
    public String formatNumberForDisplay(Double aDouble) {
        if (aDouble == null) {
            return "--";
        }
        // Groups thousands and keeps one decimal using the default locale. For example, 1234.56
        // becomes "1,234.6" and 3.0 becomes "3".
        DecimalFormat formatter = new DecimalFormat("###,###.#");
        return formatter.format(aDouble);
    }

    public String formatNumberForDisplay(String aString) {
        // An empty string shows "--". Any other text must parse as a number.
        if (aString.equals("")) {
            return "--";
        }
        Double aDouble = Double.parseDouble(aString);
        return formatNumberForDisplay(aDouble);
    }

    public String formatNumberForPercentDisplay(Double aDouble) {
        // formats the number as a whole number for percentages
        if (aDouble == null) {
            // "###" drops the fraction with half-even rounding, so 12.5 becomes "12" and 13.5
            // becomes "14".
            return "--";
        }
        DecimalFormat formatter = new DecimalFormat("###");
        return formatter.format(aDouble);
    }

    public String formatNumberForFiltersEditText(Double aDouble) {
        // -1, the no-bound marker, shows as an empty field. Other values keep up to three
        // decimals, so 2.50 becomes "2.5".
        if (aDouble == null || aDouble == -1) {
            return "";
        }
        DecimalFormat formatter = new DecimalFormat("#.###");
        return formatter.format(aDouble);
    }

    public String computePercentDailyValue(Double dailyAmount, String nutrient) {
        int dailyNutrientValue = getPercentDailyValueForNutrient(nutrient);
        // A daily value of 0 (absent or empty in settings) returns "", which matches
        // getPercentOrNullForNutrient. Otherwise 13 against a daily value of 65 gives 13/65*100 =
        // 20, shown as "20".
        if (dailyNutrientValue == 0) {
            return "";
        }
        if (dailyAmount == null) {
            return "--";
        }
        return formatNumberForPercentDisplay(dailyAmount/dailyNutrientValue * 100);
    }

    /**
     * Reads nutrient_daily_values[nutrientSlug] and returns 0 when it is missing or empty. Other
     * values must be integer strings, or parseInt throws.
     */
    public int getPercentDailyValueForNutrient(String nutrientSlug) {
        String thisPercentDailyValue;
        int thePercentDailyValue = 0;
        JSONObject mSettings = getSettingsObject();
        try {
            JSONObject percentDailyValues = mSettings.getJSONObject("nutrient_daily_values");
            thisPercentDailyValue = percentDailyValues.getString(nutrientSlug);
            if (!thisPercentDailyValue.equals("")) {
                thePercentDailyValue = Integer.parseInt(thisPercentDailyValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return thePercentDailyValue;
    }

    public String getPercentOrNullForNutrient(String nutrient) {
        if (getPercentDailyValueForNutrient(nutrient) == 0) {
            return "";
        }
        return "%";
    }

    JSONObject getThisToppingFromToppingsObject(JSONObject toppings, String thisToppingID) {
        // returns the JSONObject of the specified topping from the toppings Array.
        JSONObject returnThisTopping = null;

        // Searches the individual foods first, then each group's foods, and returns the first
        // object whose id matches. It returns null when the food has no toppings, when no id
        // matches, or when parsing fails.
        try {
            // first, return null if the food has no toppings
            String hasToppings = toppings.getString("hastoppings");
            if (!hasToppings.equals("yes")) {
                return returnThisTopping;
            }

            JSONObject theseIndividualFoods = toppings.getJSONObject("individual_foods");
            int indFoodCount = Integer.parseInt(theseIndividualFoods.getString("food_count"));
            boolean gotToppingInIndividualFoods = false;
            for (int i=0;i<indFoodCount;i++) {
                JSONObject thisIndividualFood = theseIndividualFoods.getJSONObject("food"+i);
                if (thisIndividualFood.getString("id").equals(thisToppingID)) {
                    returnThisTopping = thisIndividualFood;
                    gotToppingInIndividualFoods = true;
                    // Setting the index to the bound ends the loop right after a match; the nested
                    // group loop below does the same with both indices.
                    i = indFoodCount;
                }
            }
            if (gotToppingInIndividualFoods) {
                return returnThisTopping;
            }

            JSONObject theseGroups = toppings.getJSONObject("groups");
            int groupCount = Integer.parseInt(theseGroups.getString("group_count"));
            for (int j=0;j<groupCount;j++) {
                JSONObject thisGroup = theseGroups.getJSONObject("group" + j);
                JSONObject thisGroupFoods = thisGroup.getJSONObject("foods");
                indFoodCount = Integer.parseInt(thisGroupFoods.getString("food_count"));
                for (int k=0; k<indFoodCount; k++) {
                    JSONObject thisGroupFood = thisGroupFoods.getJSONObject("food"+k);
                    if (thisGroupFood.getString("id").equals(thisToppingID)) {
                        returnThisTopping = thisGroupFood;
                        j = groupCount;
                        k = indFoodCount;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnThisTopping;
    }

    public boolean isFoodInFavoritesForMealTime(int theFoodID, int mealTime, int concept) {
        // if no mealTime or concept, then returns a true / false depending on whether or not it shows up in any of the meal times / concepts

        if (mealTime <= 0 && concept <= 0) {
            // With both mealTime and concept at 0 or below, the search covers every meal and
            // concept. With both positive, it checks one concept. A mix of positive and
            // non-positive returns false.
            return isSearchFoodInFavorites(theFoodID);
        } else if (mealTime > 0 && concept > 0){
            JSONObject allFavorites = getSavedFavorites();
            try {
                JSONObject thisMealFavorites = allFavorites.getJSONObject("meal"+String.valueOf(mealTime));
                JSONObject thisConceptObject = thisMealFavorites.getJSONObject("concept"+String.valueOf(concept));
                JSONArray theseFoodIDs = thisConceptObject.getJSONArray("ids");
                ArrayList<String> thisFoodList = convertJSONArrayToArrayListString(theseFoodIDs);
                if (thisFoodList.contains(String.valueOf(theFoodID))) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Visits meal1 to meal4 and every concept in each, comparing ids as strings. A missing meal is
     * logged and skipped.
     */
    public boolean isSearchFoodInFavorites(int theFoodID) {
        JSONObject allFavorites = getSavedFavorites();
        for (int mealNumber=1; mealNumber<=4;mealNumber++) {
            String thisAPIMealTitle = "meal" + mealNumber;
            try {
                JSONObject thisMealFavorites = allFavorites.getJSONObject(thisAPIMealTitle);
                Iterator<String> thisKeys = thisMealFavorites.keys();

                while (thisKeys.hasNext()) {
                    String thisConcept = thisKeys.next();
                    JSONObject thisConceptObject = thisMealFavorites.getJSONObject(thisConcept);
                    JSONArray theseFoodIDs = thisConceptObject.getJSONArray("ids");
                    ArrayList<String> thisFoodList = convertJSONArrayToArrayListString(theseFoodIDs);
                    if (thisFoodList.indexOf(theFoodID + "") != -1) {
                        return true;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Appends the id and its nutrients object to the concept's parallel arrays, creating any
     * missing meal or concept as an empty object. It does not check for an existing entry, so
     * calling it twice stores the food twice. The whole favorites object is written back at the
     * end.
     */
    public void saveThisFoodToMyFavorites(int theFoodID, int mealTime, int concept, JSONObject nutrientsObject) {
        String thisMealName = "meal" + mealTime;
        String thisConceptName = "concept" + concept;
        String thisFoodID = theFoodID + "";
        JSONObject thisMealTime = new JSONObject();
        JSONObject thisConcept = new JSONObject();
        JSONArray thisConceptFoods = new JSONArray();
        JSONArray thisConceptNutrientsArray = new JSONArray();

        JSONObject allFavorites = getSavedFavorites();

        try {
            thisMealTime = allFavorites.getJSONObject(thisMealName);
            thisConcept = thisMealTime.getJSONObject(thisConceptName);
            thisConceptFoods = thisConcept.getJSONArray("ids");
            thisConceptNutrientsArray = thisConcept.getJSONArray("nutrients");
        } catch (JSONException e) {
            // one or more of the objects doesn't exist yet, so the blank ones are used
        }
        thisConceptFoods.put(thisFoodID);
        thisConceptNutrientsArray.put(nutrientsObject);
        try {
            thisConcept.put("ids", thisConceptFoods);
            thisConcept.put("nutrients", thisConceptNutrientsArray);
            thisMealTime.put(thisConceptName, thisConcept);
            allFavorites.put(thisMealName, thisMealTime);
        } catch (JSONException ignored) {

        }

        //save allFavorites.toString() to preferences!
        setSharedPreferencesString("favorites", allFavorites.toString());
    }

    /**
     * Rebuilds the concept's arrays without this id and saves them. If the id appears more than
     * once, only the last copy is removed. If the meal or concept is missing, an empty concept is
     * created and saved under that name.
     */
    public void removeThisFoodFromMyFavorites(int theFoodID, int mealTime, int concept) {
        String thisMealName = "meal" + mealTime;
        String thisConceptName = "concept" + concept;
        String thisFoodID = theFoodID + "";
        JSONObject thisMealTime = new JSONObject();
        JSONObject thisConcept = new JSONObject();
        JSONArray thisConceptFoods = new JSONArray();
        JSONArray thisConceptNutrientsArray = new JSONArray();

        JSONObject allFavorites = getSavedFavorites();
        try {
            thisMealTime = allFavorites.getJSONObject(thisMealName);
            thisConcept = thisMealTime.getJSONObject(thisConceptName);
            thisConceptFoods = thisConcept.getJSONArray("ids");
            thisConceptNutrientsArray = thisConcept.getJSONArray("nutrients");

            // copies the ids and nutrients, then drops the entry for this food.
            ArrayList<Object> filteredFoodList = new ArrayList<Object>();
            // Copies both arrays together so that index j refers to the same food in each. This
            // relies on ids and nutrients having equal length.
            ArrayList<Object> filteredNutrientsList = new ArrayList<Object>();
            int foodToRemove = -1;
            for (int j=0;j<thisConceptFoods.length();j++) {
                filteredFoodList.add(thisConceptFoods.get(j).toString());
                filteredNutrientsList.add(thisConceptNutrientsArray.get(j));
                // Compares the stored element with the id string, so ids stored as numbers rather
                // than strings never match.
                if (thisConceptFoods.get(j).equals(thisFoodID)) {
                    foodToRemove = j;

                }
            }

            if (foodToRemove != -1) {
                filteredFoodList.remove(foodToRemove);
                filteredNutrientsList.remove(foodToRemove);
            }
            thisConceptFoods = new JSONArray(filteredFoodList);
            thisConceptNutrientsArray = new JSONArray(filteredNutrientsList);

        } catch (JSONException e) {
            // one or more of the objects doesn't exist, so the blank ones are used
        }
        try {
            JSONObject rebuiltThisConceptObject = new JSONObject();
            rebuiltThisConceptObject.put("ids", thisConceptFoods);
            rebuiltThisConceptObject.put("nutrients", thisConceptNutrientsArray);
            thisMealTime.put(thisConceptName, rebuiltThisConceptObject);
            allFavorites.put(thisMealName, thisMealTime);
        } catch (JSONException ignored) {

        }

        //save allFavorites.toString() to preferences!
        setSharedPreferencesString("favorites", allFavorites.toString());
    }


    //#MARK: UI Elements Methods
    public boolean getIsEditingMyMeal() {
        return isEditingMyMeal;
    }
    public void setIsEditingMymeal(boolean isEditing) {
        isEditingMyMeal = isEditing;
    }

    /**
     * Same count as getNumberFoodsInMeal.
     */
    public int getNumberFoodsInMyMeal() {
        // returns the number of foods in My Meal
        return mMeal_foodsInMealArray.size();
    }
    /**
     * Replaces the list and map with new objects, so references obtained earlier from the getters
     * still hold the old contents.
     */
    public void removeAllFoodsFromMeal() {
        mMeal_foodsInMealArray = new ArrayList<>();
        mMeal_mealTotalsHashMap = new HashMap<>();
        resetMyMealRowOpen();
    }

    public ArrayList<Integer> getFoodsInMealArray() {
        return mMeal_foodsInMealArray;
    }
    
    public ArrayList<Integer> getFoodsWithClosedToppingsInMyMeal() {
        return mMeal_foodsWithClosedToppings;
    }
    public void toggleFoodToppingsListOpenClosedForFoodID(int theFoodID) {
        // The index is found once before either branch runs, so a single call either adds or
        // removes the id, never both.
        int theIndex = mMeal_foodsWithClosedToppings.indexOf(theFoodID);
        if (theIndex < 0) {
            // it's not in the list, so add it
            mMeal_foodsWithClosedToppings.add(theFoodID);
        }
        if (theIndex >= 0) {
            // it's in the list, so remove it
            mMeal_foodsWithClosedToppings.remove(theIndex);
        }
    }

    
    
    public HashMap<String, JSONObject> getMealTotalsHashMap() {
        return mMeal_mealTotalsHashMap;
    }
    

    
    /**
     * Overwrites or adds under "food" + id without touching mMeal_foodsInMealArray, so it does not
     * change the meal's order or count.
     */
    public void replaceThisFoodInMealTotalsHashMap(int theFoodID, JSONObject theObject) {
        getMealTotalsHashMap().put("food" + theFoodID, theObject);
    }
    
    public HashMap<String,Double> getNutrientsHashMap(JSONObject nutrientsJSONObject) {
        // this takes in a JSONObject representing nutrients, and converts it to a HashMap.
    
        HashMap<String, Double> nutrientsHashMap = new HashMap<>();
        // Uses getAllNutrientsSlugs, which refreshes mAllNutrientsSlugs as a side effect. Missing,
        // "null" or empty values stay null; other values must parse as numbers.
        for (String nutrientSlug : getAllNutrientsSlugs()) {
            nutrientsHashMap.put(nutrientSlug, null);
            String valueGet = null;
            try {
                valueGet = nutrientsJSONObject.getString(nutrientSlug);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (valueGet != null && !valueGet.equals("null") && !valueGet.equals("")) {
                Double thisValue = Double.parseDouble(valueGet);
                nutrientsHashMap.put(nutrientSlug,thisValue);
            }
        }
        return nutrientsHashMap;
        
    }
    
    public JSONObject putNutrientsHashMapInJSONObject(HashMap<String,Double> foodNutrients, JSONObject parentJSON) {
        // takes in a nutrients hashmap and puts its values in the given JSONObject
        
        for (Map.Entry<String, Double> entry : foodNutrients.entrySet()) {
            // A null value is passed to JSONObject.put, which removes that key rather than storing
            // a null.
            String slug = entry.getKey();
            Double value = entry.getValue();
            
            try {
                parentJSON.put(slug,value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return parentJSON;
    }
    

    
    /**
     * A negative id is ignored. Any other id must already be in the meal map; the checked ids
     * replace the stored list in place.
     */
    public void updateToppingsForFoodInMeal(int theFoodID, JSONArray checkedArray) {
        if (theFoodID < 0) {
            return;
        }
        JSONObject thisFoodObject = mMeal_mealTotalsHashMap.get("food" + theFoodID);
        try {
            JSONObject toppingsObject = thisFoodObject.getJSONObject("toppings");
            toppingsObject.put("checked_ids",checkedArray);
            thisFoodObject.put("toppings",toppingsObject);
            mMeal_mealTotalsHashMap.put("food" + theFoodID, thisFoodObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        

    }

    /**
     * The int is boxed, so contains compares food ids rather than list positions.
     */
    public boolean isFoodInMeal(int theFoodID) {
        
        return mMeal_foodsInMealArray.contains(theFoodID);


    }

    /**
     * Appends without checking for duplicates. Adding an id twice leaves two list entries but only
     * one map entry.
     */
    public void addFoodToMeal(int theFoodID, JSONObject theObject) {
        mMeal_foodsInMealArray.add(theFoodID);
        mMeal_mealTotalsHashMap.put("food"+theFoodID, theObject);
    }

    /**
     * indexOf takes the boxed id, and remove(int) then deletes by position; both structures change
     * only when the food is present.
     */
    public void removeFoodFromMeal(int theFoodID) {
        int theIndex = mMeal_foodsInMealArray.indexOf(theFoodID);
        if (theIndex > -1) {
            mMeal_foodsInMealArray.remove(theIndex);
            mMeal_mealTotalsHashMap.remove("food"+theFoodID);
        }
    }

    public int getNumberFoodsInMeal() {
        return mMeal_foodsInMealArray.size();
    }

    /**
     * Compares as strings through convertJSONArrayToArrayListString, so ids stored as numbers and
     * as strings both match. A food that is not in the meal gives a null object and throws a
     * NullPointerException, which this catch does not handle.
     */
    public boolean isToppingOnFoodInMeal(int theFoodID, int theToppingID) {
        JSONObject thisFoodsObject = mMeal_mealTotalsHashMap.get("food"+theFoodID);
        
        try {
            JSONObject theseToppings = thisFoodsObject.getJSONObject("toppings");
            JSONArray checkedIds = theseToppings.getJSONArray("checked_ids");
            ArrayList<String> cheked_ids_array = convertJSONArrayToArrayListString(checkedIds);
            int thePosition = cheked_ids_array.indexOf(theToppingID + "");
            return thePosition != -1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Toggles the topping in checked_ids and records the new count in "checked". For example, with
     * checked ids [3,5], toggling 5 leaves [3] and sets checked to 1.
     */
    public void addOrRemoveToppingFromFoodInMeal(int theFoodID, int theToppingID) {
        JSONObject thisFoodsObject = mMeal_mealTotalsHashMap.get("food"+theFoodID);

        try {
            JSONObject theseToppings = thisFoodsObject.getJSONObject("toppings");
            JSONArray checkedIds = theseToppings.getJSONArray("checked_ids");
            if (isToppingOnFoodInMeal(theFoodID, theToppingID)) {
                // then we'll remove it from the array
                ArrayList<String> cheked_ids_array = convertJSONArrayToArrayListString(checkedIds);
                int thePosition = cheked_ids_array.indexOf(theToppingID + "");
                checkedIds.remove(thePosition);
            } else {
                // then we'll add it to the array
                checkedIds.put(theToppingID);
            }
            theseToppings.put("checked_ids", checkedIds);
            theseToppings.put("checked", checkedIds.length());
            thisFoodsObject.put("toppings", theseToppings);
            mMeal_mealTotalsHashMap.put("food" + theFoodID, thisFoodsObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The "cachedImages" preference maps filenames to date strings. A missing preference, bad JSON
     * or absent name returns null, which isImageInCacheCurrent treats as not cached.
     */
    private String getCachedTimeForImageNameJSON(String whichImageName) {
        String storedData = getSharedPreferencesString("cachedImages", "");
        try {
            JSONObject jsonObject = new JSONObject(storedData);
            return jsonObject.getString(whichImageName);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Starts from an empty object when the preference is missing or cannot be parsed, so entries
     * stored earlier are dropped in that case.
     */
    private void setCachedTimeForImageNameJSON(String whichImageName, String modDate) {
        JSONObject cachedImages = new JSONObject();
        String storedData = getSharedPreferencesString("cachedImages", "");
        if (!storedData.equals("")) {
            try {
                cachedImages = new JSONObject(storedData);
            } catch (JSONException ignored) {

            }
        }
        try {
            cachedImages.put(whichImageName, modDate);
        } catch (JSONException ignored) {

        }
        setSharedPreferencesString("cachedImages", cachedImages.toString());
    }


    /**
     * Escapes "+", spaces and newlines before taking the part after the last "/" as the filename.
     * DownloadImageTask receives the same escaped URL, so its cache key matches the one checked
     * here. A null or empty URL does nothing.
     */
    void loadImage(String imageURL, String modDate, ImageView inTable) {
        if (imageURL != null && !imageURL.equals("")) {
            String theGroupId = getSharedPreferencesString("groupID", "");

            imageURL = imageURL.replaceAll("\\+", "%2B");
            imageURL = imageURL.replaceAll(" ", "%20");
            imageURL = imageURL.replaceAll("\n", "%0A");

            String filename = imageURL.substring(imageURL.lastIndexOf('/') + 1);

            // Reads from the private directory named by the groupID preference, the same directory
            // saveBitmapToDevice writes to.
            if (isImageInCacheCurrent(filename, modDate)) {
                // it is there, so load it from the location and return
                try {
                    ContextWrapper cw = new ContextWrapper(getApplicationContext());
                    File directory = cw.getDir(theGroupId, MODE_PRIVATE);
                    Bitmap b;
                    File f=new File(directory, filename);
                    FileInputStream in = new FileInputStream(f);
                    b = BitmapFactory.decodeStream(in);
                    in.close();
                    inTable.setImageBitmap(b);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // it is NOT there, so download it
                DownloadImageTask downloadImageTask = new DownloadImageTask(inTable);
                String[] theParams = {imageURL,modDate};
                // Runs on an AsyncTask; the image view is updated later in onPostExecute.
                downloadImageTask.execute(theParams);
            }
        }
    }

    /**
     * Downloads one image off the main thread. Its parameters are the escaped URL and the date
     * string, in that order.
     */
    private class DownloadImageTask extends AsyncTask<String, String, Bitmap> {
        ImageView bmImage;

        DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Runs on a background thread. The date is recorded only after the bitmap has been saved,
         * so a failed save leaves the image marked as not cached and it is fetched again next
         * time. Any failure returns null.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            String modDateField = urls[1];
            String filename = urldisplay.substring(urldisplay.lastIndexOf('/') + 1);
            Bitmap mIcon11 = null;
            try {
                InputStream in = (InputStream) new URL(urldisplay).getContent();
                mIcon11 = BitmapFactory.decodeStream(in);
                if (saveBitmapToDevice(mIcon11, filename)) {
                    setCachedTimeForImageNameJSON(filename, modDateField);
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        /**
         * Runs on the main thread and sets the bitmap even when it is null, which clears the image
         * view.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    private boolean isImageInCacheCurrent(String filename, String modDate) {
        // returns true if cached version has the same modDate
        String cachedModDate = getCachedTimeForImageNameJSON(filename);
        // Compares the stored date with the one supplied by the caller; any difference, including
        // a changed format, counts as stale.
        return cachedModDate != null && cachedModDate.equals(modDate);
    }

    /**
     * Writes the bitmap as PNG, for which the quality argument has no effect. It returns true only
     * after the stream has closed; a null bitmap or a failed open or close returns false.
     */
    private boolean saveBitmapToDevice(Bitmap bitmapImage, String filename) {
        if (bitmapImage == null) return false;
        String theGroupId = getSharedPreferencesString("groupID", "");
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // private app directory named after the group id
        File directory = cw.getDir(theGroupId, MODE_PRIVATE);
        // Create image saving path
        File mypath = new File(directory,filename);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
