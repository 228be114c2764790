/*
 * End-to-end Robolectric tests of the main activity using the TestSupport helpers. Each test types
 * text, generates a code and decodes the shown picture back into its text plus a second value.
 * That second value is L for a plain code and H once a logo is drawn. Settings change either
 * through choose, which goes through the settings screen, or by writing image_path straight into
 * the default preferences before generating.
 */
package com.elvatro.MobiBarcodeGenerator;

import static com.elvatro.MobiBarcodeGenerator.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.elvatro.MobiBarcodeGenerator.gifView.GifView;
import com.google.chart.ChartServer;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobiBarcodeGeneratorTest {

	@Test
	public void generatesTypedTextLocallyAtTheSizeOfTheSettings() throws Exception {
		MobiBarcodeGenerator activity = start();
		generate(activity, "hello world");
		assertEquals(350, shownCode(activity).getWidth());
		assertArrayEquals(new String[] {"hello world", "L"}, decode(shownCode(activity)));

		// Size index 1 gives a 230-pixel code, and the non-ASCII text must survive the round trip.
		choose(R.string.list_preference_qrcodesize, 1);
		generate(activity, "移动应用 230");
		assertEquals(230, shownCode(activity).getWidth());
		assertEquals("移动应用 230", decode(shownCode(activity))[0]);
	}

	@Test
	public void emptyOrTooLongTextGivesNoCode() throws Exception {
		MobiBarcodeGenerator activity = start();
		generate(activity, "");
		assertEquals("请输入...", ShadowToast.getTextOfLatestToast());
		// Empty input only toasts and opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 8000 characters exceed what one QR code can hold, and the failure is reported in a
		// dialog rather than a toast.
		generate(activity, "x".repeat(8000));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("GOOGLE API"));
	}

	@Test
	public void logoIsDrawnOverTheCentreAndTheCodeStillReads() throws Exception {
		MobiBarcodeGenerator activity = start();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("image_path", logoFile()).commit();
		generate(activity, "with a logo");
		assertEquals(LOGO_COLOR, centre(shownCode(activity)));
		assertArrayEquals(new String[] {"with a logo", "H"}, decode(shownCode(activity)));
	}

	@Test
	public void gifFormatAnimatesThePlainCodeThenTheCodeWithTheLogo() throws Exception {
		MobiBarcodeGenerator activity = start();
		choose(R.string.image_format_preference, 2);
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("image_path", logoFile()).commit();
		generate(activity, "gif text");
		GifView gifView = (GifView) activity.findViewById(R.id.gifBarcode);
		// The GIF format shows the GifView and hides the still image view.
		assertEquals(View.VISIBLE, gifView.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageBarcode).getVisibility());
		assertEquals(120, gifView.getWidth());
		// Each one-second idle of the main looper is expected to run exactly one frame step. The
		// two frames alternate, so the third check sees the plain code again.
		for (boolean withLogo : new boolean[] {false, true, false}) {
			Bitmap shown = Bitmap.createBitmap(gifView.getWidth(), gifView.getHeight(), Bitmap.Config.ARGB_8888);
			gifView.draw(new Canvas(shown));
			assertEquals(withLogo, centre(shown) == LOGO_COLOR);
			assertEquals("gif text", decode(shown)[0]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}

		choose(R.string.image_format_preference, 1);
		generate(activity, "png text");
		// Switching back to a still format hides the GifView again.
		assertEquals(View.INVISIBLE, gifView.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageBarcode).getVisibility());
		assertEquals("png text", decode(shownCode(activity))[0]);
	}

	@Test
	public void googleChartApiDrawsTheRequestedCode() throws Exception {
		// ChartServer answers the chart requests on local port 80. Stopping it in finally frees
		// the port whatever the asserts do.
		HttpServer server = ChartServer.start(80);
		try {
			MobiBarcodeGenerator activity = start();
			choose(R.string.list_preference_API_type, 1);
			// Size index 0 gives a 120-pixel code.
			choose(R.string.list_preference_qrcodesize, 0);
			generate(activity, "chart one");
			assertEquals(120, shownCode(activity).getWidth());
			assertArrayEquals(new String[] {"chart one", "L"}, decode(shownCode(activity)));

			// With a logo stored, the chart picture gets it too, and the code is read at level H.
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("image_path", logoFile()).commit();
			generate(activity, "chart two");
			assertEquals(LOGO_COLOR, centre(shownCode(activity)));
			assertArrayEquals(new String[] {"chart two", "H"}, decode(shownCode(activity)));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unreachableChartServerShowsTheGoogleErrorDialog() throws Exception {
		// No server is started here, so the request fails and a dialog with the expected network
		// message appears.
		MobiBarcodeGenerator activity = start();
		choose(R.string.list_preference_API_type, 1);
		generate(activity, "no server");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("网络连接"));
	}
}
