/*
 * Binds one checkable row per position of four parallel lists: locations gives the section label,
 * titles the row text, checks the checkmark and values the number reported on tap. The item count
 * comes from titles, so the other three lists must be at least as long. A header shows only where
 * a run of equal, non-empty locations begins. A tap passes that row's value to the listener set
 * through setOnRecyclerViewItemClickedListener.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/*
  RecyclerView adapter for checkable rows grouped under location section headers.
 */

class Search_Tablet_Concept_ArrayAdapter extends RecyclerView.Adapter<Search_Tablet_Concept_ArrayAdapter.ViewHolder> {

    private static final String TAG = "Search_Tab_Concept_AA";

    private Context mContext;
    private ArrayList<String> locations;
    private ArrayList<Boolean> checks;
    private ArrayList<String> titles;
    private ArrayList<Integer> values;

    protected Nutrition mNutrition;

    /**
     * Null until set; taps are ignored while it is null.
     */
    private OnRecyclerViewItemClickedListener mOnRecyclerViewItemClickedListener;
    void setOnRecyclerViewItemClickedListener(OnRecyclerViewItemClickedListener onRecyclerViewItemClickedListener) {
        mOnRecyclerViewItemClickedListener = onRecyclerViewItemClickedListener;
    }

    public interface OnRecyclerViewItemClickedListener {
        void onRecyclerViewItemClickedListener(int value);
    }

    /**
     * Keeps the caller's lists, not copies, so later changes to them appear when rows are bound
     * again.
     */
    Search_Tablet_Concept_ArrayAdapter(Context context, ArrayList<String> locations, ArrayList<String> titles, ArrayList<Integer> values, ArrayList<Boolean> checks) {
        mContext = context;
        this.locations = locations;
        this.values = values;
        this.titles = titles;
        this.checks = checks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mNutrition = (Nutrition) parent.getContext().getApplicationContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_generic_check, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        Log.d(TAG, "onBindViewHolder: called.");

        // Set section headers
        holder.sectionLabel_TextView.setText(locations.get(position));

        // Every branch sets the header's visibility, because a recycled holder would otherwise
        // keep the previous row's state. Example: locations ["", "Grill", "Grill", "Deli"] gives
        // headers on rows 1 and 3 only. Row 0 is empty and never gets one, and row 1 still does
        // because it differs from the empty entry before it.
        if(locations.get(position).equals("")){

            holder.sectionHeader_RelativeLayout.setVisibility(View.GONE);

        } else {

            if (position > 0) {

                // If location is the same as the previous no need to create a header
                if (locations.get(position).equals(locations.get(position - 1))) {

                    holder.sectionHeader_RelativeLayout.setVisibility(View.GONE);

                } else {

                    holder.sectionHeader_RelativeLayout.setVisibility(View.VISIBLE);

                }

            } else {

                // The first row always starts a section
                holder.sectionHeader_RelativeLayout.setVisibility(View.VISIBLE);

            }

        }

        // Handle row checkmarks
        if (checks.get(position)) {

            holder.checkmark_ImageView.setVisibility(View.VISIBLE);

        } else {

            // INVISIBLE, unlike GONE, keeps the checkmark's space in the layout for unchecked
            // rows.
            holder.checkmark_ImageView.setVisibility(View.INVISIBLE);

        }

        holder.rowLabel_TextView.setText(titles.get(position));
        holder.cell_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecyclerViewItemClickedListener != null) {

                    // The value is read at tap time, using the position captured when this row was
                    // bound. The listener receives this concept value, not the position.
                    int conceptID = values.get(position);

                    mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener(conceptID);

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout cell_layout;
        RelativeLayout sectionHeader_RelativeLayout;
        TextView sectionLabel_TextView;
        TextView rowLabel_TextView;
        ImageView checkmark_ImageView;

        ViewHolder(View itemView) {
            super(itemView);
            cell_layout = itemView.findViewById(R.id.cell_layout);
            sectionHeader_RelativeLayout = itemView.findViewById(R.id.sectionHeader_RelativeLayout);
            sectionLabel_TextView = itemView.findViewById(R.id.sectionLabel_TextView);
            rowLabel_TextView = itemView.findViewById(R.id.rowLabel_TextView);
            checkmark_ImageView = itemView.findViewById(R.id.checkmark_ImageView);
        }

    }

}
