package com.Bramerel;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

//Activity class to show native picker UI. It returns a photo to a Unity C#'s callback
public class PhotoPicker extends Activity {
	
	public static final String TAG = "Photo";
	
	//Unity C#'s game object name that receives the callbacks
	static String m_CallbackGameObjectName;
	
	//Maximum image size we handle
	static final int MAX_IMAGE_SIZE = 1024;
	
	//Request code for the image chooser
	private static final int REQUEST_SELECT_PICTURE = 0x0001;
	
	//A bitmap that represent currently chosen photo, to be used in PhotoModuleBindTexture(...).
	//Cleared after being bound
	static Bitmap m_CurrentChosenBitmap;
	
	//----------------------------//
	//------ Public members ------//
	//----------------------------//
	
	/**
	 * This bind current chosen bitmap to a given texture id
	 */
	static void PhotoModuleBindTexture(int textureID, int width, int height) {
		
		// The bitmap is dropped even when nothing was bound, so each chosen photo can be uploaded
		// at most once.
		if(m_CurrentChosenBitmap != null) {
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textureID);
			// This writes into an existing texture at offset 0,0, so the texture must already be
			// at least as large as the bitmap.
			GLUtils.texSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0,0, m_CurrentChosenBitmap);
			
		}
		m_CurrentChosenBitmap = null;
	}
	
	public static void ChoosePhoto() {
		Intent intent = new Intent(UnityPlayer.currentActivity, PhotoPicker.class);
		UnityPlayer.currentActivity.startActivity(intent);
	}
	
	public static void RegisterPhotoPickerCallbacks(String _CallbackGameObjectName) {
		m_CallbackGameObjectName = _CallbackGameObjectName;
	}
	
	
	//----------------------------//
	//------ Private methods -----//
	//----------------------------//
	
	/**
	 * Flip bitmap vertically
	 */
	private Bitmap FlipImageOnYAxis(Bitmap bitmap) {
	    Matrix matrix = new Matrix();
	    // A y scale of -1 reverses the row order, so the bitmap's first row ends up last for the
	    // texture upload.
	    matrix.postScale(1.0f, -1.0f);
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}   
	
	/**
	 * Returns image path from a given uri.
	 * @return a string containing image path on disk, or the uri's path if the query gave no cursor.
	 */
	 private String GetImagePath(Uri uri) {
		 String[] projection = {MediaStore.Images.Media.DATA};
	     Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
	     if(cursor!=null) {
	            try {
	                //Image on disk
	                cursor.moveToFirst();
	                // This throws when the DATA column is absent, and the caller's catch then cancels.
	                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                return cursor.getString(column_index);
	            } finally {
	                cursor.close();
	            }
	     }
	     
	     //No cursor: fall back to the uri's own path
	     return uri.getPath();
	 }
	 
	 /**
	  * Load a picasa image from gallery.
	  */
	 private void LoadPicasaImageFromGallery(final Uri uri) {
		 String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
	     Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
	     if(cursor!=null) {
	            cursor.moveToFirst();
	            //If the DISPLAY_NAME column exists, load the bitmap on a background thread
	            if(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME) != -1) {
	        	    new Thread(new Runnable() {
				        @Override
				        public void run() {
				        	try{
				                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				                // This runs on the worker thread, so the Unity message and
				                // finish() are issued from that thread.
				                OnImageLoaded(bitmap);			        		
				        	} catch(Exception e) {
				        		e.printStackTrace();
				        		OnCancelPicker();
					        }
					 }
	        	    }).start();
	            } else {
		        	OnCancelPicker();
	            }
	            // The worker thread reads only the uri, so closing the cursor here does not affect
	            // it.
	            cursor.close();
	     } else {
	    	 OnCancelPicker();
	     }
	 }
	
	 
	 /**
	   * Asynchronously start an image picker UI.
	   */
	void ShowPicker() {
		Intent intent = new Intent();
		// filter to only show images
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, ""), REQUEST_SELECT_PICTURE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		// This stays true unless a load path was started, so a non-OK result or any exception
		// sends exactly one cancel.
		boolean cancel = true;
		if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_PICTURE) {
		    try {
		    	//Get the uri of the selected file 
		        final Uri uri = result.getData();
		        
		        //Try get image path
		        String path = GetImagePath(uri);
		        
		        //Local image
                if(path != null) {
		        	// If decoding fails, OnImageLoaded throws on the null bitmap, and the catch
		        	// below turns that into a cancel.
		        	Bitmap bitmap = BitmapFactory.decodeFile(path);
					OnImageLoaded(bitmap);
					cancel = false;
                } else {
                	//Cloud image
        			LoadPicasaImageFromGallery(uri);
            		// The cloud path sends its own cancel on failure, so none is sent here.
            		cancel = false;
                }
		    } catch(Exception e) {
		        Log.w(TAG, e.toString());
		    }
	    }
		
		//Cancel image picker
		if(cancel) {
			OnCancelPicker();
		}
	}
	
	/**
	 * Called when photo picker canceled.
	 */
	private void OnCancelPicker() {
		// RegisterPhotoPickerCallbacks must have run first, because this name addresses every
		// message.
		UnityPlayer.UnitySendMessage(m_CallbackGameObjectName, "ChoosePhotoCancel", "");
		finish();
	}
	
	/*
	 * Called when image loaded, this flip image on y-axis if need before bind it to unity texture2d.
	 */
	private void OnImageLoaded(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		
		//Resize image if it exceeds the maximum size we handle
		if(width > MAX_IMAGE_SIZE ||
		   height > MAX_IMAGE_SIZE) {
			int biggestSize = height;
			if(height < width) {
				biggestSize = width;
			}
			// The longer side becomes 1024. For example, 3000x2000 gives a factor of about 0.3413,
			// which yields 1024x682.
			float factor = (float)MAX_IMAGE_SIZE / biggestSize;
			
			// The compound assignment truncates the float product back to int.
			width *= factor;
			height *= factor;
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			m_CurrentChosenBitmap = FlipImageOnYAxis(scaledBitmap);
		} else {
			m_CurrentChosenBitmap = FlipImageOnYAxis(bitmap);
		}
		
		//Notify
		UnityPlayer.UnitySendMessage(m_CallbackGameObjectName, "ChoosePhotoSucceed", width +";"+ height);
		
		//Finish serving
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity exists only to host the chooser, so the picker opens right away.
		ShowPicker();
	}

}
