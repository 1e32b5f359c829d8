/*
 * Shows a loading screen while three server feeds (settings, hierarchy, favorites) are fetched in
 * parallel, then hands off to MainActivity. onCreate locks tablets to landscape, may start Flurry
 * analytics, and fires all three requests at once. Each request's callback stores its payload in
 * the shared Nutrition application object, sets its own flag, and calls checkProgress. Whichever
 * callback completes the third flag triggers segue, which starts MainActivity and finishes this
 * screen.
 */
package com.quavato.nutrition2019;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Entry screen that fires three server requests and opens MainActivity only once all three have
 * returned a non-null response; a request that fails is sent again.
 */
public class Splash extends AppCompatActivity {
    /**
     * Application-wide state object that receives the fetched payloads; it is assigned in onCreate
     * before any request is sent, so every callback can use it.
     */
    protected Nutrition mNutrition;

    /**
     * Each flag turns true only in its own request's callback, and only for a non-null response. A
     * null response leaves it false and, unless the screen is closing, sends that request again
     * after RETRY_DELAY_MS.
     */
    boolean isSettingsLoaded = false;
    boolean isHierarchyLoaded = false;
    boolean isFavoritesLoaded = false;
    /**
     * Milliseconds to wait before resending a request whose response was null (3000 ms = 3 s).
     */
    static final long RETRY_DELAY_MS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException unless the app's application object is a Nutrition.
        mNutrition = (Nutrition) getApplicationContext();
        if (mNutrition.isTablet(this)) {setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}

        // startFlurry may clear USE_FLURRY, so the flag is checked here and again inside that
        // method.
        if (mNutrition.USE_FLURRY) {
            startFlurry();
        }
        getData();
    }

    void startFlurry() {
        String FlurryAPIKey = mNutrition.getFlurryAPIKey();
        // An empty key switches analytics off on the shared application object, so later
        // USE_FLURRY checks elsewhere also skip Flurry.
        if (FlurryAPIKey.equals("")) {
            mNutrition.USE_FLURRY = false;
        }
        if (mNutrition.USE_FLURRY) {
            FlurryAgent.Builder flurryAgent = new FlurryAgent.Builder().withLogEnabled(true);
            flurryAgent.build(Splash.this, FlurryAPIKey);
        }
    }

    public void segue() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        setContentView(R.layout.activity_main);
        if (mNutrition.DEBUG) {System.out.println("***** SEGUE");}
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    /**
     * The three calls do not wait on each other and may complete in any order, which is why each
     * has its own flag.
     */
    void getData() {
        getSettingsData();
        getHierarchyData();
        getFavoritesData();
    }

    void getSettingsData() {
        if (mNutrition.DEBUG) {
            System.out.println("***** getSettingsData");
        }
        TalkToServer talk_to_server = new TalkToServer();
        HashMap post_data = new HashMap();
        post_data.put("feed", "settings");
        talk_to_server.new POST(getApplicationContext()) {
            @Override
            protected void onPreExecute() {
                // Runs before every attempt, retries included, so the flag is false while a
                // request is in flight.
                isSettingsLoaded = false;
                super.onPreExecute();
            }
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                if (response != null) {
                    if(mNutrition.DEBUG) { System.out.println("response = "+response); }
                    mNutrition.setSettingsString(response);
                    // Must follow setSettingsString, since the search nutrients are initialised
                    // after the new settings are stored.
                    mNutrition.initializeSearchNutrients();
                    isSettingsLoaded = true;
                } else if (!isFinishing()) {
                    // Each retry builds a fresh request through getSettingsData; retries repeat
                    // every 3 s for as long as the activity is not finishing.
                    new Handler(Looper.getMainLooper()).postDelayed(Splash.this::getSettingsData, RETRY_DELAY_MS);
                }
                // Also called after a failure, but only a success can make all three flags true.
                checkProgress();
            }
        }.execute(post_data);
    }

    private void getHierarchyData() {
        if (mNutrition.DEBUG) {
            System.out.println("***** getHierarchyData");
        }
        TalkToServer talk_to_server = new TalkToServer();
        HashMap post_data = new HashMap();
        post_data.put("feed", "hierarchy");
        talk_to_server.new POST(getApplicationContext()) {
            @Override
            protected void onPreExecute() {
                isHierarchyLoaded = false;
                super.onPreExecute();
            }
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                if (response != null) {
                    if(mNutrition.DEBUG) { System.out.println("response = "+response); }
                    mNutrition.setHierarchyString(response);
                    isHierarchyLoaded = true;
                } else if (!isFinishing()) {
                    new Handler(Looper.getMainLooper()).postDelayed(Splash.this::getHierarchyData, RETRY_DELAY_MS);
                }
                checkProgress();
            }
        }.execute(post_data);
    }

    private void getFavoritesData() {
        if (mNutrition.DEBUG) {
            System.out.println("***** getFavoritesData");
        }
        TalkToServer talk_to_server = new TalkToServer();
        HashMap post_data = new HashMap();
        post_data.put("feed", "favorites");
        // The request sends the user's current favorite foods, so the response can carry nutrient
        // data for them.
        post_data.put("favorites", mNutrition.getFavoriteFoodsStringForFeed(true));
        talk_to_server.new POST(getApplicationContext()) {
            @Override
            protected void onPreExecute() {
                isFavoritesLoaded = false;
                super.onPreExecute();
            }
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                if (response != null) {
                    if(mNutrition.DEBUG) { System.out.println("response = "+response); }
                    mNutrition.updateFavoritesNutrientData(response);
                    isFavoritesLoaded = true;
                } else if (!isFinishing()) {
                    new Handler(Looper.getMainLooper()).postDelayed(Splash.this::getFavoritesData, RETRY_DELAY_MS);
                }
                checkProgress();
            }
        }.execute(post_data);
    }

    /**
     * Example: settings and hierarchy succeed, favorites fails once; checkProgress does nothing
     * until the favorites retry succeeds, and that callback calls segue.
     */
    void checkProgress() {
        if ( isSettingsLoaded && isHierarchyLoaded && isFavoritesLoaded ) {
                segue();
        }
    }
}
