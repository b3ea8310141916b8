package ro.talderio.bucatarie;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// Edits the default shared preferences that MainActivity.readSettings() reads.
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
