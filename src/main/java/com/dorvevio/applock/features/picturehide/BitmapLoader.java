/*
 * Loads image files into bitmaps off the calling thread and keeps them in a process-wide memory
 * cache. loadBitmap returns a cached bitmap at once. On a miss it returns null, decodes the file
 * on a single worker thread with a sample size fitted to the requested size, posts the result
 * through a Handler to the listener and then caches it. Because the pool has one thread, decodes
 * run one at a time in the order they were requested.
 */
package com.dorvevio.applock.features.picturehide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片
 *
 */
public class BitmapLoader {
    /**
     * Created when the class loads, so every adapter shares this one cache and worker thread.
     */
    private static BitmapLoader instance = new BitmapLoader();
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private LruCache<String, Bitmap> memoryCache;

    private BitmapLoader() {
        // 计算可使用的最大内存
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 取四分之一的可用内存作为缓存
        final int cacheSize = maxMemory / 4;
        // The cache limit and the entry sizes are both in KiB. With a 256 MiB heap the limit is
        // 65536 KiB, and a 1000x1000 ARGB_8888 bitmap (4000 bytes per row) counts as 3906.
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static BitmapLoader getInstance() {
        return instance;
    }

    public Bitmap loadBitmap(final String path, final Point size, final OnImageLoadedListener listener) {
        Bitmap cachedImage = getCachedBitmap(path);

        // The no-argument Handler binds to the calling thread's looper, so the caller needs a
        // looper (the adapters call from getView) and the listener runs on that thread. A new one
        // is made on every call, cache hits included, where it goes unused.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                listener.onImageLoaded((Bitmap) msg.obj, path);
            }
        };

        // Each miss queues its own decode, so the same path requested twice before the first
        // decode finishes is decoded twice; cacheBitmap then keeps only the first result.
        if (cachedImage == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // size is read when the task runs, not when it was queued, so a Point that an
                    // adapter updated after a later measure is honoured. A null size means no
                    // downsampling.
                    Bitmap sampleBitmap = decodeSampled(path, size == null ? 0 : size.x, size == null ? 0 : size.y);
                    Message msg = handler.obtainMessage();
                    msg.obj = sampleBitmap;
                    // The listener is told before the bitmap is cached. A null bitmap from a file
                    // that could not be decoded is still delivered to the listener but is not
                    // cached.
                    handler.sendMessage(msg);
                    cacheBitmap(path, sampleBitmap);
                }
            });
        }
        return cachedImage;
    }

    /**
     * 缓存图片
     */
    private void cacheBitmap(String key, Bitmap bitmap) {
        // LruCache rejects null values, so the null check also keeps failed decodes out of the
        // cache.
        if (getCachedBitmap(key) == null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    private Bitmap getCachedBitmap(String key) {
        return memoryCache.get(key);
    }

    /**
     * 加载Bitmap
     *
     * @param path 图像文件路径
     * @return 图像位图对象
     */
    private Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        // 第一次解析，仅解析宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode fills only outWidth and outHeight and
        // returns no bitmap, so no pixel memory is spent before the sample size is known.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(path, options);
        return bmp;
    }

    /**
     * 计算样本大小
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A zero in either dimension, as before any cell has been measured, keeps the image at
        // full size.
        if (reqWidth == 0 || reqHeight == 0) {
            return inSampleSize;
        }

        // Both ratios are rounded and the smaller one is chosen. Example with a request width of
        // 300: a 4000x3000 file gives ratios 13 and 10, so inSampleSize is 10, which the decoder
        // rounds down to 8, giving a 500x375 bitmap.
        if (width > reqWidth || height > reqWidth) {
            // Calculate ratios of height and width to the requested width
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            final int heightRatio = Math.round((float) height / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        }

        return inSampleSize;
    }

    /**
     * Called on the thread that called loadBitmap, with the decoded bitmap or null and the path it
     * was requested for.
     */
    public interface OnImageLoadedListener {
        void onImageLoaded(Bitmap bitmap, String path);
    }

}
