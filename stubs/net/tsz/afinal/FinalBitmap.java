// Stand-in for the afinal FinalBitmap image loader (outside library): display(view, url) fetches
// the picture over HTTP on a small background pool, decodes it with BitmapFactory, keeps it in a
// memory cache keyed by url, and sets it as the ImageView's image on the main thread (every caller
// calls from there). A view that was asked for another url meanwhile is left alone.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {
    private static FinalBitmap instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalBitmap-loader");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Memory only in this stub; afinal also keeps fetched pictures in a disk cache.
     */
    private final LruCache<String, Bitmap> cache;
    /** The url each view was last asked to show (touched on the main thread only). */
    private final Map<View, String> wanted = new WeakHashMap<View, String>();

    private FinalBitmap() {
        int maxKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, Integer.MAX_VALUE);
        cache = new LruCache<String, Bitmap>(Math.max(maxKb, 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /**
     * The context is ignored here; afinal uses it to find its disk cache folder.
     */
    public static synchronized FinalBitmap create(Context context) {
        if (instance == null) {
            instance = new FinalBitmap();
        }
        return instance;
    }

    public void display(final View view, final String url) {
        if (view == null) {
            return;
        }
        wanted.put(view, url);
        if (url == null || url.length() == 0) {
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            show(view, cached);
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(wanted.get(view))) {
                            show(view, bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * A view that is not an ImageView throws ClassCastException in this stub; afinal sets the
     * bitmap as the background of such a view.
     */
    private void show(View view, Bitmap bitmap) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setInstanceFollowRedirects(true);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
