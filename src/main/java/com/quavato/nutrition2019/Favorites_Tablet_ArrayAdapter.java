/*
 * Binds rows of a favorites list to a RecyclerView, each row built from four parallel lists read
 * at the same index: a section label, a row label, a JSONArray of icon slugs and a checked flag.
 * onCreateViewHolder inflates a cell and fetches the application object, whose settings and slug
 * lookups every later bind relies on. On each bind, onBindViewHolder sets the header and labels,
 * then configureIcons styles the icon slots from the shared settings and hides all of them, after
 * which showIcon shows again only the slots named by that row's slugs. Icon slots are addressed by
 * numeric id (1-6, 11-18 and 51-57), and both switches ignore any other id. Taps on a cell are
 * passed, with the bound position, to an optional listener.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onBindViewHolder reads all four lists at the same position, while getItemCount uses only
 * foods.size(). Any of the other three lists that is shorter than foods throws
 * IndexOutOfBoundsException when its missing position is bound.
 */
class Favorites_Tablet_ArrayAdapter extends RecyclerView.Adapter<Favorites_Tablet_ArrayAdapter.ViewHolder> {
    private static final String TAG = "Favorites_Tablet_AA";
    /**
     * Section label per row. A header is hidden only when a label equals the one just before it,
     * so rows of one group share a header only while they sit next to each other. A label that
     * appears again after a different one gets its header shown a second time.
     */
    private ArrayList<String> concepts;
    /**
     * Row label text per position; its size is the number of rows the RecyclerView shows.
     */
    private ArrayList<String> foods;
    /**
     * Per row, a JSONArray of slug strings that mNutrition resolves into an icon id and a type.
     */
    private ArrayList<JSONArray> icons;
    /**
     * Per-row selection flag. It picks the row background and, for abbrev icons, which cover
     * drawable is used.
     */
    private ArrayList<Boolean> checks;
    /**
     * Application object cast from the parent's context. It is null until the first
     * onCreateViewHolder, and configureIcons and the slug loop both dereference it, so binding
     * depends on RecyclerView creating a holder before binding one.
     */
    protected Nutrition mNutrition;
    /**
     * Optional; while it is null, taps on a cell do nothing.
     */
    private OnRecyclerViewItemClickedListener mOnRecyclerViewItemClickedListener;
    /**
     * Context passed to the constructor, used for the asset font and for colour lookups.
     */
    private Context mContext;

    /**
     * Receives the adapter position that the tapped cell had when it was last bound.
     */
    public interface OnRecyclerViewItemClickedListener{
        void onRecyclerViewItemClickedListener(int position);
    }

    /**
     * Can be set or replaced at any time. The click handlers read this field at tap time, so cells
     * that are already bound use the new listener without being rebound.
     */
    void setOnRecyclerViewItemClickedListener(OnRecyclerViewItemClickedListener onRecyclerViewItemClickedListener){
        mOnRecyclerViewItemClickedListener = onRecyclerViewItemClickedListener;
    }

    /**
     * Keeps the caller's list references as given, without copying, so later changes to those
     * lists appear at the next bind. Rows redraw only after the adapter is notified of the change.
     */
    Favorites_Tablet_ArrayAdapter(Context context, ArrayList<String> concepts, ArrayList<String> foodNames, ArrayList<JSONArray> iconSlugs, ArrayList<Boolean> checks){
        mContext = context;
        this.concepts = concepts;
        foods = foodNames;
        icons = iconSlugs;
        this.checks = checks;
    }
    /**
     * Runs once per new cell, not once per row. The cast throws ClassCastException if the
     * application class is not Nutrition. The cell is inflated with attachToRoot false because
     * RecyclerView attaches it itself.
     */
    @Override
    public Favorites_Tablet_ArrayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        //instantiate global settings variable
        mNutrition = (Nutrition) parent.getContext().getApplicationContext();
        //Initializing the LayoutInflater
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_favorites_tablet_food, parent, false);

        return new Favorites_Tablet_ArrayAdapter.ViewHolder(view);
    }
    /**
     * Called for every position shown, often with a recycled holder. For that reason each view
     * property changed here is either set in both branches or reset first; otherwise a previous
     * row's header, icons or background would remain.
     */
    @Override
    public void onBindViewHolder(Favorites_Tablet_ArrayAdapter.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");
        // Loads the condensed bold font from assets on every bind; setIcon loads it again for each
        // configured icon.
        Typeface buttonTypeface = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));
        // Reset to visible first because a recycled holder may still be GONE from an earlier row.
        // Example: concepts [Fruit, Fruit, Veg] show a header at positions 0 and 2 and hide it at
        // 1.
        holder.sectionHeader_RelativeLayout.setVisibility(View.VISIBLE);
        //Hide the section header when this item belongs to the same concept as the previous one.
        if(position > 0)
            if(concepts.get(position-1).equals(concepts.get(position)))
                holder.sectionHeader_RelativeLayout.setVisibility(View.GONE);


        // The label is set whether or not the header is visible; a hidden header simply does not
        // show it.
        holder.sectionLabel_TextView.setText(concepts.get(position));
        holder.rowLabel_TextView.setTypeface(buttonTypeface);
        holder.rowLabel_TextView.setText(foods.get(position));

        // Must run before the slug loop. It hides every icon slot, and the loop then shows only
        // this row's slots; in the reverse order every icon would end up hidden.
        configureIcons(holder);

        // The row's slug array. An empty array skips the loop, leaving every slot hidden by
        // configureIcons.
        JSONArray iconSlugs = icons.get(position);

        // Each slug is resolved to its "id" and "type" fields. Two slugs that map to the same id
        // simply show the same slot twice, with no other effect.
        for (int j = 0; j < iconSlugs.length(); j++) {
            try {
                String currentSlug = iconSlugs.getString(j);
                // An "id" field that does not parse as an integer skips this icon.
                int iconID = Integer.parseInt(mNutrition.getIconFieldForSlug(currentSlug, "id"));
                String type = mNutrition.getIconFieldForSlug(currentSlug, "type");
                // Read inside the loop, but the value is the same for every slug in this row.
                boolean checked = checks.get(position);
                showIcon(holder, iconID, type, checked);
            }catch (JSONException | NumberFormatException e){
                // Failures are only printed to the stack trace; the loop continues, so the row
                // still binds with its remaining icons.
                e.printStackTrace();
            }
        }
        // Both branches set a background, so a recycled cell never keeps the previous row's
        // colour.
        if(checks.get(position)){
            holder.cell_layout.setBackgroundResource(R.color.selectedFoodBackgroundColor);
        }
        else{
            holder.cell_layout.setBackgroundResource(R.color.colorWhite);
        }
        // A new listener is attached on every bind, replacing the one this recycled cell carried
        // for its previous row.
        holder.cell_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position passed on is the value captured when this bind ran.
                if(mOnRecyclerViewItemClickedListener!= null) {
                    mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener(position);
                }
            }
        });
    }
    /**
     * Only foods is counted here; the other three lists are not checked against it.
     */
    @Override
    public int getItemCount() {
        return foods.size(); //returns the number of elements in the foods list
    }


    /**
     * Styles each slot described in settings, then hides all 21 slot containers. Entries are
     * fetched by the key "icon" plus an index running from 0 to the object's key count minus one;
     * with three entries it reads icon0, icon1 and icon2. A missing key or field throws
     * JSONException, which ends the loop and leaves later entries unstyled. The hide steps still
     * run because they follow the catch.
     */
    private void configureIcons(ViewHolder holder){
        JSONObject settingJSONObj = mNutrition.getSettingsObject();
        try {
            // Throws if "icon_data" is missing or not an object; in that case no slot is styled,
            // but all are still hidden below.
            JSONObject iconDataJSONObj = settingJSONObj.getJSONObject("icon_data");
            for(int i = 0; i < iconDataJSONObj.length(); i++){
                JSONObject currentIconSettingJSONObj = iconDataJSONObj.getJSONObject("icon"+i);
                // getInt also accepts a numeric string, and getString converts non-string values
                // to text.
                int id = currentIconSettingJSONObj.getInt("id");
                String display = currentIconSettingJSONObj.getString("display");
                String color = currentIconSettingJSONObj.getString("color");
                // An id with no matching case in setIcon is passed through without effect.
                setIcon(holder, id, display, color);
            }
        }catch (JSONException e){
            // The failure is only printed; binding continues with whatever slots were styled
            // before it.
            e.printStackTrace();
        }
        // Hiding comes after styling, so every slot starts each bind hidden, whatever a recycled
        // cell showed before. showIcon then shows only the slots this row names.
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
     * Maps an icon id to its slot's text and cover views; ids outside 1-6, 11-18 and 51-57 match
     * no case and change nothing. Each case applies the display value and colour, sets the font on
     * the text view, and raises the cover above its siblings in the slot.
     */
    private void setIcon(ViewHolder holder, int id, String display, String color){
        // The font is loaded from assets again on each call, once per configured icon per bind.
        Typeface buttonTypeface = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));
        switch (id) {
            case 1:
                setIconAbbreviationAndColors(holder.icon1_TextView, holder.icon1Cover_ImageView, display, color);
                holder.icon1_TextView.setTypeface(buttonTypeface);
                // bringToFront reorders the cover within its parent so it draws over the text
                // view. Without it, the layout's child order decides which of the two is on top.
                holder.icon1Cover_ImageView.bringToFront();
                break;
            case 2:
                setIconAbbreviationAndColors(holder.icon2_TextView, holder.icon2Cover_ImageView, display, color);
                holder.icon2_TextView.setTypeface(buttonTypeface);
                holder.icon2Cover_ImageView.bringToFront();
                break;
            case 3:
                setIconAbbreviationAndColors(holder.icon3_TextView, holder.icon3Cover_ImageView, display, color);
                holder.icon3_TextView.setTypeface(buttonTypeface);
                holder.icon3Cover_ImageView.bringToFront();
                break;
            case 4:
                setIconAbbreviationAndColors(holder.icon4_TextView, holder.icon4Cover_ImageView, display, color);
                holder.icon4_TextView.setTypeface(buttonTypeface);
                holder.icon4Cover_ImageView.bringToFront();
                break;
            case 5:
                setIconAbbreviationAndColors(holder.icon5_TextView, holder.icon5Cover_ImageView, display, color);
                holder.icon5_TextView.setTypeface(buttonTypeface);
                holder.icon5Cover_ImageView.bringToFront();
                break;
            case 6:
                setIconAbbreviationAndColors(holder.icon6_TextView, holder.icon6Cover_ImageView, display, color);
                holder.icon6_TextView.setTypeface(buttonTypeface);
                holder.icon6Cover_ImageView.bringToFront();
                break;

            // The second group of ids starts at 11; ids 7 to 10 have no slot and no case.
            case 11:
                setIconAbbreviationAndColors(holder.icon11_TextView, holder.icon11Cover_ImageView, display, color);
                holder.icon11_TextView.setTypeface(buttonTypeface);
                holder.icon11Cover_ImageView.bringToFront();
                break;
            case 12:
                setIconAbbreviationAndColors(holder.icon12_TextView, holder.icon12Cover_ImageView, display, color);
                holder.icon12_TextView.setTypeface(buttonTypeface);
                holder.icon12Cover_ImageView.bringToFront();
                break;
            case 13:
                setIconAbbreviationAndColors(holder.icon13_TextView, holder.icon13Cover_ImageView, display, color);
                holder.icon13_TextView.setTypeface(buttonTypeface);
                holder.icon13Cover_ImageView.bringToFront();
                break;
            case 14:
                setIconAbbreviationAndColors(holder.icon14_TextView, holder.icon14Cover_ImageView, display, color);
                holder.icon14_TextView.setTypeface(buttonTypeface);
                holder.icon14Cover_ImageView.bringToFront();
                break;
            case 15:
                setIconAbbreviationAndColors(holder.icon15_TextView, holder.icon15Cover_ImageView, display, color);
                holder.icon15_TextView.setTypeface(buttonTypeface);
                holder.icon15Cover_ImageView.bringToFront();
                break;
            case 16:
                setIconAbbreviationAndColors(holder.icon16_TextView, holder.icon16Cover_ImageView, display, color);
                holder.icon16_TextView.setTypeface(buttonTypeface);
                holder.icon16Cover_ImageView.bringToFront();
                break;
            case 17:
                setIconAbbreviationAndColors(holder.icon17_TextView, holder.icon17Cover_ImageView, display, color);
                holder.icon17_TextView.setTypeface(buttonTypeface);
                holder.icon17Cover_ImageView.bringToFront();
                break;
            case 18:
                setIconAbbreviationAndColors(holder.icon18_TextView, holder.icon18Cover_ImageView, display, color);
                holder.icon18_TextView.setTypeface(buttonTypeface);
                holder.icon18Cover_ImageView.bringToFront();
                break;

            // The third group covers ids 51 to 57; ids 19 to 50 match no case.
            case 51:
                setIconAbbreviationAndColors(holder.icon51_TextView, holder.icon51Cover_ImageView, display, color);
                holder.icon51_TextView.setTypeface(buttonTypeface);
                holder.icon51Cover_ImageView.bringToFront();
                break;
            case 52:
                setIconAbbreviationAndColors(holder.icon52_TextView, holder.icon52Cover_ImageView, display, color);
                holder.icon52_TextView.setTypeface(buttonTypeface);
                holder.icon52Cover_ImageView.bringToFront();
                break;
            case 53:
                setIconAbbreviationAndColors(holder.icon53_TextView, holder.icon53Cover_ImageView, display, color);
                holder.icon53_TextView.setTypeface(buttonTypeface);
                holder.icon53Cover_ImageView.bringToFront();
                break;
            case 54:
                setIconAbbreviationAndColors(holder.icon54_TextView, holder.icon54Cover_ImageView, display, color);
                holder.icon54_TextView.setTypeface(buttonTypeface);
                holder.icon54Cover_ImageView.bringToFront();
                break;
            case 55:
                setIconAbbreviationAndColors(holder.icon55_TextView, holder.icon55Cover_ImageView, display, color);
                holder.icon55_TextView.setTypeface(buttonTypeface);
                holder.icon55Cover_ImageView.bringToFront();
                break;
            case 56:
                setIconAbbreviationAndColors(holder.icon56_TextView, holder.icon56Cover_ImageView, display, color);
                holder.icon56_TextView.setTypeface(buttonTypeface);
                holder.icon56Cover_ImageView.bringToFront();
                break;
            case 57:
                setIconAbbreviationAndColors(holder.icon57_TextView, holder.icon57Cover_ImageView, display, color);
                holder.icon57_TextView.setTypeface(buttonTypeface);
                holder.icon57Cover_ImageView.bringToFront();
                break;
        }
    }

    /**
     * Chooses between an image and a coloured text badge by the length of display. A value longer
     * than two characters is passed to mNutrition.loadImage as an image name; two characters or
     * fewer are shown as text. For example, "V" or "GF" becomes text, while any value of three or
     * more characters goes to loadImage.
     */
    private void setIconAbbreviationAndColors(TextView holderTextView, ImageView holderImageView, String display, String color){
        if(display.length() > 2){
            // Clears any background resource on the cover before the image is loaded into it, so
            // an earlier background does not show behind the image.
            holderImageView.setBackgroundResource(0);
            mNutrition.loadImage(display, "", holderImageView);
        }else {
            holderTextView.setText(display);
            // The text colour is picked against the badge colour. Only the exact answer "white"
            // selects white; any other answer selects black.
            GeneralFunctions generalFunctions = new GeneralFunctions();
            String textColor = generalFunctions.getTextColorWithBackground(color);
            if (textColor.equals("white"))
                holderTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
            else
                holderTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException otherwise. That exception is not a JSONException, so the
            // catch in configureIcons does not handle it.
            holderTextView.setBackgroundColor(Color.parseColor(color));
        }
    }

    /**
     * Makes one slot visible. For type "abbrev" it also picks the cover drawable by the checked
     * flag: the plain cover when unchecked, the _checked one when checked, matching the row
     * background chosen at the end of onBindViewHolder. Any other type leaves the cover image
     * unchanged. An unknown id does nothing, so its slot stays hidden.
     */
    private void showIcon(ViewHolder holder,int id, String type, boolean checked){
        switch (id){
            case 1:
                holder.icon1.setVisibility(View.VISIBLE);
                // The type comparison is exact and case-sensitive; any other string skips the
                // cover change.
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon1Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon1Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 2:
                holder.icon2.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon2Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon2Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 3:
                holder.icon3.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon3Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon3Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 4:
                holder.icon4.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon4Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon4Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 5:
                holder.icon5.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon5Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon5Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 6:
                holder.icon6.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon6Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon6Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;

            // Ids 11 to 18 follow the same pattern as ids 1 to 6.
            case 11:
                holder.icon11.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon11Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon11Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 12:
                holder.icon12.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon12Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon12Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 13:
                holder.icon13.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon13Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon13Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 14:
                holder.icon14.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon14Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon14Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 15:
                holder.icon15.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon15Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon15Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 16:
                holder.icon16.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon16Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon16Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 17:
                holder.icon17.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon17Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon17Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 18:
                // Here the cover is set before visibility, the reverse of the other cases; the
                // visible result is the same, since both changes apply before the next draw.
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon18Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon18Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                holder.icon18.setVisibility(View.VISIBLE);
                break;

            // Ids 51 to 57 follow the same pattern.
            case 51:
                holder.icon51.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon51Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon51Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 52:
                holder.icon52.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon52Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon52Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 53:
                holder.icon53.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon53Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon53Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 54:
                holder.icon54.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon54Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon54Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 55:
                holder.icon55.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon55Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon55Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 56:
                holder.icon56.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon56Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon56Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
            case 57:
                holder.icon57.setVisibility(View.VISIBLE);
                if(type.equals("abbrev")){
                    if(!checked)
                        holder.icon57Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);
                    else
                        holder.icon57Cover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative_checked);
                }
                break;
        }
    }

    /**
     * Looks up every view of one inflated cell once, so later binds reuse the references instead
     * of searching the view tree. Each icon id has three views sharing its number: a container
     * that configureIcons and showIcon show or hide, a TextView for abbreviation badges, and a
     * cover ImageView raised above that TextView.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        //Favorites instance Variables
        RelativeLayout cell_layout;
        RelativeLayout sectionHeader_RelativeLayout;
        TextView sectionLabel_TextView;
        TextView rowLabel_TextView;
        ImageView checkmark_ImageView;

        /**
         * Slot containers. For the icon area, their visibility alone decides whether an icon
         * appears.
         */
        RelativeLayout icon1;
        RelativeLayout icon2;
        RelativeLayout icon3;
        RelativeLayout icon4;
        RelativeLayout icon5;
        RelativeLayout icon6;

        RelativeLayout icon11;
        RelativeLayout icon12;
        RelativeLayout icon13;
        RelativeLayout icon14;
        RelativeLayout icon15;
        RelativeLayout icon16;
        RelativeLayout icon17;
        RelativeLayout icon18;

        RelativeLayout icon51;
        RelativeLayout icon52;
        RelativeLayout icon53;
        RelativeLayout icon54;
        RelativeLayout icon55;
        RelativeLayout icon56;
        RelativeLayout icon57;

        /**
         * Badge text views, styled by setIconAbbreviationAndColors when the display value is two
         * characters or fewer.
         */
        TextView icon1_TextView;
        TextView icon2_TextView;
        TextView icon3_TextView;
        TextView icon4_TextView;
        TextView icon5_TextView;
        TextView icon6_TextView;

        TextView icon11_TextView;
        TextView icon12_TextView;
        TextView icon13_TextView;
        TextView icon14_TextView;
        TextView icon15_TextView;
        TextView icon16_TextView;
        TextView icon17_TextView;
        TextView icon18_TextView;

        TextView icon51_TextView;
        TextView icon52_TextView;
        TextView icon53_TextView;
        TextView icon54_TextView;
        TextView icon55_TextView;
        TextView icon56_TextView;
        TextView icon57_TextView;

        /**
         * Cover images. They receive loaded images for longer display values and the circle cover
         * drawables for abbrev icons.
         */
        ImageView icon1Cover_ImageView;
        ImageView icon2Cover_ImageView;
        ImageView icon3Cover_ImageView;
        ImageView icon4Cover_ImageView;
        ImageView icon5Cover_ImageView;
        ImageView icon6Cover_ImageView;

        ImageView icon11Cover_ImageView;
        ImageView icon12Cover_ImageView;
        ImageView icon13Cover_ImageView;
        ImageView icon14Cover_ImageView;
        ImageView icon15Cover_ImageView;
        ImageView icon16Cover_ImageView;
        ImageView icon17Cover_ImageView;
        ImageView icon18Cover_ImageView;

        ImageView icon51Cover_ImageView;
        ImageView icon52Cover_ImageView;
        ImageView icon53Cover_ImageView;
        ImageView icon54Cover_ImageView;
        ImageView icon55Cover_ImageView;
        ImageView icon56Cover_ImageView;
        ImageView icon57Cover_ImageView;

        /**
         * The casts require the layout to declare these ids with these view types; a mismatch
         * throws ClassCastException. An id missing from the layout leaves its field null until a
         * bind uses it.
         */
        ViewHolder(View itemView) {
            super(itemView);

            cell_layout = (RelativeLayout) itemView.findViewById(R.id.cell_layout);
            sectionHeader_RelativeLayout = (RelativeLayout) itemView.findViewById(R.id.sectionHeader_RelativeLayout);
            sectionLabel_TextView = (TextView) itemView.findViewById(R.id.sectionLabel_TextView);
            rowLabel_TextView = (TextView) itemView.findViewById(R.id.rowLabel_TextView);
            checkmark_ImageView = (ImageView) itemView.findViewById(R.id.checkmark_ImageView);

            //icons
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

            //icon textView items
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

            //icon actual Image overlay views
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
        }
    }
}
