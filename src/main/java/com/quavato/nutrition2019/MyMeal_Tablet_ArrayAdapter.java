/*
 * Renders a tablet meal summary as a RecyclerView list in which each row is chosen by a cell name
 * string: a header, a food subtotal with its toppings, a food total, the meal total, a footer and
 * a disclaimer. layoutArray_list gives the cell name for each position and data_list gives the
 * JSONObject at the same position, so the two lists must stay aligned index by index.
 * getItemViewType hashes the cell name, onCreateViewHolder turns that hash back into a layout, and
 * onBindViewHolder sends each row to one configure method per cell kind. Those methods read the
 * nutrient columns, icon data and texts from the settings object held by the Nutrition application
 * instance. Taps on topping toggles, quantity buttons and food totals change no data here; they
 * are reported through OnRecyclerViewItemClickedListener with an action code, ids, a field key and
 * a value, and the quantity choices come from a dialog built in quantityAlertView.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's list objects themselves, since the constructor only assigns references, so
 * the owner changes those lists and then notifies the adapter. The adapter only reads data_list
 * and never writes to it.
 */
class MyMeal_Tablet_ArrayAdapter extends RecyclerView.Adapter<MyMeal_Tablet_ArrayAdapter.ViewHolder> {

    private static final String TAG = "MyMeal_Tablet_AA";

    /**
     * One cell name per row. Its size is the row count, and each entry picks both the inflated
     * layout and the configure method used to bind the row.
     */
    private ArrayList<String> layoutArray_list;
    /**
     * Row data at the same index as layoutArray_list. Header, footer and disclaimer rows never
     * read their entry; the other bound kinds read fields such as id, name, quantity, portionsize,
     * nutrient slugs or nutrient_totals.
     */
    private ArrayList<JSONObject> data_list;

    /**
     * Context passed in by the owner. It is used for resources, colors and assets and to build
     * every AlertDialog in this class, so it must be one that can host a dialog.
     */
    private Context mContext;

    /**
     * Application object, assigned in onCreateViewHolder rather than in the constructor. Every
     * configure method reads its settings through this field, and that works because RecyclerView
     * always creates a holder before it binds one.
     */
    protected Nutrition mNutrition;

    //adapter callbacks
    private OnRecyclerViewItemClickedListener mOnRecyclerViewItemClickedListener;

    /**
     * Implemented by the owner, which applies the reported change to its own data. The adapter
     * sends every user action through this one method, so the action code tells the owner how to
     * read the other arguments.
     */
    public interface OnRecyclerViewItemClickedListener {
        /**
         * action is one of the constants below. For TOGGLE_TOPPING and for QUANTITY_ADJUSTED on
         * a topping, foodid is the parent food and toppingid the topping; toppingid is 0 when the
         * quantity of the food itself changes. key names the changed field ("topping_checked",
         * "quantity", or empty for a removal). value is the new quantity, null for a toggle and
         * 0.0 for a removal.
         */
        void onRecyclerViewItemClickedListener(int action, int foodid, int toppingid, String key, Double value);
    }

    //actions
    private int REFRESH_VIEW = 1;
    /**
     * Sent by each of the three buttons of the quantity dialog, with key "quantity" and the chosen
     * amount as value.
     */
    private int QUANTITY_ADJUSTED = 2;
    /**
     * Sent when a food total cell is tapped, with the food id, toppingid 0, an empty key and value
     * 0.0.
     */
    private int REMOVE_FOOD = 3;
    /**
     * These values reach the listener as action, so they must stay distinct.
     */
    private int TOGGLE_TOPPING = 4;

    //constructor
    MyMeal_Tablet_ArrayAdapter(Context context, ArrayList<String> array, ArrayList<JSONObject> data) {
        // Only stores references here. mNutrition stays null until the first onCreateViewHolder
        // call, so no configure method may run before that.
        mContext = context;
        layoutArray_list = array;
        data_list = data;
    }

    //callback setups
    void setOnRecyclerViewItemClickedListener(OnRecyclerViewItemClickedListener listener) { mOnRecyclerViewItemClickedListener = listener; }

    //-------------------------------------------------------------------
    //viewholder
    //-------------------------------------------------------------------

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * One container per icon id that the code handles: 1 to 6, 11 to 18, 51 to 57, plus 98 for
         * the fact and 99 for the ingredients. setIcon and showIcon switch over the same ids, so a
         * new id needs a field here, a lookup in the constructor and a case in both switches.
         */
        RelativeLayout icon1, icon2, icon3, icon4, icon5, icon6, icon11, icon12, icon13, icon14, icon15, icon16, icon17, icon18, icon51, icon52, icon53, icon54, icon55, icon56, icon57, icon98, icon99;
        /**
         * Abbreviation text views exist only for the configurable ids. Icons 98 and 99 have no
         * text view and are never passed to setIconAbbreviationAndColors.
         */
        TextView icon1_TextView, icon2_TextView, icon3_TextView, icon4_TextView, icon5_TextView, icon6_TextView, icon11_TextView, icon12_TextView, icon13_TextView, icon14_TextView, icon15_TextView, icon16_TextView, icon17_TextView, icon18_TextView, icon51_TextView, icon52_TextView, icon53_TextView, icon54_TextView, icon55_TextView, icon56_TextView, icon57_TextView;
        /**
         * Cover images sit over each icon. A display value longer than two characters has its
         * image loaded into the cover, and food subtotal cells swap in their own cover drawable.
         */
        ImageView icon1Cover_ImageView, icon2Cover_ImageView, icon3Cover_ImageView, icon4Cover_ImageView, icon5Cover_ImageView, icon6Cover_ImageView, icon11Cover_ImageView, icon12Cover_ImageView, icon13Cover_ImageView, icon14Cover_ImageView, icon15Cover_ImageView, icon16Cover_ImageView, icon17Cover_ImageView, icon18Cover_ImageView, icon51Cover_ImageView, icon52Cover_ImageView, icon53Cover_ImageView, icon54Cover_ImageView, icon55Cover_ImageView, icon56Cover_ImageView, icon57Cover_ImageView, icon98Cover_ImageView, icon99Cover_ImageView;

        /**
         * Looks up every icon view once, when the holder is created, so binding does not search
         * for icons again. A layout without one of these ids leaves that field null, so only rows
         * whose layout holds the icon views may go through configureIcons or showIcon.
         */
        ViewHolder(View itemView) {
            super(itemView);

            icon1 = (RelativeLayout) itemView.findViewById(R.id.icon1);
            icon2 = (RelativeLayout) itemView.findViewById(R.id.icon2);
            icon3 = (RelativeLayout) itemView.findViewById(R.id.icon3);
            icon4 = (RelativeLayout) itemView.findViewById(R.id.icon4);
            icon5 = (RelativeLayout) itemView.findViewById(R.id.icon5);
            icon6 = (RelativeLayout) itemView.findViewById(R.id.icon6);
            icon11 = (RelativeLayout) itemView.findViewById(R.id.icon11);
            icon12 = (RelativeLayout) itemView.findViewById(R.id.icon12);
            icon13 = (RelativeLayout) itemView.findViewById(R.id.icon13);
            icon14 = (RelativeLayout) itemView.findViewById(R.id.icon14);
            icon15 = (RelativeLayout) itemView.findViewById(R.id.icon15);
            icon16 = (RelativeLayout) itemView.findViewById(R.id.icon16);
            icon17 = (RelativeLayout) itemView.findViewById(R.id.icon17);
            icon18 = (RelativeLayout) itemView.findViewById(R.id.icon18);
            icon51 = (RelativeLayout) itemView.findViewById(R.id.icon51);
            icon52 = (RelativeLayout) itemView.findViewById(R.id.icon52);
            icon53 = (RelativeLayout) itemView.findViewById(R.id.icon53);
            icon54 = (RelativeLayout) itemView.findViewById(R.id.icon54);
            icon55 = (RelativeLayout) itemView.findViewById(R.id.icon55);
            icon56 = (RelativeLayout) itemView.findViewById(R.id.icon56);
            icon57 = (RelativeLayout) itemView.findViewById(R.id.icon57);
            icon98 = (RelativeLayout) itemView.findViewById(R.id.icon98);
            icon99 = (RelativeLayout) itemView.findViewById(R.id.icon99);

            icon1_TextView = (TextView) itemView.findViewById(R.id.icon1_TextView);
            icon2_TextView = (TextView) itemView.findViewById(R.id.icon2_TextView);
            icon3_TextView = (TextView) itemView.findViewById(R.id.icon3_TextView);
            icon4_TextView = (TextView) itemView.findViewById(R.id.icon4_TextView);
            icon5_TextView = (TextView) itemView.findViewById(R.id.icon5_TextView);
            icon6_TextView = (TextView) itemView.findViewById(R.id.icon6_TextView);
            icon11_TextView = (TextView) itemView.findViewById(R.id.icon11_TextView);
            icon12_TextView = (TextView) itemView.findViewById(R.id.icon12_TextView);
            icon13_TextView = (TextView) itemView.findViewById(R.id.icon13_TextView);
            icon14_TextView = (TextView) itemView.findViewById(R.id.icon14_TextView);
            icon15_TextView = (TextView) itemView.findViewById(R.id.icon15_TextView);
            icon16_TextView = (TextView) itemView.findViewById(R.id.icon16_TextView);
            icon17_TextView = (TextView) itemView.findViewById(R.id.icon17_TextView);
            icon18_TextView = (TextView) itemView.findViewById(R.id.icon18_TextView);
            icon51_TextView = (TextView) itemView.findViewById(R.id.icon51_TextView);
            icon52_TextView = (TextView) itemView.findViewById(R.id.icon52_TextView);
            icon53_TextView = (TextView) itemView.findViewById(R.id.icon53_TextView);
            icon54_TextView = (TextView) itemView.findViewById(R.id.icon54_TextView);
            icon55_TextView = (TextView) itemView.findViewById(R.id.icon55_TextView);
            icon56_TextView = (TextView) itemView.findViewById(R.id.icon56_TextView);
            icon57_TextView = (TextView) itemView.findViewById(R.id.icon57_TextView);

            icon1Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon1Cover_ImageView);
            icon2Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon2Cover_ImageView);
            icon3Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon3Cover_ImageView);
            icon4Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon4Cover_ImageView);
            icon5Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon5Cover_ImageView);
            icon6Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon6Cover_ImageView);
            icon11Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon11Cover_ImageView);
            icon12Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon12Cover_ImageView);
            icon13Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon13Cover_ImageView);
            icon14Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon14Cover_ImageView);
            icon15Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon15Cover_ImageView);
            icon16Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon16Cover_ImageView);
            icon17Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon17Cover_ImageView);
            icon18Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon18Cover_ImageView);
            icon51Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon51Cover_ImageView);
            icon52Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon52Cover_ImageView);
            icon53Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon53Cover_ImageView);
            icon54Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon54Cover_ImageView);
            icon55Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon55Cover_ImageView);
            icon56Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon56Cover_ImageView);
            icon57Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon57Cover_ImageView);
            icon98Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon98Cover_ImageView);
            icon99Cover_ImageView = (ImageView) itemView.findViewById(R.id.icon99Cover_ImageView);

        }

    }

    /**
     * Chooses the layout for a view type by matching the hash from getItemViewType back to a cell
     * name, which then selects one of the inflate calls below.
     */
    @Override
    public MyMeal_Tablet_ArrayAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // The cast requires the app's Application class to be Nutrition. Doing it here means
        // mNutrition is set before any onBindViewHolder call reaches the configure methods.
        mNutrition = ((Nutrition)parent.getContext().getApplicationContext());

        View view;

        // viewType is the hash of a cell name (see getItemViewType), so this finds that name.
        String cellName = "";
        for (String name : layoutArray_list) { if (name.hashCode() == viewType) { cellName = name; } }

        // Every name in layoutArray_list is compared and the last match wins. Equal names give
        // equal hashes, so many toppingCell rows all resolve to the same name. When nothing
        // matches, cellName stays empty and the default branch inflates the generic cell.
        switch (cellName) {

            case "headerCell":

                // Each layout is inflated with attachToRoot false, because RecyclerView attaches
                // the returned row itself.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_mymeal_tablet_header, parent, false);
                break;

            case "toppingsAvailableCell":

                // The toppings available and toppings not available cells get their own layouts,
                // but onBindViewHolder has no case for them, so they show the inflated layout
                // unchanged.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_mymeal_tablet_toppingsavailable, parent, false);
                break;

            case "toppingsNotAvailableCell":

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_mymeal_tablet_toppingsnotavailable, parent, false);
                break;

            case "toppingTitleCell":

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_mymeal_tablet_toppingtitle, parent, false);
                break;

            case "toppingCell":

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_mymeal_tablet_topping, parent, false);
                break;

            case "foodTotalCell":

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_mymeal_tablet_foodtotal, parent, false);
                break;

            case "foodSubtotalCell":

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_mymeal_tablet_foodsubtotal, parent, false);
                break;

            case "mealTotalCell":

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_mymeal_tablet_mealtotal, parent, false);
                break;

            case "footerCell":

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_mymeal_tablet_footer, parent, false);
                break;

            case "disclaimerCell":

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_mymeal_tablet_disclaimer, parent, false);
                break;

            default:

                // Reached for any name without a case, including the empty name left when no hash
                // matched.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_generic, parent, false);

        }

        return new MyMeal_Tablet_ArrayAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final MyMeal_Tablet_ArrayAdapter.ViewHolder viewHolder, final int position) {

        // The cell name is read again by position, not taken from the view type. Names without a
        // case below are left unbound.
        String cellName = layoutArray_list.get(position);

        switch (cellName) {

            case "headerCell":

                configureHeaderCell(viewHolder);
                break;

            case "toppingTitleCell":

                configureToppingTitleCell(viewHolder, position);
                break;

            case "toppingCell":

                // cellKey is passed so the icon covers can differ per cell kind. Only
                // foodSubtotalCell changes the cover drawable, so passing the name through keeps a
                // topping row's covers unchanged.
                configureToppingCell(viewHolder, position, "toppingCell");
                break;

            case "foodTotalCell":

                configureFoodTotalCell(viewHolder, position);
                break;

            case "foodSubtotalCell":

                // Passes its own name as cellKey, which makes setIconAbbreviationAndColors use the
                // subtotal cover image for this row.
                configureFoodSubtotalCell(viewHolder, position, "foodSubtotalCell");
                break;

            case "mealTotalCell":

                configureMealTotalCell(viewHolder, position);
                break;

            case "footerCell":

                configureFooterCell(viewHolder);
                break;

            case "disclaimerCell":

                configureDisclaimerCell(viewHolder);
                break;

        }

    }

    @Override
    public int getItemCount() {

        // The row count follows layoutArray_list alone, so data_list needs an entry at every
        // position whose cell kind reads data.
        return layoutArray_list.size();

    }

    /**
     * String.hashCode depends only on the characters, so one name always maps to the same type and
     * onCreateViewHolder can recover the name from it.
     */
    @Override
    public int getItemViewType(final int position) {
        // Each cell kind is its own view type, so a holder is only reused for a row of the same
        // kind, even after rows are removed and the others move up.
        return layoutArray_list.get(position).hashCode();
    }

    //-------------------------------------------------------------------
    //configure cells
    //-------------------------------------------------------------------

    private void configureHeaderCell(final ViewHolder viewHolder) {

        // Loads the condensed bold font from the app's assets on every bind. The same typeface
        // goes on the quantity label and on every nutrient title in the header.
        Typeface typeface = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(),String.format(Locale.US,"fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        // Seventeen title views in column order. nutrients_to_show must not hold more than
        // seventeen entries, because its length drives get(i) below.
        ArrayList<TextView> nutrientArray_List = new ArrayList<>();

        TextView headerQuantity_TextView = viewHolder.itemView.findViewById(R.id.tv_header_quantity); headerQuantity_TextView.setTypeface(typeface);

        TextView headerNutrient1_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient1);
        TextView headerNutrient2_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient2);
        TextView headerNutrient3_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient3);
        TextView headerNutrient4_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient4);
        TextView headerNutrient5_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient5);
        TextView headerNutrient6_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient6);
        TextView headerNutrient7_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient7);
        TextView headerNutrient8_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient8);
        TextView headerNutrient9_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient9);
        TextView headerNutrient10_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient10);
        TextView headerNutrient11_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient11);
        TextView headerNutrient12_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient12);
        TextView headerNutrient13_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient13);
        TextView headerNutrient14_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient14);
        TextView headerNutrient15_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient15);
        TextView headerNutrient16_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient16);
        TextView headerNutrient17_TextView = viewHolder.itemView.findViewById(R.id.tv_header_nutrient17);

        nutrientArray_List.add(headerNutrient1_TextView);
        nutrientArray_List.add(headerNutrient2_TextView);
        nutrientArray_List.add(headerNutrient3_TextView);
        nutrientArray_List.add(headerNutrient4_TextView);
        nutrientArray_List.add(headerNutrient5_TextView);
        nutrientArray_List.add(headerNutrient6_TextView);
        nutrientArray_List.add(headerNutrient7_TextView);
        nutrientArray_List.add(headerNutrient8_TextView);
        nutrientArray_List.add(headerNutrient9_TextView);
        nutrientArray_List.add(headerNutrient10_TextView);
        nutrientArray_List.add(headerNutrient11_TextView);
        nutrientArray_List.add(headerNutrient12_TextView);
        nutrientArray_List.add(headerNutrient13_TextView);
        nutrientArray_List.add(headerNutrient14_TextView);
        nutrientArray_List.add(headerNutrient15_TextView);
        nutrientArray_List.add(headerNutrient16_TextView);
        nutrientArray_List.add(headerNutrient17_TextView);

        //hide all nutrient TextViews initially
        for (int n = 0; n < nutrientArray_List.size(); n++) {

            TextView nutrient_TextView = nutrientArray_List.get(n);
            nutrient_TextView.setTypeface(typeface);
            nutrient_TextView.setVisibility(View.GONE);
        }

        // Shows the first N columns, where N is the length of nutrients_to_show. With 5 nutrients,
        // columns 1 to 5 get titles and columns 6 to 17 stay GONE. If the settings cannot be read,
        // N is 0 and only the quantity label shows.
        for (int i = 0; i < getNumNutrientsToShow(); i++) {

            TextView thisTextView = nutrientArray_List.get(i);
            thisTextView.setVisibility(View.VISIBLE);

            String nutrientTitle = getNutrientTitle(i);
            thisTextView.setText(nutrientTitle);
        }

    }

    /**
     * Shows the heading for a group of toppings, read from the row's group_title field.
     */
    private void configureToppingTitleCell(final ViewHolder viewHolder, final int position) {

        TextView toppingTitle_TextView = viewHolder.itemView.findViewById(R.id.tv_toppingtitle_grouptitle);

        JSONObject hashMap = data_list.get(position);

        // A row without group_title falls back to the generic toppings string resource. This also
        // replaces any heading a reused holder still shows from an earlier row.
        try { String groupTitle = hashMap.getString("group_title"); toppingTitle_TextView.setText(groupTitle); } catch (JSONException e) { String groupTitle = mContext.getResources().getString(R.string.mymeal_details_toppings); toppingTitle_TextView.setText(groupTitle); e.printStackTrace(); }

    }

    /**
     * Binds one topping row under a food: checkmark, name, portion size, quantity, icons and
     * nutrient values, all tinted with the on or off color according to topping_checked. It wires
     * the toggle button to TOGGLE_TOPPING and the quantity button to the quantity dialog.
     */
    private void configureToppingCell(final ViewHolder viewHolder, final int position, final String cellKey) {

        ArrayList<TextView> nutrientArray_List = new ArrayList<>();

        ImageView toppingChecked_ImageView = viewHolder.itemView.findViewById(R.id.img_topping_checkmark_checked);
        TextView toppingName_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_foodname);
        TextView toppingPortionSize_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_portionsize);
        TextView toppingAmount_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_quantity);
        Button toppingAmount_Button = viewHolder.itemView.findViewById(R.id.btn_topping_quantity);

        // Resets every icon before this row's icons are shown further down. If showIcon ran before
        // this call, the reset would hide those icons again.
        configureIcons(viewHolder, cellKey, position);

        TextView toppingNutrient1_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient1);
        TextView toppingNutrient2_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient2);
        TextView toppingNutrient3_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient3);
        TextView toppingNutrient4_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient4);
        TextView toppingNutrient5_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient5);
        TextView toppingNutrient6_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient6);
        TextView toppingNutrient7_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient7);
        TextView toppingNutrient8_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient8);
        TextView toppingNutrient9_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient9);
        TextView toppingNutrient10_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient10);
        TextView toppingNutrient11_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient11);
        TextView toppingNutrient12_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient12);
        TextView toppingNutrient13_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient13);
        TextView toppingNutrient14_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient14);
        TextView toppingNutrient15_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient15);
        TextView toppingNutrient16_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient16);
        TextView toppingNutrient17_TextView = viewHolder.itemView.findViewById(R.id.tv_topping_nutrient17);

        nutrientArray_List.add(toppingNutrient1_TextView);
        nutrientArray_List.add(toppingNutrient2_TextView);
        nutrientArray_List.add(toppingNutrient3_TextView);
        nutrientArray_List.add(toppingNutrient4_TextView);
        nutrientArray_List.add(toppingNutrient5_TextView);
        nutrientArray_List.add(toppingNutrient6_TextView);
        nutrientArray_List.add(toppingNutrient7_TextView);
        nutrientArray_List.add(toppingNutrient8_TextView);
        nutrientArray_List.add(toppingNutrient9_TextView);
        nutrientArray_List.add(toppingNutrient10_TextView);
        nutrientArray_List.add(toppingNutrient11_TextView);
        nutrientArray_List.add(toppingNutrient12_TextView);
        nutrientArray_List.add(toppingNutrient13_TextView);
        nutrientArray_List.add(toppingNutrient14_TextView);
        nutrientArray_List.add(toppingNutrient15_TextView);
        nutrientArray_List.add(toppingNutrient16_TextView);
        nutrientArray_List.add(toppingNutrient17_TextView);

        //hide all nutrient TextViews initially
        for (int n = 0; n < nutrientArray_List.size(); n++) {

            TextView nutrient_TextView = nutrientArray_List.get(n);
            nutrient_TextView.setVisibility(View.GONE);
        }

        // The settings object supplies nutrients_to_show, whose slugs are both the column order
        // and the keys used to read this row's values.
        JSONObject jsonNutrition = mNutrition.getSettingsObject();

        //init
        JSONArray nutrients_ArrayList = new JSONArray();

        //if one or more nutrients to show, set them
        try {

            // If nutrients_to_show is missing, nutrients_ArrayList stays empty and
            // getNumNutrientsToShow returns 0, so no column is shown and setNutrientValues writes
            // nothing.
            nutrients_ArrayList = jsonNutrition.getJSONArray("nutrients_to_show");
            for (int i = 0; i < getNumNutrientsToShow(); i++) {

                TextView thisTextView = nutrientArray_List.get(i);
                thisTextView.setVisibility(View.VISIBLE);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject thisObject = data_list.get(position);

        // Default ids used when the reads below fail. They reach the click handlers as -1.
        String foodid = "-1";
        String parent_foodid = "-1";
        boolean topping_checked = false;

        try {

            // parent_foodid is read first, so if it is missing, foodid also stays -1 and the catch
            // skips the rest of the row's setup.
            parent_foodid = thisObject.getString("parent_foodid");
            foodid = thisObject.getString("id");

            //set the checkmark if checked
            topping_checked = thisObject.getBoolean("topping_checked");
            // INVISIBLE keeps the checkmark's space, so the names line up whether or not a topping
            // is checked.
            int checkmark_Visibility = View.INVISIBLE;
            if (topping_checked) {

                checkmark_Visibility = View.VISIBLE;

            }

            toppingChecked_ImageView.setVisibility(checkmark_Visibility);
            toppingName_TextView.setText(thisObject.getString("name"));

            //when a topping is checked, set the text color of Name and Portion Size
            int nameTextColor = mContext.getResources().getColor(R.color.mymeal_topping_off);
            if (topping_checked) { nameTextColor = mContext.getResources().getColor(R.color.mymeal_topping_on); }
            toppingName_TextView.setTextColor(nameTextColor);

            // The portion size is trimmed and wrapped in brackets, so "  1 slice " shows as "(1
            // slice)". An empty value gives "()", which hides the view below.
            String portionSize = "(" + thisObject.getString("portionsize").trim() + ")";
            toppingPortionSize_TextView.setText(portionSize);

            int portionSize_Visibility = View.GONE;
            if (!portionSize.equals("()")) { portionSize_Visibility = View.VISIBLE; }
            toppingPortionSize_TextView.setVisibility(portionSize_Visibility);

            int portionSizeTextColor = mContext.getResources().getColor(R.color.mymeal_topping_off);
            if (topping_checked) { portionSizeTextColor = mContext.getResources().getColor(R.color.mymeal_topping_on); }
            toppingPortionSize_TextView.setTextColor(portionSizeTextColor);

            //set the quantity text view
            toppingAmount_TextView.setText(thisObject.getString("quantity"));

            //when a topping is checked, set the text color of Amount
            int amountTextColor = mContext.getResources().getColor(R.color.mymeal_topping_off);
            if (topping_checked) { amountTextColor = mContext.getResources().getColor(R.color.mymeal_topping_on); }
            toppingAmount_TextView.setTextColor(amountTextColor);

            // Each slug in the food's icon list is mapped to a numeric id through the settings. A
            // slug whose id cannot be read or parsed is skipped, and the other icons still show.
            JSONArray thisJSONArray = mNutrition.getIconsForFood(thisObject);

            //show the icons for this food
            for (int i=0; i < thisJSONArray.length(); i++) {

                try {

                    String thisIconSlug = thisJSONArray.getString(i);
                    String thisIconID = mNutrition.getIconFieldForSlug(thisIconSlug, "id");
                    showIcon(viewHolder, Integer.parseInt(thisIconID));

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            //if this food has a fact, show the fact icon
            if ((!thisObject.getString("fact").equals("0")) && (!thisObject.getString("fact").equals(""))) {

                showIcon(viewHolder, 98);
            }

            //if this food has ingredients, show the ingredients icon
            if (!thisObject.getString("ingredients").equals("")) {

                showIcon(viewHolder, 99);

            }

            // Values are read from this row's object under each slug from nutrients_to_show, in
            // column order.
            setNutrientValues(nutrientArray_List, nutrients_ArrayList, thisObject);

            // The nutrient values take the same on or off color as the name, the portion size and
            // the quantity.
            int thisColor = mContext.getResources().getColor(R.color.mymeal_topping_off); if (topping_checked) { thisColor = mContext.getResources().getColor(R.color.mymeal_topping_on); }
            setNutrientColor(nutrientArray_List, nutrients_ArrayList, thisColor);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //create link for the topping button, and bind to viewholder
        Button toppingToggle_Button = viewHolder.itemView.findViewById(R.id.btn_topping_toggle);
        // The tag is the word topping followed by the id, so id 42 gives "topping42".
        String buttonTag = "topping" + foodid;
        toppingToggle_Button.setTag(buttonTag);

        // Both ids are parsed once, at bind time, and captured by the click handlers. They must be
        // integer strings, with -1 standing for a failed read.
        final int final_parent_foodid = Integer.parseInt(parent_foodid);
        final int final_foodid = Integer.parseInt(foodid);

        toppingToggle_Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (mOnRecyclerViewItemClickedListener != null) {

                    // The parent food id goes in foodid and the topping id in toppingid. value is
                    // null because a toggle carries no amount.
                    mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener(TOGGLE_TOPPING, final_parent_foodid, final_foodid, "topping_checked", null);
                }
            }
        });

        // The checked state is captured at bind time, so the quantity dialog opens only if the
        // topping was checked when this row was last bound.
        final boolean toppingOn = topping_checked;
        // The dialog's food id string is the parent food, so a topping's new quantity is reported
        // against its parent, with the topping id beside it.
        final String final_foodid_string = ""+final_parent_foodid;

        toppingAmount_Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                //adjust quantity if this topping is on
                if (toppingOn) { quantityAlertView(final_foodid_string, final_foodid, thisObject); }
            }
        });
    }

    /**
     * Binds the totals row of one food: the name, per-nutrient totals from nutrient_totals, a
     * count of checked toppings, and a delete area that is shown only while the meal is being
     * edited. Tapping anywhere on the row reports REMOVE_FOOD.
     */
    private void configureFoodTotalCell(final ViewHolder viewHolder, final int position) {

        Typeface typeface = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(),String.format(Locale.US,"fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        ArrayList<TextView> nutrientArray_List = new ArrayList<>();

        RelativeLayout deleteFood_RelativeLayout = viewHolder.itemView.findViewById(R.id.rl_foodtotal_deletefood);
        // INVISIBLE rather than GONE keeps the delete area's space, so the row's layout stays the
        // same in both modes.
        int deleteVisibility = View.INVISIBLE; if (mNutrition.getIsEditingMyMeal()) { deleteVisibility = View.VISIBLE; }
        deleteFood_RelativeLayout.setVisibility(deleteVisibility);

        TextView foodName_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_foodname); foodName_TextView.setTypeface(typeface);
        LinearLayout numToppings_LinearLayout = viewHolder.itemView.findViewById(R.id.ll_foodtotal_numtoppings);
        TextView toppings_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_numtoppings);

        TextView fat_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient1);
        TextView fatp_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient2);
        TextView fatsat_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient3);
        TextView fatsatp_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient4);
        TextView fatunsat_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient5);
        TextView cholst_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient6);
        TextView ptn_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient7);
        TextView ptns_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient8);
        TextView car_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient9);
        TextView sug_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient10);
        TextView fib_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient11);
        TextView na_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient12);
        TextView vita_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient13);
        TextView vitc_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient14);
        TextView calcium_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient15);
        TextView iron_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient16);
        TextView potas_TextView = viewHolder.itemView.findViewById(R.id.tv_foodtotal_nutrient17);

        nutrientArray_List.add(fat_TextView);
        nutrientArray_List.add(fatp_TextView);
        nutrientArray_List.add(fatsat_TextView);
        nutrientArray_List.add(fatsatp_TextView);
        nutrientArray_List.add(fatunsat_TextView);
        nutrientArray_List.add(cholst_TextView);
        nutrientArray_List.add(ptn_TextView);
        nutrientArray_List.add(ptns_TextView);
        nutrientArray_List.add(car_TextView);
        nutrientArray_List.add(sug_TextView);
        nutrientArray_List.add(fib_TextView);
        nutrientArray_List.add(na_TextView);
        nutrientArray_List.add(vita_TextView);
        nutrientArray_List.add(vitc_TextView);
        nutrientArray_List.add(calcium_TextView);
        nutrientArray_List.add(iron_TextView);
        nutrientArray_List.add(potas_TextView);

        //hide all nutrient TextViews initially
        for (int n = 0; n < nutrientArray_List.size(); n++) {

            TextView nutrient_TextView = nutrientArray_List.get(n);
            nutrient_TextView.setVisibility(View.GONE);
        }

        // Only needed further down, where nutrients_to_show names the slug to read for each
        // column.
        JSONObject jsonNutrition = mNutrition.getSettingsObject();

        // Shows as many columns as there are nutrients to show. The values are filled in later,
        // inside the try.
        for (int i = 0; i < getNumNutrientsToShow(); i++) {

            TextView thisTextView = nutrientArray_List.get(i);
            thisTextView.setVisibility(View.VISIBLE);
        }

        RelativeLayout cellRelativeLayout = viewHolder.itemView.findViewById(R.id.cell_layout);

        //fill in food name and nutrients
        JSONObject hashMap = data_list.get(position);
        String foodid = "-1";
        String foodName = "";
        try {

            foodid = hashMap.getString("id");
            foodName = hashMap.getString("name");

            // The owner must store a HashMap<String, Double> under nutrient_totals in this row,
            // because it is fetched with get and cast rather than read as a nested JSONObject.
            HashMap<String, Double> nutrientTotals = (HashMap<String, Double>) hashMap.get("nutrient_totals");

            JSONArray nutrients_JSONArray = jsonNutrition.getJSONArray("nutrients_to_show");

            //=== nutrients ===
            for (int n = 0; n < getNumNutrientsToShow(); n++) {

                TextView thisTextView = nutrientArray_List.get(n);
                String thisNutrientSlug = nutrients_JSONArray.getString(n);
                // The slug at column n is the key into the totals map, so column order follows
                // nutrients_to_show.
                Double thisNutrientValue = nutrientTotals.get(thisNutrientSlug);

                thisTextView.setText(mNutrition.formatNumberForDisplay(thisNutrientValue));
            }

            //==numtoppings==
            JSONObject toppings_HashMap = hashMap.getJSONObject("toppings");
            boolean hasToppings = false;
            // Only the exact string yes shows the toppings count; any other value hides it.
            if (toppings_HashMap.getString("hastoppings").equals("yes")) { hasToppings = true; }
            int thisNumToppingsChecked = toppings_HashMap.getInt("checked");
            int visibility = View.GONE;
            if (hasToppings) { visibility = View.VISIBLE; }
            numToppings_LinearLayout.setVisibility(visibility);
            // The count reads as the plus_sign string followed by the number of checked toppings.
            // For example, 2 checked shows the sign and then 2.
            toppings_TextView.setText(mContext.getResources().getString(R.string.plus_sign) + String.valueOf(thisNumToppingsChecked));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set after the try so a failed read still replaces the name a reused holder showed
        // before, leaving an empty string.
        foodName_TextView.setText(foodName);

        //set the tag for this cellRelativeLayout
        cellRelativeLayout.setTag(foodid);

        // The listener is set in every mode, not only while editing, so a tap on the row reports a
        // removal whether or not the delete area is visible.
        cellRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                //tell the activity to remove this food from myMeal
                if (mOnRecyclerViewItemClickedListener != null) {

                    // Matches the removal form of the callback: toppingid 0, an empty key and
                    // value 0.0.
                    mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener(REMOVE_FOOD, Integer.parseInt(cellRelativeLayout.getTag().toString()), 0, "", 0.0);

                }
            }
        });
    }

    /**
     * Binds the row for a food itself: name, portion size, icons, quantity and nutrient values.
     * Its quantity button opens the dialog with toppingid 0, so the change applies to the food
     * rather than to a topping.
     */
    private void configureFoodSubtotalCell(final ViewHolder viewHolder, final int position, final String cellKey) {

        Typeface typeface = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(),String.format(Locale.US,"fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        ArrayList<TextView> nutrientArray_List = new ArrayList<>();

        TextView foodName_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_foodname); foodName_TextView.setTypeface(typeface);
        TextView portionSize_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_portionsize);

        // Resets this row's icons before the food's own icons are shown below, as in the topping
        // cell.
        configureIcons(viewHolder, cellKey, position);

        TextView quantity_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_quantity);
        Button quantityButton = viewHolder.itemView.findViewById(R.id.btn_foodsubtotal_quantity);

        TextView fat_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient1);
        TextView fatp_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient2);
        TextView fatsat_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient3);
        TextView fatsatp_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient4);
        TextView fatunsat_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient5);
        TextView cholst_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient6);
        TextView ptn_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient7);
        TextView ptns_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient8);
        TextView car_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient9);
        TextView sug_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient10);
        TextView fib_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient11);
        TextView na_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient12);
        TextView vita_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient13);
        TextView vitc_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient14);
        TextView calcium_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient15);
        TextView iron_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient16);
        TextView potas_TextView = viewHolder.itemView.findViewById(R.id.tv_foodsubtotal_nutrient17);

        nutrientArray_List.add(fat_TextView);
        nutrientArray_List.add(fatp_TextView);
        nutrientArray_List.add(fatsat_TextView);
        nutrientArray_List.add(fatsatp_TextView);
        nutrientArray_List.add(fatunsat_TextView);
        nutrientArray_List.add(cholst_TextView);
        nutrientArray_List.add(ptn_TextView);
        nutrientArray_List.add(ptns_TextView);
        nutrientArray_List.add(car_TextView);
        nutrientArray_List.add(sug_TextView);
        nutrientArray_List.add(fib_TextView);
        nutrientArray_List.add(na_TextView);
        nutrientArray_List.add(vita_TextView);
        nutrientArray_List.add(vitc_TextView);
        nutrientArray_List.add(calcium_TextView);
        nutrientArray_List.add(iron_TextView);
        nutrientArray_List.add(potas_TextView);

        //hide all nutrient TextViews initially
        for (int n = 0; n < nutrientArray_List.size(); n++) {

            TextView nutrient_TextView = nutrientArray_List.get(n);
            nutrient_TextView.setVisibility(View.GONE);
        }

        JSONObject jsonNutrition = mNutrition.getSettingsObject();

        //init
        JSONArray nutrients_ArrayList = new JSONArray();

        //if one or more nutrients to show, set them
        try {

            // On a missing nutrients_to_show the array stays empty and no column is shown, just as
            // in configureToppingCell.
            nutrients_ArrayList = jsonNutrition.getJSONArray("nutrients_to_show");
            for (int i = 0; i < getNumNutrientsToShow(); i++) {

                TextView thisTextView = nutrientArray_List.get(i);
                thisTextView.setVisibility(View.VISIBLE);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Also captured by the quantity button, which reads its current quantity when the dialog
        // opens.
        JSONObject thisHashMap = data_list.get(position);

        String foodid = "-1";
        try {

            // If id cannot be read, the rest of this block is skipped and the quantity dialog
            // later reports -1 as the food id.
            foodid = thisHashMap.getString("id");

            //set TextViews for the current food
            foodName_TextView.setText(thisHashMap.getString("name"));

            String portionSize = "(" + thisHashMap.getString("portionsize").trim() + ")";
            portionSize_TextView.setText(portionSize);

            int portionSize_Visibility = View.GONE;
            if (!portionSize.equals("()")) { portionSize_Visibility = View.VISIBLE; }
            portionSize_TextView.setVisibility(portionSize_Visibility);

            // Same icon lookup as for toppings: each slug becomes an id, and a slug that fails is
            // skipped alone.
            JSONArray thisJSONArray = mNutrition.getIconsForFood(thisHashMap);

            //show the icons for this food
            for (int i=0; i < thisJSONArray.length(); i++) {

                try {

                    String thisIconSlug = thisJSONArray.getString(i);
                    String thisIconID = mNutrition.getIconFieldForSlug(thisIconSlug, "id");
                    showIcon(viewHolder, Integer.parseInt(thisIconID));

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            //if this food has a fact, show the fact icon
            if ((!thisHashMap.getString("fact").equals("0")) && (!thisHashMap.getString("fact").equals(""))) {

                showIcon(viewHolder, 98);
            }

            //if this food has ingredients, show the ingredients icon
            if (!thisHashMap.getString("ingredients").equals("")) {

                showIcon(viewHolder, 99);

            }

            // The quantity is shown exactly as stored, without the whole-number formatting that
            // the dialog applies.
            quantity_TextView.setText(thisHashMap.getString("quantity"));

            // Unlike the topping cell, no color is set on the values here, so they keep the
            // layout's text color.
            setNutrientValues(nutrientArray_List, nutrients_ArrayList, thisHashMap);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Copied to a final local because the anonymous listener can only capture effectively
        // final values.
        final String final_foodid = foodid;

        quantityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // toppingid 0 tells the owner that the quantity of the food itself changed.
                quantityAlertView(final_foodid, 0, thisHashMap);
            }
        });
    }

    /**
     * Binds the meal totals row. Its values come from a HashMap under nutrient_totals, so a
     * nutrient missing from the map shows the blank formatting and the other columns still fill
     * in.
     */
    private void configureMealTotalCell(final ViewHolder viewHolder, final int position) {

        Typeface typeface = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(),String.format(Locale.US,"fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        //init
        ArrayList<TextView> nutrientArray_List = new ArrayList<>();

        //fill in header nutrient TextViews
        TextView mealTotals_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_mealtotals); mealTotals_TextView.setTypeface(typeface);

        //fill in header nutrients
        TextView fat_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient1);
        TextView fatp_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient2);
        TextView fatsat_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient3);
        TextView fatsatp_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient4);
        TextView fatunsat_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient5);
        TextView cholst_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient6);
        TextView ptn_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient7);
        TextView ptns_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient8);
        TextView car_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient9);
        TextView sug_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient10);
        TextView fib_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient11);
        TextView na_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient12);
        TextView vita_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient13);
        TextView vitc_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient14);
        TextView calcium_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient15);
        TextView iron_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient16);
        TextView potas_TextView = viewHolder.itemView.findViewById(R.id.tv_mealtotal_nutrient17);

        nutrientArray_List.add(fat_TextView);
        nutrientArray_List.add(fatp_TextView);
        nutrientArray_List.add(fatsat_TextView);
        nutrientArray_List.add(fatsatp_TextView);
        nutrientArray_List.add(fatunsat_TextView);
        nutrientArray_List.add(cholst_TextView);
        nutrientArray_List.add(ptn_TextView);
        nutrientArray_List.add(ptns_TextView);
        nutrientArray_List.add(car_TextView);
        nutrientArray_List.add(sug_TextView);
        nutrientArray_List.add(fib_TextView);
        nutrientArray_List.add(na_TextView);
        nutrientArray_List.add(vita_TextView);
        nutrientArray_List.add(vitc_TextView);
        nutrientArray_List.add(calcium_TextView);
        nutrientArray_List.add(iron_TextView);
        nutrientArray_List.add(potas_TextView);

        //hide all nutrient TextViews initially
        for (int n = 0; n < nutrientArray_List.size(); n++) {

            TextView nutrient_TextView = nutrientArray_List.get(n);
            nutrient_TextView.setVisibility(View.GONE);
        }

        JSONObject jsonNutrition = mNutrition.getSettingsObject();

        //if one or more nutrients to show, set them
        try {

            // Read here only to test that the array exists; the value is not kept outside this
            // try.
            JSONArray nutrients_ArrayList = jsonNutrition.getJSONArray("nutrients_to_show");
            for (int i = 0; i < getNumNutrientsToShow(); i++) {

                TextView thisTextView = nutrientArray_List.get(i);
                thisTextView.setVisibility(View.VISIBLE);

            }

        } catch (JSONException e) {
            e.printStackTrace();


        }

        // The row's object must carry nutrient_totals as a HashMap<String, Double> for the cast
        // below.
        JSONObject hashMap = data_list.get(position);

        try {

            // Read again because the earlier local lives only inside the first try.
            JSONArray nutrients_ArrayList = jsonNutrition.getJSONArray("nutrients_to_show");

            setNutrientValuesHashMap(nutrientArray_List, nutrients_ArrayList, (HashMap<String, Double>) hashMap.get("nutrient_totals"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the nutrient titles at the bottom of the table, with the same column count and
     * typeface as the header cell.
     */
    private void configureFooterCell(final ViewHolder viewHolder) {

        Typeface typeface = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(),String.format(Locale.US,"fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        ArrayList<TextView> nutrientArray_List = new ArrayList<>();

        TextView fat_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient1);
        TextView fatp_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient2);
        TextView fatsat_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient3);
        TextView fatsatp_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient4);
        TextView fatunsat_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient5);
        TextView cholst_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient6);
        TextView ptn_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient7);
        TextView ptns_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient8);
        TextView car_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient9);
        TextView sug_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient10);
        TextView fib_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient11);
        TextView na_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient12);
        TextView vita_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient13);
        TextView vitc_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient14);
        TextView calcium_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient15);
        TextView iron_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient16);
        TextView potas_TextView = viewHolder.itemView.findViewById(R.id.tv_footer_nutrient17);

        nutrientArray_List.add(fat_TextView);
        nutrientArray_List.add(fatp_TextView);
        nutrientArray_List.add(fatsat_TextView);
        nutrientArray_List.add(fatsatp_TextView);
        nutrientArray_List.add(fatunsat_TextView);
        nutrientArray_List.add(cholst_TextView);
        nutrientArray_List.add(ptn_TextView);
        nutrientArray_List.add(ptns_TextView);
        nutrientArray_List.add(car_TextView);
        nutrientArray_List.add(sug_TextView);
        nutrientArray_List.add(fib_TextView);
        nutrientArray_List.add(na_TextView);
        nutrientArray_List.add(vita_TextView);
        nutrientArray_List.add(vitc_TextView);
        nutrientArray_List.add(calcium_TextView);
        nutrientArray_List.add(iron_TextView);
        nutrientArray_List.add(potas_TextView);

        //hide all nutrient TextViews initially
        for (int n = 0; n < nutrientArray_List.size(); n++) {

            TextView nutrient_TextView = nutrientArray_List.get(n);
            nutrient_TextView.setTypeface(typeface);
            nutrient_TextView.setVisibility(View.GONE);
        }

        // With 5 nutrients to show, columns 1 to 5 get titles and the rest stay GONE, exactly as
        // in the header.
        for (int i = 0; i < getNumNutrientsToShow(); i++) {

            TextView thisTextView = nutrientArray_List.get(i);
            thisTextView.setVisibility(View.VISIBLE);

            String nutrientTitle = getNutrientTitle(i);
            thisTextView.setText(nutrientTitle);
        }

    }

    /**
     * Shows the disclaimer text from the settings. If the key is missing, the view keeps whatever
     * text it had before.
     */
    private void configureDisclaimerCell(final ViewHolder viewHolder) {

        TextView disclaimer_TextView = viewHolder.itemView.findViewById(R.id.tv_disclaimer);

        JSONObject jsonNutrition = mNutrition.getSettingsObject();

        try {

            disclaimer_TextView.setText(jsonNutrition.getString("disclaimer"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //-------------------------------------------------------------------
    //sub-functions
    //-------------------------------------------------------------------

    private int getNumNutrientsToShow() {

        // The column count used by every loop in this class. It is 0 when the settings lack
        // nutrients_to_show, which hides all nutrient columns. It rereads the settings on each
        // call, and the loop conditions call it on every pass.
        int numNutrientsToShow = 0;

        JSONObject jsonNutrition = mNutrition.getSettingsObject();

        try {

            numNutrientsToShow = jsonNutrition.getJSONArray("nutrients_to_show").length();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return numNutrientsToShow;
    }

    /**
     * Builds a column title from the slug at index nutrientNum: the slug's title in capitals, plus
     * its unit in brackets unless the unit is cal. A slug titled Protein with unit g gives
     * "PROTEIN (g)"; with unit cal the result is the capitalised title alone. Any missing key
     * leaves an empty title.
     */
    private String getNutrientTitle(int nutrientNum) {

        String nutrientTitle = "";

        JSONObject jsonNutrition = mNutrition.getSettingsObject();

        try {

            JSONArray nutrients_ArrayList = jsonNutrition.getJSONArray("nutrients_to_show");
            JSONObject nutrientTitle_HashMap = jsonNutrition.getJSONObject("nutrient_slug_titles");
            JSONObject nutrientUnit_HashMap = jsonNutrition.getJSONObject("nutrient_slug_units");

            String thisNutrientSlug = nutrients_ArrayList.getString(nutrientNum);
            String thisNutrientUnit = nutrientUnit_HashMap.getString(thisNutrientSlug);

            // The unit comparison is case-sensitive, so only a lowercase cal drops the unit.
            nutrientTitle = nutrientTitle_HashMap.getString(thisNutrientSlug).toUpperCase(); if (!thisNutrientUnit.equals("cal")) { nutrientTitle = nutrientTitle + " (" + thisNutrientUnit + ")"; }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return nutrientTitle;
    }

    /**
     * Writes each shown nutrient of a JSONObject row into the view at the same column index.
     * getDouble also accepts numeric strings, so "12.5" shows as 12.5. A missing or non-numeric
     * value shows formatNumberForDisplay of an empty string for that column only.
     */
    private void setNutrientValues(ArrayList<TextView> nutrientArray_List, JSONArray nutrients_ArrayList, JSONObject hashMap) {

        //loop through the applicable nutrients, show the value in the applicable TextView
        for (int n = 0; n < getNumNutrientsToShow(); n++) {

            TextView thisTextView = nutrientArray_List.get(n);

            try {

                String nutrientSlug = nutrients_ArrayList.getString(n);
                Double nutrientValue = hashMap.getDouble(nutrientSlug);
                thisTextView.setText(mNutrition.formatNumberForDisplay(nutrientValue));

            } catch (JSONException e) {
                thisTextView.setText(mNutrition.formatNumberForDisplay(""));

                e.printStackTrace();
            }
        }
    }

    /**
     * Works like setNutrientValues but reads a HashMap of totals. A slug absent from the map gets
     * the empty formatting, while the catch covers a failed read from nutrients_ArrayList.
     */
    private void setNutrientValuesHashMap(ArrayList<TextView> nutrientArray_List, JSONArray nutrients_ArrayList, HashMap<String, Double> hashMap) {

        //loop through the applicable nutrients, show the value in the applicable TextView
        for (int n = 0; n < getNumNutrientsToShow(); n++) {

            TextView thisTextView = nutrientArray_List.get(n);

            try {

                String nutrientSlug = nutrients_ArrayList.getString(n);

                if (hashMap.containsKey(nutrientSlug)) { thisTextView.setText(mNutrition.formatNumberForDisplay(hashMap.get(nutrientSlug))); } else
                { thisTextView.setText(mNutrition.formatNumberForDisplay("")); }

            } catch (JSONException e) {
                thisTextView.setText(mNutrition.formatNumberForDisplay(""));

                e.printStackTrace();
            }
        }
    }

    /**
     * Applies one text color to the shown columns only; hidden columns keep whatever color they
     * had.
     */
    private void setNutrientColor(ArrayList<TextView> nutrientArray_List, JSONArray nutrients_ArrayList, int color) {

        for (int n = 0; n < getNumNutrientsToShow(); n++) {

            TextView thisTextView = nutrientArray_List.get(n);

            thisTextView.setTextColor(color);

        }
    }

    /**
     * Prepares every icon of a row: it sets up each icon listed in icon_data, plus the fact and
     * ingredients icons, and then hides them all. Callers must run it before showIcon, and the
     * reset matters because a recycled holder would otherwise still show the icons of its previous
     * row.
     */
    private void configureIcons(final ViewHolder viewHolder, final String cellKey, final int position) {

        JSONObject jsonNutrition = mNutrition.getSettingsObject();

        try {

            //get the data for the icons associated with this prefs setup
            JSONObject iconDataObject = jsonNutrition.getJSONObject("icon_data");
            //loop through as many times as there are icons
            for (int i=0; i < iconDataObject.length(); i++) {

                // icon_data keys must run icon0, icon1 and so on, up to one less than its key
                // count. A gap throws and ends the loop early, but the fact and ingredients icons
                // below are still set up.
                JSONObject thisHashMap = iconDataObject.getJSONObject("icon"+i);

                int thisIconID = thisHashMap.getInt("id");
                String thisDisplay = thisHashMap.getString("display");
                // The display value is either a short abbreviation or an image name, and color is
                // the background used with an abbreviation.
                String thisIconColor = thisHashMap.getString("color");

                setIcon(viewHolder, cellKey, position, thisIconID, thisDisplay, thisIconColor);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //setup the fact icon
        setIcon(viewHolder, cellKey, position, 98, "", "");

        //setup the ingredients icon
        setIcon(viewHolder, cellKey, position, 99, "", "");

        //hide all icons
        viewHolder.icon1.setVisibility(View.GONE);
        viewHolder.icon2.setVisibility(View.GONE);
        viewHolder.icon3.setVisibility(View.GONE);
        viewHolder.icon4.setVisibility(View.GONE);
        viewHolder.icon5.setVisibility(View.GONE);
        viewHolder.icon6.setVisibility(View.GONE);
        viewHolder.icon11.setVisibility(View.GONE);
        viewHolder.icon12.setVisibility(View.GONE);
        viewHolder.icon13.setVisibility(View.GONE);
        viewHolder.icon14.setVisibility(View.GONE);
        viewHolder.icon15.setVisibility(View.GONE);
        viewHolder.icon16.setVisibility(View.GONE);
        viewHolder.icon17.setVisibility(View.GONE);
        viewHolder.icon18.setVisibility(View.GONE);
        viewHolder.icon51.setVisibility(View.GONE);
        viewHolder.icon52.setVisibility(View.GONE);
        viewHolder.icon53.setVisibility(View.GONE);
        viewHolder.icon54.setVisibility(View.GONE);
        viewHolder.icon55.setVisibility(View.GONE);
        viewHolder.icon56.setVisibility(View.GONE);
        viewHolder.icon57.setVisibility(View.GONE);
        viewHolder.icon98.setVisibility(View.GONE);
        viewHolder.icon99.setVisibility(View.GONE);
    }

    /**
     * Sets up one icon by id. Ids 1 to 6, 11 to 18 and 51 to 57 get their abbreviation or image
     * and a tap that shows the icon's label. Ids 98 and 99 get taps that show the row's fact or
     * ingredients. An id without a case does nothing.
     */
    private void setIcon(final ViewHolder viewHolder, final String cellKey, final int row, final int id, final String display, final String color) {

        // The font is loaded from the assets on every call and goes on the abbreviation text of
        // the configurable icons.
        Typeface typeface = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(),String.format(Locale.US,"fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        switch (id) {

            case 1:

                setIconAbbreviationAndColors(viewHolder.icon1_TextView, viewHolder.icon1Cover_ImageView, display, color, cellKey);
                viewHolder.icon1_TextView.setTypeface(typeface);
                viewHolder.icon1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        // The label is looked up by this icon's id at tap time, not at bind time.
                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 2:

                setIconAbbreviationAndColors(viewHolder.icon2_TextView, viewHolder.icon2Cover_ImageView, display, color, cellKey);
                viewHolder.icon2_TextView.setTypeface(typeface);
                viewHolder.icon2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 3:

                setIconAbbreviationAndColors(viewHolder.icon3_TextView, viewHolder.icon3Cover_ImageView, display, color, cellKey);
                viewHolder.icon3_TextView.setTypeface(typeface);
                viewHolder.icon3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 4:

                setIconAbbreviationAndColors(viewHolder.icon4_TextView, viewHolder.icon4Cover_ImageView, display, color, cellKey);
                viewHolder.icon4_TextView.setTypeface(typeface);
                viewHolder.icon4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });

                break;

            case 5:

                setIconAbbreviationAndColors(viewHolder.icon5_TextView, viewHolder.icon5Cover_ImageView, display, color, cellKey);
                viewHolder.icon5_TextView.setTypeface(typeface);
                viewHolder.icon5.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 6:

                setIconAbbreviationAndColors(viewHolder.icon6_TextView, viewHolder.icon6Cover_ImageView, display, color, cellKey);
                viewHolder.icon6_TextView.setTypeface(typeface);
                viewHolder.icon6.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 11:

                setIconAbbreviationAndColors(viewHolder.icon11_TextView, viewHolder.icon11Cover_ImageView, display, color, cellKey);
                viewHolder.icon11_TextView.setTypeface(typeface);
                viewHolder.icon11.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 12:

                setIconAbbreviationAndColors(viewHolder.icon12_TextView, viewHolder.icon12Cover_ImageView, display, color, cellKey);
                viewHolder.icon12_TextView.setTypeface(typeface);
                viewHolder.icon12.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 13:

                setIconAbbreviationAndColors(viewHolder.icon13_TextView, viewHolder.icon13Cover_ImageView, display, color, cellKey);
                viewHolder.icon13_TextView.setTypeface(typeface);
                viewHolder.icon13.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 14:

                setIconAbbreviationAndColors(viewHolder.icon14_TextView, viewHolder.icon14Cover_ImageView, display, color, cellKey);
                viewHolder.icon14_TextView.setTypeface(typeface);
                viewHolder.icon14.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 15:

                setIconAbbreviationAndColors(viewHolder.icon15_TextView, viewHolder.icon15Cover_ImageView, display, color, cellKey);
                viewHolder.icon15_TextView.setTypeface(typeface);
                viewHolder.icon15.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 16:

                setIconAbbreviationAndColors(viewHolder.icon16_TextView, viewHolder.icon16Cover_ImageView, display, color, cellKey);
                viewHolder.icon16_TextView.setTypeface(typeface);
                viewHolder.icon16.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 17:

                setIconAbbreviationAndColors(viewHolder.icon17_TextView, viewHolder.icon17Cover_ImageView, display, color, cellKey);
                viewHolder.icon17_TextView.setTypeface(typeface);
                viewHolder.icon17.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 18:

                setIconAbbreviationAndColors(viewHolder.icon18_TextView, viewHolder.icon18Cover_ImageView, display, color, cellKey);
                viewHolder.icon18_TextView.setTypeface(typeface);
                viewHolder.icon18.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 51:

                setIconAbbreviationAndColors(viewHolder.icon51_TextView, viewHolder.icon51Cover_ImageView, display, color, cellKey);
                viewHolder.icon51_TextView.setTypeface(typeface);
                viewHolder.icon51.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 52:

                setIconAbbreviationAndColors(viewHolder.icon52_TextView, viewHolder.icon52Cover_ImageView, display, color, cellKey);
                viewHolder.icon52_TextView.setTypeface(typeface);
                viewHolder.icon52.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 53:

                setIconAbbreviationAndColors(viewHolder.icon53_TextView, viewHolder.icon53Cover_ImageView, display, color, cellKey);
                viewHolder.icon53_TextView.setTypeface(typeface);
                viewHolder.icon53.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 54:

                setIconAbbreviationAndColors(viewHolder.icon54_TextView, viewHolder.icon54Cover_ImageView, display, color, cellKey);
                viewHolder.icon54_TextView.setTypeface(typeface);
                viewHolder.icon54.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 55:

                setIconAbbreviationAndColors(viewHolder.icon55_TextView, viewHolder.icon55Cover_ImageView, display, color, cellKey);
                viewHolder.icon55_TextView.setTypeface(typeface);
                viewHolder.icon55.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 56:

                setIconAbbreviationAndColors(viewHolder.icon56_TextView, viewHolder.icon56Cover_ImageView, display, color, cellKey);
                viewHolder.icon56_TextView.setTypeface(typeface);
                viewHolder.icon56.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 57:

                setIconAbbreviationAndColors(viewHolder.icon57_TextView, viewHolder.icon57Cover_ImageView, display, color, cellKey);
                viewHolder.icon57_TextView.setTypeface(typeface);
                viewHolder.icon57.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        showIconMeaning(viewHolder, id);
                    }
                });
                break;

            case 98:

                viewHolder.icon98.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        // row is the position captured at bind time, while the row's object is
                        // read at tap time, so the dialog reflects data_list as it is then.
                        JSONObject thisObject = data_list.get(row);

                        try {

                            String factID = "0";
                            String thisFactTitle = "";
                            String thisFactText = "";

                            String fact = thisObject.getString("fact");
                            // A fact of "0" means the food has none, which leaves both title and
                            // text empty.
                            if (!fact.equals("0")) {

                                factID = fact;
                                thisFactTitle = mNutrition.getFactForID(factID, "title");
                                thisFactText = mNutrition.getFactForID(factID, "text");
                            }

                            //see if the heading should be added
                            String thisFactHeading = thisFactTitle.toUpperCase();
                            // With a title, the message is the title in capitals, a colon and a
                            // line break, then the text; a title of Tip gives "TIP:" on its own
                            // line. Without a title, only the text shows.
                            if (!thisFactHeading.equals("")) {

                                thisFactHeading = thisFactHeading+":\n";
                            }

                            String factToShow = thisFactHeading + thisFactText;

                            showIconMeaning(viewHolder, row, id, factToShow);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            case 99:

                viewHolder.icon99.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        JSONObject thisObject = data_list.get(row);

                        try {

                            String thisIngredients = thisObject.getString("ingredients");

                            // Empty ingredients open no dialog at all.
                            if (!thisIngredients.equals("")) {

                                showIconMeaning(viewHolder, row, id, thisIngredients);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();


                        }
                    }
                });
                break;
        }
    }

    /**
     * Decides how an icon looks from its display value. More than two characters is treated as an
     * image name and loaded into the cover; two or fewer is drawn as text on the given background
     * color, so "GF" is shown as text.
     */
    private void setIconAbbreviationAndColors(TextView iconAbbreviation_TextView, ImageView iconCover_ImageView, String iconAbbreviation, String backgroundColor, String cellKey) {

        if (iconAbbreviation.length() > 2) {

            // Resource 0 removes any background the cover had before the image is loaded.
            iconCover_ImageView.setBackgroundResource(0);

            //load the icon
            mNutrition.loadImage(iconAbbreviation, "", iconCover_ImageView);

        } else {

            iconAbbreviation_TextView.setText(iconAbbreviation);

            //-> see if the color is light or dark
            GeneralFunctions generalFunctions = new GeneralFunctions();

            //-> change icon text color to either white or black
            //-> based on the intensity of the rgb of the cover color
            String thisColor = generalFunctions.getTextColorWithBackground(backgroundColor);
            int iconTextColor;
            // Only the answer "white" gives white text; any other answer gives black.
            if (thisColor.equals("white")) {

                iconTextColor = ContextCompat.getColor(mContext, R.color.colorWhite);

            } else {

                iconTextColor = ContextCompat.getColor(mContext, R.color.colorBlack);
            }

            iconAbbreviation_TextView.setTextColor(iconTextColor);
            // backgroundColor must be in a form Color.parseColor accepts, such as #RRGGBB;
            // otherwise that call throws IllegalArgumentException.
            iconAbbreviation_TextView.setBackgroundColor(Color.parseColor(backgroundColor));

            //for myMeal subtotal cell, use the subtotal cover image
            if (cellKey.equals("foodSubtotalCell")) {

                // Only subtotal cells swap the cover drawable; other cells keep the cover set in
                // their layout.
                iconCover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_mymealfoodsubtotal);
            }

        }
    }

    /**
     * Makes the container of one icon id visible. It is called only after configureIcons has
     * hidden them all, and an id without a case changes nothing.
     */
    private void showIcon(final ViewHolder viewHolder, final int iconNum) {

        switch (iconNum) {

            case 1:

                viewHolder.icon1.setVisibility(View.VISIBLE);
                break;

            case 2:

                viewHolder.icon2.setVisibility(View.VISIBLE);
                break;

            case 3:

                viewHolder.icon3.setVisibility(View.VISIBLE);
                break;

            case 4:

                viewHolder.icon4.setVisibility(View.VISIBLE);
                break;

            case 5:

                viewHolder.icon5.setVisibility(View.VISIBLE);
                break;

            case 6:

                viewHolder.icon6.setVisibility(View.VISIBLE);
                break;

            case 11:

                viewHolder.icon11.setVisibility(View.VISIBLE);
                break;

            case 12:

                viewHolder.icon12.setVisibility(View.VISIBLE);
                break;

            case 13:

                viewHolder.icon13.setVisibility(View.VISIBLE);
                break;

            case 14:

                viewHolder.icon14.setVisibility(View.VISIBLE);
                break;

            case 15:

                viewHolder.icon15.setVisibility(View.VISIBLE);
                break;

            case 16:

                viewHolder.icon16.setVisibility(View.VISIBLE);
                break;

            case 17:

                viewHolder.icon17.setVisibility(View.VISIBLE);
                break;

            case 18:

                viewHolder.icon18.setVisibility(View.VISIBLE);
                break;

            case 51:

                viewHolder.icon51.setVisibility(View.VISIBLE);
                break;

            case 52:

                viewHolder.icon52.setVisibility(View.VISIBLE);
                break;

            case 53:

                viewHolder.icon53.setVisibility(View.VISIBLE);
                break;

            case 54:

                viewHolder.icon54.setVisibility(View.VISIBLE);
                break;

            case 55:

                viewHolder.icon55.setVisibility(View.VISIBLE);
                break;

            case 56:

                viewHolder.icon56.setVisibility(View.VISIBLE);
                break;

            case 57:

                viewHolder.icon57.setVisibility(View.VISIBLE);
                break;

            case 98:

                viewHolder.icon98.setVisibility(View.VISIBLE);
                break;

            case 99:

                viewHolder.icon99.setVisibility(View.VISIBLE);
                break;

        }
    }

    private void showIconMeaning(final ViewHolder viewHolder, int iconID) {
        // Shows the settings label for this icon id in a dialog whose single OK button just closes
        // it.
        new AlertDialog.Builder(mContext).setMessage(mNutrition.getIconFieldForID(iconID, "label")).setPositiveButton("OK", null).show();
    }

    /**
     * Shows the given text as the message. It is used for the fact and ingredients icons, whose
     * text depends on the row.
     */
    private void showIconMeaning(final ViewHolder viewHolder, int thisObjectID, int iconID, String headerText) {
        new AlertDialog.Builder(mContext).setMessage(headerText).setPositiveButton("OK", null).show();
    }

    /**
     * Opens a dialog to pick a quantity for a food or a topping. The quick buttons 1 and 2 report
     * that value at once, while Done reports the value that the minus and plus buttons have
     * reached in the dialog's text view. Every button reports QUANTITY_ADJUSTED with the food id,
     * the topping id (0 for the food itself) and the key quantity. temp_quantity is a one-element
     * array so the anonymous handlers can share and change a single value.
     */
    private void quantityAlertView(final String final_foodid_string, final int final_toppingid, JSONObject thisObject) {

        //init the temporary quantity value
        final Double[] temp_quantity = {1.0};

        //build the alertdialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(null);

        //-> inflate the view
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root because the dialog provides the parent once the view is passed
        // to setView.
        final View alertView = layoutInflater.inflate(R.layout.alert_quantity, null);

        builder.setView(alertView);

        //-> set textviews and buttons
        final TextView quantity_value_TextView = (TextView) alertView.findViewById(R.id.quantity_value_TextView);

        //---------------------
        //buttons for selection
        //---------------------

        //1
        builder.setNegativeButton("1", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {


                // Reported without reading the text view, so any steps taken with minus or plus
                // are ignored when this button is pressed.
                temp_quantity[0] = 1.0;

                mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener(QUANTITY_ADJUSTED, Integer.parseInt(final_foodid_string), final_toppingid, "quantity", temp_quantity[0]);

            }
        });

        //2
        builder.setPositiveButton("2", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                temp_quantity[0] = 2.0;

                mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener(QUANTITY_ADJUSTED, Integer.parseInt(final_foodid_string), final_toppingid, "quantity", temp_quantity[0]);

            }
        });

        //Done
        builder.setNeutralButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String quantityString = quantity_value_TextView.getText().toString();
                // The text view only ever holds strings this method wrote, such as 3 or 2.5, so
                // parsing them back gives the shown amount.
                temp_quantity[0] = Double.parseDouble(quantityString);

                mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener(QUANTITY_ADJUSTED, Integer.parseInt(final_foodid_string), final_toppingid, "quantity", temp_quantity[0]);

            }
        });

        //-> get the quantity of this food
        try {
            // Whole numbers drop the decimal, so 2.0 shows as 2 while 1.5 stays 1.5. A missing
            // quantity starts the dialog at 1.
            double thisQuantity = Double.parseDouble(thisObject.getString("quantity"));
            String quantityString = String.valueOf(thisQuantity);

            if (thisQuantity % 1 == 0) {

                int thisQuantity_Int = (int) thisQuantity;
                quantityString = String.valueOf(thisQuantity_Int);
            }

            quantity_value_TextView.setText(quantityString);

        } catch (JSONException e) {

            quantity_value_TextView.setText("1");
            e.printStackTrace();
        }

        //set quantity
        final Button minus_Button = (Button)alertView.findViewById(R.id.minus_Button);

        minus_Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String quantityString = quantity_value_TextView.getText().toString();
                temp_quantity[0] = Double.valueOf(quantityString);
                // Steps down by 0.5 only while the value is above 1, so 1.5 becomes 1 and shows as
                // 1, and further taps at 1 change nothing.
                if (temp_quantity[0] > 1) {
                    temp_quantity[0] -= 0.5;
                    quantityString = String.valueOf(temp_quantity[0]);
                    if (temp_quantity[0] % 1 == 0) {
                        int thisQuantity_Int = (int) temp_quantity[0].doubleValue();
                        quantityString = String.valueOf(thisQuantity_Int);
                    }
                    quantity_value_TextView.setText(quantityString);
                }
            }
        });

        final Button plus_Button = (Button)alertView.findViewById(R.id.plus_Button);

        plus_Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String quantityString = quantity_value_TextView.getText().toString();
                temp_quantity[0] = Double.valueOf(quantityString);
                // Steps up by 0.5 only while the value is below 9.5, so 9 becomes 9.5 and 9.5 is
                // the highest value these taps reach.
                if (temp_quantity[0] < 9.5) {
                    temp_quantity[0] += 0.5;
                    quantityString = String.valueOf(temp_quantity[0]);
                    if (temp_quantity[0] % 1 == 0) {
                        int thisQuantity_Int = (int) temp_quantity[0].doubleValue();
                        quantityString = String.valueOf(thisQuantity_Int);
                    }
                    quantity_value_TextView.setText(quantityString);
                }
            }
        });

        //show the alertdialog
        builder.show();

    }

}
