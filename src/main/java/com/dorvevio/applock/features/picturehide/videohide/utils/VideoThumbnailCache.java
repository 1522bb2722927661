/*
 * Makes video thumbnails on a background thread pool and keeps them in a single process-wide
 * memory cache keyed by file path. loadThumbnail returns a cached bitmap at once, or returns null
 * while a worker grabs a frame, shrinks it and crops it. The worker then passes the result to the
 * callback through a Handler and caches it. The cache holds about a quarter of the maximum heap,
 * measured in kilobytes.
 */
package com.dorvevio.applock.features.picturehide.videohide.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.LruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoThumbnailCache {

    /**
     * Interface used to notify that a thumbnail has been generated
     */
    public interface ThumbnailCallback {
        void onThumbnailReady(Bitmap bitmap, String path);
    }

    /**
     * A cached pool starts a new thread whenever none is idle, so many loads can run at once.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private static VideoThumbnailCache instance = new VideoThumbnailCache();
    private LruCache<String, Bitmap> cache;


    private VideoThumbnailCache() {
        // The limit and sizeOf are both in kilobytes; for example, a 256 MB heap gives 262144 KB
        // and a 65536 KB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 4;
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A 96x96 ARGB_8888 bitmap has 384 row bytes, so it counts as 384 times 96 divided
                // by 1024, which is 36 KB; a bitmap under 1 KB counts as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };

    }

    public static VideoThumbnailCache getInstance() {
        return instance;
    }

    /**
     * A cache hit is returned without calling the callback; on a miss the method returns null, and
     * the callback fires later only if a thumbnail was made.
     */
    public Bitmap loadThumbnail(final String path, final Point size, final ThumbnailCallback callback) {
        Bitmap localBitmap = getCache(path);
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // that has one, such as the main thread, and the callback runs there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.onThumbnailReady((Bitmap) msg.obj, path);
            }
        };

        if (localBitmap == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    decodeSampledBitmap(path, size == null ? 0 : size.x, size == null ? 0 : size.y);
                    // size must not be null here; zero or negative sizes make createVideoThumbnail
                    // return null, so the callback never fires.
                    Bitmap videoThumbnail = createVideoThumbnail(path,
                            size.x, size.y, MediaStore.Images.Thumbnails.MICRO_KIND);
                    if (videoThumbnail == null) {
                        return;
                    }
                    // The message is sent before the bitmap is cached, so the callback can run
                    // before the cache holds it.
                    Message msg = handler.obtainMessage();
                    msg.obj = videoThumbnail;
                    handler.sendMessage(msg);
                    putCache(path, videoThumbnail);
                }
            });
        }
        return localBitmap;
    }


    /**
     * 存储一个bitmap到缓存中
     */
    private void putCache(String path, Bitmap bitmap) {

        // The first bitmap stored for a path is kept, and a later one for the same path is
        // dropped.
        if (getCache(path) == null && bitmap != null) {

            cache.put(path, bitmap);

        }

    }



    /**
     * 从缓存中获取一个bitmap
     */
    private Bitmap getCache(String path) {

        return cache.get(path);

    }


    /**
     * 根据期望的大小来获取缩略图
     */
    private Bitmap decodeSampledBitmap(String file, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }


    /**
     * 获取压缩的比例（宽高都只与期望宽度比较）
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (reqWidth != 0) {
            final int width = options.outWidth;
            final int height = options.outHeight;
            // Worked example: outWidth 1920, outHeight 1080 and reqWidth 480 give a width ratio of
            // 4 and a height ratio of 2 (2.25 rounded), and the smaller value, 2, is used;
            // reqWidth 0 means no scaling.
            if (width > reqWidth || height > reqWidth) {
                float req = reqWidth;
                inSampleSize = Math.round(width / req);
                int heightRatio = Math.round(height / req);
                if (inSampleSize >= heightRatio) {
                    inSampleSize = heightRatio;
                }
            }
        }
        return inSampleSize;
    }


    /**
     * 生成视频缩略图
     */
    private Bitmap createVideoThumbnail(String filePath, int width, int height, int kind) {
        Bitmap bitmap = null;
        if (width > 0 && height > 0) {
            // Grabs a frame at MINI_KIND, shrinks it with compressBitmap, then centre-crops and
            // scales it to exactly width by height, recycling the intermediate bitmap; a null
            // frame stays null.
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                bitmap = compressBitmap(bitmap);
            }
            try {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 压缩图片到100K以下
     */
    private Bitmap compressBitmap(Bitmap bitmap) {
        // Re-encodes as JPEG, lowering quality in steps of 10 until the encoding is at most 100
        // KB, then decodes that JPEG.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // inSampleSize 2 halves both dimensions, so 512x384 decodes to 256x192 with a quarter of
        // the pixels.
        opt.inSampleSize = 2;
        return BitmapFactory.decodeStream(bais, null, opt);
    }
}
