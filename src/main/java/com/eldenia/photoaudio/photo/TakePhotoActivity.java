/*
 * A camera screen built on the legacy android.hardware.Camera API. onResume opens the camera, and
 * surfaceCreated sets picture size, preview size and display rotation, then starts the preview.
 * The shot button triggers autofocus and then capture. onPictureTaken writes the JPEG to
 * outputFile, rotates it by rAngle, rewrites it and returns RESULT_OK. onPause releases the camera
 * and sets the field to null, so each callback checks for null.
 */
package com.eldenia.photoaudio.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldenia.photoaudio.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

@SuppressLint("Deprecation")
public class TakePhotoActivity extends JavadActivity implements SurfaceHolder.Callback2, View.OnClickListener,Camera.PictureCallback,Camera.PreviewCallback,Camera.AutoFocusCallback
{
    public Camera camera;
    
    public ImageView shotBtn;
    public SurfaceView preview;
    public SurfaceHolder surfaceHolder;
	public File outputFile;
	
	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		// Without the "FileName" extra, outputFile stays null.
		if(getIntent().hasExtra("FileName")) {
			Uri data = getIntent().getParcelableExtra("FileName");
			// Only the Uri's path part is used as a file system path.
			outputFile = new File(data.getPath());
		}
		setContentView ( R.layout.activity_camera );

		preview=(SurfaceView)findViewById(R.id.SurfaceView01);
		surfaceHolder=preview.getHolder();
		surfaceHolder.addCallback(this);

		shotBtn=(ImageView)findViewById(R.id.button01);
		shotBtn.setOnClickListener(this);

	}
	
	@Override
	public void onPause(){
		super.onPause();
		if(camera!=null)
		{
			// The preview callback is cleared before stopping and releasing, so no frame is
			// delivered to a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera=null;
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Camera.open() opens the first back-facing camera and returns null when the device has
		// none.
		camera=Camera.open();
	}
	
	//-------------------------------------------------------------------

	@Override
	public void onAutoFocus(boolean success, Camera camera) 
	{
		// A picture is taken only after focus succeeds; a failed focus takes no picture.
		if (success) 
		{
			if(camera!=null)
			{
				try {
					// Only the JPEG callback is passed, so onPictureTaken receives compressed JPEG
					// bytes.
					camera.takePicture(null, null, null,this);
				}
				catch (Exception ee) {
					ee.printStackTrace();
				}
			}
       	}
		
	}
	
	//-------------------------------------------------------------------
	public int rAngle;
	/**
	 * Returns early when the camera is not open yet. If setPreviewDisplay fails, the error is only
	 * printed and configuration continues.
	 */
	@Override
	public void surfaceCreated ( SurfaceHolder holder )
	{
		if(camera==null)
			return;
		try 
		{	    
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters==null) return;
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        Camera.Size size=null; 
        parameters = camera.getParameters();
        if (parameters==null) return;
        parameters.setJpegQuality(75);
        if (sizes != null && sizes.size() > 0) {
	        // Uses the last entry of the supported list; which size that is depends on the order
	        // the device reports.
	        size = sizes.get(sizes.size()-1);
	        Log.d("", "initCameraImageSize: width  = " + size.width + " height = " + size.height);
	        parameters.setPictureSize(size.width, size.height);
        }
        if(preview==null)
        	return;
        int width=preview.getWidth();
        int height=preview.getHeight();
        int previewWidth = width;
        int previewHeight = height;
        if (size!=null)
        {
            // scale the preview by the ratio of picture aspect to view aspect
            double w = size.width;
            double h = size.height;
            // Example: a 4000x3000 picture gives mRatio 0.75. A portrait view of 1080x1920 gives
            // pRatio about 1.778, so the preview becomes 1080x810. A landscape view of 1920x1080
            // gives pRatio 0.5625, so the preview becomes 2560x1080.
            double mRatio = h / w;
            double pRatio = (double) height / width;
            if (width<height)
            {
                previewWidth = width;
                previewHeight = (int) ((height * mRatio) / pRatio);
            } else 
            {
                previewWidth = (int) ((width * mRatio) / pRatio);
                previewHeight = height;
            }
        }

        parameters.setPreviewSize(previewWidth, previewHeight);

        camera.setParameters(parameters);
        ViewGroup.LayoutParams params = preview.getLayoutParams();
        if (params==null) return;
        // degrees goes into rAngle, which rotates the on-screen preview and later the saved
        // bitmap. If the orientation is neither portrait nor landscape, rAngle keeps its previous
        // value, 0 at first.
        int degrees = 0;
        int rotate = 0;
        switch (this.getResources().getConfiguration().orientation)
        { 
	        case Configuration.ORIENTATION_PORTRAIT:
              rotate = this.getWindowManager().getDefaultDisplay().getRotation();
	          Log.d("tag", String.valueOf(rotate));
	          switch (rotate) 
	          {
                case Surface.ROTATION_90: degrees =  270; break;
                case Surface.ROTATION_180: degrees =  270; break;
                // In portrait, rotations 0 and 270 and any unknown value map to 90, while 90 and
                // 180 map to 270.
                default:
                case Surface.ROTATION_0: degrees =  90; break;
                case Surface.ROTATION_270: degrees =  90; break;	          
	          }
	          rAngle=degrees;
	          camera.setDisplayOrientation(degrees);
	        break;
	        case Configuration.ORIENTATION_LANDSCAPE:
                rotate = this.getWindowManager().getDefaultDisplay().getRotation();
	          Log.d("tag", String.valueOf(rotate));
	          switch (rotate) 
	          {
                case Surface.ROTATION_0: degrees =  0; break;
                case Surface.ROTATION_90: degrees =  0; break;
                // In landscape, rotations 0 and 90 map to 0, while 180, 270 and any unknown value
                // map to 180.
                default:
                case Surface.ROTATION_180: degrees =  180; break;
                case Surface.ROTATION_270: degrees =  180; break;
	          }
	          rAngle=degrees;
	          camera.setDisplayOrientation(degrees);
	        break;
        }

        // Both branches assign the same values, so the layout params always take the view's
        // current width and height.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
        {
            params.width=width;
            params.height=height;
        }
        else
        {
            params.height=height;
            params.width=width;
        }
        preview.setLayoutParams(params);
        camera.startPreview();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{

	}
	

	@Override
	public void surfaceDestroyed ( SurfaceHolder holder )
	{

	}
	
	@Override
	public void onClick ( View view )
	{
		if(view==shotBtn)
		{
			if(camera==null)
				return;
			try 
	        {
				// autoFocus reports through onAutoFocus later. If it throws, the picture is taken
				// right away without focusing.
				camera.autoFocus(this);
	        }
	        catch (Exception ee) 
	        {
	            ee.printStackTrace();
				camera.takePicture(null, null, null,TakePhotoActivity.this);
	        }

		}
	}
	
	//-------------------------------------------------------------------
	
	public void onPictureTaken(byte[] data, Camera camera)
	{
		try{
			// Creates a picStorage folder on external storage, but the image itself goes to
			// outputFile.
			File outputDir = new File(Environment.getExternalStorageDirectory(), "picStorage"); 
			if(!outputDir.exists()) {
                outputDir.mkdirs();
             }
			// First the camera JPEG is written as is; then it is decoded, rotated and recompressed
			// at quality 70 over the same file.
			OutputStream os = FileFunctions.newFileOutputStream(outputFile);
		    os.write(data);
		    os.close();
		    JavadRingtoneManager.getInstance().playSettingsRingtone("General.cameraSound");
		    Bitmap myBitmap = FileFunctions.decodeBitmapFile(outputFile);
		    Matrix matrix = new Matrix();
		    matrix.postRotate(rAngle);
		    // With filter true the rotation is smoothed; a 90 or 270 degree turn swaps width and
		    // height.
		    myBitmap=Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
			OutputStream fout = FileFunctions.newFileOutputStream(outputFile);
			Bitmap.CompressFormat format =Bitmap.CompressFormat.JPEG;
			myBitmap.compress(format, 70, fout);
			fout.close();
		}
		catch (Exception ee)
		{
			
		}
		// Any exception in the save block is swallowed, so the flow continues here either way. The
		// preview restarts, closeActivity runs and RESULT_OK is returned.
		camera.startPreview();
		closeActivity();
		// The result intent carries no data; the caller reads the file it passed in "FileName".
		Intent AutoBundle = new Intent();
		setResult(RESULT_OK,AutoBundle);
		finish();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) 
	{
		
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) 
	{
		
	}


}
