/*
 * Builds the rows of the nutrient filter list, one per nutrient, each with a minimum and a maximum
 * field whose values are stored in the shared Nutrition application object. getView fills a fresh
 * row from those stored values. It then attaches text watchers that parse each edit with
 * parseBound, write the result back and call refreshRow to restyle the row. refreshRow reads both
 * stored bounds again, dims or brightens the labels and picks the wording shown above the fields.
 * Enter, the D-pad centre key or a tap on the row label clears focus and hides the soft keyboard
 * through clearFocusAndHideKeyboard.
 */
package com.quavato.nutrition2019;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Locale;

class Filters_Nutrients_ArrayAdapter extends ArrayAdapter<String> {
    // value stored for a min/max filter field that is empty
    private static final double NUTR_VALUE_EMPTY = -1.0;

    private Context context;
    /**
     * Slugs backing the adapter's items; getView indexes this array by position to look up each
     * row's name and unit, and its length marks which row is last.
     */
    private final String[] all_nutrients_slugs;

    Filters_Nutrients_ArrayAdapter(Context context, String[] all_nutrients_slugs) {
        super(context, R.layout.cell_filters_nutrient, all_nutrients_slugs);
        this.context = context;
        this.all_nutrients_slugs = all_nutrients_slugs;
    }

    @NotNull
    @Override
    public View getView(final int position, View convertView, @NotNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final Nutrition mNutrition = (Nutrition) getContext().getApplicationContext();

        HashMap<String, String> nutrientsNames = mNutrition.getNutrientsNames();
        HashMap<String, String> nutrientsUnits = mNutrition.getNutrientsUnits();

        // Each call inflates a new row instead of reusing convertView, so the watchers and
        // listeners attached below never pile up on a recycled view.
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.cell_filters_nutrient, parent, false);

        Typeface helveticaNeueCondensedBold = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));
        final String nutrient_slug = mNutrition.getAllNutrientsSlugs().get(position);
        final double min = mNutrition.getValueForSearchNutrientsMinMax(nutrient_slug, "min");
        final double max = mNutrition.getValueForSearchNutrientsMinMax(nutrient_slug, "max");

        final TextView rowLabel_TextView = rowView.findViewById(R.id.rowLabel_TextView);
        rowLabel_TextView.setTypeface(helveticaNeueCondensedBold);
        rowLabel_TextView.setText(nutrientsNames.get(all_nutrients_slugs[position]));
        rowLabel_TextView.setAlpha(0.25f);

        final TextView minSuper_TextView = rowView.findViewById(R.id.minSuper_TextView);
        minSuper_TextView.setText("");
        final TextView maxSuper_TextView = rowView.findViewById(R.id.maxSuper_TextView);
        maxSuper_TextView.setText("");
        final TextView minUnitLabel_TextView = rowView.findViewById(R.id.minUnitLabel_TextView);
        minUnitLabel_TextView.setText(nutrientsUnits.get(all_nutrients_slugs[position]));
        minUnitLabel_TextView.setAlpha(0.25f);
        final TextView maxUnitLabel_TextView = rowView.findViewById(R.id.maxUnitLabel_TextView);
        maxUnitLabel_TextView.setText(nutrientsUnits.get(all_nutrients_slugs[position]));
        maxUnitLabel_TextView.setAlpha(0.25f);

        final EditText minValue_EditText = rowView.findViewById(R.id.minValue_EditText);
        // The text is set before the watcher is added, so filling the field with the stored value
        // does not trigger a write back to the stored filter.
        minValue_EditText.setText(mNutrition.formatNumberForFiltersEditText(min));

        // Runs after every change, including partial input: typing "1", "12" and then "12." stores
        // 1.0, 12.0 and 12.0 in turn, and clearing the field stores NUTR_VALUE_EMPTY, so the
        // stored minimum follows the visible text.
        minValue_EditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                String input = s.toString();
                double value = parseBound(input);
                mNutrition.setValueForSearchNutrientsMinMax(nutrient_slug, "min", value);
                // The change flag is raised only when getIsPhone returns false; otherwise only the
                // stored value is updated.
                if (!mNutrition.getIsPhone()) {
                    mNutrition.mFilterCriteriaHaveChanged = true;
                }

                // Restyles the row from the value just written, so the labels follow each
                // keystroke.
                refreshRow(nutrient_slug, rowLabel_TextView, minSuper_TextView, minUnitLabel_TextView, maxSuper_TextView, maxUnitLabel_TextView, mNutrition);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        minValue_EditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(@NotNull View v, int keyCode, @NotNull KeyEvent event) {
                // Acting only on ACTION_DOWN handles each key press once rather than on both down
                // and up; returning false leaves the key to the field's default handling as well.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            clearFocusAndHideKeyboard(v,minValue_EditText);
                            break;
                    }
                }
                return false;
            }
        });

        final EditText maxValue_EditText = rowView.findViewById(R.id.maxValue_EditText);
        maxValue_EditText.setText(mNutrition.formatNumberForFiltersEditText(max));
        // Mirrors the minimum watcher but stores under "max"; both watchers end in the same
        // refreshRow call, so changing either side can change the wording over both fields.
        maxValue_EditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                String input = s.toString();
                double value = parseBound(input);
                mNutrition.setValueForSearchNutrientsMinMax(nutrient_slug, "max", value);
                if (!mNutrition.getIsPhone()) {
                    mNutrition.mFilterCriteriaHaveChanged = true;
                }

                refreshRow(nutrient_slug, rowLabel_TextView, minSuper_TextView, minUnitLabel_TextView, maxSuper_TextView, maxUnitLabel_TextView, mNutrition);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        maxValue_EditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(@NotNull View v, int keyCode, @NotNull KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            clearFocusAndHideKeyboard(v, maxValue_EditText);
                            break;
                    }
                }
                return false;
            }
        });

        ImageView footerRule_ImageView = rowView.findViewById(R.id.footerRule_ImageView);
        // The rule under a row is hidden only at the last position, so the list ends without a
        // trailing line.
        if (position == (all_nutrients_slugs.length - 1)) {
            footerRule_ImageView.setVisibility(View.GONE);
        } else {
            footerRule_ImageView.setVisibility(View.VISIBLE);
        }

        // Tapping the row label clears focus from both fields and hides the keyboard, a way to
        // finish editing without the Enter key.
        View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusAndHideKeyboard(v,minValue_EditText);
                clearFocusAndHideKeyboard(v,maxValue_EditText);
            }
        };
        rowLabel_TextView.setOnClickListener(rowClickListener);

        // Applies the first styling, replacing the 0.25 alpha defaults above when a bound is
        // already stored.
        refreshRow(nutrient_slug, rowLabel_TextView, minSuper_TextView, minUnitLabel_TextView, maxSuper_TextView, maxUnitLabel_TextView, mNutrition);
        return rowView;
    }

    /**
     * The value a min or max field stands for: empty text, or text that is not a number yet such
     * as a lone "." or "-", is the sentinel.
     */
    private static double parseBound(String input) {
        // Examples: "" and "." both give NUTR_VALUE_EMPTY, while "2.5" gives 2.5.
        try { return input.equals("") ? NUTR_VALUE_EMPTY : Double.parseDouble(input); } catch (NumberFormatException e) { return NUTR_VALUE_EMPTY; }
    }

    // updates alpha, superscripts and units of a row from the stored min/max values
    private void refreshRow (String nutrient_slug, TextView rowLabel_TextView, TextView minSuper_TextView, TextView minUnitLabel_TextView, TextView maxSuper_TextView, TextView maxUnitLabel_TextView, Nutrition mNutrition) {
        double min = mNutrition.getValueForSearchNutrientsMinMax(nutrient_slug, "min");
        double max = mNutrition.getValueForSearchNutrientsMinMax(nutrient_slug, "max");

        // Every view is first reset to its dimmed, blank state and then raised, because this runs
        // again after each edit on the same views and must undo the previous styling.
        rowLabel_TextView.setAlpha(0.25f);
        if (min > NUTR_VALUE_EMPTY || max > NUTR_VALUE_EMPTY) {
            rowLabel_TextView.setAlpha(1f);
        }

        minSuper_TextView.setText("");
        minSuper_TextView.setVisibility(View.INVISIBLE);
        minUnitLabel_TextView.setAlpha(0.25f);
        if (min > NUTR_VALUE_EMPTY) {
            minSuper_TextView.setVisibility(View.VISIBLE);
            minUnitLabel_TextView.setAlpha(1f);
        }
        maxSuper_TextView.setText("");
        maxSuper_TextView.setVisibility(View.INVISIBLE);
        maxUnitLabel_TextView.setAlpha(0.25f);
        if (max > NUTR_VALUE_EMPTY) {
            maxSuper_TextView.setVisibility(View.VISIBLE);
            maxUnitLabel_TextView.setAlpha(1f);
        }
        // Wording depends on which sides are set: min 10 with max empty shows filter_atleast over
        // the minimum; min empty with max 50 shows filter_upto over the maximum; 10 and 50 show
        // filter_between and filter_and. With both empty the superscripts stay blank and
        // invisible.
        if (min > NUTR_VALUE_EMPTY || max > NUTR_VALUE_EMPTY) {
            if (min > NUTR_VALUE_EMPTY && max == NUTR_VALUE_EMPTY) {
                minSuper_TextView.setText(context.getResources().getString(R.string.filter_atleast));
            } else if (min == NUTR_VALUE_EMPTY && max > NUTR_VALUE_EMPTY) {
                maxSuper_TextView.setText(context.getResources().getString(R.string.filter_upto));
            } else {
                minSuper_TextView.setText(context.getResources().getString(R.string.filter_between));
                maxSuper_TextView.setText(context.getResources().getString(R.string.filter_and));
            }
        }
    }

    // rows are not selectable
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Clears focus from the given field, then hides the soft keyboard for the window that v
     * belongs to; v and the field may differ, as with the row-label tap, as long as they share a
     * window.
     */
    private void clearFocusAndHideKeyboard(View v, TextView mEditText) {
        mEditText.clearFocus();
        InputMethodManager in = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
