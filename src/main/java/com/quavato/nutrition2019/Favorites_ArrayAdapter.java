/*
 * Builds list rows for favorite foods grouped by concept from two parallel arrays, where index i
 * gives the concept and the food of row i. A row shows a section header only where its concept
 * differs from the previous row's. The concepts array must therefore keep each concept's entries
 * contiguous for each header to appear once per group.
 */
package com.quavato.nutrition2019;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

class Favorites_ArrayAdapter extends ArrayAdapter<String> {

    private Context context;
    private final String[] concepts;
    private final String[] foods;

    Favorites_ArrayAdapter(Context context, String[] concepts, String[] foods) {
        // Only foods is handed to ArrayAdapter, so the row count follows its length, and concepts
        // must be at least as long.
        super(context, R.layout.cell_generic, foods);
        this.context = context;
        this.concepts = concepts;
        this.foods = foods;
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.cell_generic, parent, false);

        // Typeface
        Typeface iOSFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        // Section
        RelativeLayout rl_sectionHeader_RelativeLayout = rowView.findViewById(R.id.sectionHeader_RelativeLayout);
        rl_sectionHeader_RelativeLayout.setVisibility(View.VISIBLE);
        // Row 0 always shows its header. For example, concepts [A, A, B] show headers at rows 0
        // and 2 and hide the header at row 1.
        if (position > 0) {
            if (concepts[position - 1].equals(concepts[position])) {
                rl_sectionHeader_RelativeLayout.setVisibility(View.GONE);
            }
        }
        TextView tv_sectionLabel = rowView.findViewById(R.id.sectionLabel_TextView);
        tv_sectionLabel.setText(concepts[position]);

        // Label
        TextView tv_rowLabel = rowView.findViewById(R.id.rowLabel_TextView);
        tv_rowLabel.setTypeface(iOSFont);
        tv_rowLabel.setText(foods[position]);

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
