/*
 * Renders read-only diet and allergy rows for a details screen. The row count comes from
 * dietallergy_keys, but each row's label, slug and icon come from the app-wide settings object,
 * under "icon_data" and then "icon" plus the position. The slug is then looked up in
 * dietallergy_values, where "1" marks the item as applying; that picks the checkmark and whether
 * the alpha overlay shows. An icon is either text on a colored background or an image loaded
 * through the global Nutrition object.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class Universal_Details_DietAllergy_ArrayAdapter extends ArrayAdapter<String> {

    // =================
    // === Variables ===
        // === Context ===
        private Context context;

        // === Data ===
        private final String[] dietallergy_keys;
        /**
         * Maps an icon slug to its value; only "1" counts as applying.
         */
        private final HashMap<String, String> dietallergy_values;


    Universal_Details_DietAllergy_ArrayAdapter(Context context, String[] dietallergy_keys, HashMap<String, String> dietallergy_values) {

        // Keys only set the row count; row content is looked up by position in the settings.
        super(context, R.layout.cell_details_dietallergy, dietallergy_keys);

        this.context = context;

        this.dietallergy_keys = dietallergy_keys;
        this.dietallergy_values = dietallergy_values;

    }


    @Override public View getView(final int position, View view, final ViewGroup parent) {

        // === Set Layout ===
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // === Global ===
        final Nutrition global = (Nutrition) getContext().getApplicationContext();


        // === Defaults remain for any field not read before a parse error ===
        String label = "";
        String slug = "";
        String type = "url";
        String display = "";
        String image = "";
        String color = "#FFFFFF";

        try {

            // === Get icon Data ===
            JSONObject iconData_object = global.getSettingsObject().getJSONObject("icon_data");

            // Row n shows entry "icon" + n, so the settings' icon order decides which item each
            // row shows.
            JSONObject individualIcon_object = iconData_object.getJSONObject("icon" + position);

            label = individualIcon_object.getString("label");
            slug = individualIcon_object.getString("slug");
            type = individualIcon_object.getString("type");
            display = individualIcon_object.getString("display");
            image = individualIcon_object.getString("image_yyyymmddhhmmss");
            color = individualIcon_object.getString("color");

        }catch (JSONException e) {e.printStackTrace();}



        view = layoutInflater.inflate(R.layout.cell_details_dietallergy, parent, false);


        Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));


        RelativeLayout alpha_RelativeLayout = view.findViewById(R.id.alpha_RelativeLayout);
        // A value of "1" means the item applies. Any other value, or none for the slug, shows the
        // alpha overlay.
        if (!"1".equals(dietallergy_values.get(slug))) {alpha_RelativeLayout.setVisibility(View.VISIBLE);}else {alpha_RelativeLayout.setVisibility(View.GONE);}


        TextView rowLabel_TextView = view.findViewById(R.id.rowLabel_TextView);
        rowLabel_TextView.setTypeface(typeface);
        rowLabel_TextView.setText(label);


        ImageView iconCover_ImageView = view.findViewById(R.id.iconCover_ImageView);
        iconCover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);

        TextView icon_TextView = view.findViewById(R.id.icon_TextView);
        icon_TextView.setTypeface(typeface);
        // For "url" icons the text stays empty and the image supplies the icon; any other type
        // shows display as text.
        icon_TextView.setText(type.equals("url") ? "" : display);

        icon_TextView.setBackgroundColor(Color.parseColor(color));

        // Picks white or black text by what GeneralFunctions returns for the background color; any
        // answer other than "white" gives black.
        icon_TextView.setTextColor(ContextCompat.getColor(context, new GeneralFunctions().getTextColorWithBackground(color).equals("white") ? R.color.colorWhite : R.color.colorBlack));

        // Only url icons with a non-empty image value are loaded; display and image go to
        // loadImage, with the cover view as the target.
        if (type.equals("url") && !image.equals("")) {

            global.loadImage(display, image, iconCover_ImageView);

        }


        ImageView checkmark_ImageView = view.findViewById(R.id.checkmark_ImageView);
        checkmark_ImageView.setColorFilter(Color.parseColor(global.getAccentColor()));

        // Same "1" test as the overlay: a check mark when the item applies, a close mark
        // otherwise.
        if (dietallergy_values.get(slug).equals("1")) {checkmark_ImageView.setImageResource(R.drawable.ic_check_24dp);} else {checkmark_ImageView.setImageResource(R.drawable.ic_close_24dp);}


        ImageView footerRule_ImageView = view.findViewById(R.id.footerRule_ImageView);
        // The last row hides its footer rule.
        if (position == dietallergy_keys.length - 1) {footerRule_ImageView.setVisibility(View.GONE);} else {footerRule_ImageView.setVisibility(View.VISIBLE);}


        return view;

    }


    /**
     * Rows cannot be clicked or selected.
     */
    @Override public boolean isEnabled(int position) {return false;}

}
