/*
 * Draws one row per food from parallel arrays indexed by position: the name in a condensed bold
 * font, shown at quarter opacity when its meets_criteria value is "no", and a favorite mark tinted
 * with the accent color. The mark is shown only when the Nutrition application reports the food as
 * a favorite for the mealtime and concept given to the constructor.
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
import android.widget.TextView;

import java.util.Locale;

class Search_Food_ArrayAdapter extends ArrayAdapter<String> {

    private final String[] foodIDs;
    private final String[] foodNames;
    private final String[] foodMeetsCriteria;
    private final int mealtime;
    private final int concept;
    private Context context;

    Search_Food_ArrayAdapter(Context context, String[] foodIDs, String[] foodNames, String[] foodMeetsCriteria, int mealtime, int concept) {
        // foodNames is passed to the superclass, so the row count equals its length.
        super(context, R.layout.cell_search_food, foodNames);
        this.context = context;
        this.foodIDs = foodIDs;
        this.foodNames = foodNames;
        this.foodMeetsCriteria = foodMeetsCriteria;
        this.mealtime = mealtime;
        this.concept = concept;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The application context must be the Nutrition class, since the favorite check and accent
        // color come from it.
        Nutrition nutrition = (Nutrition) getContext().getApplicationContext();
        View rowView = inflater.inflate(R.layout.cell_search_food, parent, false);
        Typeface customFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        TextView rowLabel_TextView = rowView.findViewById(R.id.rowLabel_TextView);
        rowLabel_TextView.setTypeface(customFont);
        rowLabel_TextView.setText(foodNames[position]);
        // Only the exact text "no" dims the row; any other value, including an empty string, shows
        // it at full opacity.
        if (foodMeetsCriteria[position].equals("no")) {
            rowLabel_TextView.setAlpha(0.25f);
        } else {
            rowLabel_TextView.setAlpha(1.0f);
        }

        ImageView favorite_ImageView = rowView.findViewById(R.id.favorite_ImageView);
        // The food id must be numeric text; INVISIBLE rather than GONE keeps the icon's space so
        // names line up whether or not the food is a favorite.
        if (nutrition.isFoodInFavoritesForMealTime(Integer.parseInt(foodIDs[position]), mealtime, concept)) {
            favorite_ImageView.setVisibility(View.VISIBLE);
        } else {
            favorite_ImageView.setVisibility(View.INVISIBLE);
        }
        favorite_ImageView.setColorFilter(Color.parseColor(nutrition.getAccentColor()));

        return rowView;
    }
}
