/*
 * Robolectric tests of the actions offered by long-pressing the code picture. Item 0 saves under
 * MobiBarcodeGenerator.ROOT_DIR, item 1 saves into TMP_DIR and mails the file, and item 2 shares
 * to the Weibo client. act opens the menu, and save also fills in and confirms the file-name
 * dialog. finishTasks runs before files, toasts or started intents are checked.
 */
package com.elvatro.MobiBarcodeGenerator;

import static com.elvatro.MobiBarcodeGenerator.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.elvatro.MobiBarcodeGenerator.gifView.GifAction;
import com.elvatro.MobiBarcodeGenerator.gifView.GifDecoder;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareTest {

	/**
	 * The offered names start with the current date formatted as yyyyMMdd, computed once when the
	 * class loads.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	/** Long-presses the picture, picks the item, and OKs the file name dialog with the name, or with the offered one when null. */
	private static String save(MobiBarcodeGenerator activity, int item, String name) throws InterruptedException {
		AlertDialog dialog = act(activity, item);
		// The file-name dialog's view is the EditText itself, prefilled with the offered name.
		EditText field = (EditText) shadowOf(dialog).getView();
		String offered = field.getText().toString();
		if (name != null) {
			field.setText(name);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		finishTasks();
		// Returns the offered name even when another was typed, so tests can check the default.
		return offered;
	}

	@Test
	public void savesTheBundledPictureUnderFreeDatedNames() throws Exception {
		MobiBarcodeGenerator activity = start();
		// Before anything is generated, the picture is the bundled 120-pixel code, saved as jpg.
		assertEquals(TODAY + ".jpg", save(activity, 0, null));
		File saved = new File(MobiBarcodeGenerator.ROOT_DIR, TODAY + ".jpg");
		assertEquals("文件已保存到：\n" + saved.getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals(120, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		// A name that is already taken gets _1, then _2, instead of being overwritten.
		assertEquals(TODAY + "_1.jpg", save(activity, 0, null));
		assertEquals(TODAY + "_2.jpg", save(activity, 0, null));
	}

	@Test
	public void savesTheGeneratedCodeUnderTheTypedNameAsPngAndGif() throws Exception {
		MobiBarcodeGenerator activity = start();
		choose(R.string.image_format_preference, 1);
		generate(activity, "saved as png");
		// Each save follows a generate in the chosen format, and the saved file is read back and
		// decoded.
		save(activity, 0, "mine.png");
		assertEquals("saved as png", decode(BitmapFactory.decodeFile(MobiBarcodeGenerator.ROOT_DIR + "/mine.png"))[0]);

		choose(R.string.image_format_preference, 2);
		generate(activity, "saved as gif");
		save(activity, 0, "mine.gif");
		// A no-op action is enough, since only getFrames is read after run.
		GifAction ignored = (status, frameIndex) -> { };
		GifDecoder gif = new GifDecoder(Files.readAllBytes(new File(MobiBarcodeGenerator.ROOT_DIR, "mine.gif").toPath()), ignored);
		gif.run();
		// The first frame alone must decode to the text.
		assertEquals("saved as gif", decode(gif.getFrames().image)[0]);
	}

	@Test
	public void aWriteThatFailsToasts() throws Exception {
		MobiBarcodeGenerator activity = start();
		File notAFolder = new File(Environment.getExternalStorageDirectory(), "file");
		// A plain file sits where a folder is needed, so ROOT_DIR cannot be created under it and
		// the write fails.
		notAFolder.createNewFile();
		MobiBarcodeGenerator.ROOT_DIR = notAFolder + "/sampleco";
		save(activity, 0, null);
		assertEquals("文件保存失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutStorageNoActionMenuIsOffered() {
		MobiBarcodeGenerator activity = start();
		// External storage is pointed at a folder that does not exist, and the app is expected to
		// treat the card as unavailable.
		ShadowEnvironment.setExternalStorageDirectory(new File(Environment.getExternalStorageDirectory(), "missing").toPath());
		activity.findViewById(R.id.imageBarcode).performLongClick();
		assertEquals("当前手机内存卡不可用，无法执行二维码保存及分享等操作！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void emailSendsTheFileSavedInTmp() throws Exception {
		MobiBarcodeGenerator activity = start();
		// The email action saves under the typed name into TMP_DIR rather than ROOT_DIR, and the
		// chooser wraps the ACTION_SEND intent.
		save(activity, 1, "mail.jpg");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("二维码", send.getStringExtra(Intent.EXTRA_SUBJECT));
		File mailed = new File(MobiBarcodeGenerator.TMP_DIR, "mail.jpg");
		assertEquals(Uri.fromFile(mailed), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(mailed.exists());
	}

	@Test
	public void weiboWithoutItsAppShowsTheError() throws Exception {
		MobiBarcodeGenerator activity = start();
		// No client package is installed, so both a toast and a dialog report that it is missing.
		act(activity, 2);
		finishTasks();
		assertEquals("没有找到新浪微博客户端。", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("新浪微博客户端"));
	}

	@Test
	public void weiboEditsThePictureWithTheGeneratedText() throws Exception {
		MobiBarcodeGenerator activity = start();
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		// Installing a package with this name is enough for the share to go ahead.
		shadowOf(activity.getPackageManager()).installPackage(weibo);
		generate(activity, "shared text");
		act(activity, 2);
		finishTasks();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.sina.weibo.EditActivity", edit.getComponent().getClassName());
		// The shared text is the typed text placed after a fixed tag.
		assertEquals("#二维码分享#shared text", edit.getStringExtra(Intent.EXTRA_TEXT));
		Uri picture = edit.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared picture is a file in TMP_DIR holding the generated code.
		assertEquals(new File(MobiBarcodeGenerator.TMP_DIR).getPath(), new File(picture.getPath()).getParent());
		Bitmap shared = BitmapFactory.decodeFile(picture.getPath());
		assertEquals("shared text", decode(shared)[0]);
	}

	@Test
	public void leavingDeletesTheTmpFiles() throws Exception {
		// launch returns the controller so that the test can destroy the activity.
		ActivityController<MobiBarcodeGenerator> controller = launch();
		save(controller.get(), 1, null);
		// One email save leaves exactly one file in TMP_DIR, and destroying the activity empties
		// the folder.
		assertEquals(1, new File(MobiBarcodeGenerator.TMP_DIR).list().length);
		controller.destroy();
		assertEquals(0, new File(MobiBarcodeGenerator.TMP_DIR).list().length);
	}
}
