/*
 * Tests the home screen against the harness server: the status text at launch, how a five-show
 * calendar splits into section rows, focus and card subtitles, the error text for a failed, empty
 * or unparseable load, the file cache on a second launch, and ImageLoader dropping a stale image
 * for a reused view. Native graphics make decoded bitmaps hold real pixels for pixel().
 */
package com.dalvatec.dubmorrowtv;

import static com.dalvatec.dubmorrowtv.AppHarness.bound;
import static com.dalvatec.dubmorrowtv.AppHarness.day;
import static com.dalvatec.dubmorrowtv.MainActivity.shortDate;
import static java.util.stream.Collectors.joining;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Show dates are relative to today so the week window holds on any run; "updated" is fixed so
     * its header text is too, and lowercase bravo shows the A–Z row ignores case.
     */
    static final String CALENDAR = """
        {"updated": "2026-03-05T08:00:00Z", "shows": [
         {"title": "Echo", "iso": "{day-30}", "types": ["full"], "episodes": [{"items": [{"date": "{day-30}"}]}]},
         {"title": "Charlie", "iso": "{day-4}", "episodes": [{"items": [{"date": "{day-4}"}, {"date": "{day+8}", "pending": true}]}]},
         {"title": "bravo", "platform": "Tubi", "iso": "{day+7}", "art": "{host}/red.png"},
         {"title": "Delta", "platform": "Max", "nextEpisode": {"date": "{day+12}"}, "episodes": [{"items": [{"pending": true}]}]},
         {"title": "Alpha", "iso": "{day-3}", "types": ["full"]}]}""";

    @After public void stop() { AppHarness.server.stop(0); }

    @Test public void theTvLauncherStartsTheHomeScreenLoading() throws Exception {
        AppHarness.serve(null);
        // create() alone, without settle, shows the status before any load lands; serve(null)
        // makes the server answer 500.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, AppHarness.tvLaunch()).create().get();
        assertEquals("Loading the calendar…", text(home.findViewById(R.id.status)));
    }

    @Test public void rowsFollowTheSectionRulesAndTheFirstCardTakesFocus() throws Exception {
        MainActivity home = AppHarness.launch(CALENDAR);
        assertEquals("Calendar data: Thu, Mar 5, 2026", text(home.findViewById(R.id.updated)));
        // Read from the adapter's sections rather than the views, so every row counts whether laid
        // out or not.
        String got = ((MainActivity.RowsAdapter) rows(home).getAdapter()).sections.stream()
                .map(s -> s.title + ":" + s.shows.stream().map(show -> " " + show.title).collect(joining())).collect(joining("\n"));
        // The window's ends, day-3 and day+7, are in; Charlie's day-4 and day+8 are out.
        assertEquals("This Week's Dubs: bravo Alpha\nFull Season Drops: Alpha Echo\nAiring Now — New Episodes Weekly: Charlie\n"
                + "Coming Soon: Delta bravo\nAll Shows A–Z: Alpha bravo Charlie Delta Echo", got);
        // The first card is bravo, first in This Week's Dubs; its art pixel must match the served
        // red.png.
        View first = AppHarness.firstCard(home);
        assertTrue(first.isFocused());
        assertEquals("Tubi · " + shortDate(day(7)), text(first.findViewById(R.id.cardSub)));
        assertEquals(0xffc82828, pixel(first.findViewById(R.id.cardArt)));
        // Row 3 is Coming Soon; Delta has no iso, and its subtitle takes nextEpisode's date.
        View soon = bound(bound(rows(home), 3).findViewById(R.id.sectionList), 0);
        assertEquals("Max · Next dub " + shortDate(day(12)), text(soon.findViewById(R.id.cardSub)));
    }

    @Test public void aFailedOrEmptyLoadKeepsTheErrorText() throws Exception {
        // A 500, an empty show list and non-JSON text must each leave the error status and no
        // adapter; each pass starts its own server, so it stops it before the next.
        for (String json : new String[] {null, "{\"shows\": []}", "<html>"}) {
            MainActivity home = AppHarness.launch(json);
            assertEquals("Couldn't load the calendar. Check the TV's internet connection and relaunch.", text(home.findViewById(R.id.status)));
            assertNull(rows(home).getAdapter());
            AppHarness.server.stop(0);
        }
    }

    @Test public void aSecondLaunchWithTheServerDownShowsTheCache() throws Exception {
        AppHarness.launch(CALENDAR);
        AppHarness.server.stop(0);
        // The first launch's DataStore wrote calendar.json to the files dir; with the server
        // stopped, the second load has only that cache to show all five rows.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.settle();
        assertEquals(5, rows(again).getAdapter().getItemCount());
    }

    @Test public void aRecycledViewTakesTheImageOfItsLatestBind() throws Exception {
        String host = AppHarness.serve(null);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // green-slow is held 500 ms, so blue.png arrives first; when green lands the view's tag is
        // blue's URL and ImageLoader drops it.
        ImageLoader.load(view.getContext(), host + "/green-slow.png", view, 300);
        ImageLoader.load(view.getContext(), host + "/blue.png", view, 300);
        AppHarness.settle();
        assertEquals(0xff285ac8, pixel(view));
    }

    static RecyclerView rows(MainActivity home) { return home.findViewById(R.id.rows); }

    static String text(View v) { return ((TextView) v).getText().toString(); }

    /**
     * Reads the top-left pixel of the shown bitmap, so a BitmapDrawable must already be set.
     */
    static int pixel(ImageView v) { return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0); }
}
