/*
 * A 1x1, unfocusable system window whose layout holds an AppCameraPreview, used to take intruder
 * photos with nothing visible. show() inflates the layout once, lets SysWindow post the add, and
 * registers a surface callback. Once the surface exists, the callback opens the front camera, sets
 * its orientation and sets the largest JPEG size. takePicture() then passes that camera to the
 * preview, which shoots, saves and records the intruder. When the surface is destroyed the camera
 * is released.
 */
package com.dorvevio.applock.features.intruder.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.privacy.applock.plus.R;

import java.io.IOException;
import java.util.List;

@SuppressLint("InflateParams")
public class AppCameraWindow extends SysWindow
{
    public SurfaceView preview;
    /**
     * Set by the surface callback; null before the surface exists and after it is destroyed.
     */
    private Camera     camera;

    private Context  windowContext;
    /**
     * Makes sure createView inflates the layout only once; it is set only after createView
     * succeeds.
     */
    private boolean viewCreated = false;
    private Camera.Parameters mParameters = null;

    public AppCameraWindow(Context context)
    {
        super(context);
        windowContext = context;
    }

    /**
     * Same mapping as the preview's: upright portrait gives 90, a quarter turn gives 0, and an
     * unknown value gives 0.
     */
    private int getDisplayRotation()
    {
        switch (windowManager.getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_0:
                return 90;
            case Surface.ROTATION_90:
                return 0;
            case Surface.ROTATION_180:
                return 270;
            case Surface.ROTATION_270:
                return 180;
        }
        return 0;
    }

    private void createView()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // A 1x1 window keeps a real surface for the camera while staying out of sight. Not
        // focusable, it leaves key input with the window behind it.
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.height = 1;
        layoutParams.width = 1;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // No parent is given because WindowManager attaches the view, using layoutParams.
        view = LayoutInflater.from(windowContext).inflate(R.layout.view_auto_takephoto, null);
        view.setFocusableInTouchMode(false);
        preview = view.findViewById(R.id.surfaceView);
    }

    private void ensureView()
    {
        try
        {
            // If inflation throws, the flag stays false and the next show() or hide() tries again.
            if (viewCreated == false)
            {
                createView();
                viewCreated = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void show()
    {
        if (viewCreated == false)
        {
            ensureView();
        }
        if (!isShowing())
        {
            // super.show() only posts the add. The holder callback registered below gets
            // surfaceCreated once the window is attached.
            super.show();
            preview.setVisibility(View.VISIBLE);
            SurfaceHolder holder = preview.getHolder();
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.setKeepScreenOn(true);
            holder.addCallback(new SurfaceCallback());
        }
    }
    
    @Override
    public void hide()
    {
        if (viewCreated == false)
        {
            ensureView();
        }
        if (isShowing())
        {
            // The preview is hidden before the removal is posted.
            preview.setVisibility(View.INVISIBLE);
            super.hide();
        }
    }

    /**
     * Takes one photo with the open front camera; the preview view (an AppCameraPreview) saves it
     * and records the intruder. Without an open camera nothing happens.
     */
    public void takePicture()
    {
        if (camera != null)
        {
            ((AppCameraPreview) preview).takePicture(camera);
        }
    }

    /**
     * Largest pixel area wins, and ties keep the earlier size; the list must not be empty.
     */
    private Size choosePictureSize(List<Size> list)
    {
        int size = 0;
        int width = list.get(0).width;
        int height = list.get(0).height;
        for (int i = 1; i < list.size(); i++)
        {
            if (width * height < list.get(i).width * list.get(i).height)
            {
                width = list.get(i).width;
                height = list.get(i).height;
                size = i;
            }
        }
        return list.get(size);
    }

    private void openCamera(SurfaceHolder holder)
    {
        CameraInfo info = new CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        // The first front-facing camera by index is opened; with none, camera stays null.
        for (int i = 0; i < numberOfCameras; i++)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
            {
                camera = Camera.open(i);
                try
                {
                    camera.setPreviewDisplay(holder);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                camera.startPreview();
                break;
            }
        }
    }

    private final class SurfaceCallback implements Callback
    {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            // Skipped when no front camera was opened.
            if (camera != null)
            {
                try
                {
                    mParameters = camera.getParameters();
                    mParameters.setPictureFormat(PixelFormat.JPEG);
                    List<Size> list = mParameters.getSupportedPictureSizes();
                    Size size = choosePictureSize(list);
                    mParameters.setPictureSize(size.width, size.height);
                    camera.setParameters(mParameters);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            try
            {
                // openCamera already starts the preview. With no front camera, the null camera
                // throws here and the exception is printed.
                openCamera(holder);
                camera.setDisplayOrientation(getDisplayRotation());
                camera.startPreview();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            if (camera != null)
            {
                // Nulling the field makes takePicture() do nothing until a new surface opens a
                // camera.
                camera.release();
                camera = null;
            }
        }

    }
}
