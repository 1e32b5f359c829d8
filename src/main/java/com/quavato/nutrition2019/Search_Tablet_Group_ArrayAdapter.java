/*
 * Binds one checkable row per position of three parallel lists: titles gives the text, checks the
 * checkmark and values the number passed to the listener on tap. The item count comes from titles,
 * so checks and values must be at least as long. The section header in the cell layout is hidden
 * on every row.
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
  RecyclerView adapter for checkable rows without section headers.
 */

class Search_Tablet_Group_ArrayAdapter extends RecyclerView.Adapter<Search_Tablet_Group_ArrayAdapter.ViewHolder> {

    private static final String TAG = "Search_Tab_Group_AA";

    private Context mContext;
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
     * Keeps the caller's lists as given, not copies, so later changes to them show once rows are
     * bound again.
     */
    Search_Tablet_Group_ArrayAdapter(Context context, ArrayList<String> titles, ArrayList<Integer> values, ArrayList<Boolean> checks) {
        mContext = context;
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

        // cell_generic_check also serves the concept adapter, which uses its header. Here the
        // header is hidden on each bind, so no row, recycled or new, ever shows one.
        holder.sectionHeader_RelativeLayout.setVisibility(View.GONE);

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

                    // Read when tapped, using the position captured at bind time. The listener
                    // gets this group value, not the position.
                    int groupID = values.get(position);

                    mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener(groupID);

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
