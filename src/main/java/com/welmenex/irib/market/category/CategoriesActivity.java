/*
 * Hosts a CategoriesFragment in the shared container layout, handing it this activity's intent
 * extras as arguments so a "providerID" extra reaches the fragment's onCreate.
 */
package com.welmenex.irib.market.category;

import android.os.Bundle;

import com.welmenex.irib.R;

import ir.privavik.BetterActivity;

public class CategoriesActivity extends BetterActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        CategoriesFragment browseFragment = new CategoriesFragment();
        browseFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, browseFragment)
                .commit();
    }
}
