/*
 * Works only on Android bitmaps. overlay copies the code and paints a scaled logo onto the copy,
 * so both inputs stay unchanged. bitmapToGif streams frames through the Square gifencoder library.
 */
package com.elvatro.MobiBarcodeGenerator.gifEncoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Image helpers for the generated codes: a logo over the centre, and bitmaps into a GIF.
 */
public class ImageUtil {

	/** The logo fits in a square of this part of the code's side, small enough for level H. */
	private static final int LOGO_PART = 5;

	/**
	 * Returns a new bitmap: the code with the logo, scaled to fit, drawn over its centre.
	 */
	public static Bitmap overlay(Bitmap code, Bitmap logo) {
		Bitmap result = code.copy(Bitmap.Config.ARGB_8888, true);
		// Worked example: a 350×350 code gives a 70-pixel box. A 200×100 logo scales by min(0.35,
		// 0.7) = 0.35 to 70×35 and is placed at left 140, top 157.
		int box = Math.min(code.getWidth(), code.getHeight()) / LOGO_PART;
		float scale = Math.min((float) box / logo.getWidth(), (float) box / logo.getHeight());
		int width = Math.round(logo.getWidth() * scale);
		int height = Math.round(logo.getHeight() * scale);
		int left = (code.getWidth() - width) / 2;
		int top = (code.getHeight() - height) / 2;
		new Canvas(result).drawBitmap(logo, null, new Rect(left, top, left + width, top + height), null);
		return result;
	}

	/**
	 * Writes one looping GIF, each bitmap a frame of the first one's size shown delay ms. A failed
	 * write leaves what was written so far.
	 */
	public static void bitmapToGif(Bitmap[] frames, OutputStream out, int delay) {
		// An empty frames array throws here, before anything is written.
		int width = frames[0].getWidth();
		int height = frames[0].getHeight();
		try {
			GifEncoder encoder = new GifEncoder(out, width, height, 0);
			ImageOptions options = new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS);
			// One pixel buffer serves every frame. Each frame must be at least as large as the
			// first, or getPixels throws.
			int[] pixels = new int[width * height];
			for (Bitmap frame : frames) {
				frame.getPixels(pixels, 0, width, 0, 0, width, height);
				encoder.addImage(pixels, width, options);
			}
			// out is never closed here, so the caller keeps ownership of the stream.
			encoder.finishEncoding();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
