/*
 * Checks that showing the article list and then opening an article each send one screen hit
 * through the real Tracker code. Mockito intercepts every Tracker construction. The answer calls
 * the real methods, and the initializer fills mTrackers, which construction by mock does not
 * initialise.
 */
package com.cylatra.docbaomoi.common;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.withSettings;

import com.cylatra.docbaomoi.ui.MainActivity;
import com.cylatra.docbaomoi.ui.NewsAppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedConstruction;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest extends NewsAppTestBase {
    @Test
    public void listAndArticleEachSendAScreenHit() {
        // Each Tracker that the fragments make runs for real; the test keeps them to read them.
        try (MockedConstruction<Tracker> trackers = mockConstruction(Tracker.class,
                withSettings().defaultAnswer(CALLS_REAL_METHODS),
                (tracker, context) -> tracker.mTrackers = new HashMap<>())) {
            // Starting the app shows the list, which is the first tracker. Tapping row 0 opens an
            // article, which is the second.
            MainActivity activity = startMain();
            tapRow(articleList(activity), 0);

            List<String> screens = new ArrayList<>();
            for (Tracker tracker : trackers.constructed()) {
                // The analytics Tracker keeps the last values set on it: "&tid" is the tracking id
                // and "&cd" the screen name of the hit.
                com.google.android.gms.analytics.Tracker sent = tracker.mTrackers.get(Tracker.TrackerName.APP_TRACKER);
                assertEquals("UA-00000000-1", sent.get("&tid"));
                screens.add(sent.get("&cd"));
            }
            // constructed() lists the trackers in the order they were built, so the list's screen
            // name comes before the article's.
            assertEquals(Arrays.asList("list-tintuc", "view-tintuc"), screens);
        }
    }
}
