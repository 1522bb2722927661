/*
 * Handles broadcasts fired from this app's notifications, branching on the intent action. It first
 * cancels the notification whose id arrives in the "type" extra. Click actions then open
 * DefaultToSelectActivity or this app's store listing, and each click or dismissal is logged as an
 * analytics event. For the reminder posted by AppLockNoticeService, dismissals are also counted in
 * a preference shared with that service, and the third dismissal stops it.
 */
package com.dorvevio.applock.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.DefaultToSelectActivity;
import com.dorvevio.applock.service.AppLockNoticeService;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.HashMap;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // -1 marks a missing extra; AppLockNoticeService sends 142, the id it posts with, so the
        // same notification is removed by id here.
        int type = intent.getIntExtra("type", -1);
        if (type != -1) {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(type);
        }

        //1.用户点击通知进入
        if (action.equals("notification_clicked")) {
            Intent clickIntent = new Intent(context, DefaultToSelectActivity.class);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(clickIntent);

            FirebaseLogUtils.logEvent2("notificationClicked_用户点击通知栏消息");

            //2.用户删除通知
        } else if (action.equals("notification_cancelled")) {

            // Starting from 0, the first dismissal stores 1 and the second stores 2; the third
            // finds 2, stops the notice service and stores 0 again.
            int cancelCount = PrefsUtils.getInt2(PrefKeys.NOTICE_CANCEL_COUNT, 0);
            if (cancelCount == 2) {
                AppLockNoticeService.stopNoticeService(context);
                cancelCount = 0;
            } else {
                cancelCount += 1;
            }
            PrefsUtils.putInt(PrefKeys.NOTICE_CANCEL_COUNT, cancelCount);

            FirebaseLogUtils.logEvent2("notificationCancel_用户删除通知栏消息");

        }


        // These checks are separate if statements rather than part of the chain above, so every
        // group is tested; since all action strings differ, at most one branch runs.
        if (action.equals("notification_cancelled_charg")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("notification_event", "close");
            FirebaseLogUtils.logEventWithMap("notification_event_充电屏保事件", map);
        }
        if (action.equals("online_notice_open_app_click")) {
            // Only this branch catches Throwable, so a failing activity start is printed instead
            // of crashing the receiver, and the click event is then not logged.
            try {

                Intent clickIntent = new Intent(context, DefaultToSelectActivity.class);
                clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(clickIntent);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("value", "click");
                FirebaseLogUtils.logEventWithMap("online_notification_open_app_谷歌推送_默认", map);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else if (action.equals("online_notice_open_app_cancel")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", "cancel");
            FirebaseLogUtils.logEventWithMap("online_notification_open_app_谷歌推送_默认", map);
        }

        if (action.equals("online_notice_update_app_click")) {
            // Opens the store page for the package name of the running context, which is this app
            // itself.
            DisplayUtils.openMarket(context.getPackageName(), context);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", "click");
            FirebaseLogUtils.logEventWithMap("online_notification_update_app_谷歌推送_升级", map);
        }  else if (action.equals("online_notice_update_app_cancel")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", "cancel");
            FirebaseLogUtils.logEventWithMap("online_notification_update_app_谷歌推送_升级", map);
        }

        // Here the event is logged before the store is opened, so it is recorded even if opening
        // the store throws.
        if (action.equals("notification_update_clicked")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", "click");
            FirebaseLogUtils.logEventWithMap("UpdateNotificationStatus", map);

            DisplayUtils.openMarket(context.getPackageName(), context);
        }else if (action.equals("notification_update_cancelled")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", "cancel");
            FirebaseLogUtils.logEventWithMap("UpdateNotificationStatus", map);
        }
    }
}
