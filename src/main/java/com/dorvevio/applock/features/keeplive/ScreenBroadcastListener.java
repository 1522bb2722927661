package com.dorvevio.applock.features.keeplive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listener for the events when the screen lights on or off.
 */
public class ScreenBroadcastListener {
    private Context context;
    private ScreenReceiver receiver;
    private ScreenStateListener callback;

    /**
     * Default constructor of ScreenBroadcastListener.
     *
     * @param context Context object
     */
    public ScreenBroadcastListener(Context context) {
        // The application context is kept so the registered receiver does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.receiver = new ScreenReceiver();
    }

    /**
     * Sets the listener
     *
     * @param listener Listener instance
     */
    public void setListener(ScreenStateListener listener) {
        this.callback = listener;
        // The receiver is registered only once a callback is set, so onReceive always has one to
        // call.
        registerScreenReceiver();
    }

    /**
     * Registers the specific broadcast to intercept the screen actions.
     */
    private void registerScreenReceiver() {

        // Screen on and off broadcasts are only delivered to receivers registered at runtime, so
        // they cannot be declared in the manifest.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        context.registerReceiver(receiver, filter);
    }

    /**
     * Interface about the events of screen action.
     */
    public interface ScreenStateListener {

        /**
         * Invoke when screen turns on.
         */

        void onScreenOn();

        /**
         * Invoke when screen turns off.
         */
        void onScreenOff();
    }

    private class ScreenReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {

            action = intent.getAction();


            // Only the two screen actions are forwarded; any other action is ignored.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                callback.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                callback.onScreenOff();
            }
        }
    }
}
