/*
 * Loads one URL into an ImageView. into() serves a hit from the optional ImageCacheImpl right
 * away; otherwise it downloads on a shared three-thread pool, stores the bitmap in the cache and
 * posts it to the main thread. cacheConfig must be called before into to take effect.
 */
package com.garmevex.sdklib.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.garmevex.sdklib.utils.IOUtils;
import com.garmevex.sdklib.utils.StringUtils;
import com.garmevex.sdklib.utils.ZLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoaderBuilder {
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private ImageCacheImpl cache;

    ImageLoaderBuilder(String url) {
        this.url = url;
    }

    public ImageLoaderBuilder cacheConfig(ImageCacheImpl cache) {
        this.cache = cache;
        return this;
    }

    public void into(final ImageView view) {
        // A null view or empty URL does nothing and leaves the view's tag untouched.
        if (view == null || StringUtils.isEmpty(url)) return;
        view.setTag(url); // 列表复用时用于校验
        Bitmap cached = cache != null ? cache.get(url) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Copied to a final local so the background task uses the cache chosen at call time.
        final ImageCacheImpl c = cache;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = download(url);
                // A failed download leaves the view's current image unchanged.
                if (bmp == null) return;
                if (c != null) c.put(url, bmp);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was bound to another URL meanwhile, its tag differs and this
                        // stale bitmap is dropped.
                        if (url.equals(view.getTag())) view.setImageBitmap(bmp);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts of 10 s to connect and 15 s to read bound how long a pool thread can be
            // held.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Any status other than 200 yields null, the same as a failed decode.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            in = conn.getInputStream();
            // decodeStream returns null for data that is not an image.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            ZLog.e("image load failed: " + url + " " + e);
            return null;
        } finally {
            IOUtils.close(in);
            if (conn != null) conn.disconnect();
        }
    }
}
