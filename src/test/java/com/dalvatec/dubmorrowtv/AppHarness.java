package com.dalvatec.dubmorrowtv;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/** Test helpers: a calendar server on 127.0.0.1, the TV's launch, waiting for loads, reading screens. */
class AppHarness {

    static HttpServer server;

    /** Serves json (null: error 500), {day+N} as the date N days on and {host} filled in, and stubs/art ("-slow": late). */
    static String serve(String json) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.contains("-slow")) try { Thread.sleep(500); } catch (InterruptedException ignored) {}
            byte[] body = path.endsWith(".png") ? Files.readAllBytes(Path.of("stubs/art", path.replace("-slow", "")))
                    : json == null ? null : Pattern.compile("\\{day([+-]\\d+)\\}").matcher(json.replace("{host}", host))
                            .replaceAll(m -> day(Integer.parseInt(m.group(1)))).getBytes(UTF_8);
            ex.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("calendar.url", host + "/calendar.json");
        return host;
    }

    static String day(int n) { return LocalDate.now().plusDays(n).toString(); }

    static MainActivity launch(String json) throws Exception {
        serve(json);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, tvLaunch()).setup().get();
        settle();
        return home;
    }

    /** The intent a TV's launcher sends, to the manifest's LEANBACK_LAUNCHER activity. A TV has no touch mode. */
    static Intent tvLaunch() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage("com.dalvatec.dubmorrowtv");
        ActivityInfo a = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo;
        return i.setClassName(a.packageName, a.name);
    }

    /** Lets background loads post to the main looper while a second of its clock passes. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); }
    }

    static View firstCard(MainActivity home) {
        RecyclerView rows = home.findViewById(R.id.rows);
        RecyclerView cards = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sectionList);
        return cards.findViewHolderForAdapterPosition(0).itemView;
    }

    static View bound(RecyclerView list, int pos) {
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(pos));
        list.getAdapter().bindViewHolder(h, pos);
        return h.itemView;
    }

    /** The visible texts under v; a list's row comes as one entry, joined by " | ". */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof RecyclerView list && list.getAdapter() != null)
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(String.join(" | ", texts(bound(list, i))));
        else if (v instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        return out;
    }

    /** Installs an app that views URIs of the scheme, or that has a launcher entry for a null scheme. */
    static void install(String pkg, String scheme) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        IntentFilter f = new IntentFilter(scheme == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
        f.addCategory(scheme == null ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
        if (scheme != null) f.addDataScheme(scheme);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(c);
        pm.addIntentFilterForActivity(c, f);
    }
}
