/*
 * Lists the places where one food is served, one row per place, grouped under section headers by
 * title. The title, name, meal ID and concept ID arrays are parallel, read at the same position
 * for each row, and the names array sets the item count. A row shows the favorite marker only when
 * the Nutrition application object reports the food as a favorite for that row's meal and concept.
 */
package com.quavato.nutrition2019;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

class Locate_ServedAt_ArrayAdapter extends ArrayAdapter<String> {
    private Context context;
    private final int foodID;
    private final String[] servedAt_names;
    private final String[] servedAt_titles;
    private final String[] servedAt_mealIDs;
    private final String[] servedAt_conceptIDs;

    Locate_ServedAt_ArrayAdapter(Context context, int foodID, String[] servedAt_titles, String[] servedAt_names, String[] servedAt_mealIDs, String[] servedAt_conceptIDs) {
        // Passes servedAt_names as the item list, so the row count follows its length and the
        // other three arrays must be at least as long.
        super(context, R.layout.cell_locate_food, servedAt_names);
        this.context = context;
        this.foodID = foodID;
        this.servedAt_titles = servedAt_titles;
        this.servedAt_names = servedAt_names;
        this.servedAt_mealIDs = servedAt_mealIDs;
        this.servedAt_conceptIDs = servedAt_conceptIDs;
    }

    @NotNull
    @Override
    public View getView(int position, View convertView, @NotNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        Nutrition mNutrition = (Nutrition) getContext().getApplicationContext();

        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.cell_locate_food, parent, false);

        Typeface helveticaNeueCondensedBold = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        RelativeLayout sectionHeader_RelativeLayout = rowView.findViewById(R.id.sectionHeader_RelativeLayout);
        // show the section header only on the first row of each title
        sectionHeader_RelativeLayout.setVisibility(View.VISIBLE);
        // Relies on rows with the same title being adjacent: titles A, A, B give headers on rows 0
        // and 2 only.
        if (position > 0 && servedAt_titles[position - 1].equals(servedAt_titles[position])) {
            sectionHeader_RelativeLayout.setVisibility(View.GONE);
        }

        TextView sectionLabel_TextView = rowView.findViewById(R.id.sectionLabel_TextView);

        sectionLabel_TextView.setText(servedAt_titles[position]);

        TextView rowLabel_TextView = rowView.findViewById(R.id.rowLabel_TextView);
        rowLabel_TextView.setTypeface(helveticaNeueCondensedBold);
        rowLabel_TextView.setText(servedAt_names[position]);

        ImageView favorite_ImageView = rowView.findViewById(R.id.favorite_ImageView);
        // Meal and concept IDs are kept as text and parsed here, so a non-numeric entry throws
        // NumberFormatException when the row is drawn.
        if (mNutrition.isFoodInFavoritesForMealTime(foodID, Integer.parseInt(servedAt_mealIDs[position]), Integer.parseInt(servedAt_conceptIDs[position])))
            favorite_ImageView.setVisibility(View.VISIBLE);
        else favorite_ImageView.setVisibility(View.INVISIBLE);
        // Color.parseColor throws IllegalArgumentException if the accent colour string is not in a
        // form it reads, such as "#RRGGBB".
        favorite_ImageView.setColorFilter(Color.parseColor(mNutrition.getAccentColor()));

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
