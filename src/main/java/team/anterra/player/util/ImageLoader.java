/*
 * Loads bitmaps for image views or listeners, using a memory cache first and falling back to work
 * on a three-thread pool. The fetch step downloads http(s) URLs once into an MD5-named file under
 * the graphics cache directory, or reads a local file, then decodes it downsampled and caches the
 * bitmap under the exact URL string. Results come back through a main-thread Handler. The targets
 * map lets a view apply only the result of its latest request. invalidate clears both cache levels
 * for a URL.
 */
package team.anterra.player.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import team.anterra.player.ApplicationBase;

/**
 * Loads images from http(s) URLs or local files (a path or a file:// URL) on background threads
 * and hands them to ImageViews or listeners on the main thread. Downloads are kept in the
 * graphics cache directory, decoded bitmaps in a memory cache.
 */
public class ImageLoader {

    /**
     * The listener variant of load calls onLoadStarted first, then exactly one of onLoadComplete
     * or onLoadFailed; this class always passes a null view.
     */
    public interface ImageLoadListener {
        void onLoadStarted(String url, View view);

        void onLoadComplete(String url, View view, Bitmap bitmap);

        void onLoadFailed(String url, View view);
    }

    /**
     * Larger images are decoded downsampled to about this size.
     */
    private static final int MAX_SIZE = 1920;

    /**
     * Created on first use by getInstance and kept for the process.
     */
    private static ImageLoader instance;

    private final LruCache<String, Bitmap> memoryCache;
    /**
     * At most three fetches run at once; further loads wait in the pool's queue in submission
     * order.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The URL each view waits for, so that a recycled view shows only its latest request.
     */
    private final Map<ImageView, String> targets = new WeakHashMap<>();
    /**
     * Built lazily by getClient under the instance lock, so every download shares one client.
     */
    private OkHttpClient client;

    private ImageLoader() {
        // The budget is an eighth of the maximum heap, in KB; for example, a 256 MB heap gives
        // 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are in KB to match the budget; a 1920x1080 bitmap at 4 bytes per pixel
                // counts as 8100.
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized so that first calls racing from several threads still create a single instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    public static File getGraphicsCacheDir() {
        return new File(ApplicationBase.getAppContext().getCacheDir(), "graphics");
    }

    public void load(ImageView imageView, String url) {
        load(imageView, (Drawable) null, url);
    }

    public void load(ImageView imageView, int placeholderRes, String url) {
        load(imageView, AppCompatResources.getDrawable(imageView.getContext(), placeholderRes), url);
    }

    /**
     * Shows the placeholder (when given) until the image arrives; a failed load keeps it.
     */
    public void load(final ImageView imageView, Drawable placeholder, final String url) {
        if (imageView == null)
            return;
        if (placeholder != null)
            imageView.setImageDrawable(placeholder);
        // Dropping the view's pending URL makes any earlier fetch that finishes later fail the
        // check in the posted callback, so it cannot overwrite the placeholder.
        if (TextUtils.isEmpty(url)) {
            targets.remove(imageView);
            return;
        }
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            // The same reason applies to a cache hit: a slower, older request for this view must
            // not replace the bitmap shown now.
            targets.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        // This is recorded before queueing, so the result callback can tell whether the view was
        // reused for another URL in the meantime.
        targets.put(imageView, url);
        executor.execute(() -> {
            final Bitmap bitmap = fetch(url);
            mainHandler.post(() -> {
                // This runs on the main thread. A mismatch means a newer load owns the view, so
                // this result is dropped. A failure clears the target but leaves the placeholder.
                if (url.equals(targets.get(imageView))) {
                    targets.remove(imageView);
                    if (bitmap != null)
                        imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    /**
     * The listener is called on the main thread, with a null view.
     */
    public void load(final String url, final ImageLoadListener listener) {
        // Called synchronously on the calling thread, before any cache lookup.
        if (listener != null)
            listener.onLoadStarted(url, null);
        Bitmap cached = TextUtils.isEmpty(url) ? null : memoryCache.get(url);
        if (cached != null) {
            if (listener != null)
                listener.onLoadComplete(url, null, cached);
            return;
        }
        executor.execute(() -> {
            // An empty URL still goes through the pool and ends in onLoadFailed on the main
            // thread.
            final Bitmap bitmap = TextUtils.isEmpty(url) ? null : fetch(url);
            mainHandler.post(() -> {
                if (listener == null)
                    return;
                if (bitmap != null)
                    listener.onLoadComplete(url, null, bitmap);
                else
                    listener.onLoadFailed(url, null);
            });
        });
    }

    /**
     * Forgets the image of the URL, so that the next load fetches it again.
     */
    public void invalidate(String url) {
        if (TextUtils.isEmpty(url))
            return;
        // Removing both the memory copy and the downloaded file makes the next fetch go to the
        // network.
        memoryCache.remove(url);
        File file = cacheFile(url);
        if (file.exists())
            file.delete();
    }

    private Bitmap fetch(String url) {
        try {
            File file;
            // Only these lowercase prefixes count as remote; anything else is treated as a path on
            // the device.
            boolean remote = url.startsWith("http://") || url.startsWith("https://");
            if (remote) {
                file = cacheFile(url);
                // An existing file is reused without checking the server again; only invalidate
                // removes it.
                if (!file.exists())
                    download(url, file);
            } else {
                file = new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
            }
            Bitmap bitmap = decode(file);
            if (bitmap != null)
                memoryCache.put(url, bitmap);
            else if (remote)
                file.delete();
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private synchronized OkHttpClient getClient() {
        if (client == null)
            client = HttpUtils.createDefaultClient();
        return client;
    }

    private void download(String url, File file) throws IOException {
        // The whole body is read into memory, then written to a part file named with the thread id
        // and renamed into place. The cache file therefore appears only when complete, and two
        // threads downloading the same URL never write the same part file.
        try (Response response = getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Non-success responses throw; fetch catches the exception and returns null.
            if (!response.isSuccessful() || response.body() == null)
                throw new IOException("HTTP " + response.code() + " for " + url);
            byte[] bytes = response.body().bytes();
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
            try (FileOutputStream out = new FileOutputStream(part)) {
                out.write(bytes);
            }
            if (!part.renameTo(file))
                throw new IOException("cannot store " + file);
        }
    }

    private static Bitmap decode(File file) {
        if (!file.isFile())
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // The sample is doubled while halving it again would still leave a side of at least
        // MAX_SIZE. For 4000x3000: sample 2 gives 2000, which is at least 1920, so it becomes 2;
        // at 4 the sides are 1000 and 750, which stops the loop, and decoding gives 2000x1500.
        while (options.outWidth / (sample * 2) >= MAX_SIZE || options.outHeight / (sample * 2) >= MAX_SIZE)
            sample *= 2;
        // Fresh options turn off inJustDecodeBounds, so the second pass decodes pixels. For an
        // unreadable file the bounds are -1, the loop never runs, and this decode returns null.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static File cacheFile(String url) {
        try {
            // The name is the 32-character hex of the URL's MD5 digest, so any URL maps to one
            // flat file name.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest)
                name.append(String.format("%02x", b));
            return new File(getGraphicsCacheDir(), name.toString());
        } catch (Exception e) {
            // If hashing throws, the name falls back to the hex of the URL's hashCode.
            return new File(getGraphicsCacheDir(), Integer.toHexString(url.hashCode()));
        }
    }
}
