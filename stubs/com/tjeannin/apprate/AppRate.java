/*
 * Small working replacement for the AppRate library, which no registry serves. init() counts a
 * launch and keeps the first launch's time in SharedPreferences; once both minimums are met and
 * the user has neither rated nor declined, it shows the dialog built from the given builder,
 * keeping its texts: Yes opens the app's store page and stops the prompts, No stops them, Not now
 * only closes the dialog.
 */
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;

public class AppRate {
    private static final String PREFS_NAME = "apprate_prefs";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";

    private final Activity hostActivity;
    private final SharedPreferences preferences;
    private AlertDialog.Builder dialogBuilder;
    private long minLaunchesUntilPrompt;
    private long minDaysUntilPrompt;

    public AppRate(Activity hostActivity) {
        this.hostActivity = hostActivity;
        preferences = hostActivity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    }

    public AppRate setCustomDialog(AlertDialog.Builder customBuilder) {
        dialogBuilder = customBuilder;
        return this;
    }

    public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
        this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
        this.minDaysUntilPrompt = minDaysUntilPrompt;
        return this;
    }

    public void init() {
        if (preferences.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long launchCount = preferences.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = preferences.getLong(KEY_FIRST_LAUNCH, now);
        preferences.edit().putLong(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH, firstLaunch).commit();
        if (launchCount >= minLaunchesUntilPrompt && now - firstLaunch >= minDaysUntilPrompt * DateUtils.DAY_IN_MILLIS) {
            showDialog();
        }
    }

    private void showDialog() {
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        View.OnClickListener answer = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (button == dialog.getButton(AlertDialog.BUTTON_POSITIVE)) {
                    hostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + hostActivity.getPackageName())));
                }
                if (button != dialog.getButton(AlertDialog.BUTTON_NEUTRAL)) {
                    preferences.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
                }
                dialog.dismiss();
            }
        };
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(answer);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(answer);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(answer);
    }
}
