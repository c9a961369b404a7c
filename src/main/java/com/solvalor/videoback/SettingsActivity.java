/*
 * Shows the activity_fragment layout and adds a new SettingFragment to its fragment_container on
 * the first creation only.
 */
package com.solvalor.videoback;

import android.app.Activity;
import android.os.Bundle;

import com.solvalor.videoback.fragment.SettingFragment;

/**
 * Hosts SettingFragment.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // A saved state means the fragment manager brings the fragment back itself, so adding it
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment_container, SettingFragment.newInstance()).commit();
        }
    }
}
