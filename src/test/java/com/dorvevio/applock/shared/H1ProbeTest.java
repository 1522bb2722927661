package com.dorvevio.applock.shared;

import android.app.Activity;
import com.dorvevio.applock.utils.*;
import com.dorvevio.applock.base.FullscreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H1ProbeTest {
    public static class P extends FullscreenActivity { boolean j() { return isInternalJump(); } }
    @Test
    public void probe() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        System.out.println("PROBE usage=" + UsageStatsUtils.hasUsageStatsPermission(c) + " ops=" + AppOpsUtils.isAppOpsAllowed(c)
            + " status=" + AppOpsUtils.getAppOpsStatus(c) + " net=" + DisplayUtils.isNetworkAvailable(c)
            + " name=" + DisplayUtils.getAppName(c, c.getPackageName()) + " icon=" + DisplayUtils.getAppIcon(c, c.getPackageName())
            + " ver=" + DisplayUtils.getVersionName(c) + " realW=" + DisplayUtils.getRealWidth(c) + " avail=" + DisplayUtils.getAvailableScreenHeight(c)
            + " lockable(own)=" + DisplayUtils.isLockablePackage(c, c.getPackageName()));
        P p = Robolectric.buildActivity(P.class).setup().get();
        System.out.println("PROBE jump=" + p.j());
    }
}
