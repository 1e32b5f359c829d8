/*
 * Shows the tablet filter screen: a switch that turns filtering on or off, a list of nutrient
 * minimum and maximum fields, a list of diet and allergy options, and a panel of additional
 * information. onCreateView inflates the layout, takes the Nutrition application object, wires the
 * information button, switch and lists, and hands the nutrient slugs and diet-allergy keys to
 * their adapters. onResume reapplies the stored panel visibility and filter status to the views
 * each time the fragment returns to the foreground. The close-button callback slides the
 * information panel shut.
 */
package com.quavato.nutrition2019;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Objects;

public class Filters_Tablet_Fragment extends Fragment implements AdditionalInformation_Fragment.OnAdditionalInformationCloseButtonPressed {
    View view;
    protected Nutrition mNutrition;

    String old_criteria_string = "";

    ListView nutrients_ListView;
    ListView dietallergy_ListView;
    Filters_Nutrients_ArrayAdapter filtersNutrientsArrayAdapter;
    Filters_DietAllergy_ArrayAdapter filtersDietAllergyArrayAdapter;

    RelativeLayout nav_rl_information;
    Button nav_information_button;
    FrameLayout frame_information;

    Switch switch_filters;

    @NotNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_filters_tablet, container, false);


        // requireNonNull throws a NullPointerException here if the fragment is not attached to an
        // activity, instead of failing later at the cast.
        FragmentActivity activity = Objects.requireNonNull(getActivity());
        mNutrition = (Nutrition) activity.getApplication();

        super.onCreate(savedInstanceState);

        nav_rl_information = view.findViewById(R.id.nav_rl_information);
        nav_information_button = view.findViewById(R.id.nav_information_button);
        frame_information = view.findViewById(R.id.frame_information);
        // Passes this fragment along with the information views; the fragment implements the
        // close-button callback defined further down.
        mNutrition.configureInformationButton(this,nav_rl_information,frame_information);

        nav_information_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true opens the panel; the close callback passes false for the reverse.
                mNutrition.animateAdditionalInformation(frame_information,true);
            }
        });

        switch_filters = view.findViewById(R.id.switch_filters);
        switch_filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the switch after the click has already toggled it, so the stored status
                // matches what the switch shows.
                mNutrition.setFilterStatus(switch_filters.isChecked(),getActivity());
            }
        });

        nutrients_ListView = view.findViewById(R.id.nutrients_ListView);
        dietallergy_ListView = view.findViewById(R.id.dietallergy_ListView);

        nutrients_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change, including the start of a drag, hides the soft keyboard
                // that a minimum or maximum field may have opened.
                clearFocusAndHideKeyboard(view);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Dividers are removed on both lists; each nutrient row draws its own footer rule instead.
        nutrients_ListView.setDivider(null);
        nutrients_ListView.setDividerHeight(0);
        dietallergy_ListView.setDivider(null);
        dietallergy_ListView.setDividerHeight(0);

        ArrayList<String> all_nutrients_slugs_ArrayList = mNutrition.getAllNutrientsSlugs();
        // The adapters take arrays, so the application's lists are converted; the nutrient rows
        // follow this array's order.
        String[] all_nutrients_slugs = all_nutrients_slugs_ArrayList.toArray(new String[all_nutrients_slugs_ArrayList.size()]);

        filtersNutrientsArrayAdapter = new Filters_Nutrients_ArrayAdapter(getContext(), all_nutrients_slugs);
        nutrients_ListView.setAdapter(filtersNutrientsArrayAdapter);
        filtersNutrientsArrayAdapter.notifyDataSetChanged();

        ArrayList<String> all_dietallergy_keys_ArrayList = mNutrition.getDietAllergyKeys();
        String[] all_dietallergy_keys = all_dietallergy_keys_ArrayList.toArray(new String[all_dietallergy_keys_ArrayList.size()]);

        filtersDietAllergyArrayAdapter = new Filters_DietAllergy_ArrayAdapter(getContext(), all_dietallergy_keys);
        dietallergy_ListView.setAdapter(filtersDietAllergyArrayAdapter);
        filtersDietAllergyArrayAdapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onAdditionalInformationCloseButtonPressed() {
        mNutrition.animateAdditionalInformation(frame_information,false);
    }

    void clearFocusAndHideKeyboard(View v) {
        InputMethodManager in = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        mNutrition.checkForAdditionalInformationVisible(frame_information);
        // Sets the switch from the stored filter status each time the fragment resumes, so it
        // matches the status even if that was changed while the fragment was paused.
        mNutrition.checkFilterStatus(switch_filters);
    }
}
