/*
 * Shows a paged list of articles downloaded from base_url. onCreate sizes thumbnails from the
 * display width, builds the adapter over arrArticles and starts the first download. onCreateView
 * then wires up the list, pull-to-refresh and an endless-scroll pager. All three downloads go
 * through GetStringFromURL into fillArctileToArrayList, which parses an Article array, drops ids
 * already in the list, and appends the rest (first load, paging) or puts them first (refresh).
 * Appended lists are saved in preferences under base_url, and displayOldData reads them back when
 * the first load fails. Static fields share interstitial ad state and a viewed-article counter
 * across instances.
 */
package com.cylatra.docbaomoi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;
import com.tjeannin.apprate.AppRate;
import com.cylatra.docbaomoi.R;
import com.cylatra.docbaomoi.adapter.ListArticleAdapter;
import com.cylatra.docbaomoi.base.BaseFragment;
import com.cylatra.docbaomoi.common.Common;
import com.cylatra.docbaomoi.common.GetStringFromURL;
import com.cylatra.docbaomoi.model.Article;

import java.util.ArrayList;
import java.util.Collections;

public class ListArcticleFragment extends BaseFragment {
    Common common = new Common();
    private ListArticleAdapter listViewAdapter;
    private ListView listViewArticle;
    /**
     * This list backs the adapter; every loader changes this same list and then notifies the
     * adapter.
     */
    private ArrayList<Article> arrArticles = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * Serves both as the download URL and as the preferences key for the saved list; it must be
     * set before onCreate, which starts the first download with it.
     */
    public String base_url;
    public static Activity activity;
    public static com.google.android.gms.ads.AdRequest adRequest;
    SwipeRefreshLayout mSwipeRefreshLayout;
    GetStringFromURL getStringFromURLTask;
    /**
     * Guards interstitial creation: onCreateView builds and loads a new ad only while this is
     * false, and every AdMob show clears it so the next view loads a fresh ad.
     */
    private static boolean isIntertitialLoading = false;
    public static  com.google.android.gms.ads.InterstitialAd interstitial;
    /**
     * Incremented on each article click, and reset to 0 in onCreate and whenever
     * displayInterstitial shows an ad.
     */
    public static  int countArcViewed =0;
    public static int timeToShowInterstitial =5;
    public static boolean isShowInterstitial = true;
    public static String interSource = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The three ad settings are re-read from preferences each time the view is created, with
        // defaults false, 5 and "admob".
        isShowInterstitial = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("setting_ads_interstitial", false);
        timeToShowInterstitial = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("setting_ads_timetoshow", 5);
        interSource = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("setting_ads_intersource","admob");
        if(!isIntertitialLoading)
        {
            isIntertitialLoading = true;
            interstitial = new com.google.android.gms.ads.InterstitialAd(getActivity());
            interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

            adRequest =  new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice("C861E3A3B097280FA6D85AD990B6EC8D")
                    .addTestDevice("982EB5B575AD4465F0FE7584D88A1215")
                    .addTestDevice("1E5FD0F27A449D6A85FE405EFECF45D4")
                    .build();
            interstitial.loadAd(adRequest);
        }

        View v = inflater.inflate(R.layout.fragment_main, null);
        listViewArticle =(ListView)v.findViewById(R.id.listArticles);
        // The adapter already exists at this point, because onCreate runs before onCreateView.
        listViewArticle.setAdapter(listViewAdapter);
        listViewArticle.setOnItemClickListener(new ListViewClickLisenter());
        // The listener copies base_url now, so paging keeps using this value even if the field
        // changes later.
        listViewArticle.setOnScrollListener(new EndlessScrollListener(base_url));
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        return v;
    }
    public  static void displayInterstitial() {
        // Nothing happens unless the AdMob ad has loaded and interstitials are enabled, even when
        // interSource is adbuddiz. For adbuddiz, its ad is shown when ready and the AdMob one
        // otherwise; unknown sources use AdMob.
        if (interstitial.isLoaded()&&isShowInterstitial) {

            switch (interSource){
                case "admob":
                    interstitial.show();
                    isIntertitialLoading = false;
                    break;
                case "adbuddiz":
                    // Showing an AdBuddiz ad leaves isIntertitialLoading true, so the already
                    // loaded AdMob ad is kept for a later call.
                    if(AdBuddiz.isReadyToShowAd(activity))
                        AdBuddiz.showAd(activity);
                    else{
                        interstitial.show();
                        isIntertitialLoading = false;
                    }
                    break;
                default:
                    interstitial.show();
                    isIntertitialLoading = false;
                    break;
            }
            countArcViewed = 0;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a static field because the static displayInterstitial needs an activity for the
        // AdBuddiz calls.
        activity = getActivity();
        countArcViewed = 0;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = common.getDisplaySize(display);
        // The thumbnail size comes from the screen width alone. On a display 1080 pixels wide,
        // width is floor(1080/4.2)=257 and height is floor(1080/4.8)=225.
        int width = (int) Math.floor(size.x / 4.2);
        int height = (int) Math.floor(size.x /4.8);
        Drawable placeholder =common.ResizeImage(getActivity(), R.mipmap.placeholder, width, height);
        // The adapter's size and placeholder fields are set here, before any download can finish
        // and trigger its first getView.
        listViewAdapter = new ListArticleAdapter(getActivity().getApplicationContext(), R.layout.activity_main, arrArticles);
        listViewAdapter.height = height;
        listViewAdapter.width = width;
        listViewAdapter.placeholder = placeholder;
        // The first download starts before the view exists. Its append path uses only the adapter
        // and the dialogs, not listViewArticle.
        populateFirstArticlesData();
        AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
        AdBuddiz.cacheAds(activity);
        AdBuddizDelegate delegate = new AdBuddizDelegate() {
            @Override
            public void didCacheAd() {
                // Called when an ad has been successfully downloaded and is ready to be displayed
            }
            @Override
            public void didShowAd() {
                // Called when an ad has been successfully displayed on screen
            }
            @Override
            public void didFailToShowAd(AdBuddizError error) {
                // Called when a call to AdBuddiz.showAd() fails; fall back to the AdMob interstitial
                interstitial.show();
                // As after an AdMob show in displayInterstitial, clearing the flag lets the next
                // onCreateView load a new interstitial.
                isIntertitialLoading = false;
            }
            @Override
            public void didClick() {
                // Called when the ad has been clicked
            }
            @Override
            public void didHideAd() {
                // Caching again after each hide keeps an ad ready for the next isReadyToShowAd
                // check.
                AdBuddiz.cacheAds(activity);
            }
        };
        AdBuddiz.setDelegate(delegate);
        track("list-tintuc");
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ShowMenu(menu, "main");
    }
    private void populateFirstArticlesData() {
        try {
            // A null base_url makes the constructor throw, and the app is relaunched instead of
            // loading.
            getStringFromURLTask = new GetStringFromURL( base_url );
        } catch (Exception e) {
            RestartApp();
            return;
        }
        // On the first load, a progress dialog covers the request. Success appends and saves the
        // list and then runs the rating prompt; failure falls back to the list saved in
        // preferences.
        getStringFromURLTask.setDataDownloadListener(new GetStringFromURL.DataDownloadListener() {
            @Override
            public void dataDownloadedSuccessfully(String json) {
                fillArctileToArrayList(json, false);
                DismissProgressDialog();
                // show rating app
                rateApp();
            }
            @Override
            public void dataDownloadFailed() {
                DismissProgressDialog();
                ShowToast("Không tải được dữ liệu");
                displayOldData();
            }
            @Override
            public void dataStartDownload() {
                ShowProgressDialog("Đang tải dữ liệu");
            }
        });
        getStringFromURLTask.execute();
    }
    public void refreshList() {
        try {
            // Refresh requests the same URL as the first page, but its new items are merged at the
            // top of the list instead of appended.
            getStringFromURLTask = new GetStringFromURL(base_url);
        } catch (Exception e) {
            RestartApp();
            return;
        }
        getStringFromURLTask.setDataDownloadListener(new GetStringFromURL.DataDownloadListener() {
            @Override
            public void dataDownloadedSuccessfully(String json) {
                // The swipe spinner is stopped before parsing, so it stops even when the body
                // cannot be parsed.
                mSwipeRefreshLayout.setRefreshing(false);
                fillArctileToArrayList(json, true);
            }

            @Override
            public void dataDownloadFailed() {
                mSwipeRefreshLayout.setRefreshing(false);
                ShowToast("Không tải được dữ liệu");
            }

            @Override
            public void dataStartDownload() {
                // Unlike the first load, refresh opens no progress dialog, so its callbacks never
                // call DismissProgressDialog.
                ShowToast("Đang tải dữ liệu");
            }
        });
        getStringFromURLTask.execute();
    }
    /**
     * Merges a downloaded JSON array into arrArticles by article id. Without isRefresh, new items
     * are appended and the whole list is saved under base_url. With isRefresh, new items go first
     * or replace the list, and a toast reports whether anything was new.
     */
    private void fillArctileToArrayList(String str, boolean isRefresh) {
        if (isRefresh == false) {
            Article[] resultArcs;
            try {
                // Unparsable JSON or an empty body shows a toast and leaves the list and saved copy
                // unchanged.
                resultArcs = gson.fromJson(str, Article[].class);
                if (resultArcs == null) throw new JsonParseException("empty body");
            } catch (Exception e) {
                ShowToast("Không tải được dữ liệu");
                return;
            }
            // filter same arcticle
            ArrayList<Article> tmp = new ArrayList<>();
            // Each response item is checked against the whole current list. For example, with ids
            // 1 and 2 in the list and a response of 2 and 3, only 3 is kept. Repeats inside one
            // response are not checked against each other, so all of them are kept.
            for (Article value : resultArcs) {
                boolean found = false;
                for (Article checkvalue : arrArticles) {
                    if (value.id.compareTo(checkvalue.id)==0) {
                        found = true;
                        break;
                    }
                }
                if (found == false)
                    tmp.add(value);
            }

            for (Article newarc : tmp)
                arrArticles.add(newarc);
            // The list is saved after every first or paged load under base_url, so displayOldData
            // restores the whole accumulated list, not just the first page.
            saveCurrentList(base_url, arrArticles);
        } else {
            Article[] refreshArcList;
            try {
                refreshArcList = gson.fromJson(str, Article[].class);
                if (refreshArcList == null) throw new JsonParseException("empty body");
            } catch (Exception e) {
                ShowToast("Không tải được dữ liệu");
                return;
            }
            // filter same arcticle
            ArrayList<Article> tmp = new ArrayList<>();
            for (Article value : refreshArcList) {
                boolean found = false;
                for (Article checkvalue : arrArticles) {
                    if (value.id.compareTo(checkvalue.id)==0) {
                        found = true;
                        break;
                    }
                }
                if (found == false)
                    tmp.add(value);
            }
            // When exactly 50 items are new, the list is replaced by the full response and
            // scrolled to the top. Any other count inserts the new items at index 0 in response
            // order; for example, 3 new items go ahead of all the old ones.
            if (tmp.size() == 50) {
                arrArticles.clear();
                Collections.addAll(arrArticles, refreshArcList);
                listViewArticle.setSelection(0);
            } else {
                // Refresh results are not saved, so displayOldData restores the list as it stood
                // after the last first or paged load.
                arrArticles.addAll(0, tmp);
            }
            if (tmp.size() == 0)
                ShowToast("Chưa có tin mới hơn");
            else
                ShowToast("Dữ liệu đã được cập nhật");
        }
        // This is reached only after a successful parse on either path; parse failures return
        // before it.
        listViewAdapter.notifyDataSetChanged();
    }
    private void saveCurrentList(String title, ArrayList<Article> arl) {
        String json = gson.toJson(arl);
        // commit writes synchronously on the calling thread, which here is the UI thread coming
        // from onPostExecute.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(title, json).commit();
    }
    private void displayOldData() {
        // Appends the list saved by saveCurrentList for this base_url without checking for
        // duplicates; if nothing was saved, the list stays as it is.
        String olddata_json = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(base_url, null);
        if (olddata_json != null) {
            Article[] article = gson.fromJson(olddata_json, Article[].class);
            Collections.addAll(arrArticles, article);
            listViewAdapter.notifyDataSetChanged();
        }
    }
    public class ListViewClickLisenter implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            countArcViewed ++;

                ViewArcFragment viewArcFragment = new ViewArcFragment();
                // The clicked article's id goes into the detail fragment's load URL, and the
                // Article object itself is passed along as well.
                viewArcFragment.setLoadUrl("http://news.example/api/get_noi_dung_tin?arcid="+arrArticles.get(i).id);
            viewArcFragment.setArticle(arrArticles.get(i));
            // Replacing content_frame and adding the transaction to the back stack lets Back
            // return to this list.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, viewArcFragment,"viewArcFragment")
                    .addToBackStack(null)
                    .commit();
            // The go-to-top button belongs to the activity layout, not this fragment's view, so it
            // is hidden here before the detail screen shows.
            ImageButton btnGoToTop = (ImageButton) getActivity().findViewById(R.id.btnGoToTop);
            btnGoToTop.setVisibility(View.GONE);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling a running AsyncTask makes it call onCancelled instead of onPostExecute, so
        // none of the listener callbacks run for that download.
        stopTask();
    }
    public void stopTask() {
        // Only a running task is cancelled; a pending or finished task is left alone.
        if (getStringFromURLTask != null && getStringFromURLTask.getStatus() == AsyncTask.Status.RUNNING) {
            getStringFromURLTask.cancel(true);
        }
    }
    private void rateApp(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.rateTitle))
                .setMessage(getString(R.string.rateMessage))
                .setPositiveButton(getString(R.string.rateYes), null)
                .setNegativeButton(getString(R.string.rateNo), null)
                .setNeutralButton(getString(R.string.rateNotNow), null);
        // The prompt thresholds are no minimum days and at least 3 launches; init is called after
        // every successful first load, and AppRate decides from these whether to show the custom
        // dialog.
        AppRate ar = new AppRate(getActivity())
                .setCustomDialog(builder)
                .setMinDaysUntilPrompt(0)
                .setMinLaunchesUntilPrompt(3);
        ar.init();
    }
    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * Paging starts when the last visible row is within 5 rows of the end of the list.
         */
        private int visibleThreshold = 5;
        /**
         * The item count recorded the last time the list grew; onScroll compares the current total
         * against it to end the loading state.
         */
        private int previousTotal = 0;
        /**
         * Starts true, so nothing pages until the list first grows past previousTotal. A failed or
         * cancelled download clears it too.
         */
        private boolean loading = true;
        private String loadUrl;

        public EndlessScrollListener(String url) {
            this.loadUrl = url;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                } else if (getStringFromURLTask != null && getStringFromURLTask.isCancelled()) {
                    // A download cancelled in onStop is asked for again on the next scroll.
                    loading = false;
                }
            }
            // For example, with 50 items and 8 visible, the condition 50-8 <= first+5 holds once
            // firstVisibleItem reaches 37, when row 44 is the last one visible.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                if (totalItemCount < 10) {
                    // too few items, no need to load more
                    return;
                }
                // Set before the request so later scroll events cannot start a second download. It
                // clears when the list grows, when a download fails, or after a cancellation.
                loading = true;
                String url;
                if (loadUrl.contains("?"))
                    url = loadUrl + "&page=";
                else
                    url = loadUrl + "?page=";
                try {
                    // The page value is the nextpage field of the item 5 from the end; with 50
                    // items that is index 45. GetStringFromURL then adds &junk=..., because this
                    // URL already has a query.
                    getStringFromURLTask = new GetStringFromURL(url+arrArticles.get(totalItemCount -5 ).nextpage);
                } catch (Exception e) {
                    RestartApp();
                    return;
                }
                getStringFromURLTask.setDataDownloadListener(new GetStringFromURL.DataDownloadListener() {
                    @Override
                    public void dataDownloadedSuccessfully(String json) {
                        // Success goes through the first-load path, which also saves the list;
                        // loading stays true until onScroll sees the larger total.
                        fillArctileToArrayList(json, false);
                    }

                    @Override
                    public void dataDownloadFailed() {
                        // The list did not grow, so the next scroll asks for this page again.
                        loading = false;
                        ShowToast("Không tải được dữ liệu");
                    }

                    @Override
                    public void dataStartDownload() {
                        ShowToast("Đang tải thêm dữ liệu");
                    }
                });
                getStringFromURLTask.execute();
            }

            // The go-to-top button appears once the first visible row is past index 10. It hides
            // again below 10 when the list has more than 10 items; at exactly 10 neither branch
            // runs, so the button keeps its current state.
            if (firstVisibleItem > 10) {
                ImageButton btnGoToTop = (ImageButton) getActivity().findViewById(R.id.btnGoToTop);
                btnGoToTop.setVisibility(View.VISIBLE);

                // A new click listener is attached on every scroll event past row 10, replacing
                // the previous one; a click jumps the list back to row 0.
                btnGoToTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListView listArticles = (ListView) getActivity().findViewById(R.id.listArticles);
                        listArticles.setSelection(0);
                    }
                });
            } else if (totalItemCount >10&&firstVisibleItem<10) {
                ImageButton btnGoToTop = (ImageButton) getActivity().findViewById(R.id.btnGoToTop);
                btnGoToTop.setVisibility(View.GONE);
            }
        }
    }
}
