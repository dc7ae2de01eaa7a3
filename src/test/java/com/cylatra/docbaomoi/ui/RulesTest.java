/*
 * Checks the rules the user jobs rest on. A page drops ids already listed. Exactly fifty new
 * articles replace the list rather than going on top. A list URL without a query gets its page
 * after "?". Thumbnails are fetched and resized only while image download is "off". A config that
 * turns interstitials off shows none.
 */
package com.cylatra.docbaomoi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.cylatra.docbaomoi.R;
import com.cylatra.docbaomoi.adapter.ListArticleAdapter;
import com.cylatra.docbaomoi.common.GetStringFromURL;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends NewsAppTestBase {
    @Test
    public void aNextPageDropsIdsAlreadyListed() throws Exception {
        // The first page holds ids 1–50, and the next page starts at 50 again. The duplicate 50 is
        // dropped, leaving 1–60.
        writeData(config(false, 5, "admob"), articles("thoi-su", 1, 50), articles("thoi-su", 50, 11));
        MainActivity activity = startMain();

        scrollTo(articleList(activity), 45);
        assertEquals(ids(1, 60), ids(articleList(activity)));
    }

    @Test
    public void exactlyFiftyNewArticlesReplaceTheList() throws Exception {
        MainActivity activity = startMain();
        writeData(config(false, 5, "admob"), articles("thoi-su", 101, 50), articles("thoi-su", 1, 3));

        pullToRefresh(activity);
        assertEquals(ids(101, 50), ids(articleList(activity)));
    }

    @Test
    public void aListUrlWithNoQueryGetsItsPageAfterAQuestionMark() throws Exception {
        writeData(config(false, 5, "admob"), articles("thoi-su", 1, 50));
        MainActivity activity = startMain();
        ListArcticleFragment main = (ListArcticleFragment) activity.getSupportFragmentManager().findFragmentByTag("main");

        // 40 first visible plus 5 shown is near the 50 total, so page 2 is requested. The private
        // url field is read by reflection to see how "?page=2" was joined onto a URL with no
        // query.
        main.new EndlessScrollListener("http://news.example/api/tin").onScroll(articleList(activity), 40, 5, 50);
        Field url = GetStringFromURL.class.getDeclaredField("url");
        url.setAccessible(true);
        assertTrue(((String) url.get(main.getStringFromURLTask)).startsWith("http://news.example/api/tin?page=2&junk="));
    }

    @Test
    public void thumbnailsAreFetchedOnlyWhenImageDownloadIsOff() throws Exception {
        MainActivity activity = startMain();
        ListView list = articleList(activity);
        ListArticleAdapter adapter = (ListArticleAdapter) list.getAdapter();
        ImageView thumb = (ImageView) list.getChildAt(0).findViewById(R.id.imageviewThumb);
        // Picasso's background thread batches its results on the clock that idleFor moves on.
        for (int i = 0; i < 500 && thumb.getDrawable() == adapter.placeholder; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotSame(adapter.placeholder, thumb.getDrawable());
        // The loaded bitmap has the adapter's width, so thumbnails are resized before display.
        assertEquals(adapter.width, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

        // With image download "on", a freshly built row keeps the placeholder and no fetch
        // replaces it.
        prefs(activity).edit().putString("setting_imgdownload", "on").commit();
        thumb = (ImageView) adapter.getView(0, null, list).findViewById(R.id.imageviewThumb);
        assertSame(adapter.placeholder, thumb.getDrawable());
    }

    @Test
    public void noInterstitialShowsWhenTheConfigTurnsThemOff() throws Exception {
        // timetoshow 1 would allow a show after one read, but interstitial false means show() is
        // never called.
        writeData(config(false, 1, "admob"), articles("thoi-su", 1, 3));
        MainActivity activity = startMain();
        InterstitialAd interstitial = loadedInterstitial();

        readArticle(activity, 0);
        verify(interstitial, never()).show();
    }
}
