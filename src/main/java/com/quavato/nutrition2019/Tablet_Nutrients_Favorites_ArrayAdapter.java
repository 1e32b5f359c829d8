/*
 * Feeds a RecyclerView of nutrient cells on the tablet favorites screen, with one row per entry of
 * cell_types. onCreateViewHolder picks a layout from the cell-type string at the row's position,
 * which getItemViewType passes straight through. It also captures the application's Nutrition
 * object, which onBindViewHolder uses to format values, compute percent daily values and read or
 * set the toppings tray state. Binding fills each cell in grams or in percent daily value,
 * according to a mode fixed at construction. Most cell clicks report a short cell name to the
 * registered listener, and the gram/percent toggle cell passes its choice to the fragment instead
 * of changing this adapter.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavato.SegmentedControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

class Tablet_Nutrients_Favorites_ArrayAdapter extends RecyclerView.Adapter<Tablet_Nutrients_Favorites_ArrayAdapter.ViewHolder> {
    private static final String TAG = "Tablet_Nutrients_AA";
    /**
     * Cell-type strings, one per row; its size is the item count, and its entry at a position
     * picks both the layout and the bind branch.
     */
    private final ArrayList<String> cell_types;
    /**
     * Nutrient keys read only by the generic branch, at the same position as cell_types, so the
     * two lists must line up index for index.
     */
    private final ArrayList<String> nutrients_slugs;
    /**
     * Amounts keyed by nutrient key, read under "carbohydrates", "protein", "totalfat", "calories"
     * and whatever keys nutrients_slugs holds.
     */
    private final HashMap<String, Double> nutrients_values;
    /**
     * Only its length is read, to show how many toppings are included.
     */
    private final JSONArray toppings_array;
    private Context context;
    private final Favorites_Tablet_Fragment fragment;
    /**
     * True shows percent of daily value and false shows gram amounts; it is final, so a choice
     * made through the toggle cell does not change cells bound by this instance.
     */
    private final boolean isViewingPDV;


    /**
     * Optional; each click handler checks it for null and does nothing when it is unset, and the
     * toppings cell then also skips its spinner.
     */
    private OnRecyclerViewItemClickedListener mOnRecyclerViewItemClickedListener;

    /**
     * Receives one of "carbsproteinfat", "calories", "gmgpdv", "toppings" or "generic", naming the
     * kind of cell tapped.
     */
    public interface OnRecyclerViewItemClickedListener {
        public void onRecyclerViewItemClickedListener( String cell_type );
    }

    void setOnRecyclerViewItemClickedListener( OnRecyclerViewItemClickedListener onRecyclerViewItemClickedListener ) {
        this.mOnRecyclerViewItemClickedListener = onRecyclerViewItemClickedListener;
    }

    /**
     * Set in onCreateViewHolder, and onBindViewHolder relies on it; this holds because
     * RecyclerView creates a holder before binding it.
     */
    protected Nutrition mNutrition;

    Tablet_Nutrients_Favorites_ArrayAdapter(Context context, ArrayList<String> cell_types,
                                            ArrayList<String> nutrients_slugs,
                                            HashMap<String,Double> nutrients_values,
                                            JSONArray toppings_array,
                                            Favorites_Tablet_Fragment fragment,
                                            boolean isViewingPDV) {
        this.context = context;
        this.cell_types = cell_types;
        this.nutrients_slugs = nutrients_slugs;
        this.nutrients_values = nutrients_values;
        this.toppings_array = toppings_array;
        this.fragment = fragment;
        this.isViewingPDV = isViewingPDV;
    }

    // Each position gets its own view type, so onCreateViewHolder can look up the cell type by position
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        // The application context must be the Nutrition application class, or this cast throws.
        this.mNutrition = (Nutrition) parent.getContext().getApplicationContext();

        // viewType equals the position here, so this reads the cell type of the row being created.
        String cell_type = cell_types.get(viewType);
        View view;
        switch(cell_type) {
            case "cell_details_nutrients_carbsproteinfat":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_details_nutrients_carbsproteinfat, parent, false);
                break;
            case "cell_details_nutrients_calories":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_details_nutrients_calories, parent, false);
                break;
            case "cell_details_nutrients_gmgpdv":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_details_nutrients_gmgpdv, parent, false);
                SegmentedControl toggleSegmentedControl = view.findViewById(R.id.toggle_SegmentedControl);
                // Selects child 1 in percent mode and child 0 otherwise, so the control opens
                // matching the mode this adapter was built with.
                int indexOfSelectedButton = (isViewingPDV ? 1 : 0);
                toggleSegmentedControl.check( toggleSegmentedControl.getChildAt(indexOfSelectedButton).getId() );
                // The listener is attached only after the initial check, so setting the starting
                // selection does not call back into the fragment.
                toggleSegmentedControl.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged( RadioGroup group, int checkedId ) {
                        // Only the two known button ids change the fragment's mode; any other id
                        // is ignored.
                        switch( checkedId ) {
                            case R.id.gmg_gmgpdv_SegmentedControlButton:
                                fragment.setViewingPDV(false);
                                break;
                            case R.id.pdv_gmgpdv_SegmentedControlButton:
                                fragment.setViewingPDV(true);
                                break;
                        }
                    }
                });
                break;
            case "cell_details_nutrients_toppings":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_details_nutrients_toppings_tablet, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_details_nutrients_generic, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position ) {
        // The condensed bold typeface is loaded from the app's assets on each bind and applied to
        // the text views of the matched cell.
        Typeface typeface = Typeface.createFromAsset(this.context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        final String cell_type = cell_types.get(position);
        switch(cell_type) {
            case "cell_details_nutrients_carbsproteinfat": {
                holder.carbsValue_TextView.setTypeface(typeface);
                holder.carbsUnit_TextView.setTypeface(typeface);
                holder.carbsLabel_TextView.setTypeface(typeface);
                holder.proteinValue_TextView.setTypeface(typeface);
                holder.proteinUnit_TextView.setTypeface(typeface);
                holder.proteinLabel_TextView.setTypeface(typeface);
                holder.fatValue_TextView.setTypeface(typeface);
                holder.fatUnit_TextView.setTypeface(typeface);
                holder.fatLabel_TextView.setTypeface(typeface);

                // Each macronutrient shows either this percent string or its formatted gram
                // amount, and the keys here must match those stored in nutrients_values.
                String percentOfCarbs = mNutrition.computePercentDailyValue(nutrients_values.get("carbohydrates"), "carbohydrates");
                String percentOfProtein = mNutrition.computePercentDailyValue(nutrients_values.get("protein"), "protein");
                String percentOfFat = mNutrition.computePercentDailyValue(nutrients_values.get("totalfat"), "totalfat");

                holder.carbsValue_TextView.setText(isViewingPDV ? percentOfCarbs : mNutrition.formatNumberForDisplay(nutrients_values.get("carbohydrates")));
                holder.proteinValue_TextView.setText(isViewingPDV ? percentOfProtein : mNutrition.formatNumberForDisplay(nutrients_values.get("protein")));
                holder.fatValue_TextView.setText(isViewingPDV ? percentOfFat : mNutrition.formatNumberForDisplay(nutrients_values.get("totalfat")));

                // In percent mode the unit label comes from Nutrition for that nutrient; in gram
                // mode it is always "g".
                holder.carbsUnit_TextView.setText(isViewingPDV ? mNutrition.getPercentOrNullForNutrient("carbohydrates") : "g");
                holder.proteinUnit_TextView.setText(isViewingPDV ? mNutrition.getPercentOrNullForNutrient("protein") : "g");
                holder.fatUnit_TextView.setText(isViewingPDV ? mNutrition.getPercentOrNullForNutrient("totalfat") : "g");

                // The chart button inside the cell is hidden, so taps land on the cell layout's
                // listener instead.
                Button clickForChart_Button = holder.itemView.findViewById(R.id.carbsproteinfat_Button);
                clickForChart_Button.setVisibility(View.GONE);

                holder.cell_layout.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        if( mOnRecyclerViewItemClickedListener != null ) {
                            mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener( "carbsproteinfat" );
                        }
                    }
                });
                break;
            }
            case "cell_details_nutrients_calories": {
                holder.caloriesValue_TextView.setTypeface(typeface);
                holder.caloriesLabel_TextView.setTypeface(typeface);

                // Calories are always shown as a formatted amount, whatever the percent mode.
                holder.caloriesValue_TextView.setText(mNutrition.formatNumberForDisplay(nutrients_values.get("calories")));

                Button clickForChart_Button = holder.itemView.findViewById(R.id.calories_Button);
                clickForChart_Button.setVisibility(View.GONE);

                holder.cell_layout.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        Log.d( TAG, "***** CLICK ON CALORIES" );
                        if( mOnRecyclerViewItemClickedListener != null ) {
                            mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener( "calories" );
                        }
                    }
                });
                break;
            }
            // The toggle cell has nothing to fill in; its segmented control was wired once in
            // onCreateViewHolder.
            case "cell_details_nutrients_gmgpdv": {
                holder.cell_layout.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        if( mOnRecyclerViewItemClickedListener != null ) {
                            mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener( "gmgpdv" );
                        }
                    }
                });
                break;
            }
            case "cell_details_nutrients_toppings": {
                int toppings_size = toppings_array.length();

                holder.includeToppings_TextView.setTypeface(typeface);

                String include_toppings_base = context.getResources().getString(R.string.includes_toppings);
                // Every "X" in the resource text becomes the toppings count, and "s" is appended
                // unless the count is exactly 1; for example, 3 toppings put "3" in place of X and
                // add "s", while 0 also adds "s".
                String include_toppings_text = include_toppings_base.replace("X", "" + toppings_size) + (toppings_size == 1 ? "" : "s");
                holder.includeToppings_TextView.setText(include_toppings_text);

                final ImageView img_arrow = holder.itemView.findViewById(R.id.img_arrow);
                final ImageView img_close = holder.itemView.findViewById(R.id.img_close);
                final ProgressBar pb_spinner = holder.itemView.findViewById(R.id.pb_spinner);

                // --- Setup for animation
                // --- If the tray is animating, then hide both the arrow and the close button, and show the spinner
                // --- If we are not animating, then hide the spinner and show the close button if the tray is open
                if(mNutrition.getToppingsTrayIsAnimating("favorites")) {
                    img_arrow.setVisibility(View.GONE);
                    img_close.setVisibility(View.GONE);
                    pb_spinner.setVisibility(View.VISIBLE);
                }
                else {
                    pb_spinner.setVisibility(View.GONE);
                    // Tray state is kept on the application object under the "favorites" key, so
                    // it outlasts rebinds of this row.
                    if(mNutrition.getToppingsTrayIsOpen("favorites")) {
                        img_arrow.setVisibility(View.GONE);
                        img_close.setVisibility(View.VISIBLE);
                    }
                    else {
                        img_arrow.setVisibility(View.VISIBLE);
                        img_close.setVisibility(View.GONE);
                    }
                }
                // --- End animation

                holder.cell_layout.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        if( mOnRecyclerViewItemClickedListener != null ) {
                            // The tray is marked as animating before the listener is called, so a
                            // rebind during that call still shows the spinner; nothing in this
                            // class clears the flag.
                            mNutrition.setToppingsTrayIsAnimating("favorites", true);

                            img_arrow.setVisibility(View.GONE);
                            img_close.setVisibility(View.GONE);
                            pb_spinner.setVisibility(View.VISIBLE);

                            mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener( "toppings" );
                        }
                    }
                });
                break;
            }
            // Any unknown cell type lands here too, matching the generic layout that
            // onCreateViewHolder inflates for it.
            case "cell_details_nutrients_generic":
            default: {
                holder.nutrientLabel_TextView.setTypeface(typeface);
                holder.nutrientValue_TextView.setTypeface(typeface);
                holder.nutrientUnit_TextView.setTypeface(typeface);

                HashMap<String, String> nutrients_names = mNutrition.getNutrientsNames();
                HashMap<String, String> nutrients_units = mNutrition.getNutrientsUnits();
                // The nutrient key at this position drives the name, value, percent and unit
                // lookups below.
                String valueAsPDV = mNutrition.computePercentDailyValue(nutrients_values.get( nutrients_slugs.get(position) ), nutrients_slugs.get(position));

                holder.nutrientLabel_TextView.setText(nutrients_names.get(nutrients_slugs.get(position)));
                holder.nutrientValue_TextView.setText(isViewingPDV ? valueAsPDV : mNutrition.formatNumberForDisplay(nutrients_values.get( nutrients_slugs.get(position) )));
                // In percent mode the unit comes from getPercentOrNullForNutrient; in gram mode it
                // comes from the Nutrition units map.
                holder.nutrientUnit_TextView.setText(isViewingPDV ? mNutrition.getPercentOrNullForNutrient(nutrients_slugs.get(position)) : nutrients_units.get( nutrients_slugs.get(position) ));

                Button clickForChart_Button = holder.itemView.findViewById(R.id.nutrient_Button);
                clickForChart_Button.setVisibility(View.GONE);

                holder.cell_layout.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        if( mOnRecyclerViewItemClickedListener != null ) {
                            mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener( "generic" );
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return cell_types.size();
    }

    /**
     * Looks up the views of every cell kind, but findViewById finds only those in the inflated
     * layout and leaves the rest null, so each bind branch must touch only its own cell's views.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cell_layout;
        TextView includeToppings_TextView;
        TextView caloriesValue_TextView;
        TextView caloriesLabel_TextView;
        TextView carbsValue_TextView;
        TextView carbsUnit_TextView;
        TextView carbsLabel_TextView;
        TextView proteinValue_TextView;
        TextView proteinUnit_TextView;
        TextView proteinLabel_TextView;
        TextView fatValue_TextView;
        TextView fatUnit_TextView;
        TextView fatLabel_TextView;
        TextView nutrientLabel_TextView;
        TextView nutrientValue_TextView;
        TextView nutrientUnit_TextView;

        ViewHolder( View view ) {
            super(view);
            // Each cell layout must contain cell_layout, since every bind branch sets a click
            // listener on it.
            this.cell_layout = view.findViewById(R.id.cell_layout);
            this.includeToppings_TextView = view.findViewById(R.id.includeToppings_TextView);
            this.caloriesValue_TextView = view.findViewById(R.id.caloriesValue_TextView);
            this.caloriesLabel_TextView = view.findViewById(R.id.caloriesLabel_TextView);
            this.carbsValue_TextView = view.findViewById(R.id.carbsValue_TextView);
            this.carbsUnit_TextView = view.findViewById(R.id.carbsUnit_TextView);
            this.carbsLabel_TextView = view.findViewById(R.id.carbsLabel_TextView);
            this.proteinValue_TextView = view.findViewById(R.id.proteinValue_TextView);
            this.proteinUnit_TextView = view.findViewById(R.id.proteinUnit_TextView);
            this.proteinLabel_TextView = view.findViewById(R.id.proteinLabel_TextView);
            this.fatValue_TextView = view.findViewById(R.id.fatValue_TextView);
            this.fatUnit_TextView = view.findViewById(R.id.fatUnit_TextView);
            this.fatLabel_TextView = view.findViewById(R.id.fatLabel_TextView);
            this.nutrientLabel_TextView = view.findViewById(R.id.nutrientLabel_TextView);
            this.nutrientValue_TextView = view.findViewById(R.id.nutrientValue_TextView);
            this.nutrientUnit_TextView = view.findViewById(R.id.nutrientUnit_TextView);
        }
    }
}
