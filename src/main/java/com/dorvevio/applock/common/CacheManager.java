/*
 * File-backed store of JSON objects, one file per key, reached through a lazily created singleton.
 * putCache writes an expiry stamp followed by the JSON. getCache reads the entry back and deletes
 * it once it has expired. put, getAsJSONObject and remove only forward to those methods. The cache
 * methods are synchronized on the singleton, so within this process a read never runs during a
 * write.
 */
package com.dorvevio.applock.common;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps JSON responses in the app's cache folder, each with a lifetime in seconds. An entry that
 * is missing, unreadable or past its lifetime reads as null.
 */
public class CacheManager {

    private static CacheManager instance;

    private final File dir;

    private CacheManager(Context context) {
        dir = new File(context.getApplicationContext().getCacheDir(), "json_cache");
        // The result of mkdirs is ignored. If the folder is missing, later writes fail with an
        // IOException that putCache only prints.
        dir.mkdirs();
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    /**
     * Stored as the expiry time in ms, a newline, then the JSON text.
     */
    public synchronized void putCache(String key, JSONObject value, int seconds) {
        // seconds * 1000L is computed in long, so large lifetimes do not overflow int. For
        // example, 3600 seconds at a clock of 1,000,000 ms stores 4,600,000.
        String text = (System.currentTimeMillis() + seconds * 1000L) + "\n" + value.toString();
        try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized JSONObject getCache(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop repeats because a single read may
            // return fewer bytes than asked for.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            String text = new String(data, 0, n, StandardCharsets.UTF_8);
            int nl = text.indexOf('\n');
            // With no newline, nl is -1 and substring throws; a bad stamp or bad JSON also throws.
            // The catch turns all of these into null. An entry counts as expired only when its
            // stamp is strictly earlier than now.
            if (Long.parseLong(text.substring(0, nl)) < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return new JSONObject(text.substring(nl + 1));
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void removeCache(String key) {
        new File(dir, key).delete();
    }

    public void put(String key, JSONObject value, int seconds) {
        putCache(key, value, seconds);
    }

    public JSONObject getAsJSONObject(String key) {
        return getCache(key);
    }

    public void remove(String key) {
        removeCache(key);
    }
}
