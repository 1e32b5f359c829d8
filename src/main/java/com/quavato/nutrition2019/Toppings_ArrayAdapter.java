/*
 * Renders each topping as a row with an optional section header, a name and a checkmark, and
 * toggles the topping's ID in a selection list shared with its caller. getView builds each row
 * from three parallel arrays at the same position. The row's toggle button adds or removes the ID,
 * then calls refreshRow, which repaints only that row's on-screen child instead of rebinding the
 * whole list.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

class Toppings_ArrayAdapter extends ArrayAdapter<String> {

    // =================
    // === Variables ===
        // === Context ===
        private Context context;

        // === Data ===
        private final String[] toppingsIDs;
        private final String[] toppingsNames;
        private final String[] toppingsGroup;

        /**
         * Held by reference, not copied, so toggles edit the caller's list directly.
         */
        private final ArrayList<String> toppingsSelected;

        /**
         * Used to turn an adapter position into its index among the visible children.
         */
        private final ListView listView;


    Toppings_ArrayAdapter(Context context, String[] toppingsIDs, String[] toppingsNames, String[] toppingsGroup, ArrayList<String> toppingsSelected, ListView listView) {

        // toppingsIDs is the backing data, so the row count is its length; toppingsNames and
        // toppingsGroup must be at least as long.
        super(context, R.layout.cell_topping, toppingsIDs);

        this.context = context;

        this.toppingsIDs = toppingsIDs;
        this.toppingsNames = toppingsNames;
        this.toppingsGroup = toppingsGroup;

        this.toppingsSelected = toppingsSelected;

        this.listView = listView;

    }


    @Override public View getView(final int position, View view, final ViewGroup parent) {

        // === Set Layout ===
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new view is inflated on every call; the recycled view passed in is not reused.
        view = layoutInflater.inflate(R.layout.cell_topping, parent, false);

        ImageView headerRuleTop_ImageView = view.findViewById(R.id.headerRuleTop_ImageView);
        // Only the first row shows the top rule.
        if (position != 0) {headerRuleTop_ImageView.setVisibility(View.GONE);}


        // === Global ===
        final Nutrition global = (Nutrition) getContext().getApplicationContext();


        Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        TextView sectionLabel_TextView = view.findViewById(R.id.sectionLabel_TextView);
        sectionLabel_TextView.setText(toppingsGroup[position]);

        RelativeLayout sectionHeader_RelativeLayout = view.findViewById(R.id.sectionHeader_RelativeLayout);

        // === Show a section header only where the group changes ===
        if (position == 0) {if (toppingsGroup[position].equals("")) {sectionHeader_RelativeLayout.setVisibility(View.GONE);}else {sectionHeader_RelativeLayout.setVisibility(View.VISIBLE);}}else {if (toppingsGroup[position].equals(toppingsGroup[position - 1])) {sectionHeader_RelativeLayout.setVisibility(View.GONE);}else {sectionHeader_RelativeLayout.setVisibility(View.VISIBLE);}}


        final TextView rowLabel_TextView = view.findViewById(R.id.rowLabel_TextView);
        rowLabel_TextView.setTypeface(typeface);
        rowLabel_TextView.setText(toppingsNames[position]);


        final ImageView checkmark_ImageView = view.findViewById(R.id.checkmark_ImageView);
        checkmark_ImageView.setColorFilter(Color.parseColor(global.getAccentColor()));

        // A selected row gets the filled checkmark at full opacity; any other row gets the empty
        // mark with its label at 25% opacity.
        if (toppingsSelected.indexOf(toppingsIDs[position]) != -1) {checkmark_ImageView.setImageResource(R.drawable.ic_checkmark_on_24dp); rowLabel_TextView.setAlpha(1.00f);} else {checkmark_ImageView.setImageResource(R.drawable.ic_checkmark_off_24dp); rowLabel_TextView.setAlpha(0.25f);}


        Button toggle_Button = view.findViewById(R.id.toggle_Button);

        toggle_Button.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(final View view) {

                // === Index of this row among the visible children ===
                // Example: with position 12 and first visible position 10, the child index is 2.
                final int visibleIndex = position - listView.getFirstVisiblePosition();

                // Adds the ID if it is absent; otherwise it removes it by index, since remove(int)
                // takes the position found by indexOf.
                if (toppingsSelected.indexOf(toppingsIDs[position]) == -1) {toppingsSelected.add(toppingsIDs[position]);}else {toppingsSelected.remove(toppingsSelected.indexOf(toppingsIDs[position]));}

                // visibleIndex is taken at click time, after any scrolling, because
                // parent.getChildAt counts only the children currently laid out.
                refreshRow(position, visibleIndex, parent);

            }

        });


        return view;

    }


    /**
     * Updates one on-screen row's checkmark and label opacity with the same rule as getView,
     * without rebinding the list.
     */
    private void refreshRow(int position, int visibleIndex, ViewGroup parent) {

        ImageView checkmark_ImageView = (ImageView) parent.getChildAt(visibleIndex).findViewById(R.id.checkmark_ImageView);
        TextView rowLabel_TextView = (TextView) parent.getChildAt(visibleIndex).findViewById(R.id.rowLabel_TextView);

        // === Refresh checkmark_ImageView ===
        if (toppingsSelected.indexOf(toppingsIDs[position]) != -1) {checkmark_ImageView.setImageResource(R.drawable.ic_checkmark_on_24dp); rowLabel_TextView.setAlpha(1.00f);} else {checkmark_ImageView.setImageResource(R.drawable.ic_checkmark_off_24dp); rowLabel_TextView.setAlpha(0.25f);}

    }


    /**
     * Keeping rows enabled lets the list's item-click listener receive taps.
     */
    @Override public boolean isEnabled(int position) {return true;}

}
