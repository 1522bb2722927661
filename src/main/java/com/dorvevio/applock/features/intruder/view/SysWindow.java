package com.dorvevio.applock.features.intruder.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * Wraps one overlay view added to and removed from the window manager on the main thread.
 */
public class SysWindow
{

    protected LayoutParams layoutParams;
    protected View         view;
    protected boolean      showing = false;
    protected WindowManager windowManager;
    protected Context context;
    /** 主线程handler */
    private Handler handler;

    protected SysWindow(Context context)
    {
    	this.context = context;
        // Adding and removing views must happen on the thread that owns them, so both go through
        // this main-looper handler.
        handler = new Handler(context.getMainLooper());
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
        layoutParams.type = LayoutParams.TYPE_PHONE;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        try
        {
            // The try block skips the orientation setting when this field is missing on the
            // running platform.
            layoutParams.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        catch (NoSuchFieldError e)
        {
            // do nothing
        }
    }

    public void hide()
    {
        Log.v("Locker.SysWindow", "Hide Window, has show = " + showing);
        // showing is set here, before the posted work runs, so a show still waiting in the handler
        // is followed by this removal, in order.
        if (showing)
        {
        	showing = false;
        	if (null != handler)
        	{
        		 handler.post(new Runnable()
                 {
                     @Override
                     public void run()
                     {
                         if (view != null && windowManager != null)
                         {
                             try
                             {
                                 windowManager.removeView(view);
                                 showing = false;
                             }
                             catch (Exception e)
                             {
                                 // A failed remove leaves the window counted as showing.
                                 showing = true;
                                 e.printStackTrace();
                             }
                         }
                     }
                 });
        	}
        }
    }

    public boolean isShowing()
    {
        return showing;
    }

    public void show()
    {
        Log.v("Locker.SysWindow", "Show Window , has show = " + showing);
        // showing is set at once, so a hide made before the posted add runs removes the window
        // after it. If addView throws, showing goes back to false and a later show() retries.
        if (!showing)
        {
            showing = true;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (view != null && windowManager != null && layoutParams != null)
                    {
                        try
                        {
                            windowManager.addView(view, layoutParams);
                            showing = true;
                        }
                        catch (Exception e)
                        {
                            showing = false;
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
