package com.dalvatec.dubmorrowtv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Fetches art off the main thread, decodes it scaled down and keeps recent bitmaps in memory. */
public class ImageLoader {

    private static final LruCache<String, Bitmap> cache = new LruCache<>(40);
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);

    /** The view's tag holds its URL, so a recycled view takes only the image of its latest bind. */
    public static void load(Context ctx, String url, ImageView view, int width) {
        view.setTag(url);
        view.setImageDrawable(null);
        if (url == null || url.isEmpty()) return;
        Bitmap hit = cache.get(url);
        if (hit != null) { view.setImageBitmap(hit); return; }
        Handler main = new Handler(Looper.getMainLooper());
        pool.execute(() -> {
            Bitmap b = fetch(url, width);
            if (b == null) return;
            cache.put(url, b);
            main.post(() -> { if (url.equals(view.getTag())) view.setImageBitmap(b); });
        });
    }

    private static Bitmap fetch(String url, int width) {
        try {
            byte[] data = DataStore.bytes(new URL(url).openStream());
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            // Halving while the result stays at least the given width.
            for (o.inSampleSize = 1; o.outWidth / (o.inSampleSize * 2) >= width; ) o.inSampleSize *= 2;
            o.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, o);
        } catch (Exception e) {
            return null;
        }
    }
}
