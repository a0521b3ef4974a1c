/*
 * The fetch path records the url a view wants, serves it from the LRU cache when present, and
 * otherwise downloads on a three-thread pool, caches the bitmap and posts it to the main thread.
 * There it is shown only if the view still wants that url, so a late download never overwrites a
 * newer request. Saving picks the MediaStore or the file path through FileStore. Loads must start
 * on the main thread, since WANTED is an unsynchronised map and show touches the view.
 */
package com.lorlenix.sdk.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads web images into views (downloaded off the main thread, kept in a memory cache) and saves
 * bitmaps to the shared Pictures collection.
 */
public class ImageLoader {
    /**
     * At most three downloads run at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The budget is a sixteenth of the heap in bytes, e.g. 16 MB for a 256 MB heap; sizeOf counts
     * each bitmap's bytes, so the least recently used entries are evicted once the total exceeds
     * it.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The url each view should show last; touched on the main thread only. */
    private static final Map<ImageView, String> WANTED = new WeakHashMap<>();

    public static void loadImage(String url, ImageView view) {
        load(url, view, false);
    }

    /**
     * Always uses the cache and sets the image as the view background instead of its content.
     */
    public static void loadBackground(String url, ImageView view) {
        fetch(url, view, false, true);
    }

    /**
     * noCache: download again and keep no copy (for images that change under the same url).
     */
    public static void load(String url, ImageView view, boolean noCache) {
        fetch(url, view, noCache, false);
    }

    private static void fetch(final String url, final ImageView view, final boolean noCache, final boolean background) {
        // An empty url or null view is ignored before WANTED is updated, so a load already pending
        // for that view can still show.
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }
        // Recorded before the cache check, so a cache hit also makes any older pending download
        // for this view stale.
        WANTED.put(view, url);
        Bitmap cached = noCache ? null : CACHE.get(url);
        if (cached != null) {
            show(view, cached, background);
            return;
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                if (bitmap == null) {
                    return;
                }
                // A noCache load neither reads nor stores the cache, and it leaves any older
                // cached copy of the url in place.
                if (!noCache) {
                    CACHE.put(url, bitmap);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a view asks for A, then B; if A's download finishes last,
                        // WANTED holds B, so A is dropped.
                        if (url.equals(WANTED.get(view))) {
                            show(view, bitmap, background);
                        }
                    }
                });
            }
        });
    }

    private static void show(ImageView view, Bitmap bitmap, boolean background) {
        if (background) {
            // A background is stretched to the view's bounds, whereas setImageBitmap follows the
            // view's scaleType.
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Downloads and decodes an image; blocking, so not for the main thread. Null on failure.
     */
    public static Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // A malformed url throws an IOException, and a non-HTTP url fails the cast with a
            // RuntimeException; both end in the catch below.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // An HTTP error status makes getInputStream throw, so it is logged and null is
            // returned.
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null when the data is not a decodable image.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.logError("loadBitmap " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Saves a PNG to Pictures the way this Android version allows: through MediaStore from
     * Android 10, else as a file (WRITE_EXTERNAL_STORAGE needed).
     */
    public static boolean saveBitmap(Bitmap bitmap) {
        return FileStore.noStoragePermissionNeeded() ? saveBitmapWithoutPermission(bitmap) : saveBitmapLegacy(bitmap);
    }

    /**
     * Inserts a PNG into the shared images collection (no permission needed from Android 10).
     */
    public static boolean saveBitmapWithoutPermission(Bitmap bitmap) {
        ContentResolver resolver = SdkUtils.getAppContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH exists only from Android 10, so when this method is called directly on
        // older versions it is left out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // PNG is lossless, so the quality of 100 is ignored.
                if (out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return true;
                }
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.logError("saveBitmap: " + e);
        }
        // Deletes the entry created by insert when writing failed, so no empty image is left in
        // the collection; a close failure after a successful compress also ends here.
        if (uri != null) {
            resolver.delete(uri, null, null);
        }
        return false;
    }

    /**
     * Writes a PNG file into the public Pictures directory and has it scanned into the gallery.
     */
    public static boolean saveBitmapLegacy(Bitmap bitmap) {
        Context context = SdkUtils.getAppContext();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Fails when the Pictures directory is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, fileName());
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            LogUtil.logError("saveBitmapLegacy: " + e);
            return false;
        }
        // The scan runs asynchronously and is not awaited, so true is returned before the file is
        // indexed.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return true;
    }

    private static String fileName() {
        // Names differ only by millisecond, so two saves in the same millisecond get the same
        // name.
        return "wy_" + System.currentTimeMillis() + ".png";
    }
}
