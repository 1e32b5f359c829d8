/*
 * Binds one row per diet or allergy entry in a tablet details list. The row count comes from the
 * key list, but each row's label, icon text, image and color come from the settings JSON entry
 * "icon<position>" under "icon_data". That entry's slug looks up mFinalBooleans, which picks a
 * check or a close mark and whether the alpha overlay is shown. mNutrition is set in
 * onCreateViewHolder and read in onBindViewHolder.
 */
package com.quavato.nutrition2019;

import android.content.Context;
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
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class Tablet_DietAllergy_ArrayAdapter extends RecyclerView.Adapter<Tablet_DietAllergy_ArrayAdapter.ViewHolder> {
    private static final String TAG = "Tablet_Nutrients_AA";

    private Context context;

    /**
     * Only the size of this list is read, to give the item count and to find the last row.
     */
    private final ArrayList<String> dietallergy_keys;
    private final HashMap<String, String> dietallergy_values;
    /**
     * Maps each icon slug to a boolean; true shows the check mark and hides the alpha overlay.
     */
    private final JSONObject mFinalBooleans;

    /**
     * Assigned in onCreateViewHolder, which always runs before a holder is bound, so it is set by
     * the time onBindViewHolder reads it.
     */
    protected Nutrition mNutrition;

    Tablet_DietAllergy_ArrayAdapter(Context context, ArrayList<String> dietallergy_keys, HashMap<String, String> dietallergy_values, JSONObject mFinalBooleans) {
        this.context = context;
        this.dietallergy_keys = dietallergy_keys;
        this.dietallergy_values = dietallergy_values;
        this.mFinalBooleans = mFinalBooleans;
    }

    @NonNull
    @Override
    public Tablet_DietAllergy_ArrayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mNutrition = (Nutrition) parent.getContext().getApplicationContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_details_dietallergy, parent, false);
        return new Tablet_DietAllergy_ArrayAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final Tablet_DietAllergy_ArrayAdapter.ViewHolder vh, final int position) {
        // The typeface is loaded from assets again on every bind.
        Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        String icontype = "";
        String slug = "";
        String display = "";
        String label = "";
        String image = "";
        String color = "";
        JSONObject settingsObject = mNutrition.getSettingsObject();
        try {
            JSONObject icon_data_obj = settingsObject.getJSONObject("icon_data");
            // Row position picks the icon entry, so position 2 reads "icon2"; icon_data entries
            // are assumed to be numbered in the same order as the keys.
            JSONObject icon_data = icon_data_obj.getJSONObject("icon"+position);
            label = icon_data.getString("label");
            slug = icon_data.getString("slug");
            icontype = icon_data.getString("type");
            display = icon_data.getString("display");
            image = icon_data.getString("image_yyyymmddhhmmss");
            color = icon_data.getString("color");
        } catch (JSONException e) {
            e.printStackTrace();
            color = "#FFFFFF";
        }

        try {
            // A slug missing from mFinalBooleans (including "" after a parse failure) throws, and
            // the overlay keeps whatever visibility it already had.
            vh.alpha_RelativeLayout.setVisibility(mFinalBooleans.getBoolean(slug) ? View.GONE : View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        vh.rowLabel_TextView.setTypeface(typeface);
        vh.rowLabel_TextView.setText(label);

        vh.iconCover_ImageView.setImageResource(R.drawable.ic_icon_circle_cover_negative);

        vh.icon_TextView.setTypeface(typeface);
        // For "url" icons the display value is not shown as text; it is passed to loadImage below
        // instead.
        vh.icon_TextView.setText(icontype.equals("url") ? "" : display);
        // Color.parseColor throws IllegalArgumentException if the settings color string is
        // malformed.
        vh.icon_TextView.setBackgroundColor(Color.parseColor(color));
        GeneralFunctions fns = new GeneralFunctions();
        // Text is drawn white or black according to what getTextColorWithBackground returns for
        // the background color.
        vh.icon_TextView.setTextColor(ContextCompat.getColor(context,  fns.getTextColorWithBackground(color).equals("white") ? R.color.colorWhite : R.color.colorBlack));
        if (icontype.equals("url")) {
            // The image is loaded only when the image field is non-empty; otherwise the cover
            // drawable set above stays.
            if (!image.equals("")) {
                mNutrition.loadImage(display, image, vh.iconCover_ImageView);
            }
        }

        vh.checkmark_ImageView.setColorFilter(Color.parseColor(mNutrition.getAccentColor()));
        try {
            vh.checkmark_ImageView.setImageResource(mFinalBooleans.getBoolean(slug) ? R.drawable.ic_check_24dp : R.drawable.ic_close_24dp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Hide the last footer rule.
        if (position == dietallergy_keys.size() - 1) {
            vh.footerRule_ImageView.setVisibility(View.GONE);
        } else {
            vh.footerRule_ImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dietallergy_keys.size();
    }

    /**
     * Because each position is its own view type, a holder is only ever rebound to its own row, so
     * view state left unchanged by a failed JSON lookup still belongs to that row.
     */
    @Override
    public int getItemViewType(int position) {
        // Every row gets its own view type.
        return position;
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does not search
     * the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout alpha_RelativeLayout;
        TextView rowLabel_TextView;
        ImageView iconCover_ImageView;
        TextView icon_TextView;
        ImageView checkmark_ImageView;
        ImageView footerRule_ImageView;

        ViewHolder(View itemView) {
            super(itemView);
            alpha_RelativeLayout = (RelativeLayout) itemView.findViewById(R.id.alpha_RelativeLayout);
            rowLabel_TextView = (TextView) itemView.findViewById(R.id.rowLabel_TextView);
            iconCover_ImageView = (ImageView) itemView.findViewById(R.id.iconCover_ImageView);
            icon_TextView = (TextView) itemView.findViewById(R.id.icon_TextView);
            checkmark_ImageView = (ImageView) itemView.findViewById(R.id.checkmark_ImageView);
            footerRule_ImageView = (ImageView) itemView.findViewById(R.id.footerRule_ImageView);
        }
    }
}
