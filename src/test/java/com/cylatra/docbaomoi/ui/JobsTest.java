/*
 * Drives whole user jobs through the app against NewsServer. The jobs are loading with a fallback
 * to saved lists, pull-to-refresh, paging on scroll, the go-to-top button, opening, saving,
 * viewing and deleting articles, interstitial timing and the rate dialog. Each test starts the
 * activity, changes the server data or stops the server, acts through the list, menu or dialogs,
 * and then checks toasts, row ids, WebView data or preferences.
 */
package com.cylatra.docbaomoi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import com.cylatra.docbaomoi.R;
import com.cylatra.docbaomoi.model.Article;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobsTest extends NewsAppTestBase {
    @Test
    public void failedLoadShowsTheListSavedForThatCategory() {
        // The first launch, with the server up, stores the first category's list in preferences.
        // The second launch fails to load and shows that stored list.
        startMain();
        server.stop(0);

        MainActivity offline = startMain();
        assertEquals("Không tải được dữ liệu", ShadowToast.getTextOfLatestToast());
        assertEquals(ids(1, 3), ids(articleList(offline)));

        // Nothing was ever stored for the second category, so the failed load leaves its list
        // empty.
        offline.getSupportActionBar().setSelectedNavigationItem(1);
        idle();
        assertEquals(0, articleList(offline).getCount());
    }

    @Test
    public void anEmptyListBodyOnlySaysItCouldNotLoad() {
        // A 200 with no body counts as a failure too: the failure toast shows and no rows appear.
        answerLists(200, "");
        MainActivity activity = startMain();
        assertEquals("Không tải được dữ liệu", ShadowToast.getTextOfLatestToast());
        assertEquals(0, articleList(activity).getCount());
    }

    @Test
    public void pullToRefreshPutsNewArticlesOnTop() throws Exception {
        MainActivity activity = startMain();
        // The first category now yields ids 4, 5, 1, 2, 3. A refresh puts only 4 and 5 above the
        // existing 1–3.
        writeData(config(false, 5, "admob"), articles("thoi-su", 4, 2), articles("thoi-su", 1, 3));

        pullToRefresh(activity);
        assertEquals("Dữ liệu đã được cập nhật", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("4", "5", "1", "2", "3"), ids(articleList(activity)));

        // The same data a second time has nothing newer, so the toast changes and the count stays
        // at 5.
        pullToRefresh(activity);
        assertEquals("Chưa có tin mới hơn", ShadowToast.getTextOfLatestToast());
        assertEquals(5, articleList(activity).getCount());

        // Neither an empty nor a non-JSON body changes the list. The context is removed after each
        // round because HttpServer refuses to create a second context on the same path.
        for (String body : new String[] {"", "<html>"}) {
            answerLists(200, body);
            pullToRefresh(activity);
            assertEquals("Không tải được dữ liệu", ShadowToast.getTextOfLatestToast());
            assertEquals(5, articleList(activity).getCount());
            server.removeContext("/api/get_tin");
        }
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPages() throws Exception {
        // With 120 articles, the first page shows 50 of them.
        writeData(config(false, 5, "admob"), articles("thoi-su", 1, 120));
        MainActivity activity = startMain();
        ListView list = articleList(activity);
        assertEquals(50, list.getCount());

        // The page request made on scrolling gets a 500. Only the toast shows and the 50 rows
        // stay.
        answerLists(500, "Server error");
        scrollTo(list, 45);
        assertEquals("Không tải được dữ liệu", ShadowToast.getTextOfLatestToast());
        server.removeContext("/api/get_tin");
        // After the error the same scroll asks again, and page 2 brings the list to 100. Scrolling
        // to 95 then brings page 3 and all 120.
        scrollTo(list, 45);
        assertEquals(ids(1, 100), ids(list));
        scrollTo(list, 95);
        assertEquals(ids(1, 120), ids(list));
    }

    @Test
    public void goToTopButtonShowsPastRowTenAndHidesWhenAnArticleOpens() throws Exception {
        writeData(config(false, 5, "admob"), articles("thoi-su", 1, 30));
        MainActivity activity = startMain();
        ListView list = articleList(activity);
        View goToTop = activity.findViewById(R.id.btnGoToTop);
        assertEquals(View.GONE, goToTop.getVisibility());

        // Row 11 as the first visible row is past row ten, so the button appears. Clicking it,
        // followed by a layout pass, returns the list to position 0.
        scrollTo(list, 11);
        assertEquals(View.VISIBLE, goToTop.getVisibility());
        goToTop.performClick();
        layOut(list);
        assertEquals(0, list.getFirstVisiblePosition());

        scrollTo(list, 11);
        // Tapping row 12, which is on screen after scrolling to 11, opens an article and hides the
        // button.
        tapRow(list, 12);
        assertEquals(View.GONE, goToTop.getVisibility());
    }

    @Test
    public void tappingARowOpensTheArticleOrSaysItCouldNotLoad() throws Exception {
        MainActivity activity = startMain();

        tapRow(articleList(activity), 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("viewArcFragment") instanceof ViewArcFragment);
        // The article page is the article's content, including its img tag, since images are on by
        // default.
        assertTrue(webPage(activity).startsWith(content(1) + "<img "));

        back(activity);
        // The data now holds only article 1, so row 2 (id 3) gets the failure text in the WebView.
        // A stopped server gives the same text for row 1.
        writeData(config(false, 5, "admob"), articles("thoi-su", 1, 1));
        tapRow(articleList(activity), 2);
        assertEquals("Không tải được dữ liệu", webPage(activity));

        back(activity);
        server.stop(0);
        tapRow(articleList(activity), 1);
        assertEquals("Không tải được dữ liệu", webPage(activity));
    }

    @Test
    public void saveMenuItemStoresTheArticleOnce() {
        MainActivity activity = startMain();
        assertFalse(menuItem(activity, R.id.btnSave).isVisible());

        tapRow(articleList(activity), 0);
        assertTrue(menuItem(activity, R.id.btnSave).isVisible());
        // Saving twice must still leave one stored article.
        select(activity, R.id.btnSave);
        assertEquals("Đã lưu tin", ShadowToast.getTextOfLatestToast());
        select(activity, R.id.btnSave);

        // savedArc holds a JSON array of Article whose content is exactly the page that was shown.
        Article[] saved = new Gson().fromJson(prefs(activity).getString("savedArc", null), Article[].class);
        assertEquals(1, saved.length);
        assertEquals("1", saved[0].id);
        assertEquals(webPage(activity), saved[0].content);
    }

    @Test
    public void savedArticleOpensOfflineWithNoSaveItem() {
        MainActivity activity = startMain();
        String page = saveFirstArticle(activity);
        // With the server stopped, the saved list and the saved page must come from preferences
        // alone.
        server.stop(0);

        select(activity, R.id.btnViewSavedArc);
        ListView saved = shownList(activity, R.id.listSavedArticles);
        assertEquals(ids(1, 1), ids(saved));
        tapRow(saved, 0);

        // A saved article opens under its own tag, and the save item stays hidden there.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("viewSavedArcFragment") instanceof ViewArcFragment);
        assertEquals(page, webPage(activity));
        assertFalse(menuItem(activity, R.id.btnSave).isVisible());
    }

    @Test
    public void deletingSavedArticlesAsksFirst() {
        MainActivity activity = startMain();
        saveFirstArticle(activity);
        select(activity, R.id.btnViewSavedArc);
        assertTrue(menuItem(activity, R.id.btnDeleteSavedArc).isVisible());

        select(activity, R.id.btnDeleteSavedArc);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.txt_delete_confirm), shadowOf(dialog).getMessage().toString());
        // The negative button keeps the list. The positive one clears it and removes the savedArc
        // key entirely.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, shownList(activity, R.id.listSavedArticles).getCount());

        select(activity, R.id.btnDeleteSavedArc);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.txt_deletedsavedarc), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shownList(activity, R.id.listSavedArticles).getCount());
        assertNull(prefs(activity).getString("savedArc", null));
    }

    @Test
    public void interstitialFallsBackToAdMobAfterTimetoshowArticles() throws Exception {
        // The config turns interstitials on with timetoshow 2 and names adbuddiz as the source.
        // Even so, the AdMob interstitial is shown after the second article read, and not after
        // the first.
        writeData(config(true, 2, "adbuddiz"), articles("thoi-su", 1, 3));
        MainActivity activity = startMain();
        InterstitialAd interstitial = loadedInterstitial();

        readArticle(activity, 0);
        verify(interstitial, never()).show();
        readArticle(activity, 1);
        verify(interstitial).show();
    }

    @Test
    public void rateDialogShowsFromTheThirdLaunch() {
        // On the first two launches the latest dialog is only the loading ProgressDialog. The
        // third launch shows the rate dialog.
        startMain();
        startMain();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        MainActivity activity = startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.rateTitle), shadowOf(dialog).getTitle().toString());
    }

    /**
     * Returns the page as it was when saved, then goes back to the list.
     */
    private static String saveFirstArticle(MainActivity activity) {
        tapRow(articleList(activity), 0);
        select(activity, R.id.btnSave);
        String page = webPage(activity);
        back(activity);
        return page;
    }
}
