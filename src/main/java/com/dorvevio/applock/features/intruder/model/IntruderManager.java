/*
 * Keeps the recorded intruders in memory, oldest first, and mirrors the whole list as a Gson JSON
 * string in the theme cache under one fixed key. getInstance lazily creates one shared instance,
 * whose constructor loads that string once. addIntruder and replaceIntruders change the list and
 * then write it back whole. addIntruder also sets the intruder flag and raises the counter in
 * preferences. getIntruders hands out a reversed copy, newest first.
 */
package com.dorvevio.applock.features.intruder.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.storage.cache.ObjectSerializer;
import com.dorvevio.applock.theme.parser.ThemeResourceUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IntruderManager
{
	private static final String TAG = "IntruderManager";
	/**
	 * Cache key that holds the JSON list.
	 */
	private static final String INTRUDER_FILE_NAME = "kIntruderFileName";
	
    /**
     * Stays non-null once constructed, because loadCache only ever swaps in a non-null list.
     */
    private ArrayList<IntruderModel> intruderList = null;
    
    private static IntruderManager instance = null;
    
    public static IntruderManager getInstance()
    {
    	// The first check avoids locking once the instance exists. The second check, inside the
    	// lock, stops two racing threads from each building one.
    	if (null == instance)
    	{
    		synchronized (IntruderManager.class)
    		{
    			if (null == instance)
    			{
    				instance = new IntruderManager();
    			}
    		}
    	}
    	return instance;
    }
    
    public IntruderManager()
    {
    	// Set before loadCache, so a missing cache entry or bad JSON leaves an empty list.
    	intruderList = new ArrayList<IntruderModel>();
    	loadCache();
    }
    
    /**
     * <br> 功能描述: 保存列表到缓存
     */
    private void saveCache()
    {
    	// Without a cache nothing is written, and the change then lives only in memory.
    	if (null != intruderList && null != ThemeResourceUtils.getCache())
    	{
    		try
			{
    			Gson gson = new Gson();
				// The whole list is serialized each time, so the cache entry is overwritten rather
				// than appended to.
				String json = gson.toJson(intruderList);
				ThemeResourceUtils.getCache().write(INTRUDER_FILE_NAME, json, new ObjectSerializer());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * <br> 功能描述: 从缓存中加载数据
     */
    private void loadCache()
    {
    	// This is null when there is no entry, no cache, or the read failed; the empty list from
    	// the constructor then stays.
    	Object cached = loadCacheObject(INTRUDER_FILE_NAME);
    	if (null != cached)
    	{
    		try
    		{
    			String json = (String)cached;
    			Gson gson = new Gson();
	    		// The type token lets Gson build IntruderModel elements instead of generic maps.
	    		Type type = new TypeToken<ArrayList<IntruderModel>>(){}.getType();
	    		intruderList = gson.fromJson(json, type);
	    		// Gson returns null for an empty JSON string, so this keeps the list usable.
	    		if (null == intruderList)
	    		{
	    			intruderList = new ArrayList<IntruderModel>();
	    		}
    		}
    		catch (JsonSyntaxException e)
    		{
    			
    		}
    	}
    }
    
    /**
     * <br> 功能描述: 往列表中添加入侵者
     */
    public void addIntruder(IntruderModel model)
    {
    	// The counter counts every addition, for example 4 becomes 5, and replaceIntruders never
    	// lowers it.
    	PrefsUtils.putBoolean(PrefKeys.HAS_INTRUDER, true);
    	int total = PrefsUtils.getInt2(PrefKeys.INTRUDER_COUNT, 0) +1;
    	PrefsUtils.putInt(PrefKeys.INTRUDER_COUNT, total);
    	intruderList.add(model);
    	saveCache();
    }
    
    /**
     * <br> 功能描述: 强制替换列表，效果是得到为入侵时间从升到降序列
     */
    public void replaceIntruders(ArrayList<IntruderModel> list)
    {
    	intruderList.clear();
    	// A null or empty list clears everything and saves the empty list.
    	if (null != list && list.size() > 0)
    	{
    		// A list given newest first, as getIntruders returns it, is stored oldest first: [C,
    		// B, A] is kept as [A, B, C].
    		for(int i = list.size()-1; i >=0; i--)
    		{
    			intruderList.add(list.get(i));
    		}
    	}
    	saveCache();
    }
    
    /** 获取入侵者列表（降序，即最近入侵者排在最前面） */
    public ArrayList<IntruderModel> getIntruders()
    {
    	// This is a new list, so callers may reorder or trim it without touching the stored one;
    	// the model objects themselves are shared.
    	ArrayList<IntruderModel> newList = new ArrayList<IntruderModel>();
    	for(int i = intruderList.size()-1; i >=0; i--)
		{
    			newList.add(intruderList.get(i));
		}
    	return newList;
    }
       	
    private Object loadCacheObject(String cacheName)
    {
        Object cache = null;
        // A null or empty name returns null without touching the cache.
        if (cacheName != null && cacheName.length() != 0)
        {
            try
            {
                if (ThemeResourceUtils.getCache() != null)
                {
                    cache = ThemeResourceUtils.getCache().read(cacheName,new ObjectSerializer());
                }
            }
            catch (Exception e)
            {
                Log.v(TAG, TAG + "deserializeAblumCacheObject error:" + e.toString());
            }
            // This logs both a missing entry and a failed read.
            if (cache == null)
            {
                Log.v(TAG, TAG + "deserializeAblumCacheObject is null");
            }
        }
        return cache;
    }
}
