/*
 * A surface view that shoots one front-camera photo and records it as an intruder. Built in code,
 * it opens the front camera when its surface is created, picks the largest JPEG size when the
 * surface changes, and releases the camera when the surface is destroyed. Inflated from a layout,
 * it is given an open camera instead. A shot hands the JPEG bytes to a worker thread, which
 * rotates the image, scales it to 30%, recompresses it to about 100 KiB, saves it in the theme
 * directory and adds an IntruderModel to IntruderManager.
 */
package com.dorvevio.applock.features.intruder.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.theme.parser.ThemeFileManager;
import com.dorvevio.applock.features.intruder.model.IntruderManager;
import com.dorvevio.applock.features.intruder.model.IntruderModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppCameraPreview extends SurfaceView implements Callback
{
    /**
     * Either opened in surfaceCreated or passed to takePicture(Camera); releaseCamera sets it back
     * to null.
     */
    private Camera camera;
    /**
     * Only the one-argument constructor sets this; releaseCamera uses it to unregister this view's
     * callback.
     */
    private SurfaceHolder holder;
    private Context context;
    
	@SuppressLint("SimpleDateFormat")
	private String getLongTime()
	{
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		return format.format(date);
	}
    
    /**
     * Maps display rotation to the clockwise degrees given to setDisplayOrientation. Upright
     * portrait gives 90 and a quarter turn gives 0; an unknown value gives 0.
     */
    private int getPreviewDegree()
    {
        switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation())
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

	@SuppressLint("SimpleDateFormat")
	private String getShortTime()
	{
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(date);
	}

    private final class PictureTakenCallback implements PictureCallback
    {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera)
        {
            try
            {
                Log.v("AppCameraPreview", "AppCameraPreviewonPictureTaken()");
                // Decoding and saving run off the callback thread; the thread holds its own
                // reference to the byte array.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        if (null != data && data.length != 0)
                        {
                            setIntruderModelByData(data);
                        }
                    }

                }).start();
                // The camera is released as soon as the worker starts, so each camera gives one
                // shot; later takePicture() calls do nothing until a camera is set again.
                releaseCamera();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
   
    @SuppressLint("SimpleDateFormat")
	private void setIntruderModelByData(byte[] data)
    {
		IntruderModel intruderModel = new IntruderModel();
        intruderModel.intruderLongTime = getLongTime();
        intruderModel.intruderShortTime = getShortTime();
		// The package name is read from a shared static field when the worker runs, not when the
		// shutter fires.
		intruderModel.intrudePackageName = PrefKeys.currentPackageName;
        // Photos are named img_ plus the current time in milliseconds, with a .jpg ending.
        intruderModel.photoFilePath = ThemeFileManager.getThemeDir() + 
            		"/img_"+System.currentTimeMillis()+".jpg";
        try 
        {
        	Bitmap bmp = decodeScaledBitmap(data);
        	byte[] jpegBytes = compressToJpeg(bmp);
			// The intruder is recorded only when saveFile reports success. A decode or compress
			// exception is printed and nothing is recorded.
			if (ThemeFileManager.saveFile(jpegBytes, intruderModel.photoFilePath))
			{
				IntruderManager.getInstance().addIntruder(intruderModel);	
			}
		} 
        catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Replaces any camera held before, then shoots with the new one.
     */
    public void takePicture(Camera camera)
    {
        this.camera = camera;
        takePicture();
    }

    public void takePicture()
    {
        try
        {
            if (camera != null)
            {
                // Passing no shutter or raw callbacks means only the JPEG callback is asked for.
                camera.takePicture(null, null, new PictureTakenCallback());
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        try
        {
			// If no front camera was opened, camera is null here; the exception is caught and
			// printed.
			Parameters parameters = camera.getParameters();
	        parameters.setPictureFormat(PixelFormat.JPEG);          
	        List<Size> list = parameters.getSupportedPictureSizes();
	        Size size = choosePictureSize(list);
	        parameters.setPictureSize(size.width,size.height);
	        camera.setParameters(parameters);
		}
        catch (Exception e)
        {
			e.printStackTrace();
		}
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try
        {
		
			// openCamera already starts the preview; orientation is set afterwards and the preview
			// is started again.
			openCamera(holder);
			camera.setDisplayOrientation(getPreviewDegree());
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
        try
        {
			releaseCamera();
		}
        catch (Exception e)
        {
			e.printStackTrace();
		}
		
    }

    /**
     * Returns the size with the largest pixel area; the list must not be empty. Ties keep the
     * earlier size because the comparison is strict: for 640x480, 1280x720 and 960x960 (307200,
     * 921600 and 921600 pixels) it returns 1280x720.
     */
    private Size choosePictureSize(List<Size> list)
    {
        int size = 0;
        int width = list.get(0).width;
        int height = list.get(0).height;
        for (int i = 1; i < list.size(); i++)
        {
            if (width*height < list.get(i).width*list.get(i).height)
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
        // Opens the first front-facing camera by index; with none, camera stays as it was.
        for (int i = 0; i < numberOfCameras; i++)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
            {
                camera = Camera.open(i);
                try
                {
                    // A failure here is only printed, and the preview is started anyway.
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

    public void releaseCamera()
    {
    	try
    	{
    		if (camera != null)
            {
            	// The preview callback is cleared before stopping and releasing. Nulling the field
            	// makes later takePicture() calls do nothing.
            	camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
    		// Only the code-built view has a holder; the layout-built one skips this step.
    		if (holder != null)
    		{
    			holder.removeCallback(AppCameraPreview.this);
    		}
    		
    	}
    	catch (Throwable e)
    	{
    		e.printStackTrace();
    	}
        
    }
    
	/** 
	 * 解码拍摄数据，并按屏幕方向旋转、缩小图片
	 */  
	@SuppressLint("DefaultLocale")
	private Bitmap decodeScaledBitmap(byte[] bytes)
	{  
		Bitmap bm=BitmapFactory.decodeByteArray(bytes,0,bytes.length);
		Matrix matrix = new Matrix();
        // Meizu devices not running Flyme OS 4 rotate by the preview degree as it is; all others
        // negate it, so upright portrait turns the image 90 degrees counter-clockwise.
        if(Build.BRAND.toLowerCase().contains("meizu")){
            if (Build.DISPLAY.startsWith("Flyme OS 4")) {
                matrix.setRotate(-getPreviewDegree());
            } else {
                matrix.setRotate(getPreviewDegree());
            }
        }else{
            matrix.setRotate(-getPreviewDegree());
        }
		// Scaling is applied after rotation, so a 1280x720 shot turned a quarter turn becomes
		// 216x384.
		matrix.postScale(0.3f, 0.3f);
		// Bytes that do not decode give a null bitmap. It is returned as null, compressToJpeg then
		// throws, and the caller catches the exception.
		if(bm!=null){
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		}
		return bm;  
	}
	
	private byte[] compressToJpeg(Bitmap bm)
	{
		int quality =  100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);  
		// Integer division lets anything below 101 KiB pass. For example, 103423 bytes gives 100
		// and stops the loop. Quality drops by 10 on each pass, down to 0.
		while ((baos.toByteArray().length/1024) > 100 && quality > 0)
		{
			quality -= 10;
			baos.reset();
			bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);  
		}
		// At quality 0 the bytes are returned even if they are still over the limit.
		return baos.toByteArray();
	}
	
    /**
     * Opens the front camera itself once its surface exists; the caller attaches it (1x1) to a
     * layout.
     */
    public AppCameraPreview(Context context)
    {
        this(context, null);
        // The holder and its callback are set only on this path, so only a code-built view opens a
        // camera by itself.
        holder = getHolder();
        holder.addCallback(this);
        // Older Android versions need this type for a camera preview; newer versions set it
        // themselves.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * As declared in view_auto_takephoto: AppCameraWindow owns the camera and hands it to
     * takePicture(Camera).
     */
    public AppCameraPreview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Kept so getPreviewDegree can reach the window service.
        this.context = context;
    }
}
