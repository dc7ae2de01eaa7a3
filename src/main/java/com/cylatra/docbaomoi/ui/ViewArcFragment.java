/*
 * Shows one article's HTML in a WebView, either from content already held on the Article or, when
 * not offline and none is held, by downloading it with GetStringFromURL from the article URL
 * extended with font-size and image preferences. Callers set the article, URL and flags through
 * the setters before the fragment is shown; onCreateView then builds loadUrl and picks viewOffline
 * or viewOnline. A finished download is stored in article.content, so later views of the same
 * Article object skip the network. savearc adds the article to the JSON array under "savedArc"
 * unless its id is already there, and onStop cancels a running download.
 */
package com.cylatra.docbaomoi.ui;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.cylatra.docbaomoi.R;
import com.cylatra.docbaomoi.base.BaseFragment;
import com.cylatra.docbaomoi.common.GetStringFromURL;
import com.cylatra.docbaomoi.model.Article;

import java.util.ArrayList;
import java.util.Collections;

public class ViewArcFragment extends BaseFragment {

    private String loadUrl, articleUrl;
    private GetStringFromURL getHTML;
    private WebView webViewArticle;
    private boolean isViewOffline = false, isBtnSaveShow = true;
    private Article article;

    public ViewArcFragment() {
    }

    @Override
    public void onDestroyView() {
        // The counter and threshold are static on ListArcticleFragment, so the interstitial is
        // shown when leaving any article once enough have been viewed.
        if (ListArcticleFragment.countArcViewed >= ListArcticleFragment.timeToShowInterstitial) {
            ListArcticleFragment.displayInterstitial();
        }
        super.onDestroyView();
    }

    public Article GetViewingArticle() {
        return article;
    }

    public void setBtnSaveShow(boolean btnSaveShow) {
        this.isBtnSaveShow = btnSaveShow;
    }

    public void setViewOffline(boolean viewOffline) {
        this.isViewOffline = viewOffline;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setLoadUrl(String loadUrl) {
        // Stores the base URL only; onCreateView derives loadUrl from it each time, so the option
        // parameters are never appended twice.
        this.articleUrl = loadUrl;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTask();
    }

    public void stopTask() {
        // Only a RUNNING task is cancelled; a pending or finished one is left alone. cancel(true)
        // may interrupt the worker thread.
        if (getHTML != null && getHTML.getStatus() == AsyncTask.Status.RUNNING) {
            getHTML.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        View v = inflater.inflate(R.layout.fragment_view_arc, container, false);
        webViewArticle = (WebView) v.findViewById(R.id.webViewArticle);
        webViewArticle.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webViewArticle.getSettings().setSupportZoom(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Forces software rendering on API 11 and later, where setLayerType exists.
            webViewArticle.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        // On a load error the page is replaced by a short "could not load data" message.
        webViewArticle.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webViewArticle.loadDataWithBaseURL(null, "Không tải được dữ liệu", "text/html", "utf-8", null);
            }
        });


        String setting_imgdownload = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("setting_imgdownload", null);
        // The view is made again on each return from the back stack, so the parameters start
        // from the article's own URL.
        loadUrl = articleUrl;
        // If Bigger font
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("setting_fontsize", null).compareTo("on") == 0) {
            // Parameters are joined with "&", so articleUrl must already carry a query string:
            // "...?arcid=42" with both settings on becomes
            // "...?arcid=42&fontsize=large&hideimg=1".
            loadUrl += "&fontsize=large";
        }

        // Hide images
        if (setting_imgdownload.compareTo("on") == 0) {
            loadUrl += "&hideimg=1";
        }

        // Offline mode only shows stored content and never starts a download.
        if (isViewOffline == true) {
            viewOffline();
        } else {
            viewOnline();
        }
        track("view-tintuc");
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu key depends on whether the save button should appear; a saved article opened
        // from the list passes false.
        if (isBtnSaveShow == true) {
            ShowMenu(menu, "viewArc");
        } else {
            ShowMenu(menu, "viewSavedArcFragment");
        }
    }

    private void viewOnline() {
        try {
            // Content already on the article is shown directly, even when online, with no
            // download.
            if (article.content != null) {
                webViewArticle.loadDataWithBaseURL(null, article.content, "text/html", "utf-8", null);
                return;
            }
            getHTML = new GetStringFromURL(loadUrl);
        } catch (Exception e) {
            RestartApp();
            return;
        }
        getHTML.setDataDownloadListener(new GetStringFromURL.DataDownloadListener() {
            @Override
            public void dataDownloadedSuccessfully(String data) {
                // Null data is replaced by the message text, and whatever is shown is stored in
                // article.content, so savearc saves it and later views reuse it.
                if (data == null) {
                    data = "Không tải được dữ liệu";
                }
                webViewArticle.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                article.content = data;
            }

            @Override
            public void dataDownloadFailed() {
                webViewArticle.loadDataWithBaseURL(null, "Không tải được dữ liệu", "text/html", "utf-8", null);
            }

            @Override
            public void dataStartDownload() {
                // A "loading data" message fills the view until the download reports success or
                // failure.
                webViewArticle.loadDataWithBaseURL(null, "Đang tải dữ liệu", "text/html", "utf-8", null);
            }
        });

        // Start download HTML
        getHTML.execute();
    }

    private void viewOffline() {
        // With no stored content nothing is loaded and the WebView stays empty.
        if (article.content != null) {
            webViewArticle.loadDataWithBaseURL(null, article.content, "text/html", "utf-8", null);
        }
    }

    public void savearc() {
        String olddata_json = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("savedArc", null);
        ArrayList<Article> newlist_saved_arcs = new ArrayList<>();

        Gson gson = new Gson();
        // Starts from the saved array when one exists, otherwise from an empty list, so the first
        // save creates a one-element array.
        if (olddata_json != null) {
            Article[] old_saved_article = gson.fromJson(olddata_json, Article[].class);
            Collections.addAll(newlist_saved_arcs, old_saved_article);
        }
        boolean tmp_found = false;
        for (Article value : newlist_saved_arcs) {
            // Articles match by id only; a match leaves the stored entry as it was, and a new
            // article is appended at the end.
            if (value.id.compareTo(article.id) == 0) {
                tmp_found = true;
                break;
            }
        }
        if (tmp_found == false) {
            newlist_saved_arcs.add(article);
        }

        String json = gson.toJson(newlist_saved_arcs);
        // The whole array is rewritten, including each article's content, which is what lets saved
        // articles open offline later.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("savedArc", json).commit();
        ShowToast("Đã lưu tin");
    }
}
