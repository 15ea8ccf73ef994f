/*
 * Displays the preferences defined in R.xml.preferences; onCreate calls the superclass first, and
 * any exception while loading that resource is caught and ignored.
 */
package com.minevan.bassengineer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            addPreferencesFromResource(R.xml.preferences);
        }
        catch(Exception ex){
        }
    }
}
