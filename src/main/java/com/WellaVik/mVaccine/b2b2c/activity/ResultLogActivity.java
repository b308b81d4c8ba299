/*
 * Builds a scrolling text view in code and fills it once, in onCreate, with one line per entry the
 * scan result database lists. Going back returns RESULT_OK to the caller.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Map;

import app.database.DatabaseHelper;

/**
 * The scan log: lists the apps the scan result database holds as detected, one line each.
 */
public final class ResultLogActivity extends Activity {
    public TextView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logView = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(logView);
        setContentView(scroll);
        StringBuilder lines = new StringBuilder();
        for (Map<String, String> entry : DatabaseHelper.guard.getInstance(getApplicationContext()).listAllEntries()) {
            // Each line is the entry map's values in collection form, such as "[value1, value2]";
            // the keys are left out and the order is the map's own.
            lines.append(entry.values()).append('\n');
        }
        logView.setText(lines.toString());
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
