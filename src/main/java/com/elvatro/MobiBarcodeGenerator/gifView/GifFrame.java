/*
 * Holds one GIF frame's bitmap and delay, chained to the next frame through nextFrame.
 */
package com.elvatro.MobiBarcodeGenerator.gifView;

import android.graphics.Bitmap;

public class GifFrame
{
	public GifFrame(Bitmap im, int del)
	{
		image = im;
		delay = del;
		nextFrame = null;
	}
	
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame;
}
