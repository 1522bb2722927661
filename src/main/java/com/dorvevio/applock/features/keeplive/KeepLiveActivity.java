/*
 * Opens a window of a single pixel in the top-left corner and hands the activity to
 * KeepLiveManager, which holds it and can finish it later. start is the only way in, and onCreate
 * shrinks the window before it registers.
 */
package com.dorvevio.applock.features.keeplive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * One-pixel activity that KeepLiveManager starts on screen off and finishes on screen on.
 */
public class KeepLiveActivity extends Activity {

    /**
     * Started from the application context, so it needs NEW_TASK.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, KeepLiveActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // With gravity START | TOP the x and y offsets count from the top-left corner, so 0,0 with
        // width and height 1 covers exactly one pixel there.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        // Registration comes last, so the manager only ever receives an activity whose window is
        // already shrunk.
        KeepLiveManager.getInstance().setActivity(this);
    }
}
