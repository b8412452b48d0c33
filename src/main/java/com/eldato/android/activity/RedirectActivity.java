package com.eldato.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the next activity (the logon screen) and finishes.
 */
public class RedirectActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, NextActivityProvider.intentClass()));
        finish();
    }
}
