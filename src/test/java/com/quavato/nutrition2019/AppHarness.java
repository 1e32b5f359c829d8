package com.quavato.nutrition2019;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import feed.FeedServer;

/** Runs the app from its launcher activity, Splash, against the feed stand-in (stubs/feed). */
public class AppHarness {

    private static FeedServer server;
    private static ActivityController<MainActivity> main;

    /** Starts the stand-in with this menu and makes the emulated device trust its certificate. */
    public static void serve(JSONObject menu) throws Exception {
        server = new FeedServer(menu);
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(FeedServer.clientContext().getSocketFactory());
    }

    public static void stop() {
        server.stop();
    }

    /** Launches Splash as the launcher does. */
    public static Splash splash() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Splash.class);
        return Robolectric.buildActivity(Splash.class, launcher).setup().get();
    }

    /** Launches Splash as the launcher does and returns the MainActivity it opens once its requests return. */
    public static MainActivity launch() {
        Splash splash = splash();
        waitUntil(splash::isFinishing);
        main = next(splash, MainActivity.class);
        return main.get();
    }

    /** The controller of the MainActivity that launch() opened, to take it through its lifecycle. */
    public static ActivityController<MainActivity> mainController() {
        return main;
    }

    /** Creates and shows the activity that the given one started last. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(type.getName() + " was not started", intent != null && type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Runs the main looper until the condition holds, while background requests reach the stand-in. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /** Runs the main looper for this long in real time, so that answers to requests already sent come in. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into target/<name>.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the shown view whose text is exactly this, as a user does: its nearest clickable view gets the click. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        assertTrue("no shown \"" + text + "\"", v != null);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The non-empty texts of the shown views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (!root.isShown()) return out;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** Types the text into the field and presses Enter. */
    public static void enter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** Lets this much time pass on the main looper, so that animations run to their end. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Phone: meal time button, restaurant row, group row; the group's food list once the foods feed answered. */
    public static ListView openFoods(MainActivity main, int mealButton, int concept, int group) {
        main.findViewById(mealButton).performClick();
        idle();
        shadowOf((ListView) main.findViewById(R.id.groups_ListView)).performItemClick(concept);
        idle();
        shadowOf((ListView) main.findViewById(R.id.groups_ListView)).performItemClick(group);
        idle();
        ListView foods = main.findViewById(R.id.foods_ListView);
        waitUntil(() -> foods.getChildCount() > 0);
        return foods;
    }

    /** Phone: ... then the food row; the details' nutrient list once the fooddetails feed answered. */
    public static ListView openFood(MainActivity main, int mealButton, int concept, int group, int food) {
        ListView foods = openFoods(main, mealButton, concept, group);
        String name = text(foods.getChildAt(food), R.id.rowLabel_TextView);
        shadowOf(foods).performItemClick(food);
        idle();
        return waitForDetails(main, name);
    }

    /** The details of this food, once they are the screen on top and their fooddetails answer is in; their nutrient list. */
    public static ListView waitForDetails(FragmentActivity activity, String foodName) {
        View[] details = new View[1];
        waitUntil(() -> {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            Fragment top = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
            details[0] = top instanceof Universal_Details_Fragment ? top.getView() : null;
            return details[0] != null && foodName.equals(text(details[0], R.id.foodname_TextView))
                    && details[0].findViewById(R.id.loading_RelativeLayout).getVisibility() == View.GONE;
        });
        return details[0].findViewById(R.id.nutrients_ListView);
    }

    public static void back(Activity activity, int times) {
        for (int i = 0; i < times; i++) {
            activity.onBackPressed();
            idle();
        }
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
