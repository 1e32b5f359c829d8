package com.quavato.nutrition2019;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows Universal_Details_Fragment on its own, with the intent's extras as the fragment's arguments
 * (Toppings_Activity opens a topping's details this way).
 */
public class FragmentHolder_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Universal_Details_Fragment fragment = new Universal_Details_Fragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

}
