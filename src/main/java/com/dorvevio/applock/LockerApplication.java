/*
 * Sets up process-wide state when the app process starts. onCreate keeps the application object in
 * a static field for getInstance and logs a start event. It starts the lock service only when both
 * the stored first-run flag and the service-on flag are true, then starts the keep-alive service
 * in every case. getExecutor lazily builds one shared cached thread pool for background work.
 */
package com.dorvevio.applock;

import androidx.multidex.MultiDexApplication;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.keeplive.LiveService;
import com.dorvevio.applock.service.AppLockService;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LockerApplication extends MultiDexApplication {

    private static LockerApplication instance;

    public static ExecutorService executor = null;

    /**
     * Double-checked lazy creation: the class lock is taken only while executor is still null, so
     * the first callers share one cached pool that adds threads on demand.
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (LockerApplication.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        return executor;
    }

    public static boolean initialized = false;

    public static LockerApplication getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The lock service below is started with instance, so it must be assigned first.
        instance = this;
        FirebaseLogUtils.logEvent2("AnalysisUtils-初始化");
        // isFirst defaults to false and serviceIsOn to true, so nothing is stored until
        // KEY_IS_FIRST is written true, and only then does the lock service start.
        boolean isFirst = PrefsUtils.getBoolean2(PrefKeys.KEY_IS_FIRST, false);
        boolean serviceIsOn = PrefsUtils.getBoolean2(PrefKeys.KEY_SERVICE_ON, true);
        if (serviceIsOn && isFirst) {
            AppLockService.startService(instance);
        }
        LiveService.startLiveService(this);

    }
}
