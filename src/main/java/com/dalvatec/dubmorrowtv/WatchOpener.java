package com.dalvatec.dubmorrowtv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens streaming-app links on Android TV.
 *
 * Best case: we have a deep link and the platform app is installed -> fires straight
 * into that show. Fallback: open the app's launch screen and tell the user what to
 * search. Only Android intents are used.
 */
public class WatchOpener {

    // Candidate package names per platform.
    public static List<String> packagesFor(String platform) {
        // Packages are listed in the order they are tried. A null platform gives an empty list,
        // which skips every app-specific step in open.
        List<String> p = new ArrayList<>();
        if (platform == null) return p;
        String s = platform.toLowerCase();
        // Matching is by substring and the first branch that matches wins. A name containing "max"
        // anywhere is treated as Max.
        if (s.contains("netflix")) p.add("com.netflix.ninja");
        else if (s.contains("crunchyroll")) p.add("com.crunchyroll.crunchyroid");
        else if (s.contains("prime") || s.contains("amazon")) { p.add("com.amazon.avod.thirdpartyclient"); p.add("com.amazon.avod"); }
        else if (s.contains("hulu")) { p.add("com.hulu.livingroomplus"); p.add("com.hulu.plus"); }
        else if (s.contains("disney")) p.add("com.disney.disneyplus");
        else if (s.contains("max") || s.contains("hbo")) { p.add("com.wbd.stream"); p.add("com.hbo.max"); }
        else if (s.contains("hidive")) { p.add("com.hidive"); p.add("com.hidive.hidive"); }
        else if (s.contains("paramount")) { p.add("com.paramountplus"); p.add("com.cbs.app"); }
        else if (s.contains("peacock")) p.add("com.peacocktv.peacockandroid");
        else if (s.contains("tubi")) p.add("com.tubitv");
        else if (s.contains("youtube")) { p.add("com.amazon.firetv.youtube"); p.add("com.google.android.youtube.tv"); }
        return p;
    }

    /** First candidate package for a platform, or null. */
    public static String packageFor(String platform) {
        List<String> pkgs = packagesFor(platform);
        return pkgs.isEmpty() ? null : pkgs.get(0);
    }

    /** Map a platform + episode URL to a deep link the owning app understands. */
    private static String deepLinkFor(String platform, String url) {
        if (platform == null || url == null) return null;
        String s = platform.toLowerCase();
        if (s.contains("netflix")) {
            Matcher m = Pattern.compile("/title/(\\d+)").matcher(url);
            if (m.find()) return "nflx://www.netflix.com/title/" + m.group(1);
        }
        if (s.contains("crunchyroll")) {
            // The path after the host is kept. If the string is unchanged, the URL is not a
            // crunchyroll.com web link and no deep link is made.
            String link = url.replaceFirst("^https?://(www\\.)?crunchyroll\\.com", "crunchyroll://");
            if (!link.equals(url)) return link;
        }
        return null;
    }

    private static boolean tryView(Context ctx, String uri, String pkg) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (pkg != null) i.setPackage(pkg);
            // This flag is needed because ctx may not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /**
     * Watch a show. Tries (in order): deep link -> watch URL in a known app
     * -> launch the app with a "search for X" hint -> plain watch URL in any app.
     */
    public static void open(Context ctx, String url, String platform, String searchTitle) {
        List<String> pkgs = packagesFor(platform);

        if (url != null && !url.isEmpty()) {
            String deep = deepLinkFor(platform, url);
            if (deep != null) {
                // Each candidate package is tried first, so an installed platform app wins over
                // any other handler of the scheme.
                for (String pkg : pkgs) if (tryView(ctx, deep, pkg)) return;
                if (tryView(ctx, deep, null)) return;          // let the OS pick any app that handles it
            }
            for (String pkg : pkgs) if (tryView(ctx, url, pkg)) return; // open watch page in the app
        }

        // Fallback: launch the platform's app and hint at what to find.
        for (String pkg : pkgs) {
            try {
                Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(launch);
                    Toast.makeText(ctx, "Opened " + platformName(platform) + " — search for " + searchTitle, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception ignored) {}
        }

        // Last resort: open the URL in any app that handles it.
        if (url != null && !url.isEmpty() && tryView(ctx, url, null)) return;

        Toast.makeText(ctx, "Couldn't open " + platformName(platform) + " — is the app installed on this TV?", Toast.LENGTH_LONG).show();
    }

    private static String platformName(String p) {
        if (p == null || p.isEmpty()) return "the streaming app";
        // The "Watch on " prefix is removed so the toast reads as a plain platform name.
        String clean = p.replace("Watch on ", "").trim();
        return clean.isEmpty() ? "the streaming app" : clean;
    }
}
