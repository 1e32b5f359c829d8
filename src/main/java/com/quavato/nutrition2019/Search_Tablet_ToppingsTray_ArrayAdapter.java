/*
 * Feeds a RecyclerView from five parallel lists indexed by row position: cells picks the row kind,
 * titles gives its text, checks its on/off state, values the number reported on tap, and icons the
 * slugs of badge icons for that row. Because getItemViewType returns the position itself,
 * onCreateViewHolder reads the row kind straight from cells and inflates either the title layout
 * or the topping layout. Binding a topping row runs configureIcons first, which styles every badge
 * slot from the application's settings and then hides them all. Only afterwards does it re-show
 * the slots named by that row's slugs. Taps are forwarded to the one listener registered through
 * setOnRecyclerViewItemClickedListener.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Search_Tablet_ToppingsTray_ArrayAdapter
        extends RecyclerView.Adapter<Search_Tablet_ToppingsTray_ArrayAdapter.ViewHolder> {

    private static final String TAG = "Search_Tab_Group_AA";

    /**
     * getItemCount uses only cells.size(). A topping row at position p reads titles, checks,
     * values and icons at p, while a title row reads only titles. A list shorter than cells
     * therefore throws IndexOutOfBoundsException when such a row binds.
     */
    private ArrayList<String> cells;
    private ArrayList<String> titles;
    private ArrayList<Integer> values;
    private ArrayList<Boolean> checks;
    private ArrayList<JSONArray> icons;
    /**
     * Used for resources, colours and the font asset; it comes from the constructor, unlike
     * mNutrition.
     */
    private Context mContext;
    /**
     * Stays null until the first onCreateViewHolder call. Every method that uses it runs during
     * binding, which RecyclerView always does after creating the holder.
     */
    protected Nutrition mNutrition;

    /**
     * configureIcons appends one type per icon_data entry on every topping-row bind, so entries
     * repeat: two binds over three entries leave six items.
     */
    ArrayList<String> iconTypes = new ArrayList<>();


    /**
     * The list references are stored as passed, with no copy made. Later changes the caller makes
     * to them are seen on the next bind.
     */
    Search_Tablet_ToppingsTray_ArrayAdapter(
            Context context,
            ArrayList<String> listViewCells,
            ArrayList<String> titles,
            ArrayList<Integer> values,
            ArrayList<Boolean> checks,
            ArrayList<JSONArray> icons) {

        this.mContext = context;
        this.cells = listViewCells;
        this.titles = titles;
        this.values = values;
        this.checks = checks;
        this.icons = icons;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The application object must be a Nutrition, or this cast throws ClassCastException when
        // the first row is created.
        mNutrition = (Nutrition) parent.getContext().getApplicationContext();

        View view;

        // viewType is the row position, because getItemViewType returns it. For example, if cells
        // holds "toppingCell" at index 3, row 3 gets the topping layout.
        switch (cells.get(viewType)) {
            case "toppingTitleCell":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_mymeal_tablet_toppingtitle, parent, false);
                break;

            case "toppingCell":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_tablet_toppingtray_topping, parent, false);
                break;

            // Any row kind other than the two named ones still gets the topping layout.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_tablet_toppingtray_topping, parent, false);
        }

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Rows of any other kind are inflated but never bound, so they keep whatever the layout
        // shows by default.
        switch (cells.get(position)) {
            case "toppingTitleCell":
                configureToppingTitleCell(holder, position);
                break;

            case "toppingCell":
                configureToppingCell(holder, position);
        }
    }


    @Override
    public int getItemCount() {
        return cells.size();
    }


    private void configureToppingTitleCell(ViewHolder holder, int position) {

        TextView topping_group_title_TextView = holder.itemView.findViewById(R.id.tv_toppingtitle_grouptitle);
        // Title rows use only the titles list; checks, values and icons are not read for them.
        topping_group_title_TextView.setText(titles.get(position));
    }


    private void configureToppingCell(ViewHolder holder, int position) {

        final TextView foodName = holder.itemView.findViewById(R.id.tv_topping_foodname);
        foodName.setText(titles.get(position));

        // The checked state drives both the name colour and the checkmark below, so the two always
        // agree for a row.
        if (checks.get(position)) {
            foodName.setTextColor(mContext.getResources().getColor(R.color.mymeal_topping_on));
        } else {
            foodName.setTextColor(mContext.getResources().getColor(R.color.mymeal_topping_off));
        }

        ImageView checkmark = holder.itemView.findViewById(R.id.img_topping_checkmark_checked);
        checkmark.setVisibility(checks.get(position) ? View.VISIBLE : View.INVISIBLE);

        RelativeLayout cell_layout = holder.itemView.findViewById(R.id.cell_layout);
        cell_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnRecyclerViewItemClickedListener != null) {
                    mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener(values.get(position));
                }
            }
        });

        // This must come before the slug loop. configureIcons ends by hiding every badge slot, so
        // calling it afterwards would hide the icons this row just showed.
        configureIcons(holder);

        // Holds the slugs for this row only; an empty array leaves every badge hidden.
        JSONArray iconList = icons.get(position);

        // Each entry is a slug that mNutrition maps to an icon id and type. A bad entry, such as
        // a non-numeric id, stops only its own iteration; the other icons are still shown.
        for (int j = 0; j < iconList.length(); j++) {
            try {
                String slug = iconList.getString(j);
                String id = mNutrition.getIconFieldForSlug(slug, "id");
                String type = mNutrition.getIconFieldForSlug(slug, "type");
                showIcon(holder, Integer.parseInt(id), type, checks.get(position));
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The value is looked up when the tap happens, using the position captured at bind time.
        // Nothing is sent while no listener is registered.
        cell_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnRecyclerViewItemClickedListener != null) {
                    int value = values.get(position);
                    mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener(value);
                }
            }
        });
    }


    private void configureIcons(ViewHolder holder) {

        // If the settings lack "icon_data", the JSONException is caught below, no slot is styled,
        // and the hiding step still runs.
        JSONObject settingsObject = mNutrition.getSettingsObject();
        JSONObject iconData;

        try {
            iconData = settingsObject.getJSONObject("icon_data");
            // Keys are read as "icon0" up to "icon" + (length − 1). With three entries it reads
            // icon0, icon1 and icon2. If one of those keys is absent, the exception ends the whole
            // loop at that key.
            for (int m = 0; m < iconData.length(); m++) {

                JSONObject iconDataObject = iconData.getJSONObject("icon" + m);

                int id = iconDataObject.getInt("id");
                String type = iconDataObject.getString("type");
                String display = iconDataObject.getString("display");
                String color = iconDataObject.getString("color");

                iconTypes.add(type);

                // Every defined slot is styled on each topping-row bind, whether or not this row
                // will show it.
                setIcon(holder, id, display, color);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // All 21 slots are hidden once styling is done. The slug loop in configureToppingCell then
        // makes visible only the ones this row lists.
        holder.icon1.setVisibility(View.GONE);
        holder.icon2.setVisibility(View.GONE);
        holder.icon3.setVisibility(View.GONE);
        holder.icon4.setVisibility(View.GONE);
        holder.icon5.setVisibility(View.GONE);
        holder.icon6.setVisibility(View.GONE);

        holder.icon11.setVisibility(View.GONE);
        holder.icon12.setVisibility(View.GONE);
        holder.icon13.setVisibility(View.GONE);
        holder.icon14.setVisibility(View.GONE);
        holder.icon15.setVisibility(View.GONE);
        holder.icon16.setVisibility(View.GONE);
        holder.icon17.setVisibility(View.GONE);
        holder.icon18.setVisibility(View.GONE);

        holder.icon51.setVisibility(View.GONE);
        holder.icon52.setVisibility(View.GONE);
        holder.icon53.setVisibility(View.GONE);
        holder.icon54.setVisibility(View.GONE);
        holder.icon55.setVisibility(View.GONE);
        holder.icon56.setVisibility(View.GONE);
        holder.icon57.setVisibility(View.GONE);
    }


    /**
     * Loads the condensed bold font from assets on every call, then routes the id to its slot.
     * Only ids 1–6, 11–18 and 51–57 have slots; any other id is ignored.
     */
    private void setIcon(ViewHolder holder, int id, String value, String color) {

        Typeface font = Typeface.createFromAsset(
                mContext.getApplicationContext().getAssets(),
                String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf")
        );

        switch (id) {
            case 1:
                setIconAbbreviationAndColors(
                        holder.icon1_TextView,
                        holder.icon1Cover_ImageView,
                        value, color);
                // The font is set after the text and colours. It only changes the typeface and
                // leaves the text and colours as they are.
                holder.icon1_TextView.setTypeface(font);
                break;

            case 2:
                setIconAbbreviationAndColors(
                        holder.icon2_TextView,
                        holder.icon2Cover_ImageView,
                        value, color);
                holder.icon2_TextView.setTypeface(font);
                break;

            case 3:
                setIconAbbreviationAndColors(
                        holder.icon3_TextView,
                        holder.icon3Cover_ImageView,
                        value, color);
                holder.icon3_TextView.setTypeface(font);
                break;

            case 4:
                setIconAbbreviationAndColors(
                        holder.icon4_TextView,
                        holder.icon4Cover_ImageView,
                        value, color);
                holder.icon4_TextView.setTypeface(font);
                break;

            case 5:
                setIconAbbreviationAndColors(
                        holder.icon5_TextView,
                        holder.icon5Cover_ImageView,
                        value, color);
                holder.icon5_TextView.setTypeface(font);
                break;

            case 6:
                setIconAbbreviationAndColors(
                        holder.icon6_TextView,
                        holder.icon6Cover_ImageView,
                        value, color);
                holder.icon6_TextView.setTypeface(font);
                break;

            case 11:
                setIconAbbreviationAndColors(
                        holder.icon11_TextView,
                        holder.icon11Cover_ImageView,
                        value, color);
                holder.icon11_TextView.setTypeface(font);
                break;

            case 12:
                setIconAbbreviationAndColors(
                        holder.icon12_TextView,
                        holder.icon12Cover_ImageView,
                        value, color);
                holder.icon12_TextView.setTypeface(font);
                break;

            case 13:
                setIconAbbreviationAndColors(
                        holder.icon13_TextView,
                        holder.icon13Cover_ImageView,
                        value, color);
                holder.icon13_TextView.setTypeface(font);
                break;

            case 14:
                setIconAbbreviationAndColors(
                        holder.icon14_TextView,
                        holder.icon14Cover_ImageView,
                        value, color);
                holder.icon14_TextView.setTypeface(font);
                break;

            case 15:
                setIconAbbreviationAndColors(
                        holder.icon15_TextView,
                        holder.icon15Cover_ImageView,
                        value, color);
                holder.icon15_TextView.setTypeface(font);
                break;

            case 16:
                setIconAbbreviationAndColors(
                        holder.icon16_TextView,
                        holder.icon16Cover_ImageView,
                        value, color);
                holder.icon16_TextView.setTypeface(font);
                break;

            case 17:
                setIconAbbreviationAndColors(
                        holder.icon17_TextView,
                        holder.icon17Cover_ImageView,
                        value, color);
                holder.icon17_TextView.setTypeface(font);
                break;

            case 18:
                setIconAbbreviationAndColors(
                        holder.icon18_TextView,
                        holder.icon18Cover_ImageView,
                        value, color);
                holder.icon18_TextView.setTypeface(font);
                break;

            case 51:
                setIconAbbreviationAndColors(
                        holder.icon51_TextView,
                        holder.icon51Cover_ImageView,
                        value, color);
                holder.icon51_TextView.setTypeface(font);
                break;

            case 52:
                setIconAbbreviationAndColors(
                        holder.icon52_TextView,
                        holder.icon52Cover_ImageView,
                        value, color);
                holder.icon52_TextView.setTypeface(font);
                break;

            case 53:
                setIconAbbreviationAndColors(
                        holder.icon53_TextView,
                        holder.icon53Cover_ImageView,
                        value, color);
                holder.icon53_TextView.setTypeface(font);
                break;

            case 54:
                setIconAbbreviationAndColors(
                        holder.icon54_TextView,
                        holder.icon54Cover_ImageView,
                        value, color);
                holder.icon54_TextView.setTypeface(font);
                break;

            case 55:
                setIconAbbreviationAndColors(
                        holder.icon55_TextView,
                        holder.icon55Cover_ImageView,
                        value, color);
                holder.icon55_TextView.setTypeface(font);
                break;

            case 56:
                setIconAbbreviationAndColors(
                        holder.icon56_TextView,
                        holder.icon56Cover_ImageView,
                        value, color);
                holder.icon56_TextView.setTypeface(font);
                break;

            case 57:
                setIconAbbreviationAndColors(
                        holder.icon57_TextView,
                        holder.icon57Cover_ImageView,
                        value, color);
                holder.icon57_TextView.setTypeface(font);
                break;

            default:
                break;
        }
    }


    /**
     * A display value longer than two characters is treated as an image reference and loaded into
     * the cover image. Two characters or fewer are shown as text on a coloured background. For
     * example, a two-character value takes the text branch, while a three-character one goes to
     * loadImage.
     */
    private void setIconAbbreviationAndColors(TextView textView, ImageView imageView, String display_value, String backgroundColor) {

        if (display_value.length() > 2) {

            // The cover's background resource is cleared before the image is loaded into it.
            imageView.setBackgroundResource(0);
            mNutrition.loadImage(display_value, "", imageView);

        } else {

            textView.setText(display_value);

            // GeneralFunctions picks white or black text for the given background colour; any
            // answer other than "white" gives black.
            if (new GeneralFunctions().getTextColorWithBackground(backgroundColor).equals("white")) {

                textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));

            } else {

                textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
            }

            // Color.parseColor accepts forms such as "#RRGGBB" or a known colour name and throws
            // IllegalArgumentException otherwise. The JSONException catch in configureIcons does
            // not cover that exception.
            textView.setBackgroundColor(Color.parseColor(backgroundColor));

        }

    }


    /**
     * Only makes the matching slot visible; its look was already set by setIcon during
     * configureIcons. Ids outside 1–6, 11–18 and 51–57 change nothing.
     */
    private void showIcon(ViewHolder holder, int id, String type, boolean check) {

        switch (id) {
            case 1:
                holder.icon1.setVisibility(View.VISIBLE);
                break;

            case 2:
                holder.icon2.setVisibility(View.VISIBLE);
                break;

            case 3:
                holder.icon3.setVisibility(View.VISIBLE);
                break;

            case 4:
                holder.icon4.setVisibility(View.VISIBLE);
                break;

            case 5:
                holder.icon5.setVisibility(View.VISIBLE);
                break;

            case 6:
                holder.icon6.setVisibility(View.VISIBLE);
                break;

            case 11:
                holder.icon11.setVisibility(View.VISIBLE);
                break;

            case 12:
                holder.icon12.setVisibility(View.VISIBLE);
                break;

            case 13:
                holder.icon13.setVisibility(View.VISIBLE);
                break;

            case 14:
                holder.icon14.setVisibility(View.VISIBLE);
                break;

            case 15:
                holder.icon15.setVisibility(View.VISIBLE);
                break;

            case 16:
                holder.icon16.setVisibility(View.VISIBLE);
                break;

            case 17:
                holder.icon17.setVisibility(View.VISIBLE);
                break;

            case 18:
                holder.icon18.setVisibility(View.VISIBLE);
                break;

            case 51:
                holder.icon51.setVisibility(View.VISIBLE);
                break;

            case 52:
                holder.icon52.setVisibility(View.VISIBLE);
                break;

            case 53:
                holder.icon53.setVisibility(View.VISIBLE);
                break;

            case 54:
                holder.icon54.setVisibility(View.VISIBLE);
                break;

            case 55:
                holder.icon55.setVisibility(View.VISIBLE);
                break;

            case 56:
                holder.icon56.setVisibility(View.VISIBLE);
                break;

            case 57:
                holder.icon57.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so onCreateViewHolder can index cells by viewType
        // and a holder is only taken from the pool for a row with that same type.
        return position;
    }


    // =============================================
    // VIEW HOLDER
    // =============================================

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each row has 21 badge slots in three id ranges. setIcon and showIcon switch on these
         * same ids.
         */
        RelativeLayout icon1, icon2, icon3, icon4, icon5, icon6;
        RelativeLayout icon11, icon12, icon13, icon14, icon15, icon16, icon17, icon18;
        RelativeLayout icon51, icon52, icon53, icon54, icon55, icon56, icon57;

        /**
         * Text shown in a slot when its display value is two characters or fewer.
         */
        TextView icon1_TextView, icon2_TextView, icon3_TextView,
                icon4_TextView, icon5_TextView, icon6_TextView;
        TextView icon11_TextView, icon12_TextView, icon13_TextView, icon14_TextView,
                icon15_TextView, icon16_TextView, icon17_TextView, icon18_TextView;
        TextView icon51_TextView, icon52_TextView, icon53_TextView, icon54_TextView,
                icon55_TextView, icon56_TextView, icon57_TextView;

        /**
         * Image shown in a slot when its display value is longer than two characters.
         */
        ImageView icon1Cover_ImageView, icon2Cover_ImageView, icon3Cover_ImageView,
                icon4Cover_ImageView, icon5Cover_ImageView, icon6Cover_ImageView;
        ImageView icon11Cover_ImageView, icon12Cover_ImageView, icon13Cover_ImageView,
                icon14Cover_ImageView, icon15Cover_ImageView, icon16Cover_ImageView,
                icon17Cover_ImageView, icon18Cover_ImageView;
        ImageView icon51Cover_ImageView, icon52Cover_ImageView, icon53Cover_ImageView,
                icon54Cover_ImageView, icon55Cover_ImageView, icon56Cover_ImageView, icon57Cover_ImageView;

        /**
         * Looks up every slot view once per holder, so binding reuses these references instead of
         * searching the layout each time.
         */
        ViewHolder(View itemView) {
            super(itemView);

            icon1 = itemView.findViewById(R.id.icon1);
            icon2 = itemView.findViewById(R.id.icon2);
            icon3 = itemView.findViewById(R.id.icon3);
            icon4 = itemView.findViewById(R.id.icon4);
            icon5 = itemView.findViewById(R.id.icon5);
            icon6 = itemView.findViewById(R.id.icon6);

            icon11 = itemView.findViewById(R.id.icon11);
            icon12 = itemView.findViewById(R.id.icon12);
            icon13 = itemView.findViewById(R.id.icon13);
            icon14 = itemView.findViewById(R.id.icon14);
            icon15 = itemView.findViewById(R.id.icon15);
            icon16 = itemView.findViewById(R.id.icon16);
            icon17 = itemView.findViewById(R.id.icon17);
            icon18 = itemView.findViewById(R.id.icon18);

            icon51 = itemView.findViewById(R.id.icon51);
            icon52 = itemView.findViewById(R.id.icon52);
            icon53 = itemView.findViewById(R.id.icon53);
            icon54 = itemView.findViewById(R.id.icon54);
            icon55 = itemView.findViewById(R.id.icon55);
            icon56 = itemView.findViewById(R.id.icon56);
            icon57 = itemView.findViewById(R.id.icon57);

            icon1_TextView = itemView.findViewById(R.id.icon1_TextView);
            icon2_TextView = itemView.findViewById(R.id.icon2_TextView);
            icon3_TextView = itemView.findViewById(R.id.icon3_TextView);
            icon4_TextView = itemView.findViewById(R.id.icon4_TextView);
            icon5_TextView = itemView.findViewById(R.id.icon5_TextView);
            icon6_TextView = itemView.findViewById(R.id.icon6_TextView);

            icon11_TextView = itemView.findViewById(R.id.icon11_TextView);
            icon12_TextView = itemView.findViewById(R.id.icon12_TextView);
            icon13_TextView = itemView.findViewById(R.id.icon13_TextView);
            icon14_TextView = itemView.findViewById(R.id.icon14_TextView);
            icon15_TextView = itemView.findViewById(R.id.icon15_TextView);
            icon16_TextView = itemView.findViewById(R.id.icon16_TextView);
            icon17_TextView = itemView.findViewById(R.id.icon17_TextView);
            icon18_TextView = itemView.findViewById(R.id.icon18_TextView);

            icon51_TextView = itemView.findViewById(R.id.icon51_TextView);
            icon52_TextView = itemView.findViewById(R.id.icon52_TextView);
            icon53_TextView = itemView.findViewById(R.id.icon53_TextView);
            icon54_TextView = itemView.findViewById(R.id.icon54_TextView);
            icon55_TextView = itemView.findViewById(R.id.icon55_TextView);
            icon56_TextView = itemView.findViewById(R.id.icon56_TextView);
            icon57_TextView = itemView.findViewById(R.id.icon57_TextView);

            icon1Cover_ImageView = itemView.findViewById(R.id.icon1Cover_ImageView);
            icon2Cover_ImageView = itemView.findViewById(R.id.icon2Cover_ImageView);
            icon3Cover_ImageView = itemView.findViewById(R.id.icon3Cover_ImageView);
            icon4Cover_ImageView = itemView.findViewById(R.id.icon4Cover_ImageView);
            icon5Cover_ImageView = itemView.findViewById(R.id.icon5Cover_ImageView);
            icon6Cover_ImageView = itemView.findViewById(R.id.icon6Cover_ImageView);

            icon11Cover_ImageView = itemView.findViewById(R.id.icon11Cover_ImageView);
            icon12Cover_ImageView = itemView.findViewById(R.id.icon12Cover_ImageView);
            icon13Cover_ImageView = itemView.findViewById(R.id.icon13Cover_ImageView);
            icon14Cover_ImageView = itemView.findViewById(R.id.icon14Cover_ImageView);
            icon15Cover_ImageView = itemView.findViewById(R.id.icon15Cover_ImageView);
            icon16Cover_ImageView = itemView.findViewById(R.id.icon16Cover_ImageView);
            icon17Cover_ImageView = itemView.findViewById(R.id.icon17Cover_ImageView);
            icon18Cover_ImageView = itemView.findViewById(R.id.icon18Cover_ImageView);

            icon51Cover_ImageView = itemView.findViewById(R.id.icon51Cover_ImageView);
            icon52Cover_ImageView = itemView.findViewById(R.id.icon52Cover_ImageView);
            icon53Cover_ImageView = itemView.findViewById(R.id.icon53Cover_ImageView);
            icon54Cover_ImageView = itemView.findViewById(R.id.icon54Cover_ImageView);
            icon55Cover_ImageView = itemView.findViewById(R.id.icon55Cover_ImageView);
            icon56Cover_ImageView = itemView.findViewById(R.id.icon56Cover_ImageView);
            icon57Cover_ImageView = itemView.findViewById(R.id.icon57Cover_ImageView);
        }
    }


    // =============================================
    // ON ITEM CLICKED LISTENER INTERFACE
    // =============================================

    public interface OnRecyclerViewItemClickedListener {
        /**
         * Receives the row's entry from values, not its position.
         */
        void onRecyclerViewItemClickedListener(int value);
    }

    /**
     * Null until a listener is set; taps on topping rows do nothing while it is null.
     */
    private OnRecyclerViewItemClickedListener mOnRecyclerViewItemClickedListener;

    /**
     * Replaces any listener set before; passing null stops taps from being reported.
     */
    void setOnRecyclerViewItemClickedListener(OnRecyclerViewItemClickedListener listener) {
        mOnRecyclerViewItemClickedListener = listener;
    }
}
