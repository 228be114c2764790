/*
 * Checks the GIF decoder and view on a small hand-built GIF. The first test runs GifDecoder
 * synchronously, records each callback and maps a false status to -2. It then walks the frames
 * from getFrames through nextFrame and compares pixels with the pattern the GIF comment gives. The
 * second draws into a bitmap twice: the whole GIF leaves its first pixel on the canvas, while the
 * first 60 bytes draw nothing.
 */
package com.elvatro.MobiBarcodeGenerator.gifView;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GifViewTest {

	private static final int[] COLOURS = {Color.BLACK, Color.WHITE, Color.RED, Color.BLUE};

	/**
	 * A 4x8 GIF of two frames. The first, interlaced in the global colour table and shown 200 ms:
	 * row y in COLOURS[y % 4], its last column one colour on. The second, 2x2 at (1, 2), in a local
	 * table whose index 0 is transparent and index 1 green: green on one diagonal.
	 */
	private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhBAAIAIEAAAAAAP////8AAAAA/yH5BAAUAAAALAAAAAAEAAgAQAINhGMQwsMygoRjqFltAQAh+QQBAAAAACwBAAIAAgACAIAAAAAA/wACA0QCBQA7");

	@Test
	public void decodesInterlacingLocalTablesAndTransparency() {
		List<Integer> reported = new ArrayList<Integer>();
		GifDecoder decoder = new GifDecoder(GIF, (status, frameIndex) -> reported.add(status ? frameIndex : -2));
		decoder.run();
		// Two frames reported as they are decoded, then a last call with index -1, all with a true
		// status, since a false one would have added -2.
		assertEquals(List.of(0, 1, -1), reported);
		GifFrame first = decoder.getFrames();
		assertEquals(200, first.delay);
		for (int y = 0; y < 8; y++) {
			// Row 5, for example, gives 5 % 4 = 1: white in column 0 and red in column 3. Checking
			// all eight rows shows the interlaced row order was undone.
			assertEquals(COLOURS[y % 4], first.image.getPixel(0, y));
			assertEquals(COLOURS[(y + 1) % 4], first.image.getPixel(3, y));
		}
		Bitmap second = first.nextFrame.image;
		// Index 0 of the second frame is transparent, so (1, 2) keeps row 2's red and (2, 3) keeps
		// row 3's blue from the first frame.
		assertEquals(COLOURS[2], second.getPixel(1, 2));
		assertEquals(Color.GREEN, second.getPixel(2, 2));
		assertEquals(Color.GREEN, second.getPixel(1, 3));
		assertEquals(COLOURS[3], second.getPixel(2, 3));
		assertNull(first.nextFrame.nextFrame);
	}

	@Test
	public void bytesThatAreNotAWholeGifShowNothing() {
		GifView view = new GifView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		// Gives the view the GIF's own 4x8 size, so the pixels drawn line up with the bitmap's.
		view.layout(0, 0, 4, 8);
		Bitmap shown = Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888);
		view.setGifImage(GIF);
		view.draw(new Canvas(shown));
		assertEquals(Color.BLACK, shown.getPixel(0, 0));

		// Clearing to transparent keeps the black from the first draw from passing the second
		// check.
		shown.eraseColor(0);
		view.setGifImage(Arrays.copyOf(GIF, 60));
		view.draw(new Canvas(shown));
		assertEquals(0, shown.getPixel(0, 0));
	}
}
