/*
 * Drives the app under Robolectric the way a user would, and reads back what it draws. launch
 * points the app's static save folders at external storage before building the main activity, and
 * start wraps it. generate types and clicks, then waits in finishTasks, which blocks on the
 * AsyncTask serial executor and then drains the main looper so that posted results reach the
 * views. choose, click and act open dialogs and pick items, each followed by idle, so the dialog
 * has been shown before getLatestAlertDialog reads it. decode and centre read pictures back:
 * decode gives the QR text and level, and centre gives the middle pixel, which tests compare with
 * LOGO_COLOR from logoFile.
 */
package com.elvatro.MobiBarcodeGenerator;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests do as a user of the app, and how they read its pictures. */
final class TestSupport {

	/**
	 * Opaque red in ARGB (alpha FF, red FF, no green or blue), the colour logoFile fills with, so
	 * a test can spot the logo by comparing a pixel with it.
	 */
	static final int LOGO_COLOR = 0xFFFF0000;

	/** Reads the QR code in the bitmap back: its text, then its error correction level. */
	static String[] decode(Bitmap bitmap) throws Exception {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Row-major ARGB, one int per pixel; with stride equal to width the rows are packed with
		// no gap, so a 200x200 bitmap fills 40000 ints.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// HybridBinarizer turns the luminance into black and white, and TRY_HARDER makes ZXing
		// search more thoroughly. A picture with no readable code makes decode throw rather than
		// return.
		Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
				Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE));
		// For QR codes ZXing stores the level as its letter, such as "M", which is why the cast to
		// String holds.
		return new String[] {result.getText(), (String) result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL)};
	}

	/** Lets the AsyncTasks started so far end on their background thread, then runs what they posted. */
	static void finishTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one job at a time in the order submitted, so this countDown runs
		// only after every task queued before it has left doInBackground.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Waits at most 60 seconds; the result of await is not checked, so a task still running
		// then does not hang the test.
		done.await(60, TimeUnit.SECONDS);
		// onPostExecute results are posted to the main looper and reach the views only once the
		// test thread drains it.
		idle();
	}

	static void idle() {
		// Runs, on the test thread, every message already due on the main looper, such as click
		// results and dialog shows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the main screen, saving under the host's external storage. */
	static ActivityController<MobiBarcodeGenerator> launch() {
		// These are static, so they must be set before setup runs onCreate, and they stay set for
		// any later activity in the same test.
		MobiBarcodeGenerator.ROOT_DIR = new File(Environment.getExternalStorageDirectory(), "sampleco").getPath();
		MobiBarcodeGenerator.TMP_DIR = MobiBarcodeGenerator.ROOT_DIR + "/.tmp_sampleco";
		// setup takes the activity through create, start and resume to visible, so its views exist
		// on return.
		return Robolectric.buildActivity(MobiBarcodeGenerator.class).setup();
	}

	static MobiBarcodeGenerator start() {
		return launch().get();
	}

	/** Types the text and presses generate; the generation has ended on return. */
	static void generate(MobiBarcodeGenerator activity, String text) throws InterruptedException {
		((EditText) activity.findViewById(R.id.editText1)).setText(text);
		activity.findViewById(R.id.button1).performClick();
		finishTasks();
	}

	/** The picture that imageBarcode shows. */
	static Bitmap shownCode(MobiBarcodeGenerator activity) {
		// Assumes the view holds a BitmapDrawable; before any code has been shown, getDrawable may
		// be null and this throws.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageBarcode)).getDrawable()).getBitmap();
	}

	/** Opens the settings screen and picks the item of the list or colour preference under the key. */
	static PreferenceActivity choose(int key, int item) {
		// A fresh settings activity on every call, so nothing from an earlier choose is still
		// open.
		PreferenceActivity settings = Robolectric.buildActivity(BarcodeGeneratorSetting.class).setup().get();
		click(settings, key);
		// Takes the dialog that the click just opened; item is a zero-based position in its list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		return settings;
	}

	static Preference click(PreferenceActivity settings, int key) {
		// key is a string resource whose value is the preference key, not the key itself.
		Preference preference = settings.findPreference(settings.getString(key));
		preference.performClick(settings.getPreferenceScreen());
		idle();
		return preference;
	}

	/** Long-presses the picture and picks the action-menu item; returns the dialog that follows. */
	static AlertDialog act(MobiBarcodeGenerator activity, int item) {
		// The long press opens the action menu; without idle, getLatestAlertDialog could still
		// return an older dialog.
		activity.findViewById(R.id.imageBarcode).performLongClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		// Whatever dialog was shown last: if the chosen item opens none, this is still the
		// action-menu dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A red logo picture written to a file, as the gallery would hold it. */
	static String logoFile() throws Exception {
		Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		new Canvas(logo).drawColor(LOGO_COLOR);
		File file = new File(Environment.getExternalStorageDirectory(), "logo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so every pixel read back is LOGO_COLOR; the quality 100 has no
			// effect for PNG.
			logo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	static int centre(Bitmap bitmap) {
		// Integer division picks the pixel at (20, 20) in a 40x40 bitmap, and the exact middle
		// (20) when a side is 41.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
