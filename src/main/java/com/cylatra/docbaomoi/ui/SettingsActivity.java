package com.cylatra.docbaomoi.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cylatra.docbaomoi.R;

/**
 * Shows res/xml/settings.xml: setting_imgdownload and setting_fontsize, each "on" or "off".
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
