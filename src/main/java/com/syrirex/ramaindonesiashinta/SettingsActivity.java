/*
 * Hosts a PreferenceFragmentCompat that builds its screen from R.xml.root_preferences inside the
 * R.id.settings container. It also adds an up button that closes the activity.
 */
package com.syrirex.ramaindonesiashinta;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.PreferenceFragmentCompat;

import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;

/**
 * The app's settings (e.g. the alternate server and the legacy camera), stored in the default
 * SharedPreferences.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setTitle(R.string.title_activity_settings);

        // Added only on first creation. After a recreation the FragmentManager restores the
        // fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // rootKey is passed through, so the fragment can also open a nested screen of the same
            // XML.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
