/*
 * Puts a new SettingsFragment into the activity's root content view; replace keeps a single
 * fragment there, and MainActivity.loadSettings reads the saved values.
 */
package com.minevan.bassengineer;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts SettingsFragment; MainActivity applies the settings when it resumes.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
