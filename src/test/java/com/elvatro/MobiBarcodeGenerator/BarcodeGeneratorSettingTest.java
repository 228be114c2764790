/*
 * Robolectric tests of the settings screen. Each test opens BarcodeGeneratorSetting over the
 * default shared preferences and checks what the summaries show and what gets stored. Many then
 * start the main activity to check that the generated code follows the setting. Values written
 * before open() appear in its summaries, so tests store values first. The Gallery provider answers
 * the content URI carried by a pick result.
 */
package com.elvatro.MobiBarcodeGenerator;

import static com.elvatro.MobiBarcodeGenerator.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BarcodeGeneratorSettingTest {

	/** Stands in for the gallery, another program: answers the DATA column of the picked image in so many rows, or no cursor below 0. */
	public static class Gallery extends ContentProvider {
		/**
		 * These fields are static, so their values outlive a test. Tests that pick an image set
		 * path, and rows where it matters, before picking.
		 */
		static String path;
		static int rows = 1;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			if (rows < 0) {
				return null;
			}
			// addRow needs as many values as the projection has columns, so this provider only
			// answers a one-column query.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int row = 0; row < rows; row++) {
				cursor.addRow(new Object[] {path});
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	private static PreferenceActivity open() {
		// setup takes the activity through create, start and resume, so the summaries are filled
		// in when it returns.
		return Robolectric.buildActivity(BarcodeGeneratorSetting.class).setup().get();
	}

	private static String summary(PreferenceActivity settings, int key) {
		// String.valueOf turns a missing summary into the text null, so a failed assert shows it
		// plainly.
		return String.valueOf(settings.findPreference(settings.getString(key)).getSummary());
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void settingsButtonOpensTheSettings() {
		MobiBarcodeGenerator activity = start();
		activity.findViewById(R.id.button2).performClick();
		assertEquals(BarcodeGeneratorSetting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openingShowsTheDefaultsWhenNothingIsStored() {
		PreferenceActivity settings = open();
		assertEquals("120*120", summary(settings, R.string.list_preference_qrcodesize));
		assertEquals("本地生成", summary(settings, R.string.list_preference_API_type));
		assertEquals("UTF-8", summary(settings, R.string.charSet_preference));
		assertEquals("jpg", summary(settings, R.string.image_format_preference));
		assertEquals("纯黑色", summary(settings, R.string.color_picker_preference));
		assertEquals("未选择图片", summary(settings, R.string.image_preference));
	}

	@Test
	public void openingShowsWhatIsStored() {
		// Values are stored as follows: the size as a string holding its index, the charset and
		// format as their names, the colour as an ARGB int, and the logo as a path.
		prefs().edit().putString("list_preference_qrcodesize", "2").putString("list_preference_API_type", "1")
				.putString("charSet_preference", "ISO-8859-1").putString("image_format_preference", "gif")
				.putInt("color_picker_preference", 0xFF800000).putString("image_path", "/mnt/sdcard/logo.png").commit();
		PreferenceActivity settings = open();
		assertEquals("350*350", summary(settings, R.string.list_preference_qrcodesize));
		assertEquals("Google Chart API(需要网络)", summary(settings, R.string.list_preference_API_type));
		assertEquals("ISO-8859-1", summary(settings, R.string.charSet_preference));
		assertEquals("gif", summary(settings, R.string.image_format_preference));
		// A stored colour other than black is shown as # followed by eight hex digits.
		assertEquals("#FF800000", summary(settings, R.string.color_picker_preference));
		// The stored /mnt/sdcard path is expected back without its /mnt prefix, in both image
		// summaries.
		assertEquals("/sdcard/logo.png", summary(settings, R.string.choice_image_preference));
		assertEquals("/sdcard/logo.png", summary(settings, R.string.image_preference));
	}

	@Test
	public void listsShowAndStoreTheChoice() {
		// choose picks the entry at the given index. The size list stores index 2 as "2", while
		// the charset and format lists store the entry itself.
		PreferenceActivity settings = choose(R.string.list_preference_qrcodesize, 2);
		assertEquals("350*350", summary(settings, R.string.list_preference_qrcodesize));
		settings = choose(R.string.charSet_preference, 1);
		assertEquals("ISO-8859-1", summary(settings, R.string.charSet_preference));
		settings = choose(R.string.image_format_preference, 2);
		assertEquals("gif", summary(settings, R.string.image_format_preference));
		assertEquals("2", prefs().getString("list_preference_qrcodesize", null));
		assertEquals("ISO-8859-1", prefs().getString("charSet_preference", null));
		assertEquals("gif", prefs().getString("image_format_preference", null));
	}

	@Test
	public void charsetIsUsedForTheNextCode() throws Exception {
		choose(R.string.charSet_preference, 1);
		MobiBarcodeGenerator activity = start();
		generate(activity, "café 二维码");
		// Latin-1 keeps é and has no Chinese characters.
		assertEquals("café ???", decode(shownCode(activity))[0]);
	}

	@Test
	public void colourIsPickedShownStoredAndDrawn() throws Exception {
		PreferenceActivity settings = open();
		// Opening the colour dialog toasts a hint before any choice is made.
		click(settings, R.string.color_picker_preference);
		assertEquals("为保证二维码容易识别，请尽量选择深色。", ShadowToast.getTextOfLatestToast());
		settings = choose(R.string.color_picker_preference, 1);
		assertEquals("#FF000080", summary(settings, R.string.color_picker_preference));
		// Index 1 stores the second COLORS value as an int.
		assertEquals(0xFF000080, prefs().getInt("color_picker_preference", 0));
		MobiBarcodeGenerator activity = start();
		generate(activity, "blue");
		// The picked colour must reach the drawn modules of a newly generated code.
		assertEquals(0xFF000080, shownCode(activity).getPixel(5 * 4, 5 * 4));

		// Black, at index 0, is shown by name rather than as hex.
		settings = choose(R.string.color_picker_preference, 0);
		assertEquals("纯黑色", summary(settings, R.string.color_picker_preference));
	}

	@Test
	public void googleMethodWarnsThatItDrawsBlackOnly() {
		PreferenceActivity settings = choose(R.string.list_preference_API_type, 1);
		assertEquals("Google Chart API（需要网络）", summary(settings, R.string.list_preference_API_type));
		// Choosing the Google method toasts that it draws black only. Picking a non-black colour
		// afterwards toasts a warning that names the method.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("只能生成纯黑色的二维码"));
		choose(R.string.color_picker_preference, 2);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("当前生成方式为Google Chart API"));
	}

	@Test
	public void logoPickedInTheGalleryIsStoredShownAndDrawn() throws Exception {
		Gallery.path = logoFile();
		Gallery.rows = 1;
		// Registers Gallery under the authority that the pick result's URI uses below.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		PreferenceActivity settings = open();
		Preference choice = click(settings, R.string.choice_image_preference);
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The activity answers this result by querying Gallery for the file path it stores.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
		assertEquals(Gallery.path, prefs().getString("image_path", null));
		assertEquals(Gallery.path, choice.getSummary());
		assertEquals(Gallery.path, summary(settings, R.string.image_preference));
		MobiBarcodeGenerator activity = start();
		generate(activity, "picked logo");
		// The logo colour at the centre of a fresh code shows that the picked path was used.
		assertEquals(LOGO_COLOR, centre(shownCode(activity)));
	}

	@Test
	public void pickWithoutAPathKeepsTheChosenImage() {
		prefs().edit().putString("image_path", "/sdcard/logo.png").commit();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		PreferenceActivity settings = open();
		// With path null, the third pass of the loop returns a row whose value is null. After the
		// loop, rows is left at 2.
		Gallery.path = null;
		// No cursor, no row, then a row without a path.
		for (Gallery.rows = -1; Gallery.rows <= 1; Gallery.rows++) {
			click(settings, R.string.choice_image_preference);
			Intent pick = shadowOf(settings).getNextStartedActivity();
			shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/2")));
			assertEquals("/sdcard/logo.png", prefs().getString("image_path", null));
			assertEquals("/sdcard/logo.png", summary(settings, R.string.choice_image_preference));
		}
	}

	@Test
	public void noImageDisablesChoosingAndDropsTheLogo() throws Exception {
		prefs().edit().putString("image_path", logoFile()).commit();
		PreferenceActivity settings = open();
		CheckBoxPreference noImage = (CheckBoxPreference) settings.findPreference("no_image_preference");
		// Ticking the no-image box disables the chooser even though a path is stored. The code
		// then comes out without the logo, and its second decoded value is L.
		noImage.performClick(settings.getPreferenceScreen());
		assertFalse(settings.findPreference("choice_image_preference").isEnabled());
		assertEquals("无图片", summary(settings, R.string.image_preference));
		MobiBarcodeGenerator activity = start();
		generate(activity, "no logo");
		assertNotEquals(LOGO_COLOR, centre(shownCode(activity)));
		assertArrayEquals(new String[] {"no logo", "L"}, decode(shownCode(activity)));
	}

	@Test
	public void aboutShowsTheAboutText() {
		PreferenceActivity settings = open();
		PreferenceScreen screen = settings.getPreferenceScreen();
		// The about entry is taken to be the last preference on the screen.
		screen.getPreference(screen.getPreferenceCount() - 1).performClick(screen);
		// Launcher.screen lists the texts the dialog shows, and one of them must be the about
		// string.
		assertTrue(Launcher.screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(settings.getString(R.string.aboutString)));
	}
}
