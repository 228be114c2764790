/*
 * Writes an image to a file on a background thread and reports the outcome to a listener on the UI
 * thread. The caller sets the format and source with setImageViewToSave before execute, and passes
 * the folder and file name as the two parameters. png and every format other than gif need a
 * Bitmap, which is compressed; gif takes the source as ready-made bytes. doInBackground returns
 * SAVED or SAVE_ERROR, and onPostExecute hands that code and the file's absolute path to the
 * listener.
 */
package com.elvatro.MobiBarcodeGenerator;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveToDiskTask extends AsyncTask<String, Integer, Integer>{
	private static final String TAG = "SaveToDiskTask";
	
	private ImageSavedListener mSavedListener;
	private String mFilePath;
	
	private Object mSource;
	private String mFormat;
	
	public final static int SAVED = 500;
	public final static int SAVE_ERROR = 501;
	public final static int SAVED_AND_EXIT = 504;
	
	/**
	 * Must be called before execute, because saveFile reads both fields.
	 */
	public void setImageViewToSave(String format, Object source) {
		this.mSource = source;
		this.mFormat = format;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		// params[0] is the folder and params[1] is the file name.
		if (saveFile(params[0], params[1])) {
			Log.i(TAG, "Image Saved Successfully!!!");
			return SAVED;
		} else {
			return SAVE_ERROR;
		}
	}
	@Override
    protected void onPostExecute(Integer result) {        
		Log.i(TAG, "---onPostExecute---result: " + result);
		// Locks on the task, as setImageSavedListener does, so the listener is set and read under
		// the same monitor. mFilePath stays null if the folder step failed.
		synchronized (this) {
			if (mSavedListener != null) {
				mSavedListener.savingComplete(result, mFilePath);
			}
        }
    }
	
	private boolean saveFile(String folderName, String fileName) {
		boolean isSucceed = false;
		File file;
		
		/* make sure the folder is available */
		File folder = new File(folderName);
		try {
			// Creates missing folders; an exception here ends the save as a failure before any
			// path is recorded.
			if(!folder.exists() || !folder.isDirectory())
		    {
				folder.mkdirs();
		    }
			file = new File(folder, fileName);
		} catch (Exception e) {
			Log.i(TAG, "*** make directory error! ***");
			return isSucceed;
		}
		// Recorded before encoding, so the listener gets the path even when a later step fails.
		mFilePath = file.getAbsolutePath();

		byte[] imageData = null;
		ByteArrayOutputStream compressedBytes = new ByteArrayOutputStream();
		
		// Quality 80 only affects JPEG; PNG is lossless and ignores it.
		if(mFormat.equals("png")) {
			if (mSource instanceof Bitmap) {
				((Bitmap)mSource).compress(Bitmap.CompressFormat.PNG, 80, compressedBytes);
				imageData = compressedBytes.toByteArray();
			} else {
				return isSucceed;
			}
		} else if (mFormat.equals("gif")) {
			
			imageData = (byte[])mSource;
		} else {
			if (mSource instanceof Bitmap) {
				((Bitmap)mSource).compress(Bitmap.CompressFormat.JPEG, 80, compressedBytes);
				imageData = compressedBytes.toByteArray();
			} else {
				return isSucceed;
			}
		}

		// Empty data writes nothing and counts as a failure. try-with-resources closes the stream
		// whether the write succeeds or throws.
		if (imageData.length > 0) {
			try (FileOutputStream fout  = new FileOutputStream(file)) {
				fout.write(imageData);
				fout.flush();
				isSucceed = true;
			} catch (IOException e) {
				Log.e(TAG, "Error writing file");
				e.printStackTrace();
			}
		}
		return isSucceed;
	}
	
	/**
	 * Set the listener to run the task when the saving process is complete.
	 */
	public void setImageSavedListener(ImageSavedListener listener) {
		synchronized (this) {
			mSavedListener = listener;
		}
	}
}
