package com.dalvatec.dubmorrowtv;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.List;

/** Loads the calendar off the main thread: the cached copy first, then the server's, which replaces it. */
public class DataStore {

    /** The default server address is a placeholder; the system property calendar.url sets it. */
    static final String DEFAULT_URL = "https://calendar.invalid/calendar.json";

    public interface Callback { void onLoaded(List<Model.Show> shows, String updated, boolean fromCache); }

    static class Calendar { String updated = ""; List<Model.Show> shows; }

    private final Handler main = new Handler(Looper.getMainLooper());

    public void load(Context ctx, Callback cb) {
        File cache = new File(ctx.getFilesDir(), "calendar.json");
        new Thread(() -> {
            boolean delivered = false;
            try { delivered = deliver(new String(Files.readAllBytes(cache.toPath()), UTF_8), true, cb); } catch (Exception ignored) {}
            try {
                URLConnection c = new URL(System.getProperty("calendar.url", DEFAULT_URL)).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(15000);
                byte[] body = bytes(c.getInputStream());
                if (deliver(new String(body, UTF_8), false, cb)) { delivered = true; Files.write(cache.toPath(), body); }
            } catch (Exception ignored) {}
            if (!delivered) main.post(() -> cb.onLoaded(null, "", false));
        }).start();
    }

    /** Parses the body and hands it on to the main thread; false when it doesn't parse. */
    private boolean deliver(String body, boolean fromCache, Callback cb) {
        Calendar c;
        try { c = new Gson().fromJson(body, Calendar.class); } catch (Exception e) { return false; }
        if (c == null || c.shows == null) return false;
        String updated = c.updated == null ? "" : c.updated;
        main.post(() -> cb.onLoaded(c.shows, updated, fromCache));
        return true;
    }

    /** Reads the stream to its end and closes it (InputStream.readAllBytes needs API 33). */
    static byte[] bytes(InputStream in) throws IOException {
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
