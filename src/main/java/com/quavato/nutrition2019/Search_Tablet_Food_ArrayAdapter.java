/*
 * Shows a list of foods as RecyclerView rows, reading each row's title, food id, icon slugs,
 * selected flag and validity flag from parallel lists at the same position. Binding a row dims
 * invalid foods, shows a favorite marker when the Nutrition application object reports the food as
 * a favorite for the given mealtime and concept, and tints that marker with the accent color. It
 * then styles all 21 icon slots from the settings "icon_data" and hides them, and reveals only the
 * slots listed for that row. Tapping a row passes its food id, not its position, to the registered
 * listener. The Nutrition reference is set when a holder is created, so every later bind and icon
 * helper depends on that step having run.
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
 * RecyclerView adapter whose row data lives in five lists that are read by the same adapter
 * position, so every list must hold at least as many entries as titles, which sets the row count.
 */
class Search_Tablet_Food_ArrayAdapter extends RecyclerView.Adapter<Search_Tablet_Food_ArrayAdapter.ViewHolder>  {

  /**
   * Log tag for the debug output written on each bind.
   */
  private static final String TAG = "Search_Tab_Group_AA";

  /**
   * Food id for each row; it is the value handed to the click listener and the key for the
   * favorites lookup.
   */
  private ArrayList<Integer> values;
  private ArrayList<String> titles;
  /**
   * For each row, a JSONArray of icon slugs that onBindViewHolder resolves through mNutrition into
   * an icon id and a type.
   */
  private ArrayList<JSONArray> icons;
  /**
   * Selected flag for each row; it picks both the row background and the checked or unchecked
   * cover drawable for abbreviation icons.
   */
  private ArrayList<Boolean> checks;
  /**
   * Validity flag for each row; only the exact string "no" dims the label, and any other value
   * leaves it fully opaque.
   */
  private ArrayList<String> valid;
  /**
   * Passed unchanged to the favorites lookup together with concept, so one adapter instance shows
   * favorites for a single mealtime and concept pair.
   */
  private int mealtime;
  private int concept;
  /**
   * Context used to open the font asset and to resolve color resources in
   * setIconAbbreviationAndColors.
   */
  private Context mContext;
  /**
   * Assigned in onCreateViewHolder from the application context; RecyclerView creates a holder
   * before it binds one, so the field is set before onBindViewHolder and the icon helpers read it.
   */
  protected Nutrition mNutrition;

  // define interface
  private OnRecyclerViewItemClickedListener mOnRecyclerViewItemClickedListener;
  /**
   * Callback for row taps; it receives the food id taken from values, not the adapter position.
   */
  public interface OnRecyclerViewItemClickedListener {
    public void onRecyclerViewItemClickedListener(int _value);
  }

  /**
   * Replaces any earlier listener; while none is set, taps are ignored by the null check in the
   * click handler.
   */
  void setOnRecyclerViewItemClickedListener(OnRecyclerViewItemClickedListener listener) {
    mOnRecyclerViewItemClickedListener = listener;
  }


  /**
   * Keeps the caller's lists as they are given; entries at the same index across titles, values,
   * icons, checks and valid describe one row.
   */
  Search_Tablet_Food_ArrayAdapter(Context context, ArrayList<String> list_titles, ArrayList<Integer> list_values, ArrayList<JSONArray> list_icons, ArrayList<Boolean> list_checks, ArrayList<String> list_valid, int _mealtime, int _concept) {
    this.mContext = context;
    this.values = list_values;
    this.titles = list_titles;
    this.icons = list_icons;
    this.checks = list_checks;
    this.valid = list_valid;
    this.mealtime = _mealtime;
    this.concept = _concept;
  }

  // inflates the row layout from xml when needed
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The cast needs the application object to be a Nutrition; it is repeated for each new holder
    // and always yields that same application object.
    mNutrition = (Nutrition) parent.getContext().getApplicationContext();
    // attachToRoot is false because RecyclerView adds the row view to the parent itself; passing
    // parent still lets the layout params from the XML apply.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_tablet_food, parent, false);
    return new ViewHolder(view);
  }

  // binds the data to the textview in each row
  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {

    // Every visual property is set on each bind, because a holder recycled from another row would
    // otherwise keep that row's label, alpha, marker, icons and background.
    holder.rowLabel_TextView.setText(titles.get(position));

    // set alpha if food is invalid
    float disabled_alpha = 1.0f;
    // Example: a row whose valid entry is "no" gets an alpha of 0.25, and every other row is reset
    // to 1.0 so that a recycled dimmed view becomes opaque again.
    if (valid.get(position).equals("no")) {
      disabled_alpha = 0.25f;
    }
    holder.rowLabel_TextView.setAlpha(disabled_alpha);

    // show favorite marker if food is a favorite
    Log.d(TAG, "***** mealtime = " +  this.mealtime);
    Log.d(TAG, "***** concept = " +  this.concept);
    // The favorite check uses the row's food id together with this adapter's mealtime and concept;
    // the marker is set to GONE rather than INVISIBLE, so it takes no space when hidden.
    if (mNutrition.isFoodInFavoritesForMealTime(values.get(position), this.mealtime, this.concept)) {
      holder.favorite_ImageView.setVisibility(View.VISIBLE);
    } else {
      holder.favorite_ImageView.setVisibility(View.GONE);
    }
    // color favorites
    holder.favorite_ImageView.setColorFilter(Color.parseColor(mNutrition.getAccentColor()));

    // set up and hide icons
    configureIcons(holder);

    // configureIcons has already styled and hidden every slot on this holder, so this loop only
    // has to reveal the slots named by the row's slugs; an empty array leaves all icons hidden.
    JSONArray currentIcons = icons.get(position);
    for(int i = 0; i < currentIcons.length(); i++) {
      try {
        // The slug is looked up twice, once for its numeric slot id and once for its display type,
        // and the id string must parse as an int or that icon is skipped.
        String iconSlug = currentIcons.getString(i);
        // file or abbreviation
        showIcon(holder, Integer.parseInt(mNutrition.getIconFieldForSlug(iconSlug, "id")), mNutrition.getIconFieldForSlug(iconSlug, "type"), checks.get(position));
      }
      catch (JSONException | NumberFormatException e) {
        // A bad JSON entry or a non-numeric id skips only the current icon, and the loop goes on
        // with the rest of the row's slugs.
        e.printStackTrace();
      }
    }

    // ======== Selected Background
    if (checks.get(position)) {
      // Both branches set a background, so a recycled holder never keeps the selected color from
      // an earlier row.
      holder.cell_layout.setBackgroundResource(R.color.selectedFoodBackgroundColor);
    } else {
      holder.cell_layout.setBackgroundResource(R.color.colorWhite);
    }

    // ======== Listen for clicks on an item
    holder.cell_layout.setOnClickListener(new View.OnClickListener() {
      // The click handler captures the position it was bound with and looks up the food id from
      // values when the row is tapped.
      @Override
      public void onClick(View view) {
        // fire the event
        if (mOnRecyclerViewItemClickedListener != null) {
          int foodID = values.get(position);
          mOnRecyclerViewItemClickedListener.onRecyclerViewItemClickedListener(foodID);
        }
      }
    });
  }

  // total number of rows
  @Override
  public int getItemCount() {
    // Row count comes from titles alone, so the other lists have to be at least this long or
    // binding goes past their end.
    return titles.size();
  }


  // stores and recycles views as they are scrolled off screen
  class ViewHolder extends RecyclerView.ViewHolder {


    /**
     * Root of the row; it carries the selection background and the click listener.
     */
    RelativeLayout cell_layout;
    TextView rowLabel_TextView;
    ImageView favorite_ImageView;

    // each icon has a text view and a cover image
    RelativeLayout icon1;
    /**
     * Slot containers are grouped by id as 1–6, 11–18 and 51–57, making 21 in all, and those ids
     * are the only values that setIcon and showIcon act on.
     */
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
     * Text views that show an abbreviation of at most two characters on a colored background.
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
     * Cover images that sit over each text view; they show either a circle cover drawable or an
     * image loaded by name.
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
     * All view lookups happen once per holder, so binding a recycled row does not search the view
     * tree again.
     */
    ViewHolder(View itemView) {
      super(itemView);

      // general cell stuff
      cell_layout = (RelativeLayout) itemView.findViewById(R.id.cell_layout);
      rowLabel_TextView = (TextView) itemView.findViewById(R.id.rowLabel_TextView);
      favorite_ImageView = (ImageView) itemView.findViewById(R.id.favorite_ImageView);

      // icons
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

      // icon text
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

      // icon covers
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

  // ******
  // ***** Icons: setup and configuration
  // ******

  // set icon colors and abbreviations based on settings data
  private void configureIcons(ViewHolder holder) {
    // icon_data is read on every bind, so new settings take effect as soon as rows are rebound.
    JSONObject settingsObject = mNutrition.getSettingsObject();
    JSONObject iconData = null;

    int iconId = 0;
    String abbreviation = "";
    String color = "";
    try {
      // based on the "icon_data" entry in the settings
      iconData = settingsObject.getJSONObject("icon_data");
      // Entries are read by key "icon0", "icon1" and so on up to the entry count minus one; for
      // example, three entries give keys icon0, icon1 and icon2, each of which must have id,
      // display and color.
      for (int i = 0; i < iconData.length(); i++) {
        JSONObject singleIcon = iconData.getJSONObject("icon" + i);
        iconId = singleIcon.getInt("id");
        abbreviation = singleIcon.getString("display");
        color = singleIcon.getString("color");
        setIcon(holder, iconId, abbreviation, color);
      }
    } catch (JSONException e) {
      // A missing key or field ends the styling loop, so the entries after it stay unstyled; the
      // hiding below still runs because it comes after the catch.
      e.printStackTrace();
    }

    // hide all icons
    holder.icon1.setVisibility(View.GONE);
    // All 21 containers are hidden after styling so that showIcon, called next from
    // onBindViewHolder, reveals only the current row's icons and none left over from a recycled
    // row.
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
   * Sends a slot id to its text view and cover pair; the custom typeface is created from assets on
   * each call and applied only to that slot's text.
   */
  private void setIcon(ViewHolder holder, int icon_number, String abbreviation, String color) {

    // load custom font
    Typeface face = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

    // Ids outside 1–6, 11–18 and 51–57 fall through to the default case and change nothing.
    switch(icon_number) {
      case 1:
        setIconAbbreviationAndColors(holder.icon1_TextView, holder.icon1Cover_ImageView, abbreviation, color);
        holder.icon1_TextView.setTypeface(face);
        break;
      case 2:
        setIconAbbreviationAndColors(holder.icon2_TextView, holder.icon2Cover_ImageView, abbreviation, color);
        holder.icon2_TextView.setTypeface(face);
        break;
      case 3:
        setIconAbbreviationAndColors(holder.icon3_TextView, holder.icon3Cover_ImageView, abbreviation, color);
        holder.icon3_TextView.setTypeface(face);
        break;
      case 4:
        setIconAbbreviationAndColors(holder.icon4_TextView, holder.icon4Cover_ImageView, abbreviation, color);
        holder.icon4_TextView.setTypeface(face);
        break;
      case 5:
        setIconAbbreviationAndColors(holder.icon5_TextView, holder.icon5Cover_ImageView, abbreviation, color);
        holder.icon5_TextView.setTypeface(face);
        break;
      case 6:
        setIconAbbreviationAndColors(holder.icon6_TextView, holder.icon6Cover_ImageView, abbreviation, color);
        holder.icon6_TextView.setTypeface(face);
        break;

      case 11:
        setIconAbbreviationAndColors(holder.icon11_TextView, holder.icon11Cover_ImageView, abbreviation, color);
        holder.icon11_TextView.setTypeface(face);
        break;
      case 12:
        setIconAbbreviationAndColors(holder.icon12_TextView, holder.icon12Cover_ImageView, abbreviation, color);
        holder.icon12_TextView.setTypeface(face);
        break;
      case 13:
        setIconAbbreviationAndColors(holder.icon13_TextView, holder.icon13Cover_ImageView, abbreviation, color);
        holder.icon13_TextView.setTypeface(face);
        break;
      case 14:
        setIconAbbreviationAndColors(holder.icon14_TextView, holder.icon14Cover_ImageView, abbreviation, color);
        holder.icon14_TextView.setTypeface(face);
        break;
      case 15:
        setIconAbbreviationAndColors(holder.icon15_TextView, holder.icon15Cover_ImageView, abbreviation, color);
        holder.icon15_TextView.setTypeface(face);
        break;
      case 16:
        setIconAbbreviationAndColors(holder.icon16_TextView, holder.icon16Cover_ImageView, abbreviation, color);
        holder.icon16_TextView.setTypeface(face);
        break;
      case 17:
        setIconAbbreviationAndColors(holder.icon17_TextView, holder.icon17Cover_ImageView, abbreviation, color);
        holder.icon17_TextView.setTypeface(face);
        break;
      case 18:
        setIconAbbreviationAndColors(holder.icon18_TextView, holder.icon18Cover_ImageView, abbreviation, color);
        holder.icon18_TextView.setTypeface(face);
        break;

      case 51:
        setIconAbbreviationAndColors(holder.icon51_TextView, holder.icon51Cover_ImageView, abbreviation, color);
        holder.icon51_TextView.setTypeface(face);
        break;
      case 52:
        setIconAbbreviationAndColors(holder.icon52_TextView, holder.icon52Cover_ImageView, abbreviation, color);
        holder.icon52_TextView.setTypeface(face);
        break;
      case 53:
        setIconAbbreviationAndColors(holder.icon53_TextView, holder.icon53Cover_ImageView, abbreviation, color);
        holder.icon53_TextView.setTypeface(face);
        break;
      case 54:
        setIconAbbreviationAndColors(holder.icon54_TextView, holder.icon54Cover_ImageView, abbreviation, color);
        holder.icon54_TextView.setTypeface(face);
        break;
      case 55:
        setIconAbbreviationAndColors(holder.icon55_TextView, holder.icon55Cover_ImageView, abbreviation, color);
        holder.icon55_TextView.setTypeface(face);
        break;
      case 56:
        setIconAbbreviationAndColors(holder.icon56_TextView, holder.icon56Cover_ImageView, abbreviation, color);
        holder.icon56_TextView.setTypeface(face);
        break;
      case 57:
        setIconAbbreviationAndColors(holder.icon57_TextView, holder.icon57Cover_ImageView, abbreviation, color);
        holder.icon57_TextView.setTypeface(face);
        break;
      // An unknown id from icon_data is silently ignored, so that entry has no styling on this
      // row.
      default:
        break;
    }
  }

  // if abbreviation more than 2 characters, set the cover to a file
  private void setIconAbbreviationAndColors(TextView icon_TextView, ImageView icon_cover_ImageView, String abbreviation, String color) {
    // The display string's length picks the mode: up to two characters, for example "AB", is drawn
    // as text on a color fill, while anything longer, for example "abcd", is treated as an image
    // name for mNutrition.loadImage.
    if (abbreviation.length() > 2 ) {
      // Resource id 0 removes any background drawable, so the loaded image is not drawn on top of
      // an earlier background.
      icon_cover_ImageView.setBackgroundResource(0);
      mNutrition.loadImage(abbreviation, "", icon_cover_ImageView);
    } else {
      // add the text
      icon_TextView.setText(abbreviation);

      // color of text depending on background color
      String textColorForBackground = new GeneralFunctions().getTextColorWithBackground(color);
      int intTextColor;
      // The helper gives a text color name for the background color; only "white" selects white
      // text, and any other answer gives black.
      if (textColorForBackground.equals("white")) {
        intTextColor = R.color.colorWhite;
      } else {
        intTextColor = R.color.colorBlack;
      }
      // The resource id is turned into a color int through the context, since setTextColor needs
      // the color value and not the resource id.
      icon_TextView.setTextColor(ContextCompat.getColor(mContext, intTextColor));
      // background in the icon color
      icon_TextView.setBackgroundColor(Color.parseColor(color));
    }
  }

  // show the selected icon
  private void showIcon(ViewHolder holder, int icon_number, String type, boolean selected) {

    // Selected rows use the checked cover; the choice is made once and applied to every
    // abbreviation icon shown in this call.
    int cover = selected ? R.drawable.ic_icon_circle_cover_negative_checked : R.drawable.ic_icon_circle_cover_negative;

    // Each case makes its container visible, puts the cover drawable on "abbrev" icons, and brings
    // the cover in front of the text view inside the container.
    switch(icon_number) {
      case 1:
        holder.icon1.setVisibility(View.VISIBLE);
        // Only the "abbrev" type gets the circle cover; other types keep whatever image
        // setIconAbbreviationAndColors loaded into the cover.
        if (type.equals("abbrev")) {
          holder.icon1Cover_ImageView.setImageResource(cover);
        }
        holder.icon1Cover_ImageView.bringToFront();
        break;
      case 2:
        holder.icon2.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon2Cover_ImageView.setImageResource(cover);
        }
        holder.icon2Cover_ImageView.bringToFront();
        break;
      case 3:
        holder.icon3.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon3Cover_ImageView.setImageResource(cover);
        }
        holder.icon3Cover_ImageView.bringToFront();
        break;
      case 4:
        holder.icon4.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon4Cover_ImageView.setImageResource(cover);
        }
        holder.icon4Cover_ImageView.bringToFront();
        break;
      case 5:
        holder.icon5.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon5Cover_ImageView.setImageResource(cover);
        }
        holder.icon5Cover_ImageView.bringToFront();
        break;
      case 6:
        holder.icon6.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon6Cover_ImageView.setImageResource(cover);
        }
        holder.icon6Cover_ImageView.bringToFront();
        break;

      case 11:
        holder.icon11.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon11Cover_ImageView.setImageResource(cover);
        }
        holder.icon11Cover_ImageView.bringToFront();
        break;
      case 12:
        holder.icon12.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon12Cover_ImageView.setImageResource(cover);
        }
        holder.icon12Cover_ImageView.bringToFront();
        break;
      case 13:
        holder.icon13.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon13Cover_ImageView.setImageResource(cover);
        }
        holder.icon13Cover_ImageView.bringToFront();
        break;
      case 14:
        holder.icon14.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon14Cover_ImageView.setImageResource(cover);
        }
        holder.icon14Cover_ImageView.bringToFront();
        break;
      case 15:
        holder.icon15.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon15Cover_ImageView.setImageResource(cover);
        }
        holder.icon15Cover_ImageView.bringToFront();
        break;
      case 16:
        holder.icon16.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon16Cover_ImageView.setImageResource(cover);
        }
        holder.icon16Cover_ImageView.bringToFront();
        break;
      case 17:
        holder.icon17.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon17Cover_ImageView.setImageResource(cover);
        }
        holder.icon17Cover_ImageView.bringToFront();
        break;
      case 18:
        // This case sets the cover before making the container visible; both steps happen within
        // the same bind, so the row ends up the same as in the other cases.
        if (type.equals("abbrev")) {
          holder.icon18Cover_ImageView.setImageResource(cover);
        }
        holder.icon18.setVisibility(View.VISIBLE);
        holder.icon18Cover_ImageView.bringToFront();
        break;

      case 51:
        holder.icon51.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon51Cover_ImageView.setImageResource(cover);
        }
        holder.icon51Cover_ImageView.bringToFront();
        break;
      case 52:
        holder.icon52.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon52Cover_ImageView.setImageResource(cover);
        }
        holder.icon52Cover_ImageView.bringToFront();
        break;
      case 53:
        holder.icon53.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon53Cover_ImageView.setImageResource(cover);
        }
        holder.icon53Cover_ImageView.bringToFront();
        break;
      case 54:
        holder.icon54.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon54Cover_ImageView.setImageResource(cover);
        }
        holder.icon54Cover_ImageView.bringToFront();
        break;
      case 55:
        holder.icon55.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon55Cover_ImageView.setImageResource(cover);
        }
        holder.icon55Cover_ImageView.bringToFront();
        break;
      case 56:
        holder.icon56.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon56Cover_ImageView.setImageResource(cover);
        }
        holder.icon56Cover_ImageView.bringToFront();
        break;
      case 57:
        holder.icon57.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
          holder.icon57Cover_ImageView.setImageResource(cover);
        }
        holder.icon57Cover_ImageView.bringToFront();
        break;
      // Ids outside the 21 known slots reveal nothing, so the slug's icon is simply not shown on
      // the row.
      default:
        break;
    }
  }

}
