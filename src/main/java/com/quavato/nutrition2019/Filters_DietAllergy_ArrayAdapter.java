/*
 * Builds each row of the diet/allergy filter list from a tri-state value per key held in the app's
 * search map: 0 off, 1 "has", 2 "does not have". The row button toggles between off and 1; the
 * yes/no switch and its two buttons choose between 1 and 2. Every change is written both into the
 * map fetched for the row and through putSearchDietAllergyValueForKey. The icon and label come
 * from the settings JSON entry "icon" + position. Listeners find their row's views through integer
 * tags offset from the position by 100, 200, 300 and 400.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row is inflated from scratch on each getView call; convertView is never reused.
 */
class Filters_DietAllergy_ArrayAdapter extends ArrayAdapter<String> {

    /**
     * Used for the inflater, the font assets and colour lookups.
     */
    private Context context;
    /**
     * Used only to detect the last row; the row keys themselves are read again from Nutrition, so
     * both lists must match by position.
     */
    private final String[] dietallergy_keys;

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable; only the controls inside each row react to touches
        return false;
    }

    Filters_DietAllergy_ArrayAdapter(Context context, String[] dietallergy_keys) {
        super(context, R.layout.cell_filters_dietallergy, dietallergy_keys);
        this.context = context;
        this.dietallergy_keys = dietallergy_keys;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Nutrition mNutrition = (Nutrition)getContext().getApplicationContext();

        //GET VALUES
        JSONObject settings_object = mNutrition.getSettingsObject();
        // Defaults for a failed JSON lookup. Fields are read in order, so a lookup that stops
        // part-way keeps the earlier values; e.g. a missing "color" leaves "#FFFFFF" while label,
        // type, display and image are kept.
        String label = "";
        String type = "url";
        String display = "";
        String image_yyyymmddhhmmss = "";
        String color = "#FFFFFF";
        try {
            JSONObject icon_data_object = settings_object.getJSONObject("icon_data");
            // Icon entries are matched by position, e.g. row 3 reads "icon3", so their order must
            // match the key order.
            JSONObject icon_data_key_object = icon_data_object.getJSONObject("icon" + position);
            label = icon_data_key_object.getString("label");
            type = icon_data_key_object.getString("type");
            display = icon_data_key_object.getString("display");
            image_yyyymmddhhmmss = icon_data_key_object.getString("image_yyyymmddhhmmss");
            color = icon_data_key_object.getString("color");
        } catch (JSONException e) {
            // The error is only printed, and the row is still built with whatever values were
            // read.
            e.printStackTrace();
        }
        //GET VALUES

        View rowView = inflater.inflate(R.layout.cell_filters_dietallergy, parent, false);

        // CUSTOM FONTS
        final String typeface = "HelveticaNeue-CondensedBold.ttf";
        Context c = context.getApplicationContext();
        // The font is loaded from assets again on every getView call; Locale.US keeps the path
        // format independent of the device locale.
        final Typeface aTypefaceForThisCell = Typeface.createFromAsset(c.getAssets(), String.format(Locale.US, "fonts/%s", typeface));

        // We need to have all the values from Nutrition
        final ArrayList<String> dietallergy_keys_arraylist = mNutrition.getDietAllergyKeys();
        final HashMap<String,Integer> dietallergy_allergy_shared_preferences = mNutrition.getSearchDietAllergy();
        String row_key = dietallergy_keys_arraylist.get(position);
        // 0 = not used, 1 = has, 2 = does not have
        final int preference_value = dietallergy_allergy_shared_preferences.get(row_key);

        // ROW HEADER
        final ImageView checkmark_ImageView = (ImageView) rowView.findViewById(R.id.checkmark_ImageView);
        // Values 1 and 2 both count as an active filter.
        if (preference_value != 0) {
            checkmark_ImageView.setImageResource(R.drawable.ic_checkmark_on_24dp);
        }
        else {
            checkmark_ImageView.setImageResource(R.drawable.ic_checkmark_off_24dp);
        }
        // Color.parseColor throws IllegalArgumentException if the accent colour string cannot be
        // parsed.
        checkmark_ImageView.setColorFilter(Color.parseColor(mNutrition.getAccentColor()));

        // GET IMAGE
        ImageView icon_coverImageView = (ImageView) rowView.findViewById(R.id.iconCover_ImageView);
        icon_coverImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
        TextView icon_TextView = (TextView) rowView.findViewById(R.id.icon_TextView);
        icon_TextView.setTypeface(aTypefaceForThisCell);
        // Icons of type "url" show no text; any other type shows its display string on the
        // coloured circle.
        icon_TextView.setText(type.equals("url") ?  "" : display);
        icon_TextView.setBackgroundColor(Color.parseColor(color));
        GeneralFunctions generalFunctions = new GeneralFunctions();
        String text_color_contrast = generalFunctions.getTextColorWithBackground(color);
        // Any answer other than "white" gives black text.
        if (text_color_contrast.equals("white")) {
            // Draw White Text
            icon_TextView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        } else {
            // Draw Black Text
            icon_TextView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        }
        // An image is requested only for "url" icons with a non-empty image_yyyymmddhhmmss, and
        // the display value is passed to loadImage.
        if (type.equals("url") && image_yyyymmddhhmmss.equals("") == false) {
            mNutrition.loadImage(display, image_yyyymmddhhmmss, icon_coverImageView);
        }
        //GET IMAGE

        // GET LABEL
        TextView rowLabel_TextView = (TextView) rowView.findViewById(R.id.rowLabel_TextView);
        rowLabel_TextView.setTypeface(aTypefaceForThisCell);
        rowLabel_TextView.setText(label);
        //GET LABEL

        // ALPHA
        RelativeLayout alpha_RelativeLayout = (RelativeLayout)rowView.findViewById(R.id.alpha_RelativeLayout);
        // Opacity of alpha_RelativeLayout: 0 for an active filter, 0.75 when off.
        if (preference_value != 0) {
            alpha_RelativeLayout.setAlpha(0.0f);
        }
        else {
            alpha_RelativeLayout.setAlpha(0.75f);
        }

        // YES/NO
        RelativeLayout switch_RelativeLayout = (RelativeLayout)rowView.findViewById(R.id.switch_RelativeLayout);
        if (preference_value != 0) {
            switch_RelativeLayout.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the row height the same whether or not the yes/no
            // area is shown.
            switch_RelativeLayout.setVisibility(View.INVISIBLE);
        }

        final TextView yesno_yes_TextView = (TextView) rowView.findViewById(R.id.yesno_yes_TextView);
        final TextView yesno_no_TextView = (TextView) rowView.findViewById(R.id.yesno_no_TextView);
        // Example for position 2: toggle 102, switch 202, yes 302, no 402. Lookups search only
        // inside this row, so only uniqueness within the row matters.
        yesno_yes_TextView.setTag(position + 300);
        yesno_no_TextView.setTag(position + 400);
        // "Yes" is dark only for 1 and "No" only for 2; with 0 both are gray.
        yesno_yes_TextView.setTextColor(ContextCompat.getColor(context, preference_value == 1 ? R.color.colorBlack : R.color.colorLightGray));
        yesno_no_TextView.setTextColor(ContextCompat.getColor(context, preference_value == 2 ? R.color.colorBlack : R.color.colorLightGray));
        // Each tag is unique per row so the listeners can find the views of their own row
        final Switch yesno_Switch = (Switch) rowView.findViewById(R.id.yesno_Switch);
        // Checked for 0 and 1, unchecked only for 2. It is set before the listener is attached, so
        // building the row does not fire a write.
        yesno_Switch.setChecked(preference_value != 2);

        yesno_Switch.setTag(position + 200);// tag is set
        yesno_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Recovers the row position by removing the 200 offset from the switch's tag.
                int position = (int)buttonView.getTag() - 200;
                String row_key = dietallergy_keys_arraylist.get(position);
                // Only 1 or 2 can come from the switch; turning the filter off is done by the row
                // button.
                dietallergy_allergy_shared_preferences.put(row_key, isChecked ? 1 : 2);
                mNutrition.putSearchDietAllergyValueForKey(row_key,isChecked ? 1 : 2);

                // Access the TextViews for Yes & No from the current view
                TextView loop_yesno_yes_TextView = (TextView) rowView.findViewWithTag(position + 300);
                TextView loop_yesno_no_TextView = (TextView) rowView.findViewWithTag(position + 400);
                loop_yesno_yes_TextView.setTextColor(ContextCompat.getColor(context, isChecked ? R.color.colorBlack : R.color.colorLightGray));
                loop_yesno_no_TextView.setTextColor(ContextCompat.getColor(context, isChecked ? R.color.colorLightGray : R.color.colorBlack));

                // We have changed the criteria
                if (!mNutrition.getIsPhone()) {
                    mNutrition.mFilterCriteriaHaveChanged = true;
                }
            }});

        // We send the event to the switch to change it either way
        Button yesno_no_Button = (Button) rowView.findViewById(R.id.yesno_no_Button);
        yesno_no_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton fires its listener only on a real change, so tapping No when the
                // value is already 2 writes nothing.
                yesno_Switch.setChecked(false);
            }
        });

        // We send the event to the switch to change it either way
        Button yesno_yes_Button = (Button) rowView.findViewById(R.id.yesno_yes_Button);
        yesno_yes_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesno_Switch.setChecked(true);
            }
        });

        // TAG: R.id.footerRule_ImageView
        ImageView footerRule_ImageView = (ImageView) rowView. findViewById(R.id.footerRule_ImageView);
        // The divider is hidden on the last row only, e.g. position 5 of 6 keys.
        if (position == dietallergy_keys.length - 1) {
            footerRule_ImageView.setVisibility(View.GONE);
        }
        else {
            footerRule_ImageView.setVisibility(View.VISIBLE);
        }

        // BUTTON
        Button toggle_Button = (Button) rowView.findViewById(R.id.toggle_Button);
        // The 100 offset lets the click listener recover the position from the clicked view.
        toggle_Button.setTag(position + 100);

        toggle_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag() - 100;

                // We need to have all the values from Nutrition
                String row_key = dietallergy_keys_arraylist.get(position);
                // Reads the current value from the map instead of the captured preference_value,
                // which is out of date after the first click.
                int preference_value = dietallergy_allergy_shared_preferences.get(row_key);

                // 0 becomes 1; 1 and 2 both become 0, so re-enabling always starts at "has".
                switch (preference_value) {
                    case 0:
                        checkmark_ImageView.setImageResource(R.drawable.ic_checkmark_on_24dp);
                        alpha_RelativeLayout.setAlpha(0.0f);
                        switch_RelativeLayout.setVisibility(View.VISIBLE);
                        dietallergy_allergy_shared_preferences.put(row_key,1);
                        mNutrition.putSearchDietAllergyValueForKey(row_key, 1);

                        // Set the local switch to true as default
                        Switch yesno_Switch = (Switch)rowView.findViewWithTag(position + 200);
                        // If the switch was left unchecked by an earlier value of 2, this fires
                        // the switch listener, which writes 1 again. If it was already checked,
                        // nothing fires and the colours are set below.
                        yesno_Switch.setChecked(true);

                        break;
                    case 1:
                    case 2:
                        checkmark_ImageView.setImageResource(R.drawable.ic_checkmark_off_24dp);
                        alpha_RelativeLayout.setAlpha(0.75f);
                        switch_RelativeLayout.setVisibility(View.INVISIBLE);
                        dietallergy_allergy_shared_preferences.put(row_key,0);
                        mNutrition.putSearchDietAllergyValueForKey(row_key, 0);
                        break;
                }

                // Access the TextViews for Yes & No from the current view
                TextView loop_yesno_yes_TextView = (TextView) rowView.findViewWithTag(position + 300);
                TextView loop_yesno_no_TextView = (TextView) rowView.findViewWithTag(position + 400);
                // Value 1 gives a dark "Yes"; 0 and 2 both give a dark "No".
                loop_yesno_yes_TextView.setTextColor(ContextCompat.getColor(context, dietallergy_allergy_shared_preferences.get(row_key) == 1 ? R.color.colorBlack : R.color.colorLightGray));
                loop_yesno_no_TextView.setTextColor(ContextCompat.getColor(context, dietallergy_allergy_shared_preferences.get(row_key) == 1 ? R.color.colorLightGray : R.color.colorBlack));

                // We have changed the criteria
                if (!mNutrition.getIsPhone()) {
                    mNutrition.mFilterCriteriaHaveChanged = true;
                }
            }
        });

        return rowView;
    }
}
