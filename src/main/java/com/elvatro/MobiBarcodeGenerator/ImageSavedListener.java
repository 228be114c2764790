package com.elvatro.MobiBarcodeGenerator;

/**
 * 
 * Run a certain task when the images are saved.
 *
 */
public interface ImageSavedListener {
	/**
	 * This method is invoked when images are saved.
	 * @param reply The information about the task when the files are saved.
	 */
	public void savingComplete(int reply, String filePath);
}
