/*
 * Small helpers that hold no state: reading a package's version code, choosing black or white text
 * for a background colour, greying out menu items, capitalising a word and choosing a plural
 * suffix.
 */
package com.quavato.nutrition2019;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

class GeneralFunctions {
    int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Looks up a fixed package name rather than the calling context's own; if that package
            // is not installed the exception leaves the result at 0.
            versionCode = context.getPackageManager().getPackageInfo("com.quavato.nutrition_uoregon", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // package not found: report version code 0
        }
        return versionCode;
    }

    /**
     * Expects "#RRGGBB", reading the hex pairs at positions 1 to 7. The weights add up to 1, so
     * "#FFFFFF" gives 255 and returns "black", while "#336699" gives about 97 and returns "white".
     */
    String getTextColorWithBackground(String background_color) {
        Integer r = Integer.valueOf(background_color.substring(1,3), 16);
        Integer g = Integer.valueOf(background_color.substring(3,5), 16);
        Integer b = Integer.valueOf(background_color.substring(5,7), 16);
        // perceived brightness of the background color
        double brightness = Math.sqrt(
                r*r*.241  +
                        g*g*.691  +
                        b*b*.068);
        return (brightness > 130) ? "black" : "white";    }

    private void toastAndDismissDialog(Context context, Dialog dialog, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        dialog.cancel();
    }

    void disableAllMenuItems(Context context, Menu menu, boolean disable_all) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(!disable_all);
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate keeps the colour filter on this icon from spreading to other drawables
                // loaded from the same resource.
                drawable.mutate();
                if (!disable_all) drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
                else drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorWhiteDisabledOverPrimary), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Lower-cases the whole string, then upper-cases only the first character: "hELLO" becomes
     * "Hello"; null or empty gives "".
     */
    String ucfirst(String input) {
        String output = "";
        if (input != null && !input.equals("")) {
            input = input.toLowerCase();
            output = input.substring(0, 1).toUpperCase() + (input.length() > 1 ? input.substring(1).toLowerCase() : "");
        }
        return output;
    }

    /**
     * Plural suffix for a count: 1 gives "", while 0 and 2 give "s".
     */
    String sOrNot(int numWarnings) {
        return (numWarnings == 1 ? "" : "s");
    }
}
