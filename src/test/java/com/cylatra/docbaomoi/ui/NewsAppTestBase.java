/*
 * Base for the app tests. Before each test it writes a fresh data file, serves it with NewsServer,
 * points the JVM's HTTP proxy at that server, makes AsyncTasks run inline and clears Picasso's
 * singleton. Helpers then build JSON data, start MainActivity, lay out lists so that rows exist,
 * scroll, tap rows, trigger refresh, press menu items and Back, and read what the article WebView
 * shows. Nearly every action ends with idle(), so posted results reach the views before a test
 * asserts.
 */
package com.cylatra.docbaomoi.ui;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cylatra.docbaomoi.R;
import com.cylatra.docbaomoi.model.Article;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import example.news.NewsServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app against NewsServer with data that each test writes; downloads run in place, and
 * their results reach the screen when the main looper idles.
 */
public abstract class NewsAppTestBase {
    /**
     * The first category's list URL, which is also the preferences key its saved list is stored
     * under.
     */
    static final String THOI_SU = "http://news.example/api/get_tin?cat=thoi-su";
    protected HttpServer server;
    /**
     * NewsServer serves this file, and writeData can rewrite it mid-test, so later requests see
     * the new data.
     */
    private File dataFile;

    @Before
    public void startNewsServer() throws Exception {
        dataFile = File.createTempFile("news", ".json");
        dataFile.deleteOnExit();
        // Default data: interstitials off with timetoshow 5, plus three articles each for two
        // categories (ids 1–3 and 101–103).
        writeData(config(false, 5, "admob"), articles("thoi-su", 1, 3), articles("the-gioi", 101, 3));
        server = NewsServer.start(dataFile);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Downloads run on the calling thread. Their posted results still wait for the main looper
        // to idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clearing the static instance makes the next use build Picasso for this test's context,
        // so none from an earlier test is reused.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
    }

    @After
    public void stopNewsServer() {
        server.stop(0);
    }

    /**
     * Property names match the Config fields that MainActivity.getConfig reads.
     */
    protected static JsonObject config(boolean intersial, int timetoshow, String intersource) {
        JsonObject config = new JsonObject();
        config.addProperty("intersial", intersial);
        config.addProperty("timetoshow", timetoshow);
        config.addProperty("intersource", intersource);
        return config;
    }

    /** count articles of cat, ids from firstId on, newest first. */
    protected static List<JsonObject> articles(String cat, int firstId, int count) {
        List<JsonObject> articles = new ArrayList<>();
        // For example, firstId 4 with count 2 gives ids 4 and 5. Every content string ends in an
        // img tag, so the image setting can be seen in the page.
        for (int id = firstId; id < firstId + count; id++) {
            JsonObject article = new JsonObject();
            article.addProperty("cat", cat);
            article.addProperty("id", String.valueOf(id));
            article.addProperty("title", "Tin " + id);
            article.addProperty("source", "Nguồn " + id + "-Báo");
            article.addProperty("thumb", "http://news.example/thumb/226/148/" + id + ".png");
            article.addProperty("content", content(id) + "<img src=\"http://news.example/thumb/226/148/" + id + ".png\">");
            articles.add(article);
        }
        return articles;
    }

    protected static String content(int id) {
        return "<p>Bài " + id + "</p>";
    }

    @SafeVarargs
    protected final void writeData(JsonObject config, List<JsonObject>... lists) throws Exception {
        JsonObject data = new JsonObject();
        data.add("config", config);
        JsonArray articles = new JsonArray();
        for (List<JsonObject> list : lists) {
            list.forEach(articles::add);
        }
        data.add("articles", articles);
        Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Makes the list API answer with status and body in place of the data, until removeContext. */
    protected void answerLists(int status, String body) {
        server.createContext("/api/get_tin", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpExchange that no body follows, so an empty string yields a
            // response with no body.
            exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    protected static MainActivity startMain() {
        // setup() runs the activity through create, start and resume, and idle() then delivers the
        // first downloads.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static SharedPreferences prefs(MainActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** The list with id, laid out as on a 320 x 470 screen, so that its rows exist. */
    protected static ListView shownList(MainActivity activity, int id) {
        return layOut((ListView) activity.findViewById(id));
    }

    protected static ListView layOut(ListView list) {
        // Without a measure and layout pass the ListView creates no child rows, so getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list;
    }

    protected static ListView articleList(MainActivity activity) {
        return shownList(activity, R.id.listArticles);
    }

    protected static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((Article) list.getItemAtPosition(i)).id);
        }
        return ids;
    }

    protected static List<String> ids(int firstId, int count) {
        List<String> ids = new ArrayList<>();
        for (int id = firstId; id < firstId + count; id++) {
            ids.add(String.valueOf(id));
        }
        return ids;
    }

    /** Scrolls so that position is the first row shown; the list's scroll listener hears it. */
    protected static void scrollTo(ListView list, int position) {
        // The selection is applied on the next layout, which makes the list report its new first
        // visible row to its scroll listener. idle() then delivers any page that the report caused
        // to load.
        list.setSelection(position);
        layOut(list);
        idle();
    }

    protected static void tapRow(ListView list, int position) {
        // Child views are indexed from the first visible row, so position must be on screen.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    protected static void pullToRefresh(MainActivity activity) throws Exception {
        // The listener is private in SwipeRefreshLayout, so it is read by reflection and called as
        // a finished pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.fragment_main_swipe_refresh_layout))).onRefresh();
        idle();
    }

    protected static MenuItem menuItem(MainActivity activity, int id) {
        // The options menu lives on the Toolbar that acts as the action bar.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(id);
    }

    protected static void select(MainActivity activity, int id) {
        // Calls the activity's handler directly, as a tap on the item would.
        activity.onOptionsItemSelected(menuItem(activity, id));
        idle();
    }

    protected static void back(MainActivity activity) {
        activity.onBackPressed();
        idle();
    }

    /** Opens the article of row and leaves it with Back. */
    protected static void readArticle(MainActivity activity, int row) {
        tapRow(articleList(activity), row);
        back(activity);
    }

    /** Stands a loaded mock in for the AdMob interstitial, since no ad server can be had here. */
    protected static InterstitialAd loadedInterstitial() {
        InterstitialAd interstitial = mock(InterstitialAd.class);
        when(interstitial.isLoaded()).thenReturn(true);
        // Written into the static field ListArcticleFragment shows interstitials from, so the test
        // can verify show() calls.
        ListArcticleFragment.interstitial = interstitial;
        return interstitial;
    }

    protected static String webPage(MainActivity activity) {
        // The data of the last loadDataWithBaseURL call on the article WebView, which is the HTML
        // page the user sees.
        return shadowOf((WebView) activity.findViewById(R.id.webViewArticle)).getLastLoadDataWithBaseURL().data;
    }
}
