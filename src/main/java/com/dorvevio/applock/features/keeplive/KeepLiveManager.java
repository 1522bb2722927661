/*
 * Lazily created, process-wide helper built on LockerApplication's instance. It starts
 * KeepLiveActivity and later finishes whichever activity last registered through setActivity.
 * Failures in either step are printed and swallowed.
 */
package com.dorvevio.applock.features.keeplive;

import android.app.Activity;
import android.content.Context;

import com.dorvevio.applock.LockerApplication;

import java.lang.ref.WeakReference;

public class KeepLiveManager {

    /**
     * Weak, so a registered activity can still be collected; finishActivity then finds null and
     * does nothing.
     */
    private WeakReference<Activity> activityRef;

    private Context appContext;

    public static KeepLiveManager instance;

    private KeepLiveManager(Context context) {
        appContext = context;
    }


    public static KeepLiveManager getInstance() {
        if(instance == null) {
            instance = new KeepLiveManager(LockerApplication.getInstance());
        }

        return instance;


    }

    public void setActivity(Activity activity) {

        // Each call replaces the previous reference, so only the most recently registered activity
        // can be finished.
        this.activityRef = new WeakReference<Activity>(activity);
    }




    public void startKeepLive() {
        try {
            KeepLiveActivity.start(appContext);
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    public void finishActivity() {
        try {
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {

                    activity.finish();
                }
            }
        } catch (Throwable th) {

            th.printStackTrace();
        }
    }
}
