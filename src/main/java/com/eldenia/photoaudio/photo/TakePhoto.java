/*
 * Launches the system camera with ACTION_IMAGE_CAPTURE, request code 3, so it writes a photo into
 * a given file. The file is shared through a FileProvider whose authority is the package name plus
 * ".provider". The target is kept in the static _photoFile, so the caller can read it back with
 * getPhotoFile when the result arrives and reset it with clearPhotoFile.
 */
package com.eldenia.photoaudio.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public abstract class TakePhoto {
	public static File _photoFile = null;
	public static void takePhoto(Activity activity, File tempPhotoFile) {
		_photoFile = tempPhotoFile;
	    try {
	    	// Installs a default VM policy, replacing any StrictMode VM checks set earlier for the
	    	// process.
	    	StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
	    	StrictMode.setVmPolicy(builder.build());
	    	Intent ittent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	    	ittent.putExtra(MediaStore.EXTRA_OUTPUT,FileProvider.getUriForFile(activity,getApplicationId(activity) + ".provider", tempPhotoFile));
	        activity.startActivityForResult(ittent, 3);
	    } catch (Exception e) {
	        // Any failure, for example FileProvider rejecting a file outside its configured paths,
	        // is shown as a long toast. _photoFile stays set.
	        e.printStackTrace();
	        Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
	    }
	}
	
    public static String getApplicationId(Activity activity) {
        try {
            return activity.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the authority built in takePhoto becomes just ".provider".
        return "";
    }
	public static void clearPhotoFile(){
		_photoFile = null;
	}
	public static File getPhotoFile(){
		return _photoFile;
	}
}
