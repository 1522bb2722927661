/*
 * Hands out the cache object that ThemeResourceUtils returns. It creates nothing and holds no
 * state of its own.
 */
package com.dorvevio.applock.core.lock.theme.parser;

import com.dorvevio.applock.storage.cache.FileCache;
import com.dorvevio.applock.theme.parser.ThemeResourceUtils;

/**
 * Gives the theme file cache ("applocktheme") that theme lists are stored in.
 */
public class FileCacheManager {

    public static FileCache getCache() {
        return ThemeResourceUtils.getCache();
    }
}
