/*
 * Locks chosen apps by polling which package is in the foreground and showing an overlay over the
 * ones that are locked. A Timer posts message 1 to a main-thread Handler about every 200 ms. The
 * Handler calls refreshForegroundPackage and compares the result with lastPackage, so it decides
 * only when the foreground app changes. The LOCK_MODE preference chooses whether a locked app asks
 * every time, until screen off, or within a time window. EventBus validation events record the
 * unlocks that these modes check. A dynamically registered receiver starts polling on screen on
 * and stops it on screen off, clearing every unlock record, and it reloads the locked list after
 * selection.
 */
package com.dorvevio.applock.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.AdEvent;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.lockscreen.LockOverlayManager;
import com.dorvevio.applock.model.AppInfo;
import com.dorvevio.applock.utils.AppOpsUtils;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;
import com.dorvevio.applock.utils.UsageStatsUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLockService extends Service {

    /**
     * While true, each poll tick returns before refreshing, so nothing is locked or hidden and
     * lastPackage stays frozen.
     */
    public static boolean paused = false;
    /**
     * Set in onCreate and cleared in onDestroy; it is also the Context passed to loadHomePackages,
     * EcmoService.startEcmo and the AppOpsUtils calls.
     */
    public static AppLockService instance=null;
    private ActivityManager activityManager;
    /**
     * The foreground package from the previous tick; the lock decision runs only when
     * currentPackage differs from it, ignoring case.
     */
    private String lastPackage = "";
    /**
     * The foreground package from the latest refresh, or "" when unknown; a validation event
     * records this package as unlocked.
     */
    private String currentPackage = "";
    /**
     * Entries of LOCKED_PACKAGES that pass isLockablePackage; loadLockedApps clears and refills
     * this same list.
     */
    private ArrayList<String> lockedApps=null;
    private Timer pollTimer;
    private TimerTask pollTask;
    /**
     * The last LOCK_MODE value read when a locked app came forward: 0 asks every time, 1 until
     * screen off, 2 for LOCK_DURATION milliseconds.
     */
    private int lockMode;

	/**
	 * Packages unlocked in mode 1; created lazily, so it may be null until the first use.
	 */
	private ArrayList<String> tempUnlockedApps=null;
    /**
     * Packages unlocked in mode 2; showLockIfNeeded removes an entry, so each grant covers
     * arrivals only until the next re-lock.
     */
    private ArrayList<String> timedUnlockedApps=null;
	/**
	 * Mode 2 unlock times in epoch milliseconds per package; cleared on screen off.
	 */
	private HashMap<String,Long> unlockTimes=null;
	/**
	 * Packages that answer the HOME intent, refilled by loadHomePackages.
	 */
	private ArrayList<String> homePackages = null;
    private BroadcastReceiver screenReceiver=null;
	private UsageStatsManager usageStatsManager;
	/**
	 * Reused event object that getNextEvent fills in place, so no object is allocated per event.
	 */
	private UsageEvents.Event usageEvent;
	/**
	 * Kept across ticks: when the one-minute query window holds no foreground event, the previous
	 * value stays as the current package.
	 */
	private String lastEventPackage = "";
    private boolean dialogsClosed;
    private boolean paidUser;
    /**
     * -1 after a refresh event, 0 after CoverAd_FB type 1, and 1 or 2 after CoverAd_Admob type 7
     * or 8; once it is 0, Admob events leave it unchanged.
     */
    private int coverAdState = -1;
	/**
	 * When true, showLockIfNeeded hides the overlay instead of showing it.
	 */
	public boolean skipCheck = false;

	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
    	instance=this;
		super.onCreate();
        // On Android O and later the service is started with startForegroundService, so it must
        // enter the foreground at once; if the channel path throws, id 1523 with an empty
        // Notification is tried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForegroundWithChannel();
            } catch (Exception e) {
                FirebaseLogUtils.logEvent2("startForeground AppLockService");
                startForeground(1523, new Notification());
            }
        }
        // Picks the foreground source once: UsageStatsManager when usage access is available (API
        // 22 and above), otherwise ActivityManager.
        if (UsageStatsUtils.isUsageAccessSettingsAvailable(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            	usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            }
        } else {
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        }

        paidUser=PrefsUtils.getBoolean2(PrefKeys.PAID_USER,false);
        // LOCK_ENABLED defaults to true, so polling starts unless the preference was turned off.
        boolean lockState  = PrefsUtils.getBoolean2(PrefKeys.LOCK_ENABLED, true);
    	lockedApps = new ArrayList<>();
		homePackages= new ArrayList<>();
		loadLockedApps();
        if(lockState){
            startPolling();
        }
        // Registered whatever lockState is, so a later screen-on can start polling once locking is
        // enabled.
        registerScreenReceiver();
    }

    @Override
    public void onDestroy() {
		super.onDestroy();
		// Every step shares one try, so an exception from unregisterReceiver skips the EventBus
		// unregistration, the list clearing and the broadcast.
		try {
			LockOverlayManager.getInstance().hide();
			instance = null;
			stopPolling();
			unregisterReceiver(screenReceiver);
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
			lockedApps.clear();
			if (tempUnlockedApps != null) {
				tempUnlockedApps.clear();
			}
			if (timedUnlockedApps != null) {
				timedUnlockedApps.clear();
			}
			// The ScreenReceiver has already been unregistered at this point, so this instance
			// does not receive its own START_SERVICE broadcast.
			sendBroadcast(new Intent("START_SERVICE"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
        // Runs on the main thread, like the Handler and the receiver, so the shared lists are
        // never touched from two threads at once.
        if ("CoverAd_FB".equalsIgnoreCase(event.name) && event.type == 1) {
            coverAdState = 0;
        } else if ("CoverAd_Admob".equalsIgnoreCase(event.name)) {
            if (coverAdState != 0) {
                if (event.type == 7) {
                    coverAdState = 1;
                } else if (event.type == 8) {
                    coverAdState = 2;
                }
            }
        } else if ("CoverAd_refresh".equalsIgnoreCase(event.name)) {
            coverAdState = -1;
        } else if ("APPLOCKVIEW_VALIDATE".equals(event.name)) {
            // Unlocks only when enabled is true; in mode 0 nothing is recorded, so the app asks
            // again the next time it comes forward.
            if (event.enabled == false)
                return;
            // Uses the mode last read by the Handler; for example, in mode 2 an unlock at time
            // 100000 stores 100000 for currentPackage and adds it to timedUnlockedApps.
            if (lockMode == 1) {
                if (tempUnlockedApps == null)
                    tempUnlockedApps = new ArrayList<>();
                tempUnlockedApps.add(currentPackage);
            } else if (lockMode == 2) {
                if (timedUnlockedApps == null)
                    timedUnlockedApps = new ArrayList<>();
                if (unlockTimes == null)
                    unlockTimes = new HashMap<>();
                timedUnlockedApps.add(currentPackage);
                unlockTimes.put(currentPackage, System.currentTimeMillis());
            }
        } else if ("APPLOCKVIEW_REMOVE".equals(event.name)) {
        }
    }

    @Override
	@SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// stopSelf only requests a stop; the method goes on to register with EventBus and reload
    	// the home packages.
    	if(intent!=null && intent.getAction()!=null && intent.getAction().equals("stopAppLockService")) {
    		stopSelf();
    	}
        // EventBus throws if the same subscriber registers twice, and onStartCommand runs on every
        // start request.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Refreshes homePackages on each start request, not only on creation.
        loadHomePackages(this);
        // The flags argument is replaced with START_FLAG_REDELIVERY. The return value comes from
        // Service's default handling.
        return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY, startId);
    }

    @SuppressLint({"NewApi"})
    private void refreshForegroundPackage() {
        try {
            if (UsageStatsUtils.isUsageAccessSettingsAvailable(this)) {
                long currentTime = System.currentTimeMillis();
                // Looks back one minute: at 12:00:30 the window runs from 11:59:30, and the last
                // foreground move within it wins.
                UsageEvents usageEvents = usageStatsManager.queryEvents(currentTime - (60 * 1000), currentTime);
                if (usageEvent == null) {
                    usageEvent = new UsageEvents.Event();
                }
                // Walks every event in order and keeps only the last MOVE_TO_FOREGROUND package.
                while (usageEvents.hasNextEvent()) {
                    usageEvents.getNextEvent(usageEvent);
                    if (usageEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        lastEventPackage = usageEvent.getPackageName();
                    }
                }
                // currentPackage becomes "" only if no foreground event has been seen since the
                // service was created.
                if (TextUtils.isEmpty(lastEventPackage)) {
                    currentPackage = "";
                } else {
                    currentPackage = lastEventPackage;
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop, the top activity of the most recent task gives the package; an
                // empty list throws, and the catch below handles it.
                List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
                ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
                if (componentInfo != null) {
                    currentPackage = componentInfo.getPackageName();
                }
            } else {
                // Without usage access on Lollipop and later, only the first process is checked,
                // and only when it has foreground importance.
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                if (processes.size() > 0) {
                    if (processes.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        currentPackage = processes.get(0).pkgList[0];
                    } else {
                        currentPackage = "";
                    }
                } else {
                    currentPackage = "";
                }
            }
        } catch (Exception e) {
            // Any exception leaves currentPackage as it was, so the Handler sees no change on that
            // tick.
            e.printStackTrace();
        }
    }

    private void loadLockedApps(){
    	if(lockedApps!=null){
    		lockedApps.clear();
    	}else{
    		lockedApps= new ArrayList<>();
    	}
    	// The list is ";"-separated, and split drops trailing empty parts: ";a;b;" yields "", "a",
    	// "b", and only a and b can be kept.
    	String selpkgs[] = PrefsUtils.getString2(PrefKeys.LOCKED_PACKAGES,"").split(";");
    	for(int i=0;i<selpkgs.length;i++){
    		if(!selpkgs[i].equals("")
				&& DisplayUtils.isLockablePackage(this, selpkgs[i])){
    			lockedApps.add(selpkgs[i]);
    		}
    	}
    }

    private void registerScreenReceiver(){
        // Registers only once; the receiver is created before registration, so a failed register
        // still leaves the field non-null.
        if (this.screenReceiver == null){
            IntentFilter filter = new IntentFilter();
      		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction("SelectAppForLockDone");
            filter.addAction("START_SERVICE");
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            screenReceiver = new ScreenReceiver();
            System.out.println(" 注册了服务1 " );
            try {
				registerReceiver(screenReceiver, filter);
			} catch (Throwable e) {
				e.printStackTrace();
			}
        }
    }

	private final class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Read on each broadcast, so switching locking on or off takes effect at the next
			// screen change.
			boolean lockState = PrefsUtils.getBoolean2(PrefKeys.LOCK_ENABLED, true);
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				if (paidUser) {
					// Three days is 259,200,000 ms, which still fits in an int; the event is
					// logged at most once per three days for paid users.
					if (System.currentTimeMillis() - PrefsUtils.getLong2(PrefKeys.PAID_CHECK_TIME, 0) > 3 * 24 * 60 * 60 * 1000) {
						PrefsUtils.putLong(PrefKeys.PAID_CHECK_TIME, System.currentTimeMillis());
						FirebaseLogUtils.logEvent2("AppLockService_\u4ed8\u8d39\u7528\u6237\u6821\u9a8c");
					}
				}
				if (lockState) {
					startPolling();
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// Stops polling only while locking is enabled; the unlock records below are
				// cleared either way.
				if (lockState) {
					stopPolling();
				}
				// Clearing these makes mode 1 last until screen off and ends any mode 2 window
				// early, so every locked app asks again.
				if (tempUnlockedApps != null) {
					tempUnlockedApps.clear();
				}
				if (timedUnlockedApps != null) {
					timedUnlockedApps.clear();
				}
				if (unlockTimes != null) {
					unlockTimes.clear();
				}
				// Runs on each screen-off but does its work at most once per calendar date.
				reportDailyStats();
			} else if (intent.getAction().equals("SelectAppForLockDone")) {
				loadLockedApps();
			} else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				dialogsClosed = true;
			} else if (intent.getAction().equals("START_SERVICE")) {
				// Restarts the service through the version-aware startService below.
				AppLockService.startService(context);
			}
		}
	}

    private void startPolling(){
    	try{
    		// Cancels any running task and timer first, so repeated screen-on events never leave
    		// two timers posting.
    		if (pollTask!= null){
                pollTask.cancel();
                pollTask = null;
            }
            if (pollTimer != null){
                pollTimer.cancel();
                pollTimer = null;
            }
        	pollTask=new TimerTask() {
    			public void run() {
    				// Runs on the Timer's own thread and only posts a message, so all checks
    				// happen on the Handler's thread.
    				handler.sendEmptyMessage(1);
    			}
    		};
            pollTimer=new Timer();
            // First tick after 600 ms, then one every 200 ms.
            pollTimer.schedule(pollTask,600,200);

    	}catch(Exception e){
			e.printStackTrace();
    	}
    }

    private void stopPolling(){
    	try{
				// Cancelling stops further ticks, but messages already queued in the Handler still
				// run once.
				if(pollTimer!=null){
					pollTimer.cancel();
					pollTimer=null;
				}
				if(pollTask!=null){
					pollTask.cancel();
					pollTask=null;
				}
    	}catch(Exception e) {
			e.printStackTrace();
		}
    }

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (paused) return;
			try{
				refreshForegroundPackage();
				// Acts only on a change to a known package; a tick that returns "" sets
				// lastPackage to "", so the next known package counts as a change even if it is
				// the same app.
				if(lastPackage!=null && !TextUtils.isEmpty(currentPackage) && !lastPackage.equalsIgnoreCase(currentPackage)){
					if(lockedApps!=null && lockedApps.contains(currentPackage)){
						
						// Read on each arrival of a locked app, so a change of mode applies from
						// the next switch.
						lockMode=PrefsUtils.getInt2(PrefKeys.LOCK_MODE, 0);
						
						if(lockMode==0){
							// lock every time the app comes to the foreground
							showLockIfNeeded(currentPackage);
						}else if(lockMode==1){
							// stay unlocked until the screen turns off
							if(tempUnlockedApps==null){
			    				tempUnlockedApps=new ArrayList<>();
			    			}
							
							// Mode 1 locks unless the package was validated since the last
							// screen-off.
							if(!tempUnlockedApps.contains(currentPackage)){
								showLockIfNeeded(currentPackage);
							}
						}else if(lockMode==2){
							// stay unlocked for the configured duration
							long durationMillisecs = PrefsUtils.getLong2(PrefKeys.LOCK_DURATION, 30000L);
							
							if(unlockTimes==null){
								unlockTimes= new HashMap<>();
							}
							
							// Mode 2 trace with the default of 30000: unlocked at 100000, a return
							// at 120000 finds 100000 < 90000 false and stays open; at 140000,
							// 100000 < 110000 locks.
							if(unlockTimes.get(currentPackage)==null){
								showLockIfNeeded(currentPackage);
							}else{
								if(unlockTimes.get(currentPackage)<System.currentTimeMillis()-durationMillisecs){
									showLockIfNeeded(currentPackage);
								}else{
									
									if(timedUnlockedApps==null){
										timedUnlockedApps= new ArrayList<>();
									}
									// Within the window, the app stays open only while its grant
									// is still in timedUnlockedApps; a re-lock removes it, so the
									// stored time alone no longer opens it.
									if(!timedUnlockedApps.contains(currentPackage)){
										showLockIfNeeded(currentPackage);
									}
								}
							}
						}
						
					}else{
						// Any unlocked foreground app hides the overlay, which also covers leaving
						// a locked app without unlocking it.
						LockOverlayManager.getInstance().hide();
						// A queued recommended app gets the "lock this app?" card once.
						String pending = PrefsUtils.getString2(PrefKeys.PENDING_RECOMMENDED_APPS, ";");
						// Entries are wrapped in ";", so replacing ";a;" with ";" turns ";a;b;"
						// into ";b;"; removing the entry before showing means each card appears
						// once.
						if (pending.contains(";" + currentPackage + ";")) {
							PrefsUtils.putString(PrefKeys.PENDING_RECOMMENDED_APPS, pending.replace(";" + currentPackage + ";", ";"));
							LockOverlayManager.getInstance().showRecommended(currentPackage);
						}
					}
					if (lockedApps != null && lockedApps.contains(lastPackage) && homePackages == null) {
						loadHomePackages(instance);
					}
				}
                // Updated on every tick, including ticks where nothing changed.
                lastPackage = currentPackage;
			} catch (Throwable e) {
				// Catching Throwable keeps the Handler processing later ticks after a failure.
				e.printStackTrace();
			}
		}
	};

    private void startForegroundWithChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "my_channel_01";
        String channelName = "Lock";
        // Uses channel id "my_channel_01", the same id that EcmoService uses for its fallback
        // channel.
        int importance = NotificationManager.IMPORTANCE_NONE;
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
        mChannel.setDescription(channelName);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        mNotificationManager.createNotificationChannel(mChannel);
        Notification notification = new Notification.Builder(this)
                .setContentTitle("App Lock")
                .setContentText("Protecting your privacy")
                .setSmallIcon(R.drawable.apps_locked)
                .setChannelId(channelId)
                .setAutoCancel(true)
                .build();
        AppLockService.createNotification(this,R.drawable.add_app);
        // Foreground notification id 1443; the id and the channel notification are what keep this
        // service in the foreground.
        startForeground(1443, notification);
        // startEcmo launches AppLockService rather than EcmoService, so this sends another start
        // request to this already running service.
        EcmoService.startEcmo(instance);
    }

	public static void startService(Context c) {
        // From Android O on, a background start needs startForegroundService, and onCreate then
        // calls startForeground to meet that requirement.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            c.startForegroundService(new Intent(c, AppLockService.class));
        } else {
            c.startService(new Intent(c, AppLockService.class));
        }
    }

	public static void stopService(Context c) {
		Intent i = new Intent(c, AppLockService.class);
		// stopService does not deliver the intent to onStartCommand, so the stop action there
		// matters only when it arrives through a start request.
		i.setAction("stopAppLockService");
    	c.stopService(i);
    }

    private void loadHomePackages(Context c) {
        if (c == null) {
            return;
        }
        try {
            // Clearing first stops entries from piling up over calls; an early return below leaves
            // the list empty.
            if (homePackages == null) {
				homePackages = new ArrayList<>();
			} else {
				homePackages.clear();
			}
            PackageManager pm = c.getPackageManager();
            if (pm == null) {
                return;
            }
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_HOME);
            // A package with several home activities is added once per activity.
            List<ResolveInfo> homeApps = pm.queryIntentActivities(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (homeApps == null) {
                return;
            }
            for (ResolveInfo info : homeApps) {
            	homePackages.add(info.activityInfo.packageName);
    		}
        } catch (Throwable e) {
			e.printStackTrace();
        }
    }

	@SuppressLint("NewApi")
	private void showLockIfNeeded(String pkgname) {
        // Callers have already decided to lock; this method shows the overlay on every call unless
        // skipCheck is set.
        if (skipCheck) {
            LockOverlayManager.getInstance().hide();
            return;
        }
		paidUser = PrefsUtils.getBoolean2(PrefKeys.PAID_USER, false);
		// Ends a mode 2 grant, so later arrivals within the window lock again until a new
		// validation.
		if (timedUnlockedApps != null && timedUnlockedApps.contains(pkgname)) {
			timedUnlockedApps.remove(pkgname);
		}
		// Shows currentPackage; every caller in this class passes that same value as pkgname.
		LockOverlayManager.getInstance().show(currentPackage);
	}

    private void reportDailyStats() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        int storedDay = PrefsUtils.getInt2(PrefKeys.STATS_DAY, -1);
        // Compares day of month only: the last run on the 14th and a screen-off on the 15th runs
        // it, but the 5th of one month and the 5th of the next does not.
        if (day != storedDay) {
            PrefsUtils.putInt(PrefKeys.STATS_DAY, day);
            ArrayList<AppInfo> selFilterinfo = new ArrayList<>();
            String selpkgs = PrefsUtils.getString2(PrefKeys.LOCKED_PACKAGES, "");

            PackageManager packageManager = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Every launcher activity is visited, so a package with two launcher activities is
            // counted and appended twice.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);

            StringBuilder albumPackages = new StringBuilder();
            StringBuilder filePackages = new StringBuilder();
            StringBuilder notePackages = new StringBuilder();
            StringBuilder recordPackages = new StringBuilder();
            StringBuilder unlockedPackages = new StringBuilder();

            String unlockedList = PrefKeys.UNLOCKED_PACKAGES;

            for (ResolveInfo resolveInfo : resolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                String appName = resolveInfo.loadLabel(packageManager).toString();
                if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName)) {
                    continue;
                }

                AppInfo ai = new AppInfo();
                ai.setPackageName(packageName);
                // Matches only entries wrapped in ";" on both sides: in ";a;b;" both match, in
                // "a;b" neither does.
                if (selpkgs.contains(";" + packageName + ";")) {
                    selFilterinfo.add(ai);
                }
                if (unlockedList.contains(packageName)) {
                    unlockedPackages.append(packageName).append(";");
                }
                // The substring categories can overlap; for example, a name containing both
                // "photo" and "share" lands in both the album and file lists.
                if (packageName.contains("gallery") || packageName.contains("album")
                        || packageName.contains("photo") || packageName.contains("video")
                        || packageName.contains("instagram") || packageName.contains("hd")
                        || packageName.contains("player") || packageName.contains("youtube")) {
                    albumPackages.append(packageName).append(";");
                }
                if (packageName.contains("file") || packageName.contains("vend")
                            || packageName.contains("explore") || packageName.contains("manage")
                            || packageName.contains("share") || packageName.contains("doc")
                            || packageName.contains("office") || packageName.contains("pdf")
                            || packageName.contains("read")) {
                    filePackages.append(packageName).append(";");
                }
                if (packageName.contains("note") || packageName.contains("keep")
                        || packageName.contains("todo") || packageName.contains("write")
                        || packageName.contains("dairy") || packageName.contains("account")
                        || packageName.contains("secret") || packageName.contains("whisper")) {
                    notePackages.append(packageName).append(";");
                }
                if (packageName.contains("phone") || packageName.contains("call")
                        || packageName.contains("record") || packageName.contains("contacts")
                        || packageName.contains("talk") || packageName.contains("whatsapp")
                        || packageName.contains("chat") || packageName.contains("dialer")
                        || packageName.contains("bbm")) {
                    recordPackages.append(packageName).append(";");
                }
            }
            // Each list is saved as names that each end in ";", or "" when nothing matched.
            PrefsUtils.putString("PKGNAME_UNLOCKED", unlockedPackages.toString());
            PrefsUtils.putString("PKGNAME_ALBUM", albumPackages.toString());
            PrefsUtils.putString("PKGNAME_FILE", filePackages.toString());
            PrefsUtils.putString("PKGNAME_NOTE", notePackages.toString());
            PrefsUtils.putString("PKGNAME_RECORD", recordPackages.toString());

            int videos = PrefsUtils.getInt2(PrefKeys.VIDEO_COUNT, 0);
            int photos = PrefsUtils.getInt2(PrefKeys.PHOTO_COUNT, 0);
            int files = PrefsUtils.getInt2(PrefKeys.FILES_COUNT, 0);

            int records = PrefsUtils.getInt2("RECORDS_COUNT", 0);
            int contacts = PrefsUtils.getInt2("ADD_CONTACT", 0);

            int notes = PrefsUtils.getInt2("NotePadNum", 0);
            int lockedApps = selFilterinfo.size();

            // A count is logged only when it is non-zero, and each locked package is also logged
            // one by one.
            if (videos != 0) {
                FirebaseLogUtils.logEventWithParam("ZS-PrivacyAlbum-VideoCount", "VideoCount", videos);
            }
            if (photos != 0) {
                FirebaseLogUtils.logEventWithParam("ZS-PrivacyAlbum-PhotoCount", "PhotoCount", photos);
            }
            if (files != 0) {
                FirebaseLogUtils.logEventWithParam("ZS-PrivacyFiles-FilesCount", "FilesCount", files);
            }
            if (records != 0) {
                FirebaseLogUtils.logEventWithParam("ZS-CallRecorder-RecordsCount", "RecordsCount", records);
            }
            if (contacts != 0) {
                FirebaseLogUtils.logEventWithParam("ZS-CallRecorder-AddContact", "AddContact", contacts);
            }
            if (notes != 0) {
                FirebaseLogUtils.logEventWithParam("ZS-PrivacyNotes-NotesCount", "NotesCount", notes);
            }
            if (lockedApps != 0) {
                FirebaseLogUtils.logEventWithParam("ZS-UnlockPage-LockedCount", "LockedCount", lockedApps);

                for (AppInfo appInfo : selFilterinfo) {
                    FirebaseLogUtils.logEventWithParam("ZS-AppLock-LockedApp", "LockedApp", appInfo.getPackageName());
                }
            }

            FirebaseLogUtils.logEventWithParam("ApplockService_float_permission_悬浮窗权限检查",
                    "result", AppOpsUtils.getAppOpsStatus(instance));

            // The status result is logged on each run, and this extra event is logged only when
            // the permission is not allowed.
            if (!AppOpsUtils.isAppOpsAllowed(instance)) {
                FirebaseLogUtils.logEvent2("ZS-MainApp-DisableWindowPerm");
            }
        }
    }

    /**
     * Builds a Notification.Builder through reflection and sets the icon, auto-cancel, minimum
     * priority and a time of zero, then calls getNotification; any failure gives null.
     */
    public static Notification createNotification(Context context, int icon) {
        try {
            Object builder;
            Notification notification = null;
            Class notificationClass = Class.forName("android.app.Notification$Builder");
            Constructor constructor = notificationClass.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            builder = constructor.newInstance(context);
            Method setSmallIcon = notificationClass.getDeclaredMethod("setSmallIcon", Integer.TYPE);
            // The lookup result is not used, but a missing method still throws here and makes the
            // method return null.
            notificationClass.getDeclaredMethod("setTicker", CharSequence.class);
            Method setAutoCancel = notificationClass.getDeclaredMethod("setAutoCancel", Boolean.TYPE);
            Method build = notificationClass.getDeclaredMethod("getNotification");
            Method setPriority = notificationClass.getDeclaredMethod("setPriority", Integer.TYPE);
            Method setWhen = notificationClass.getDeclaredMethod("setWhen", Long.TYPE);
            setSmallIcon.invoke(builder, icon);
            setAutoCancel.invoke(builder, true);
            // setWhen(0) sets the notification's timestamp to zero.
            setPriority.invoke(builder, Notification.PRIORITY_MIN);
            setWhen.invoke(builder, 0L);
            notification = (Notification) build.invoke(builder);
            // This assignment replaces every other flag the builder set.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            return notification;
        } catch (Exception e) {
            return null;
        }
    }
}
