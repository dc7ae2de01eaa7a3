/*
 * Base class for the app's fragments. It turns on the options menu in onCreate and, on attach,
 * switches the support action bar to list navigation or to a standard bar with a title. It also
 * provides helpers for toasts, a single progress dialog, relaunching the app, menu item visibility
 * and screen tracking. ShowProgressDialog must run before DismissProgressDialog, because the
 * dialog field is only assigned there.
 */
package com.cylatra.docbaomoi.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.widget.Toast;

import com.cylatra.docbaomoi.R;
import com.cylatra.docbaomoi.common.Tracker;

public class BaseFragment extends Fragment {
    ProgressDialog progressDialog;
    /**
     * This flag is read in onAttach, so a subclass must set it before attachment; false gives the
     * standard bar titled with strBtnViewSavedArc.
     */
    public boolean isShowingDropDownActionBar = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (isShowingDropDownActionBar) {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            } else {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(getString(R.string.strBtnViewSavedArc));
            }
        }
    }
    public void ShowToast(String msg) {
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
    public void ShowProgressDialog(String msg) {
        // Each call builds a new dialog and overwrites the field, so a dialog left from an earlier
        // call can no longer be dismissed through DismissProgressDialog.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(msg);
        progressDialog.show();
    }
    public void DismissProgressDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();

    }
    public void RestartApp() {
        // Gets the package's own launch intent. FLAG_ACTIVITY_CLEAR_TOP closes any activities
        // above an existing instance of that activity rather than stacking a new one.
        Intent i = getActivity().getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
    public void ShowMenu(Menu menu, String fragmentName) {
        // Only the listed names change visibility; "main" and any unknown name leave the menu as
        // it was inflated.
        switch (fragmentName) {
            case "main": {
                break;
            }
            case "viewArc": {
                menu.findItem(R.id.btnSave).setVisible(true);
                break;
            }
            case "listSavedArc": {
                menu.findItem(R.id.btnDeleteSavedArc).setVisible(true);
                break;
            }
            case "viewSavedArcFragment": {
                menu.findItem(R.id.btnSave).setVisible(false);
                break;
            }
        }
    }
    public void track(String screenName){
        // A new Tracker is created on each call, so its map of analytics trackers starts empty
        // every time.
        Tracker tracker=new Tracker();
        tracker.track(screenName,getActivity());
    }
}
