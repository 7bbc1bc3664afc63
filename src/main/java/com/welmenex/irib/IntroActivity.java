/*
 * Shows a layout with the intro text and a button labelled dialog_ok that finishes the activity
 * when tapped.
 */
package com.welmenex.irib;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.privavik.BetterActivity;

/**
 * One page of intro text, closed by its button.
 */
public class IntroActivity extends BetterActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ((TextView) findViewById(R.id.intro_text)).setText(R.string.intro_text);
        TextView closeButton = (TextView) findViewById(R.id.intro_close_btn);
        closeButton.setText(R.string.dialog_ok);
        // The activity itself is the listener, and onClick does not check which view was tapped.
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
