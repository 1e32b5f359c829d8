/*
 * Builds the rows of a concept list grouped under location headers, where the three arrays run in
 * parallel and are indexed by row position. A row shows its header only when its location is
 * non-empty and differs from the location of the row before it.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

class Search_Concept_ArrayAdapter extends ArrayAdapter<String> {

    private final String[] locations;
    private final String[] conceptIDs;
    private final String[] conceptNames;
    private Context context;

    Search_Concept_ArrayAdapter(Context context, String[] locations, String[] conceptIDs, String[] conceptNames) {
        // The locations array is passed to the superclass, so the row count equals its length.
        super(context, R.layout.cell_generic, locations);
        this.context = context;
        this.locations = locations;
        this.conceptIDs = conceptIDs;
        this.conceptNames = conceptNames;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and loads the font from assets, ignoring convertView.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.cell_generic, parent, false);
        Typeface customFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        //set header
        TextView sectionLabel_TextView = rowView.findViewById(R.id.sectionLabel_TextView);
        sectionLabel_TextView.setText(locations[position]);
        RelativeLayout sectionHeader_RelativeLayout = rowView.findViewById(R.id.sectionHeader_RelativeLayout);
        // An empty location always hides the header; row 0 with a location keeps the layout's
        // default visibility. For locations ["A", "A", "B"], row 1 hides its header and row 2
        // shows one.
        if (locations[position].equals("")) {
            sectionHeader_RelativeLayout.setVisibility(View.GONE);
        } else if (position > 0) {
            if (locations[position].equals(locations[position - 1])) {
                sectionHeader_RelativeLayout.setVisibility(View.GONE);
            } else {
                sectionHeader_RelativeLayout.setVisibility(View.VISIBLE);
            }
        }

        TextView rowLabel_TextView = rowView.findViewById(R.id.rowLabel_TextView);
        rowLabel_TextView.setTypeface(customFont);
        rowLabel_TextView.setText(conceptNames[position]);

        return rowView;
    }
}
