/*
 * Memory cache of bitmaps keyed by image URL for Volley's ImageLoader, with its size counted in
 * kilobytes rather than entries.
 */
package zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap > implements ImageLoader.ImageCache{
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return  sizeOfBitmap(key,value);
    }

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    public static int defaultCacheSize() {
        // Example: a 256 MB heap limit gives 262144 KB, and dividing by 8 gives a 32768 KB cache.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    protected int sizeOfBitmap(String key, Bitmap value) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url,bitmap);
    }
}
