package com.braravia.dvo.helpers.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide Volley request queue with an image loader for NetworkImageView. Loaded bitmaps are
 * kept in an in-memory cache of an eighth of the heap.
 */
public class VolleyHelper {

    private static VolleyHelper volleyHelper = null;

    private final ImageLoader imageLoader;

    private VolleyHelper(Context context) {
        // The application context keeps the queue from holding on to the calling activity.
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        // Sizes are counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };

        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmapCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmapCache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        if (volleyHelper == null) {
            volleyHelper = new VolleyHelper(context);
        }
        return volleyHelper;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
