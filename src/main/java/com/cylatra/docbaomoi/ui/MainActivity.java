/*
 * Hosts the news screens and hands work to fragments. On create it writes the settings defaults,
 * starts a background fetch of the remote ad config into shared preferences, and fills the action
 * bar's drop-down with category names. Each drop-down position indexes a parallel array of list
 * URLs. Picking a category puts a fresh ListArcticleFragment into content_frame. The options menu
 * either calls into a fragment looked up by its tag ("viewArcFragment", "listSavedArc") or opens
 * the saved list or the settings screen.
 */
package com.cylatra.docbaomoi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.cylatra.docbaomoi.R;
import com.cylatra.docbaomoi.common.GetStringFromURL;
import com.cylatra.docbaomoi.model.Config;

/**
 * The start: hosts the fragments in content_frame, lists the categories in the action bar's
 * drop-down and handles the options menu.
 */
public class MainActivity extends ActionBarActivity implements ActionBar.OnNavigationListener {
    /**
     * List URLs aligned by index with R.array.category_names, so a drop-down position picks its
     * URL directly.
     */
    private String[] categoryUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The fragments read the settings unchecked, so their defaults are written first.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        getConfig();

        categoryUrls = getResources().getStringArray(R.array.category_urls);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Installing the callbacks makes the drop-down select its first entry and call
        // onNavigationItemSelected, which is how the first category's list shows at start without
        // a tap.
        actionBar.setListNavigationCallbacks(new ArrayAdapter<>(actionBar.getThemedContext(),
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.category_names)), this);
    }

    /**
     * Stores the remote Config under the keys that ListArcticleFragment reads. A failed fetch
     * leaves the settings as they are.
     */
    private void getConfig() {
        GetStringFromURL getConfigTask;
        try {
            getConfigTask = new GetStringFromURL("http://news.example/api/get_config");
        } catch (Exception e) {
            return;
        }
        getConfigTask.setDataDownloadListener(new GetStringFromURL.DataDownloadListener() {
            @Override
            public void dataDownloadedSuccessfully(String json) {
                Config config;
                try {
                    // Malformed JSON throws here, and the method returns before anything is
                    // written, so earlier config values stay in force.
                    config = new Gson().fromJson(json, Config.class);
                } catch (Exception e) {
                    return;
                }
                // The keys and the Config field names (intersial, timetoshow, intersource) mirror
                // the JSON the config endpoint sends. commit() writes synchronously, so the values
                // are stored when this callback returns.
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                        .putBoolean("setting_ads_interstitial", config.intersial)
                        .putInt("setting_ads_timetoshow", config.timetoshow)
                        .putString("setting_ads_intersource", config.intersource)
                        .commit();
            }

            // Failures and the start event do nothing, so the stored values, or the settings.xml
            // defaults written in onCreate, stay in use.
            @Override
            public void dataDownloadFailed() {
            }

            @Override
            public void dataStartDownload() {
            }
        });
        // The listener is attached before execute(), so no result can arrive unheard.
        getConfigTask.execute();
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // base_url is set on the new instance before the commit, so it is in place by the time the
        // fragment builds its list.
        ListArcticleFragment listArcticleFragment = new ListArcticleFragment();
        listArcticleFragment.base_url = categoryUrls[position];
        // The fragment is tagged "main" for later lookup and is not put on the back stack, so Back
        // does not step through earlier categories.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, listArcticleFragment, "main")
                .commit();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The save item is only visible while an article is open, so a fragment with this tag
            // is shown whenever the item can be tapped.
            case R.id.btnSave:
                ((ViewArcFragment) getSupportFragmentManager().findFragmentByTag("viewArcFragment")).savearc();
                return true;
            case R.id.btnDeleteSavedArc:
                ((ListSavedArcticleFragment) getSupportFragmentManager().findFragmentByTag("listSavedArc")).deleteSavedArc();
                return true;
            case R.id.btnViewSavedArc:
                // Unlike a category change, this goes on the back stack, so Back returns to the
                // article list.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new ListSavedArcticleFragment(), "listSavedArc")
                        .addToBackStack(null)
                        .commit();
                return true;
            case R.id.btnSettings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        // Items not matched here go to the superclass handler.
        return super.onOptionsItemSelected(item);
    }
}
