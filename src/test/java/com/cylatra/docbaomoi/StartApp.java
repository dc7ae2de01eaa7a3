/*
 * Prints what the app's first screen shows, run as a JUnit test. It starts NewsServer on a data
 * file and sends the app's HTTP through that server by setting the JVM proxy properties.
 * AsyncTasks are made to run inline. It then builds MainActivity, idles the main looper, prints
 * the category drop-down with "*" on the selected entry, and prints each article row's title and
 * source. The server is stopped in finally even if a lookup throws.
 */
package com.cylatra.docbaomoi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylatra.docbaomoi.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import example.news.NewsServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The README's example (mvn -q -Dtest=StartApp test): starts the news API stand-in with
 * stubs/news.json (or -Dnews.data=FILE), starts the app and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = NewsServer.start(new File(System.getProperty("news.data", "stubs/news.json")));
        // With these properties set, plain-http requests from the app go to the local port
        // whatever host they name, so NewsServer answers them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Downloads run in place of a background thread; their results reach the screen on idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Idling delivers the results that the inline downloads posted to the main thread, so
            // the list is filled before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The appcompat action bar is a Toolbar, and the navigation spinner is one of its
            // direct children.
            Spinner categories = findSpinner((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar));
            System.out.println("Chuyên mục:");
            for (int i = 0; i < categories.getCount(); i++) {
                System.out.println((i == categories.getSelectedItemPosition() ? "* " : "  ") + categories.getItemAtPosition(i));
            }
            ListView list = (ListView) activity.findViewById(R.id.listArticles);
            System.out.println("Tin:");
            for (int i = 0; i < list.getCount(); i++) {
                // Rows are built through the adapter rather than taken from the ListView's
                // children, so every item prints even though the list was never laid out.
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.source)).getText());
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Checks direct children only and returns null when none is a Spinner.
     */
    private static Spinner findSpinner(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Spinner) {
                return (Spinner) child;
            }
        }
        return null;
    }
}
