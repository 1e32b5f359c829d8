/*
 * Builds the rows of the meal list, one per food, from parallel arrays of food IDs and names plus
 * a map of per-food JSON objects keyed by "food" followed by the ID. getView inflates each row and
 * fills in its quantity and topping count. It also wires buttons that expand the row, edit the
 * quantity in a dialog, remove the food, open the toppings screen or show a details fragment. The
 * expanded row is kept in the application object as a position, with -1 for none, so each newly
 * built row can restore it. Quantity edits are written straight into the food's JSON object from
 * the map, so whoever holds that map sees them.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter whose rows are driven by position: each row reads its food ID, name and JSON object
 * by the same index.
 */
class MyMeal_ArrayAdapter extends ArrayAdapter<String> {
    /**
     * The names array goes to the superclass, so the row count is the length of foodNames; foodIDs
     * must have at least as many entries, since getView indexes both with the same position.
     */
    MyMeal_ArrayAdapter(Context context, MyMeal_Fragment fragment, Integer[] foodIDs, String[] foodNames, HashMap<String, JSONObject> totals) {
        super(context, R.layout.cell_mymeal, foodNames);
        this.context = context;
        this.fragment = fragment;
        this.foodIDs = foodIDs;
        this.foodNames = foodNames;
        this.totals = totals;
    }

    /**
     * Returning false for every position keeps rows from acting as selectable list items; all
     * interaction goes through the buttons inside each row.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Reads the "quantity" string from the food object and shows whole numbers without a decimal
     * part, so "2.0" shows as "2" while "1.5" stays "1.5". If the key is missing, the
     * JSONException is caught and the text field keeps its previous content.
     */
    private void refreshQuantity(EditText quantity_EditText, JSONObject foodObject) {
        try {
            double quantity = Double.parseDouble(foodObject.getString("quantity"));
            String quantity_String;
            // A remainder of zero means the value is whole; casting to int drops the ".0" that
            // String.valueOf(double) would add.
            if (quantity % 1 == 0) {
                quantity_String = String.valueOf((int) quantity);
            } else {
                quantity_String = String.valueOf(quantity);
            }
            quantity_EditText.setText(quantity_String);
        } catch (JSONException e) {e.printStackTrace();}
    }

    /**
     * Builds the row for one position and wires all its listeners. The listeners capture position
     * and parent, so their effects always apply to this position in the list.
     */
    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // The row is inflated with the parent for its layout parameters but not attached; the list
        // attaches the returned view itself.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The application object holds the position of the expanded row, so expansion state lives
        // outside the row views.
        final Nutrition nutrition = (Nutrition) getContext().getApplicationContext();
        View row = layoutInflater.inflate(R.layout.cell_mymeal, parent, false);
        AssetManager am = context.getApplicationContext().getAssets();
        // The font path is assembled as "fonts/" plus the file name, which gives the asset path of
        // the bold condensed typeface used for the row label.
        Typeface typeface = Typeface.createFromAsset(am, String.format(Locale.US, "%s%s", "fonts/", "HelveticaNeue-CondensedBold.ttf"));

        TextView rowLabel = row.findViewById(R.id.rowLabel_TextView);
        rowLabel.setTypeface(typeface);
        rowLabel.setText(this.foodNames[position]);

        final int foodID = this.foodIDs[position];
        // The map key is "food" followed by the numeric ID; for ID 12 the lookup key is "food12".
        final JSONObject thisFoodObject = this.totals.get(("food" + foodID));
        // Starts as an empty object so that, if the food has no "toppings" entry, the toppings
        // button still has an object to serialise.
        JSONObject toppingsObject = new JSONObject();
        JSONArray checkedArray = new JSONArray();
        try {
            toppingsObject = thisFoodObject.getJSONObject("toppings");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is a one-element array so the anonymous listeners below can change it. Both
        // quantity dialogs of this row share it, and each dialog seeds it with the quantity shown.
        final Double[] temp_quantity = {1d};

        final RelativeLayout details_RelativeLayout = row.findViewById(R.id.details_RelativeLayout);
        // Only the row whose position matches the stored open position shows its details; -1
        // matches no row.
        if (nutrition.getMyMealRowOpen() == position) {
            details_RelativeLayout.setVisibility(View.VISIBLE);
        } else {
            details_RelativeLayout.setVisibility(View.GONE);
        }

        final EditText quantity_EditText = row.findViewById(R.id.quantity_EditText);
        // Fills the row's quantity field from the food object each time the row is built, so a
        // stored quantity of "1.5" shows as 1.5.
        refreshQuantity(quantity_EditText, thisFoodObject);
        ImageView checkmark = row.findViewById(R.id.checkmark_ImageView);
        // The down arrow is the default; only the open row gets the up arrow.
        checkmark.setImageResource(R.drawable.ic_keyboard_arrow_down_24dp);
        if (nutrition.getMyMealRowOpen() == position) {
            checkmark.setImageResource(R.drawable.ic_keyboard_arrow_up_24dp);
        }

        // Topping state comes from three cases: "hastoppings" equal to "yes" counts the entries of
        // "checked_ids"; any other value hides the count and disables the button; a missing key
        // disables the button too.
        TextView plusToppings = row.findViewById(R.id.plustoppings_TextView);
        int numberToppings = 0;
        boolean toppingsAvailable = true;
        try {
            String hasToppings = toppingsObject.getString("hastoppings");
            if (hasToppings.equals("yes")) {
                // a missing checked list leaves the toppings button enabled
                try {
                    checkedArray = toppingsObject.getJSONArray("checked_ids");
                    numberToppings = checkedArray.length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                plusToppings.setVisibility(View.GONE);
                toppingsAvailable = false;
            }
        } catch (JSONException e) {
            toppingsAvailable = false;
            e.printStackTrace();
        }

        // A count of zero hides the "+n" label; three checked toppings show "+3".
        if (numberToppings == 0) {
            plusToppings.setVisibility(View.GONE);
        } else {
            plusToppings.setText("+" + numberToppings);
        }

        // Toggling closes every visible row first and then reopens this one only if it was not
        // already open, so at most one row is expanded.
        final Button toggle_Button = row.findViewById(R.id.toggle_Button);
        toggle_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This must be read before closeAllRows, which resets the stored position to -1;
                // read afterwards it would always be true and a second tap could not close the
                // row.
                boolean isOpening = (nutrition.getMyMealRowOpen() != position);
                closeAllRows(parent, nutrition);
                if (isOpening) {openRowAt(position, parent, nutrition);}
            }
        });

        // Opens the quantity dialog. The "1" and "2" buttons store that quantity at once, the "+"
        // and "-" buttons adjust the value in the dialog, and "Done" stores the adjusted value.
        Button quantity_Button = row.findViewById(R.id.quantity_Button);
        quantity_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(null);
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = li.inflate(R.layout.alert_quantity, null);
                builder.setView(dialogView);
                // The negative and positive slots act as quick picks that write "1" or "2" into
                // the food object and refresh the row's field.
                builder.setNegativeButton("1", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            temp_quantity[0] = 1d;
                            thisFoodObject.put("quantity", "1");
                            refreshQuantity(quantity_EditText, thisFoodObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }});
                builder.setPositiveButton("2", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            temp_quantity[0] = 2d;
                            thisFoodObject.put("quantity", "2");
                            refreshQuantity(quantity_EditText, thisFoodObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }});
                // Done stores the quantity shown in the dialog, formatted like "1.5" or "2.0".
                // refreshQuantity then trims "2.0" to "2" for display.
                builder.setNeutralButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        double value = temp_quantity[0];
                        try {
                            thisFoodObject.put("quantity", String.valueOf(value));
                            refreshQuantity(quantity_EditText, thisFoodObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }});

                // The dialog's value label starts from the stored quantity, trimmed the same way
                // refreshQuantity trims it, and temp_quantity is reset to it, so Done without
                // changes stores the same value.
                final TextView quantity_value_TextView = dialogView.findViewById(R.id.quantity_value_TextView);
                try {
                    double quantity = Double.parseDouble(thisFoodObject.getString("quantity"));
                    String quantity_String;
                    if (quantity % 1 == 0) {
                        quantity_String = String.valueOf((int) quantity);
                    } else {
                        quantity_String = String.valueOf(quantity);
                    }
                    quantity_value_TextView.setText(quantity_String);
                    temp_quantity[0] = quantity;
                } catch (JSONException e) {e.printStackTrace();}

                // Minus reads the current value back from the label, so the label text is the
                // source of truth between presses.
                Button minus_Button = dialogView.findViewById(R.id.minus_Button);
                minus_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        temp_quantity[0] = Double.valueOf((String) quantity_value_TextView.getText());
                        // Minus only applies above 1, in steps of 0.5, so the smallest value it
                        // reaches is 1. For example, 1.5 steps down to 1, and pressing minus at 1
                        // changes nothing.
                        if (temp_quantity[0] > 1) {
                            temp_quantity[0] = temp_quantity[0] - 0.5;
                            double myQuantity = temp_quantity[0];
                            String quantity_String;
                            if (myQuantity % 1 == 0) {
                                quantity_String = String.valueOf((int) myQuantity);
                            } else {
                                quantity_String = String.valueOf(myQuantity);
                            }
                            quantity_value_TextView.setText(quantity_String);
                        }
                    }});
                // Plus also reads the label first, so alternate presses of plus and minus stay in
                // step with what is shown.
                Button plus_Button = dialogView.findViewById(R.id.plus_Button);
                plus_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        temp_quantity[0] = Double.valueOf((String) quantity_value_TextView.getText());
                        // Plus only applies below 10, in steps of 0.5, so the largest value
                        // reachable is 10. For example, 9.5 steps up to 10, and pressing plus at
                        // 10 changes nothing.
                        if (temp_quantity[0] < 10) {
                            temp_quantity[0] = temp_quantity[0] + 0.5;
                            double myQuantity = temp_quantity[0];
                            String quantity_String;
                            if (myQuantity % 1 == 0) {
                                quantity_String = String.valueOf((int) myQuantity);
                            } else {
                                quantity_String = String.valueOf(myQuantity);
                            }
                            quantity_value_TextView.setText(quantity_String);
                        }
                    }});
                // Nothing is saved until one of the three dialog buttons is pressed.
                builder.show();
            }});

        // The expanded-details quantity button opens the same dialog as quantity_Button, with the
        // same limits of 1 and 10 and the same shared temp_quantity.
        Button detail_quantity_Button = row.findViewById(R.id.detail_quantity_Button);
        detail_quantity_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(null);
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = li.inflate(R.layout.alert_quantity, null);
                builder.setView(dialogView);
                // As in the first dialog, these quick picks write "1" or "2" into the food object
                // and refresh the row.
                builder.setNegativeButton("1", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            temp_quantity[0] = 1d;
                            thisFoodObject.put("quantity", "1");
                            refreshQuantity(quantity_EditText, thisFoodObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }});
                builder.setPositiveButton("2", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            temp_quantity[0] = 2d;
                            thisFoodObject.put("quantity", "2");
                            refreshQuantity(quantity_EditText, thisFoodObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }});
                // Stores the adjusted value as String.valueOf(double), for example "2.5".
                builder.setNeutralButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        double value = temp_quantity[0];
                        try {
                            thisFoodObject.put("quantity", String.valueOf(value));
                            refreshQuantity(quantity_EditText, thisFoodObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }});

                // Seeds the label and temp_quantity from the stored quantity, so the dialog opens
                // on the current value.
                final TextView quantity_value_TextView = dialogView.findViewById(R.id.quantity_value_TextView);
                try {
                    double quantity = Double.parseDouble(thisFoodObject.getString("quantity"));
                    String quantity_String;
                    if (quantity % 1 == 0) {
                        quantity_String = String.valueOf((int) quantity);
                    } else {
                        quantity_String = String.valueOf(quantity);
                    }
                    quantity_value_TextView.setText(quantity_String);
                    temp_quantity[0] = quantity;
                } catch (JSONException e) {e.printStackTrace();}

                Button minus_Button = dialogView.findViewById(R.id.minus_Button);
                minus_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        temp_quantity[0] = Double.valueOf((String) quantity_value_TextView.getText());
                        // The lower limit is 1 here as well; 1.5 steps down to 1.
                        if (temp_quantity[0] > 1) {
                            temp_quantity[0] = temp_quantity[0] - 0.5;
                            double myQuantity = temp_quantity[0];
                            String quantity_String;
                            if (myQuantity % 1 == 0) {
                                quantity_String = String.valueOf((int) myQuantity);
                            } else {
                                quantity_String = String.valueOf(myQuantity);
                            }
                            quantity_value_TextView.setText(quantity_String);
                        }
                    }});
                Button plus_Button = dialogView.findViewById(R.id.plus_Button);
                plus_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        temp_quantity[0] = Double.valueOf((String) quantity_value_TextView.getText());
                        // The upper limit is 10 here as well; 9.5 steps up to 10.
                        if (temp_quantity[0] < 10) {
                            temp_quantity[0] = temp_quantity[0] + 0.5;
                            double myQuantity = temp_quantity[0];
                            String quantity_String;
                            if (myQuantity % 1 == 0) {
                                quantity_String = String.valueOf((int) myQuantity);
                            } else {
                                quantity_String = String.valueOf(myQuantity);
                            }
                            quantity_value_TextView.setText(quantity_String);
                        }
                    }});
                builder.show();
            }});

        // Asks for confirmation before removing; only the positive button acts, and the negative
        // one just dismisses the dialog.
        Button detail_remove_Button = row.findViewById(R.id.detail_remove_Button);
        detail_remove_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.mymeal_alert_removefood_title));
                builder.setMessage(context.getResources().getString(R.string.mymeal_alert_removefood_message));
                builder.setPositiveButton(context.getResources().getString(R.string.mymeal_alert_removefood_button_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fragment removes the food at this position, and the activity's badge
                        // is then refreshed; the context must therefore be a MainActivity.
                        fragment.removeFoodAtPosition(position);
                        ((MainActivity) getContext()).setMyMealBadge();
                    }});
                builder.setNegativeButton(context.getResources().getString(R.string.mymeal_alert_removefood_button_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }});
                builder.show();
            }});

        // Final copies let the listener capture the toppings object and checked list as they were
        // when the row was built.
        final JSONObject finalToppingsObject = toppingsObject;
        final JSONArray finalToppingsArray = checkedArray;
        // Starts the toppings screen with the food name and both JSON values serialised as
        // strings; the result comes back to the fragment with request code 3.
        Button detail_toppings_Button = (Button) row.findViewById(R.id.detail_toppings_Button);
        detail_toppings_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("foodName", foodNames[position]);
                bundle.putString("toppingsObject", finalToppingsObject.toString());
                bundle.putString("toppingsArray", finalToppingsArray.toString());
                Intent toppingsIntent = new Intent(context, Toppings_Activity.class);
                toppingsIntent.putExtras(bundle);
                fragment.startActivityForResult(toppingsIntent, 3);
            }});
        // The button is enabled whenever toppings are available, even with no checked toppings.
        detail_toppings_Button.setEnabled(toppingsAvailable);
        TextView badge = row.findViewById(R.id.details_toppings_badge_TextView);
        // The badge follows the same rule as the "+n" label: hidden at zero, otherwise the plain
        // count.
        if (numberToppings == 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setText("" + numberToppings);
        }
        ImageView detail_toppings_ImageView = row.findViewById(R.id.detail_toppings_ImageView);
        // Unavailable toppings are dimmed to about a quarter opacity: 63 of 255 for the image and
        // 0.25 for the text.
        detail_toppings_ImageView.setImageAlpha(toppingsAvailable ? 255 : 63);
        TextView detail_toppings_TextView = row.findViewById(R.id.detail_toppings_TextView);
        detail_toppings_TextView.setAlpha(toppingsAvailable ? 1f: 0.25f);

        // Replaces the main frame with a details fragment for this food, passing its ID, name and
        // JSON string, and configured to show only a close button.
        Button detail_details_Button = row.findViewById(R.id.detail_details_Button);
        detail_details_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("foodValue", foodIDs[position]);
                bundle.putString("foodName", foodNames[position]);
                bundle.putString("foodString", thisFoodObject.toString());
                bundle.putBoolean("isPrimaryFood", true);
                bundle.putBoolean("showAddButton", false);
                bundle.putBoolean("showFavoriteButton", false);
                bundle.putBoolean("showCloseButton", true);

                // This local variable hides the adapter's fragment field inside this listener; the
                // field is not used here.
                Universal_Details_Fragment fragment = new Universal_Details_Fragment();
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = ((AppCompatActivity) v.getContext()).getSupportFragmentManager();
                // Adding the transaction to the back stack under "mymeal_list" lets the back
                // button return to this list.
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_main, fragment)
                        .addToBackStack("mymeal_list")
                        .commit();
            }});

        return row;
    }

    /**
     * Resets the stored position to -1 first and then collapses every child the list currently
     * holds. Only attached rows are touched, while rows built later read the -1 and stay closed.
     */
    private void closeAllRows(ViewGroup parent, Nutrition nutrition) {
        nutrition.setMyMealRowOpen(-1);
        for (int i=0; i<parent.getChildCount(); i++) {
            RelativeLayout detailsLayout = parent.getChildAt(i).findViewById(R.id.details_RelativeLayout);
            detailsLayout.setVisibility(View.GONE);
            ImageView checkmark = parent.getChildAt(i).findViewById(R.id.checkmark_ImageView);
            checkmark.setImageResource(R.drawable.ic_keyboard_arrow_down_24dp);
        }
    }

    /**
     * Looks up the row by child index, which is the adapter position less the first visible
     * position of the scrolled list. The index is stored last, after the row has been expanded.
     */
    private void openRowAt(int position, ViewGroup parent, Nutrition nutrition) {
        // With the list scrolled so that position 5 is first visible, position 7 is child index 2.
        int childIndex = position - ((AdapterView<?>) parent).getFirstVisiblePosition();
        RelativeLayout detailsLayout = parent.getChildAt(childIndex).findViewById(R.id.details_RelativeLayout);
        detailsLayout.setVisibility(View.VISIBLE);
        ImageView checkmark = parent.getChildAt(childIndex).findViewById(R.id.checkmark_ImageView);
        checkmark.setImageResource(R.drawable.ic_keyboard_arrow_up_24dp);
        // Storing the position makes rows rebuilt later by getView open or closed to match.
        nutrition.setMyMealRowOpen(position);
    }

    /**
     * Member Variables
     */
    private Context context;
    /**
     * Receives the remove and toppings actions, since both need the fragment.
     */
    private MyMeal_Fragment fragment;
    /**
     * Food IDs by position; each ID also forms the "food" key into totals.
     */
    private final Integer[] foodIDs;
    /**
     * Row labels by position; this array also sets the row count through the superclass.
     */
    private final String[]  foodNames;
    /**
     * Per-food JSON objects keyed as "food" plus ID; quantity edits change these objects in place.
     */
    private final HashMap<String, JSONObject> totals;
}
