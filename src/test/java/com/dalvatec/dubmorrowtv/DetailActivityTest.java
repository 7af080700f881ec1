/*
 * Drives the detail screen the way the app reaches it: the home screen loads the served calendar
 * and its first card's click starts DetailActivity. The test then reads every row's text and
 * clicks a watch button and an episode row with fake apps installed, checking the intent
 * WatchOpener starts.
 */
package com.dalvatec.dubmorrowtv;

import static com.dalvatec.dubmorrowtv.AppHarness.bound;
import static com.dalvatec.dubmorrowtv.AppHarness.day;
import static com.dalvatec.dubmorrowtv.MainActivity.shortDate;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * Zed sorts after Iron, so the clicked card is Iron and the screen must find it by slug;
     * {day±N} becomes a date relative to today, and episode 2 is pending with no url.
     */
    static final String CALENDAR = """
        {"shows": [{"slug": "z", "title": "Zed"},
         {"slug": "i", "title": "Iron", "platform": "Netflix", "dateText": "Fridays", "premise": "Mechs.", "genres": ["Mecha", "Drama"],
          "rating": 8.5, "pattern": "Weekly", "delay": "1 week", "cast": [{"name": "Kira", "role": "Lumi"}],
          "nextEpisode": {"n": 3, "date": "{day+2}"}, "links": [{"label": "Watch on Netflix", "url": "https://www.netflix.com/title/8"}],
          "episodes": [{"platform": "Hulu", "season": "S1", "items": [{"n": 1, "title": "Scrap", "date": "{day-1}", "url": "https://hulu.com/w/1"},
           {"n": 2, "title": "Rivets", "date": "{day+2}", "pending": true}]}]}]}""";

    /**
     * AppHarness.server is static and each launch starts a new one, so every test stops its own.
     */
    @After public void stop() { AppHarness.server.stop(0); }

    /** Reached as the app does: the first card in A–Z, Iron's, asks for the screen. */
    @Test public void theScreenShowsTheShowAndHandsOffToWatchOpener() throws Exception {
        MainActivity home = AppHarness.launch(CALENDAR);
        bound(bound(home.findViewById(R.id.rows), 0).findViewById(R.id.sectionList), 0).performClick();
        // Built from the intent the card click started, so the "slug" extra is whatever
        // MainActivity put there.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppHarness.settle();
        RecyclerView list = detail.findViewById(R.id.detailList);
        // texts joins a row's TextViews with " | ", so the header is one entry; rows run header,
        // premise, watch button, season heading, then the two episodes.
        assertEquals(List.of("Iron | Netflix · Fridays | Mecha, Drama · ★ 8.5 · Weekly | Dub delay: 1 week\nCast: Kira (Lumi)\n"
                        + "Next episode: E3 · " + shortDate(day(2)), "Mechs.", "Watch on Netflix", "S1 · Hulu",
                "E1 · Scrap | " + shortDate(day(-1)) + " | Watch", "E2 · Rivets | " + shortDate(day(2)) + " | Upcoming"),
                AppHarness.texts(list));

        AppHarness.install("com.netflix.ninja", "nflx");
        // With checkActivities on, a start that nothing installed resolves throws instead of being
        // recorded, so the installed package decides which intent wins.
        shadowOf(detail.getApplication()).checkActivities(true);
        bound(list, 2).performClick();
        Intent watch = shadowOf(detail).getNextStartedActivity();
        assertEquals("nflx://www.netflix.com/title/8 in com.netflix.ninja", watch.getDataString() + " in " + watch.getPackage());

        // A released episode goes to its group's platform.
        AppHarness.install("com.hulu.livingroomplus", "https");
        // Row 4 is E1; its group's platform, Hulu, not the show's Netflix, picks the app.
        bound(list, 4).performClick();
        Intent episode = shadowOf(detail).getNextStartedActivity();
        assertEquals("https://hulu.com/w/1 in com.hulu.livingroomplus", episode.getDataString() + " in " + episode.getPackage());
    }
}
