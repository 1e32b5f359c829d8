/*
 * Renders each group name as a row in the generic cell layout, with that layout's section header
 * hidden and a condensed bold font loaded from the app assets; row positions index directly into
 * the name array.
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

class Search_Group_ArrayAdapter extends ArrayAdapter<String> {

    private final String[] groupNames;

    Search_Group_ArrayAdapter(Context context, String[] groupNames) {
        super(context, R.layout.cell_generic, groupNames);
        this.context = context;
        this.groupNames = groupNames;
    }

    private Context context;

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // first inflate the layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not used.
        View rowView = inflater.inflate(R.layout.cell_generic, parent, false);

        // The font is loaded from assets again for each row drawn.
        Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        RelativeLayout sectionHeader_RelativeLayout = rowView.findViewById(R.id.sectionHeader_RelativeLayout);
        sectionHeader_RelativeLayout.setVisibility(View.GONE);

        TextView rowLabel_TextView = rowView.findViewById(R.id.rowLabel_TextView);
        rowLabel_TextView.setTypeface(typeface);
        rowLabel_TextView.setText(groupNames[pos]);

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is clickable.
        return true;
    }
}
