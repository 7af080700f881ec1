/*
 * Checks WatchOpener's platform table and, through the intents it records, each case open handles:
 * the platform app's own scheme, the https link in the platform app, a plain https view with no
 * package, launching the platform app with a search toast when there is no link, and a failure
 * toast when nothing starts.
 */
package com.dalvatec.dubmorrowtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchOpenerTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Test public void packagesForListsCandidatesInOrder() {
        // Candidates come in preference order; null yields an empty list, and packageFor yields
        // null for an unknown name.
        assertEquals(List.of("com.wbd.stream", "com.hbo.max"), WatchOpener.packagesFor("HBO Max"));
        assertEquals(List.of(), WatchOpener.packagesFor(null));
        assertEquals("com.tubitv", WatchOpener.packageFor("Tubi"));
        assertNull(WatchOpener.packageFor("Unknown TV"));
    }

    @Test public void openTakesTheFirstStepThatAndroidCanStart() throws Exception {
        // Unresolvable starts now throw rather than record, so each install decides which case
        // succeeds.
        shadowOf(app).checkActivities(true);
        AppHarness.install("com.netflix.ninja", "nflx");
        assertEquals("nflx://www.netflix.com/title/42 in com.netflix.ninja", open("https://www.netflix.com/title/42", "Netflix"));
        AppHarness.install("com.hulu.livingroomplus", "https");
        assertEquals("https://hulu.com/w/7 in com.hulu.livingroomplus", open("https://hulu.com/w/7", "Hulu"));
        assertEquals("https://example.com/w in null", open("https://example.com/w", "Unknown TV"));
        AppHarness.install("com.tubitv", null);
        // The label "Watch on Tubi" still maps to com.tubitv; with an empty url the launcher
        // intent carries no data, printed as null.
        assertEquals("null in com.tubitv", open("", "Watch on Tubi"));
        assertEquals("Opened Tubi — search for Iron Harbor", ShadowToast.getTextOfLatestToast());
        WatchOpener.open(app, null, "Unknown TV", "Iron Harbor");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Couldn't open Unknown TV — is the app installed on this TV?", ShadowToast.getTextOfLatestToast());
    }

    private String open(String url, String platform) {
        WatchOpener.open(app, url, platform, "Iron Harbor");
        Intent i = shadowOf(app).getNextStartedActivity();
        return i.getDataString() + " in " + i.getPackage();
    }
}
