/*
 * Builds the rows of a nutrient list. Each entry of cell_types picks one of four row layouts: a
 * toppings count, calories, a carbs/protein/fat trio, or a single generic nutrient. The rows are
 * filled from the value map, which is keyed by nutrient slug. The isViewingPDV flag is fixed at
 * construction and chooses between raw amounts with units and percent-of-daily-value text, both
 * computed by the application object. Tapping a value button only asks the fragment to toggle the
 * mode; this adapter's flag never changes. nutrients_slugs is read at the same position as
 * cell_types, so the two arrays must line up.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

class Universal_Details_Nutrients_ArrayAdapter extends ArrayAdapter<String> {
    private final Universal_Details_Fragment fragment;
    private Context context;
    /**
     * One key per row; it is also the backing array handed to the superclass, so the row count
     * equals its length.
     */
    private final String[] cell_types;
    /**
     * Read by row position, not by generic-row index, so it needs an entry at every position that
     * renders as a generic row.
     */
    private final String[] nutrients_slugs;
    /**
     * Keyed by slug; the calories and trio rows read the fixed keys "calories", "carbohydrates",
     * "protein" and "totalfat".
     */
    private final HashMap<String, Double> nutrients_values;
    private final JSONArray toppings_array;
    private final boolean isViewingPDV;

    Universal_Details_Nutrients_ArrayAdapter(Context context, String[] cell_types, String[] nutrients_slugs, HashMap<String, Double> nutrients_values, JSONArray toppings_array, Universal_Details_Fragment fragment, boolean isViewingPDV)
    {
        // getView is overridden and inflates its own layouts, so the layout passed here does not
        // shape the rows built below.
        super(context, R.layout.cell_details_nutrients_generic, cell_types);
        this.context = context;
        this.cell_types = cell_types;
        this.nutrients_slugs = nutrients_slugs;
        this.nutrients_values = nutrients_values;
        this.toppings_array = toppings_array;
        this.fragment = fragment;
        this.isViewingPDV = isViewingPDV;
    }
    @Override
    public boolean isEnabled(int position) {
        // Only the first toppings position is enabled, and indexOf gives -1 when there is none, so
        // no row is enabled. For example, {calories, carbsproteinfat, toppings, generic} enables
        // position 2 only.
        return Arrays.asList(cell_types).indexOf("cell_details_nutrients_toppings") == position;

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The application object must be a Nutrition, or this cast throws ClassCastException.
        final Nutrition nutrition = (Nutrition) getContext().getApplicationContext();
        // convertView is never reused, so every call loads this font and inflates a fresh row.
        Typeface cellFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        View view = null;
        int cell_type;
        // Maps the row key to a layout code. An unrecognised key gets -1, which falls into the
        // default branch and renders as a generic row.
        switch (cell_types[position]) {
            case "cell_details_nutrients_calories":
                cell_type = 1;
                break;
            case "cell_details_nutrients_carbsproteinfat":
                cell_type = 2;
                break;
            case "cell_details_nutrients_toppings":
                cell_type = 0;
                break;
            case "cell_details_nutrients_generic":
                cell_type = 3;
                break;
            default:
                cell_type = -1;
                break;
        }
        switch (cell_type) {
            case 0:
                view = layoutInflater.inflate(R.layout.cell_details_nutrients_toppings, parent, false);
                final int numtoppings = toppings_array.length();
                final TextView includeToppings_TextView = (TextView) view.findViewById(R.id.includeToppings_TextView);
                includeToppings_TextView.setTypeface(cellFont);
                String includesToppingsText = getContext().getResources().getString(R.string.includes_toppings);
                // Every "X" in the resource string becomes the topping count, and "s" is appended
                // unless the count is exactly 1. So 3 toppings gives the count "3" plus a trailing
                // "s", and 1 topping gets no suffix.
                includeToppings_TextView.setText(includesToppingsText.replace("X", "" + numtoppings) + (numtoppings != 1 ? "s" : ""));
                break;
            case 1:
                view = layoutInflater.inflate(R.layout.cell_details_nutrients_calories, parent, false);

                Button calories_Button = (Button) view.findViewById(R.id.calories_Button);
                calories_Button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only the fragment is notified here; this row keeps showing whatever the
                        // adapter's fixed isViewingPDV selected.
                        fragment.toggleViewingPDV();
                    }
                });

                final TextView caloriesValue_TextView = (TextView) view.findViewById(R.id.caloriesValue_TextView);
                caloriesValue_TextView.setTypeface(cellFont);
                TextView caloriesLabel_TextView = (TextView) view.findViewById(R.id.caloriesLabel_TextView);
                caloriesLabel_TextView.setTypeface(cellFont);

                // The calories row ignores isViewingPDV and always shows the formatted amount.
                caloriesValue_TextView.setText(nutrition.formatNumberForDisplay(nutrients_values.get("calories")));
                break;
            case 2:
                view = layoutInflater.inflate(R.layout.cell_details_nutrients_carbsproteinfat, parent, false);

                Button carbsproteinfat_Button = (Button) view.findViewById(R.id.carbsproteinfat_Button);
                carbsproteinfat_Button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        fragment.toggleViewingPDV();
                    }
                });

                final TextView carbsValue_TextView = (TextView) view.findViewById(R.id.carbsValue_TextView);
                carbsValue_TextView.setTypeface(cellFont);
                TextView carbsUnit_TextView = (TextView) view.findViewById(R.id.carbsUnit_TextView);
                carbsUnit_TextView.setTypeface(cellFont);
                TextView carbsLabel_TextView = (TextView) view.findViewById(R.id.carbsLabel_TextView);
                carbsLabel_TextView.setTypeface(cellFont);

                TextView proteinValue_TextView = (TextView) view.findViewById(R.id.proteinValue_TextView);
                proteinValue_TextView.setTypeface(cellFont);
                TextView proteinUnit_TextView = (TextView) view.findViewById(R.id.proteinUnit_TextView);
                proteinUnit_TextView.setTypeface(cellFont);
                TextView proteinLabel_TextView = (TextView) view.findViewById(R.id.proteinLabel_TextView);
                proteinLabel_TextView.setTypeface(cellFont);

                TextView fatValue_TextView = (TextView) view.findViewById(R.id.fatValue_TextView);
                fatValue_TextView.setTypeface(cellFont);
                TextView fatUnit_TextView = (TextView) view.findViewById(R.id.fatUnit_TextView);
                fatUnit_TextView.setTypeface(cellFont);
                TextView fatLabel_TextView = (TextView) view.findViewById(R.id.fatLabel_TextView);
                fatLabel_TextView.setTypeface(cellFont);

                // All three percent values are computed even when isViewingPDV is false and they
                // go unused.
                final String carbohydratesPercentDailyValue = nutrition.computePercentDailyValue(nutrients_values.get("carbohydrates"), "carbohydrates");
                final String proteinPercentDailyValue = nutrition.computePercentDailyValue(nutrients_values.get("protein"), "protein");
                final String fatPercentDailyValue = nutrition.computePercentDailyValue(nutrients_values.get("totalfat"), "totalfat");

                carbsValue_TextView.setText(isViewingPDV ? carbohydratesPercentDailyValue : nutrition.formatNumberForDisplay(nutrients_values.get("carbohydrates")));
                proteinValue_TextView.setText(isViewingPDV ? proteinPercentDailyValue : nutrition.formatNumberForDisplay(nutrients_values.get("protein")));
                fatValue_TextView.setText(isViewingPDV ? fatPercentDailyValue : nutrition.formatNumberForDisplay(nutrients_values.get("totalfat")));

                // In percent mode the unit comes from the application object. Otherwise it is
                // always grams for all three macronutrients.
                carbsUnit_TextView.setText(isViewingPDV ? nutrition.getPercentOrNullForNutrient("carbohydrates") : "g");
                proteinUnit_TextView.setText(isViewingPDV ? nutrition.getPercentOrNullForNutrient("protein") : "g");
                fatUnit_TextView.setText(isViewingPDV ? nutrition.getPercentOrNullForNutrient("totalfat") : "g");
                break;
            case 3:
            // The default case shares this branch, so unknown row keys also index
            // nutrients_slugs[position] and look up a name and a unit.
            default:
                view = layoutInflater.inflate(R.layout.cell_details_nutrients_generic, parent, false);

                Button nutrient_Button = (Button) view.findViewById(R.id.nutrient_Button);
                nutrient_Button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        fragment.toggleViewingPDV();
                    }
                });

                final TextView nutrientLabel_TextView = (TextView) view.findViewById(R.id.nutrientLabel_TextView);
                nutrientLabel_TextView.setTypeface(cellFont);
                final TextView nutrientValue_TextView = (TextView) view.findViewById(R.id.nutrientValue_TextView);
                nutrientValue_TextView.setTypeface(cellFont);
                final TextView nutrientUnit_TextView = (TextView) view.findViewById(R.id.nutrientUnit_TextView);
                nutrientUnit_TextView.setTypeface(cellFont);

                HashMap<String, String> nutrientsNames = nutrition.getNutrientsNames();
                final HashMap<String, String> nutrientsUnits = nutrition.getNutrientsUnits();

                // The slug is taken at the row's own position, so non-generic positions in
                // nutrients_slugs are simply skipped over.
                final String percentDailyValue = nutrition.computePercentDailyValue(nutrients_values.get(nutrients_slugs[position]), nutrients_slugs[position]);

                // The label, amount and unit all come from maps keyed by the same slug.
                nutrientLabel_TextView.setText(nutrientsNames.get(nutrients_slugs[position]));
                nutrientValue_TextView.setText(isViewingPDV ? percentDailyValue : nutrition.formatNumberForDisplay(nutrients_values.get(nutrients_slugs[position])));
                // The unit matches the value mode: percent text from the application object, or
                // the slug's unit from the units map.
                nutrientUnit_TextView.setText(isViewingPDV ? nutrition.getPercentOrNullForNutrient(nutrients_slugs[position]) : nutrientsUnits.get(nutrients_slugs[position]));
                break;
        }
        // Every branch inflates a layout, so the returned view is never null.
        return view;
    }
}
