/*
 * Base for full-screen screens that ask for the lock password again when the app comes back to the
 * foreground. onStop clears the static LockerApplication.initialized flag unless isInternalJump()
 * reports a move inside the app. The next onResume sets the flag and, if KEY_RELOCK_ON_RETURN is
 * on, opens AppLockPasswordDetailsActivity with the stored lock style and theme. onActivityResult
 * chains the follow-up screens by request code, and onStart and onStop bracket an analytics
 * session.
 */
package com.dorvevio.applock.base;

import android.content.Intent;

import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.AppLockPasswordDetailsActivity;
import com.dorvevio.applock.features.applock.activity.AppLockSetUpActivity;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

public class FullscreenNeedPasswordActivity extends FullscreenActivity {

    /**
     * Three distinct request codes that onActivityResult uses to tell which password screen
     * returned.
     */
    private int requestCode1 = 0x03E9;
    private int requestCode2 = 0x03EA;
    private int requestCode3 = 0x03EB;
    private int lockStyle;
    private int themeId;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the requestCode2 screen leads on to a details screen, reported back under
        // requestCode3, with the second flag false.
        if (requestCode == requestCode2 && resultCode == RESULT_OK) {
            AppLockPasswordDetailsActivity.launch(FullscreenNeedPasswordActivity.this, lockStyle, false, requestCode3, themeId, true, true, true);
        } else if ((requestCode == requestCode1 && resultCode == RESULT_OK) || (requestCode == requestCode3 && resultCode == RESULT_OK) || requestCode == AppLockSetUpActivity.passwordRequestCode) {
            // nothing to do for these results
        } else if (requestCode == requestCode2) {
            // Defaults are -1 for the lock style and 0 for the theme id when nothing is stored.
            lockStyle = PrefsUtils.getInt2(PrefKeys.KEY_LOCK_ID, -1);
            themeId = PrefsUtils.getInt2(PrefKeys.KEY_LOCK_TYPE, 0);
            // Any non-OK result from the requestCode2 screen reloads the stored values and opens
            // the password check again, as onResume does.
            AppLockPasswordDetailsActivity.launch(FullscreenNeedPasswordActivity.this, lockStyle, true, requestCode1, themeId, true, true, true);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static, so every subclass shares it; only the first resume after a
        // flag-clearing onStop checks the preference.
        if (!LockerApplication.initialized) {
            LockerApplication.initialized = true;
            if (PrefsUtils.getBoolean2(PrefKeys.KEY_RELOCK_ON_RETURN, false)) {
                lockStyle = PrefsUtils.getInt2(PrefKeys.KEY_LOCK_ID, -1);
                themeId = PrefsUtils.getInt2(PrefKeys.KEY_LOCK_TYPE, 0);
                AppLockPasswordDetailsActivity.launch(FullscreenNeedPasswordActivity.this, lockStyle, true, requestCode1, themeId, true, true, true);
                FirebaseLogUtils.logEvent2("ShowPasswordForAppLock_后台进前台弹出密码验证");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirebaseLogUtils.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop caused by moving to another screen of the app keeps the flag set, so that
        // screen's onResume does not prompt.
        if (!isInternalJump()) {
            LockerApplication.initialized = false;
        }
        FirebaseLogUtils.endSession(this);
    }
}
