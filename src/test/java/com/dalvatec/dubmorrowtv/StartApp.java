/*
 * Runs the app as a TV would against the server that calendar.url names, not one the harness
 * starts. It prints each screen's texts and saves a PNG of it under target/, then clicks the first
 * card and the detail screen's watchBtn and prints the intent started or the toast shown. The
 * qualifiers give a 960×540 dp landscape television screen.
 */
package com.dalvatec.dubmorrowtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** The start (see README): the app as a TV runs it, against the server that calendar.url names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test public void start() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, AppHarness.tvLaunch()).setup().get();
        show(home, "home");
        if (home.findViewById(R.id.status).isShown()) return; // no calendar, no cards
        AppHarness.firstCard(home).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        show(detail, "detail");
        detail.findViewById(R.id.watchBtn).performClick();
        Intent i = shadowOf(detail).getNextStartedActivity();
        // A null intent means WatchOpener started nothing, so the latest toast says why.
        System.out.println("Watch: " + (i == null ? "toast " + ShadowToast.getTextOfLatestToast()
                : i.getAction() + " " + i.getDataString() + " in " + i.getPackage()));
    }

    /**
     * Settles first so loads and images land; the decor view must be laid out to have a size, and
     * target/ must exist or FileOutputStream throws.
     */
    private static void show(Activity a, String name) throws Exception {
        AppHarness.settle();
        System.out.println("== " + name + " screen, saved as target/" + name + ".png ==");
        AppHarness.texts(a.findViewById(android.R.id.content)).forEach(System.out::println);
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
