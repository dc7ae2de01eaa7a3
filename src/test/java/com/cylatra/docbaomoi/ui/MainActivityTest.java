/*
 * Checks start-up and the activity's own jobs: the category drop-down, the first list loading and
 * being stored under its URL, switching categories, the "off" setting defaults and their effect
 * once turned on, and the remote config reaching both preferences and the list fragment's static
 * fields.
 */
package com.cylatra.docbaomoi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatra.docbaomoi.R;
import com.cylatra.docbaomoi.model.Article;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends NewsAppTestBase {
    @Test
    public void startShowsCategoriesAndLoadsAndSavesTheFirstList() {
        MainActivity activity = startMain();

        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
        // Three categories are expected in the drop-down, one per entry in the category name
        // array.
        assertEquals(3, actionBar.getNavigationItemCount());
        // The loading dialog carries the loading message and has already been dismissed once the
        // list arrived.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Đang tải dữ liệu", shadowOf(progress).getMessage());
        assertFalse(progress.isShowing());
        ListView list = articleList(activity);
        assertEquals(ids(1, 3), ids(list));
        View row = list.getChildAt(0);
        assertEquals("Tin 1", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Nguồn 1-Báo", ((TextView) row.findViewById(R.id.source)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.imageviewThumb)).getDrawable());
        // The loaded list is stored in preferences under its own URL as a JSON array of three
        // articles.
        assertEquals(3, new Gson().fromJson(prefs(activity).getString(THOI_SU, null), Article[].class).length);
    }

    @Test
    public void choosingACategoryShowsItsList() {
        MainActivity activity = startMain();

        // Choosing position 1 replaces the "main" fragment with one whose base_url is the second
        // category's URL, and that list holds ids 101 to 103.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        idle();

        ListArcticleFragment main = (ListArcticleFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
        assertEquals("http://news.example/api/get_tin?cat=the-gioi", main.base_url);
        assertEquals(ids(101, 3), ids(articleList(activity)));
    }

    @Test
    public void settingsAreOffAtStartAndTurnOnLargeTextAndNoImages() {
        MainActivity activity = startMain();
        // Both settings start as "off", the defaults that onCreate writes from settings.xml.
        assertEquals("off", prefs(activity).getString("setting_imgdownload", null));
        assertEquals("off", prefs(activity).getString("setting_fontsize", null));

        select(activity, R.id.btnSettings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // The settings screen is built from the exact intent the menu started, and setValue writes
        // to the same default preferences the fragments read.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        ((ListPreference) settings.findPreference("setting_imgdownload")).setValue("on");
        ((ListPreference) settings.findPreference("setting_fontsize")).setValue("on");
        tapRow(articleList(activity), 0);

        // Large text wraps the content in a 150% div. Turning image download "on" drops the img
        // tag, leaving content(1) alone.
        assertEquals("<div style=\"font-size:150%\">" + content(1) + "</div>", webPage(activity));
    }

    @Test
    public void startStoresTheRemoteConfigWhereTheListReadsIt() throws Exception {
        writeData(config(true, 3, "adbuddiz"), articles("thoi-su", 1, 3));
        MainActivity activity = startMain();

        // The config's values land under the keys getConfig writes, and ListArcticleFragment's
        // static fields hold the same values after start.
        assertTrue(prefs(activity).getBoolean("setting_ads_interstitial", false));
        assertEquals(3, prefs(activity).getInt("setting_ads_timetoshow", 0));
        assertEquals("adbuddiz", prefs(activity).getString("setting_ads_intersource", null));
        assertTrue(ListArcticleFragment.isShowInterstitial);
        assertEquals(3, ListArcticleFragment.timeToShowInterstitial);
    }
}
