/*
 * Feeds a RecyclerView with the nutrient rows of a tablet search screen, one row for each entry of
 * cell_types, where each entry names one of five row kinds: toppings, calories, carbs/protein/fat,
 * g-mg/percent toggle or generic nutrient. Because getItemViewType returns the position itself,
 * onCreateViewHolder receives the position as its view type, and both it and onBindViewHolder map
 * the same cell_types string to a numeric keyword, then to a layout and to the matching fill-in
 * code. Values come from nutrients_values keyed by slug and are shown either as amounts or as
 * percent of daily value, chosen once by isViewingPDV. Row taps go to a single listener as a
 * row-kind string, while the toggle row reports mode changes straight to the owning fragment.
 * Toppings-tray open and animating flags are read from and written to the application object,
 * keyed by "search" or "searchbyname".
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

class Tablet_Nutrients_ArrayAdapter extends RecyclerView.Adapter<Tablet_Nutrients_ArrayAdapter.ViewHolder> {

    final private static String TAG = "Tablet_Nutrients_AA";

    private Context context;

    /**
     * Application object cast to Nutrition, assigned in onCreateViewHolder, which RecyclerView
     * always calls for a holder before binding it; supplies number formatting,
     * percent-of-daily-value strings, nutrient names and units, and the toppings-tray flags.
     */
    protected Nutrition mNutrition;

    /**
     * Null until set; each row click handler reads it at click time, so a listener set after
     * binding still receives taps, and while none is set taps do nothing.
     */
    private OnRecyclerViewItemClickedListener mOnRecyclerViewItemClickedListener;
    /**
     * Row kinds in display order; its size is the item count and each index serves as both
     * position and view type.
     */
    final private ArrayList<String> cell_types;
    /**
     * Read by the same position as cell_types in generic rows, so the slug at index i must belong
     * to row i.
     */
    private final ArrayList<String> nutrients_slugs;
    /**
     * Amounts keyed by slug; the fixed rows read "calories", "carbohydrates", "protein" and
     * "totalfat".
     */
    private final HashMap<String, Double> nutrients_values;
    /**
     * Only its length is used, as the topping count shown in the toppings row.
     */
    final private JSONArray toppings_array;
    final private Search_Tablet_Fragment fragment;
    /**
     * Fixed for this adapter's life, so every bound row shows either amounts with units or percent
     * of daily value, never a mix.
     */
    final private boolean isViewingPDV;
    /**
     * Selects the tray key, "search" when true and "searchbyname" when false, and is passed on to
     * setViewingPDV.
     */
    private final boolean isMealTimeSearch;

    /**
     * Single callback for row taps; item_type is "toppings", "calories", "carbsproteinfat",
     * "gmgpdv" or "generic" according to the tapped row kind.
     */
    public interface OnRecyclerViewItemClickedListener {
        void onRecyclerViewItemClickedListener(String item_type);
    }

    void setOnRecyclerViewItemClickedListener(OnRecyclerViewItemClickedListener listener) {
        mOnRecyclerViewItemClickedListener = listener;
    }

    /**
     * Keeps references to the lists, map and array as passed; they are read on each bind, so
     * changes the caller makes to them appear once the RecyclerView rebinds.
     */
    Tablet_Nutrients_ArrayAdapter(final Context _context, final ArrayList<String> _cell_types, final ArrayList<String> _nutrients_slugs, final HashMap<String, Double> _nutrients_values, final JSONArray _toppings_array, final Search_Tablet_Fragment _fragment, final boolean _isViewingPDV, final boolean _isMealTimeSearch) {
        context = _context; //used (instead of parent.getContext()) to access assets in onBindViewHolder
        cell_types = _cell_types;
        nutrients_slugs = _nutrients_slugs;
        nutrients_values = _nutrients_values;
        toppings_array = _toppings_array;
        fragment = _fragment;
        isViewingPDV = _isViewingPDV;
        isMealTimeSearch = _isMealTimeSearch;
    }

    @Override
    public Tablet_Nutrients_ArrayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // Throws ClassCastException if the application class is not Nutrition.
        mNutrition = (Nutrition)parent.getContext().getApplicationContext();

        final View view;
        // viewType equals the position (see getItemViewType), so this reads the kind of the row
        // being created.
        final String cell_type = cell_types.get(viewType);

        int viewtype_keyword;
        // Unknown strings map to -1 and then fall through to the generic layout, exactly like
        // "cell_details_nutrients_generic".
        switch (cell_type) {
            case "cell_details_nutrients_toppings":
                viewtype_keyword = 0;
                break;
            case "cell_details_nutrients_carbsproteinfat":
                viewtype_keyword = 2;
                break;
            case "cell_details_nutrients_calories":
                viewtype_keyword = 1;
                break;
            case "cell_details_nutrients_gmgpdv":
                viewtype_keyword = 3;
                break;
            case "cell_details_nutrients_generic":
                viewtype_keyword = 4;
                break;
            default:
                viewtype_keyword = -1;
                break;
        }

        switch (viewtype_keyword) {
            case 0: //cell_details_nutrients_toppings
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_details_nutrients_toppings_tablet, parent, false);
                break;
            case 1: //cell_details_nutrients_calories
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_details_nutrients_calories, parent, false);
                break;
            case 2: //cell_details_nutrients_carbsproteinfat
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_details_nutrients_carbsproteinfat, parent, false);
                break;
            case 3: //cell_details_nutrients_gmgpdv
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_details_nutrients_gmgpdv, parent, false);
                // The toggle is wired here rather than in onBindViewHolder, so it is set up once
                // per created holder; since each position is its own view type, such a holder only
                // ever serves the toggle row.
                final SegmentedControl toggle_SegmentedControl = (SegmentedControl) view.findViewById(R.id.toggle_SegmentedControl);
                final RadioGroup.OnCheckedChangeListener toggleListener = new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                        // The search kind is forwarded with each change; a checked id matching
                        // neither button is ignored.
                        if (checkedId == R.id.gmg_gmgpdv_SegmentedControlButton) {
                            fragment.setViewingPDV(isMealTimeSearch, false);
                        } else if (checkedId == R.id.pdv_gmgpdv_SegmentedControlButton) {
                            fragment.setViewingPDV(isMealTimeSearch, true);
                        }
                    }
                };
                // The selection is set before the listener is attached, so restoring the current
                // mode does not call setViewingPDV. Child 1 is taken as the PDV button and child 0
                // as the g/mg button, matching the ids tested in toggleListener.
                toggle_SegmentedControl.check(toggle_SegmentedControl.getChildAt(isViewingPDV ? 1 : 0).getId());
                toggle_SegmentedControl.setOnCheckedChangeListener(toggleListener);
                break;
            case 4: //cell_details_nutrients_generic
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_details_nutrients_generic, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_details_nutrients_generic, parent, false);
                break;
        }

        // The holder looks up every known child id, whatever layout was inflated.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The font is loaded from assets on every bind for every row kind; the toggle row loads it
        // but applies it to nothing.
        final Typeface TF_HelveticaNeue_CondensedBold = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        // Same string-to-keyword mapping as in onCreateViewHolder; the two switches must stay in
        // step, or a row would be filled for a layout it was not inflated with.
        final String cell_type = cell_types.get(position);

        int viewtype_keyword;
        switch (cell_type) {
            case "cell_details_nutrients_toppings":
                viewtype_keyword = 0;
                break;
            case "cell_details_nutrients_carbsproteinfat":
                viewtype_keyword = 2;
                break;
            case "cell_details_nutrients_calories":
                viewtype_keyword = 1;
                break;
            case "cell_details_nutrients_gmgpdv":
                viewtype_keyword = 3;
                break;
            case "cell_details_nutrients_generic":
                viewtype_keyword = 4;
                break;
            default:
                viewtype_keyword = -1;
                break;
        }

        switch (viewtype_keyword) {
            case 0: //cell_details_nutrients_toppings
                final int toppings_count = toppings_array.length();

                holder.includeToppings_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);
                String includesToppingsStr = (context.getResources().getString(R.string.includes_toppings));
                // Each "X" in the resource string becomes the count, and "s" is appended unless
                // the count is 1: with 3 toppings "X" becomes "3" and an "s" is added; with 1
                // nothing is added.
                includesToppingsStr = includesToppingsStr.replace("X", toppings_count + "") + (toppings_count == 1 ? "" : "s");
                holder.includeToppings_TextView.setText(includesToppingsStr);

                final ImageView img_arrow = (ImageView) holder.itemView.findViewById(R.id.img_arrow);
                final ImageView img_close = (ImageView) holder.itemView.findViewById(R.id.img_close);
                final ProgressBar pb_spinner = (ProgressBar) holder.itemView.findViewById(R.id.pb_spinner);
                // Animating takes precedence over open: while the tray animates only the spinner
                // shows; otherwise the close icon shows when the tray is open and the arrow when
                // it is closed.
                if (mNutrition.getToppingsTrayIsAnimating(isMealTimeSearch ? "search" : "searchbyname")) {
                    img_arrow.setVisibility(View.GONE);
                    img_close.setVisibility(View.GONE);
                    pb_spinner.setVisibility(View.VISIBLE);
                } else {
                    pb_spinner.setVisibility(View.GONE);
                    if (mNutrition.getToppingsTrayIsOpen(isMealTimeSearch ? "search" : "searchbyname")) {
                        img_arrow.setVisibility(View.GONE);
                        img_close.setVisibility(View.VISIBLE);
                    } else {
                        img_arrow.setVisibility(View.VISIBLE);
                        img_close.setVisibility(View.GONE);
                    }
                }

                // With no listener set, a tap changes neither the flag nor the icons.
                holder.cell_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnRecyclerViewItemClickedListener != null) {
                            // Written under the same key read above, so a rebind while this flag
                            // stays true keeps showing the spinner instead of the arrow or close
                            // icon.
                            mNutrition.setToppingsTrayIsAnimating(isMealTimeSearch ? "search" : "searchbyname", true);
                            img_arrow.setVisibility(View.GONE);
                            img_close.setVisibility(View.GONE);
                            pb_spinner.setVisibility(View.VISIBLE);
                            mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener("toppings");
                        }
                    }
                });
                break;
            case 1: //cell_details_nutrients_calories
                holder.caloriesValue_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);
                holder.caloriesLabel_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);

                // Calories always show as a formatted amount, whatever isViewingPDV is.
                final String caloriesValue = mNutrition.formatNumberForDisplay(nutrients_values.get("calories"));
                holder.caloriesValue_TextView.setText(caloriesValue);

                ((Button)holder.itemView.findViewById(R.id.calories_Button)).setVisibility(View.GONE);
                // The whole row takes the tap, since the row's own button is hidden just above.
                holder.cell_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "***** CLICK ON CALORIES");
                        if (mOnRecyclerViewItemClickedListener != null) {
                            mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener("calories");
                        }
                    }
                });

                break;
            case 2: //cell_details_nutrients_carbsproteinfat
                holder.carbsValue_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);
                holder.carbsUnit_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);
                holder.carbsLabel_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);
                holder.proteinValue_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);
                holder.proteinUnit_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);
                holder.proteinLabel_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);
                holder.fatValue_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);
                holder.fatUnit_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);
                holder.fatLabel_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);

                // All three percent strings are computed even in amount mode, where they go
                // unused.
                final String carbsPDV = mNutrition.computePercentDailyValue(nutrients_values.get("carbohydrates"),"carbohydrates");
                final String proteinPDV = mNutrition.computePercentDailyValue(nutrients_values.get("protein"),"protein");
                final String fatPDV = mNutrition.computePercentDailyValue(nutrients_values.get("totalfat"),"totalfat");

                holder.carbsValue_TextView.setText(!isViewingPDV ? mNutrition.formatNumberForDisplay(nutrients_values.get("carbohydrates")): carbsPDV);
                holder.proteinValue_TextView.setText(!isViewingPDV ? mNutrition.formatNumberForDisplay(nutrients_values.get("protein")): proteinPDV);
                holder.fatValue_TextView.setText(!isViewingPDV ? mNutrition.formatNumberForDisplay(nutrients_values.get("totalfat")): fatPDV);

                // In percent mode each unit comes from getPercentOrNullForNutrient for that
                // nutrient; in amount mode all three are "g".
                holder.carbsUnit_TextView.setText(isViewingPDV ? mNutrition.getPercentOrNullForNutrient("carbohydrates") : "g");
                holder.proteinUnit_TextView.setText(isViewingPDV ? mNutrition.getPercentOrNullForNutrient("protein") : "g");
                holder.fatUnit_TextView.setText(isViewingPDV ? mNutrition.getPercentOrNullForNutrient("totalfat") : "g");

                ((Button)holder.itemView.findViewById(R.id.carbsproteinfat_Button)).setVisibility(View.GONE);
                holder.cell_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnRecyclerViewItemClickedListener != null) {
                            mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener("carbsproteinfat");
                        }
                    }
                });

                break;
            case 3: //cell_details_nutrients_gmgpdv
                // Only the row tap is handled on bind; the toggle inside was wired when the holder
                // was created.
                holder.cell_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnRecyclerViewItemClickedListener != null) {
                            mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener("gmgpdv");
                        }
                    }
                });
                break;
            case 4: //cell_details_nutrients_generic
            // Unknown row kinds (keyword -1) are bound the same way as generic rows.
            default:
                holder.nutrientLabel_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);
                holder.nutrientValue_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);
                holder.nutrientUnit_TextView.setTypeface(TF_HelveticaNeue_CondensedBold);

                final HashMap<String, String> nutrients_names = mNutrition.getNutrientsNames();
                final HashMap<String, String> nutrients_units = mNutrition.getNutrientsUnits();

                // The slug at this position names the nutrient, and its label, amount, unit and
                // percent are all looked up by that slug.
                final String pdv = mNutrition.computePercentDailyValue(nutrients_values.get(nutrients_slugs.get(position)), nutrients_slugs.get(position));

                holder.nutrientLabel_TextView.setText(nutrients_names.get(nutrients_slugs.get(position)));
                holder.nutrientValue_TextView.setText(!isViewingPDV ? mNutrition.formatNumberForDisplay(nutrients_values.get(nutrients_slugs.get(position))): pdv);
                // In percent mode the unit comes from getPercentOrNullForNutrient, in amount mode
                // from the nutrient units map.
                holder.nutrientUnit_TextView.setText(isViewingPDV ? mNutrition.getPercentOrNullForNutrient(nutrients_slugs.get(position)) : nutrients_units.get(nutrients_slugs.get(position)));

                ((Button)holder.itemView.findViewById(R.id.nutrient_Button)).setVisibility(View.GONE);
                holder.cell_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnRecyclerViewItemClickedListener != null) {
                            mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener("generic");
                        }
                    }
                });

                break;
        }

    }

    @Override
    public int getItemCount() {
        // One row per cell_types entry; nutrients_slugs plays no part in the count.
        return cell_types.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, which lets onCreateViewHolder
        // choose the layout from cell_types by position; recycled holders are then handed back
        // only to the same position.
        return position;
    }

    /**
     * Holds every text view any row kind may use; fields whose id is absent from the inflated
     * layout stay null, and each bind touches only the fields of its own row kind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Root of every row layout; each row kind sets its click handler on it, so each layout
         * needs a RelativeLayout with this id.
         */
        final RelativeLayout cell_layout;

        //cell_details_nutrients_toppings
        final TextView includeToppings_TextView;

        //cell_details_nutrients_calories
        final TextView caloriesValue_TextView;
        final TextView caloriesLabel_TextView;

        //cell_details_nutrients_carbsproteinfat
        final TextView carbsValue_TextView;
        final TextView carbsUnit_TextView;
        final TextView carbsLabel_TextView;
        final TextView proteinValue_TextView;
        final TextView proteinUnit_TextView;
        final TextView proteinLabel_TextView;
        final TextView fatValue_TextView;
        final TextView fatUnit_TextView;
        final TextView fatLabel_TextView;

        //cell_details_nutrients_generic
        final TextView nutrientLabel_TextView;
        final TextView nutrientValue_TextView;
        final TextView nutrientUnit_TextView;

        /**
         * Runs once per created holder, looking up the views bind fills so that bind need not
         * search again; the icons, spinner and hidden buttons are still found by bind itself.
         */
        ViewHolder(final View itemView) {
            super(itemView);

            cell_layout = (RelativeLayout)itemView.findViewById(R.id.cell_layout);

            //cell_details_nutrients_toppings
            includeToppings_TextView = (TextView)itemView.findViewById(R.id.includeToppings_TextView);

            //cell_details_nutrients_calories
            caloriesValue_TextView = (TextView)itemView.findViewById(R.id.caloriesValue_TextView);
            caloriesLabel_TextView = (TextView)itemView.findViewById(R.id.caloriesLabel_TextView);

            //cell_details_nutrients_carbsproteinfat
            carbsValue_TextView = (TextView)itemView.findViewById(R.id.carbsValue_TextView);
            carbsUnit_TextView = (TextView)itemView.findViewById(R.id.carbsUnit_TextView);
            carbsLabel_TextView = (TextView)itemView.findViewById(R.id.carbsLabel_TextView);
            proteinValue_TextView = (TextView)itemView.findViewById(R.id.proteinValue_TextView);
            proteinUnit_TextView = (TextView)itemView.findViewById(R.id.proteinUnit_TextView);
            proteinLabel_TextView = (TextView)itemView.findViewById(R.id.proteinLabel_TextView);
            fatValue_TextView = (TextView)itemView.findViewById(R.id.fatValue_TextView);
            fatUnit_TextView = (TextView)itemView.findViewById(R.id.fatUnit_TextView);
            fatLabel_TextView = (TextView)itemView.findViewById(R.id.fatLabel_TextView);

            //cell_details_nutrients_generic
            nutrientLabel_TextView = (TextView) itemView.findViewById(R.id.nutrientLabel_TextView);
            nutrientValue_TextView = (TextView) itemView.findViewById(R.id.nutrientValue_TextView);
            nutrientUnit_TextView = (TextView) itemView.findViewById(R.id.nutrientUnit_TextView);

        }
    }

}
