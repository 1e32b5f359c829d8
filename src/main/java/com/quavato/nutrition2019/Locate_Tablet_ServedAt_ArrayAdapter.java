/*
 * Feeds a RecyclerView with the places where one food is served, using the same row layout as the
 * list adapter for served-at places. Titles, names, meal IDs and concept IDs are parallel lists
 * read at the same position, with section headers shown only where the title changes.
 * onCreateViewHolder inflates a row and caches its views in a ViewHolder, and onBindViewHolder
 * fills them. A tap on a row is passed as its position to the listener set through
 * setOnRecyclerViewItemClickedListener, if one is set.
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

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Locale;

class Locate_Tablet_ServedAt_ArrayAdapter extends RecyclerView.Adapter<Locate_Tablet_ServedAt_ArrayAdapter.ViewHolder> {

    /**
     * Assigned in onCreateViewHolder and read in onBindViewHolder, which works because
     * RecyclerView creates a holder before binding one.
     */
    protected Nutrition mNutrition;

    private static final String TAG = "Locate_Tablet_ServedAt";

    private Context mContext;
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Integer> mealIDs = new ArrayList<>();
    private ArrayList<Integer> conceptIDs = new ArrayList<>();
    private int foodID;

    private OnRecyclerViewItemClickedListener mOnRecyclerViewItemClickedListener;

    void setOnRecyclerViewItemClickedListener(
            OnRecyclerViewItemClickedListener onRecyclerViewItemClickedListener
    ) {
        // May stay unset; taps are then ignored.
        this.mOnRecyclerViewItemClickedListener = onRecyclerViewItemClickedListener;
    }

    /**
     * The given lists replace the empty defaults and are kept by reference.
     */
    Locate_Tablet_ServedAt_ArrayAdapter(Context context, ArrayList<String> titles, ArrayList<String> names, ArrayList<Integer> mealIDs, ArrayList<Integer> conceptIDs, int foodID) {
        mContext = context;
        this.titles = titles;
        this.names = names;
        this.mealIDs = mealIDs;
        this.conceptIDs = conceptIDs;
        this.foodID = foodID;
    }

    @NotNull
    @Override
    public Locate_Tablet_ServedAt_ArrayAdapter.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        mNutrition = (Nutrition) parent.getContext().getApplicationContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_locate_food, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, final int position) {
        Typeface helveticaNeueCondensedBold = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        // show the section header only on the first row of each title
        holder.sectionHeader_RelativeLayout.setVisibility(View.VISIBLE);
        // Together with the reset to visible just above, this is needed because holders are
        // reused: a holder that hid its header for a repeated title must show it again when bound
        // to the first row of a new title.
        if (position > 0 && titles.get(position - 1).equals(titles.get(position))) {
            holder.sectionHeader_RelativeLayout.setVisibility(View.GONE);
        }

        holder.sectionLabel_TextView.setText(titles.get(position));
        holder.rowLabel_TextView.setTypeface(helveticaNeueCondensedBold);
        holder.rowLabel_TextView.setText(names.get(position));

        if (mNutrition.isFoodInFavoritesForMealTime(foodID, mealIDs.get(position), conceptIDs.get(position)))
            holder.favorite_ImageView.setVisibility(View.VISIBLE);
        else holder.favorite_ImageView.setVisibility(View.INVISIBLE);
        holder.favorite_ImageView.setColorFilter(Color.parseColor(mNutrition.getAccentColor()));

        // The listener captures the position given at bind time, so the reported index is the
        // row's position when it was last bound.
        holder.cell_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecyclerViewItemClickedListener != null) {
                    mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows titles alone, so names, mealIDs and conceptIDs must be at least as
        // long.
        return titles.size();
    }

    /**
     * Looks up the row's views once per inflated view so later binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cell_layout;
        RelativeLayout sectionHeader_RelativeLayout;
        TextView sectionLabel_TextView;
        TextView rowLabel_TextView;
        ImageView favorite_ImageView;

        ViewHolder(View itemView) {
            super(itemView);
            cell_layout = itemView.findViewById(R.id.cell_layout);
            sectionHeader_RelativeLayout = itemView.findViewById(R.id.sectionHeader_RelativeLayout);
            sectionLabel_TextView = itemView.findViewById(R.id.sectionLabel_TextView);
            rowLabel_TextView = itemView.findViewById(R.id.rowLabel_TextView);
            favorite_ImageView = itemView.findViewById(R.id.favorite_ImageView);
        }
    }

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface OnRecyclerViewItemClickedListener {
        void onRecyclerViewItemClickedListener(int position);
    }

}
