package com.dorvevio.applock.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.AppLockPasswordDetailsActivity;
import com.dorvevio.applock.features.applock.activity.AppLockSetUpActivity;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.List;

/**
 * Base activity that asks for the lock password again when the app comes back from the background.
 * LockerApplication.initialized is shared by every subclass, so only the first resumed one shows
 * the prompt.
 */
public class FullscreenNeedPasswordActivity extends AppCompatActivity {

    private int requestCode1 = 0x03E9;
    private int requestCode2 = 0x03EA;
    private int requestCode3 = 0x03EB;
    private int lockId;
    private int lockType;

    /**
     * True only if a running process with importance 100 has this package as its first pkgList
     * entry. Any exception gives false, which counts as background.
     */
    private boolean isAppInforeground() {
        boolean isForeground = false;
        String packageName = getApplicationContext().getPackageName();
        try {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (runningAppProcesses.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo next : runningAppProcesses) {
                    if (next.importance == 100) {
                        String str = next.pkgList[0];
                        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(packageName) && str.equals(packageName)) {
                            isForeground = true;
                            break;
                        }
                    }
                }
            }
            return isForeground;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * OK from requestCode2 reopens the details screen with requestCode3. Any other result from
     * requestCode2 reloads the stored lock and relaunches with requestCode1. OK from 1 or 3, and
     * any result for passwordRequestCode, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCode2 && resultCode == RESULT_OK) {
            AppLockPasswordDetailsActivity.launch(FullscreenNeedPasswordActivity.this, lockId, false, requestCode3, lockType, true, true, true);
        } else if ((requestCode == requestCode1 && resultCode == RESULT_OK) || (requestCode == requestCode3 && resultCode == RESULT_OK) || requestCode == AppLockSetUpActivity.passwordRequestCode) {
            // nothing to do for these results
        } else if (requestCode == requestCode2) {
            // Defaults are -1 for the lock id and 0 for the type when nothing is stored.
            lockId = PrefsUtils.getInt2(PrefKeys.KEY_LOCK_ID, -1);
            lockType = PrefsUtils.getInt2(PrefKeys.KEY_LOCK_TYPE, 0);
            AppLockPasswordDetailsActivity.launch(FullscreenNeedPasswordActivity.this, lockId, true, requestCode1, lockType, true, true, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseLogUtils.initAnalytics(this);
        requestWindowFeature(1);
        // Window flags are set only from API 19. From API 21 the status bar colour is also set to
        // transparent; API 19 and 20 add a flag instead.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.clearFlags(201326592);
            window.getDecorView().setSystemUiVisibility(1280);
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(Integer.MIN_VALUE);
                window.setStatusBarColor(0);
            } else {
                window.addFlags(67108864);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before KEY_RELOCK_ON_RETURN is read, so a disabled setting still uses up
        // this return. onStop clears it again.
        if (!LockerApplication.initialized) {
            LockerApplication.initialized = true;
            if (PrefsUtils.getBoolean2(PrefKeys.KEY_RELOCK_ON_RETURN, false)) {
                lockId = PrefsUtils.getInt2(PrefKeys.KEY_LOCK_ID, -1);
                lockType = PrefsUtils.getInt2(PrefKeys.KEY_LOCK_TYPE, 0);
                AppLockPasswordDetailsActivity.launch(FullscreenNeedPasswordActivity.this, lockId, true, requestCode1, lockType, true, true, true);
                FirebaseLogUtils.logEvent2("ShowPasswordForAppLock_后台进前台弹出密码验证");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirebaseLogUtils.endSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Switching between this app's own activities keeps it in the foreground, so the flag
        // stays set and no prompt is shown.
        if (!isAppInforeground()) {
            LockerApplication.initialized = false;
        }
        FirebaseLogUtils.startSession(this);
    }
}
