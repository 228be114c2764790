/*
 * Shows the app's settings screen from an XML preference resource and keeps each entry's summary
 * text in step with its stored value. onCreate looks up the preferences, attaches click and change
 * listeners, then calls initView, which reads the current values from the default
 * SharedPreferences and writes the first summaries. Picking an image opens the gallery.
 * onActivityResult turns the returned content URI into a file path, shows it in two summaries and
 * stores it under the image-path key.
 */
package com.elvatro.MobiBarcodeGenerator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class BarcodeGeneratorSetting extends PreferenceActivity {
	
	private ListPreference setSize,setCharSet,setAPI,imageFormat;
	private ColorPickerPreference colorPicker;
	private PreferenceScreen imageSetting, choiceImage;
	private CheckBoxPreference noImagePre;
	/**
	 * Request code that links the gallery pick started from choiceImage to the matching branch in
	 * onActivityResult.
	 */
	private final int REQUEST_IMAG = 1;
	/**
	 * Last file path taken from the gallery; it is set only in onActivityResult.
	 */
	private String imagPath = "";
	private boolean skip = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		choiceImage = (PreferenceScreen) findPreference(getString(R.string.choice_image_preference));
		noImagePre = (CheckBoxPreference) findPreference(getString(R.string.no_image_preference));
		
		// Disables the image choice while the no-image box is checked. It sets the image screen's
		// summary to the no-image text or to the chosen path. Returning false does not mark the
		// click as handled.
		noImagePre.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				choiceImage.setEnabled(!noImagePre.isChecked());
				String sum = (noImagePre.isChecked()) ? "无图片" : choiceImage.getSummary().toString();
				imageSetting.setSummary(sum);
				// Refreshes the displayed content so the changed summaries appear.
				onContentChanged();
				return false;
			}
		});
		
		choiceImage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				// Opens a picker over external image media; the result comes back to
				// onActivityResult tagged with REQUEST_IMAG.
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, REQUEST_IMAG);
				return false;
			}
		});
		
		setSize = (ListPreference)findPreference(getString(R.string.list_preference_qrcodesize));
		// Maps the list values to pixel sizes, for example "1" shows 230*230; any other value
		// keeps the old summary. Returning true lets the new value be saved.
		setSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if( ((String) newValue).equals("0") ){
					setSize.setSummary("120*120");	
				}else if( ((String) newValue).equals("1") ){
					setSize.setSummary("230*230");	
				}else if( ((String) newValue).equals("2") ){
					setSize.setSummary("350*350");	
				}
				return true;
			}
		});
		
		setCharSet = (ListPreference)findPreference(getString(R.string.charSet_preference));
		setCharSet.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				setCharSet.setSummary((String)newValue);
				return true;
			}
		});
		imageFormat = (ListPreference)findPreference(getString(R.string.image_format_preference));
		imageFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				imageFormat.setSummary((String)newValue);
				return true;
			}
		});
		setAPI = (ListPreference)findPreference(getString(R.string.list_preference_API_type));
		// This is the only lookup checked for null before a listener is attached; the other
		// lookups are used without a check.
		if (setAPI != null) {
			setAPI.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if( ((String) newValue).equals("0") ){
						setAPI.setSummary("本地生成");	
					}else if( ((String) newValue).equals("1")){
						setAPI.setSummary("Google Chart API（需要网络）");
						// The toast warns that this generation mode only makes plain black codes.
						Toast.makeText(BarcodeGeneratorSetting.this, "Google Chart API 不支持彩色二维码，只能生成纯黑色的二维码。", Toast.LENGTH_LONG).show();
					}
					return true;
				}
			});
		}
		colorPicker = (ColorPickerPreference) findPreference(getString(R.string.color_picker_preference));
		colorPicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				Toast.makeText(BarcodeGeneratorSetting.this, "为保证二维码容易识别，请尽量选择深色。", Toast.LENGTH_LONG).show();
				return false;
			}
		});
		// Color.BLACK shows the plain-black label; any other colour shows its ARGB value in
		// upper-case hex. For example, opaque red 0xFFFF0000 gives #FFFF0000, because toHexString
		// of a negative int prints all eight digits. The stored API type (default "0") is then
		// read, and when it is "1" a toast explains that colour cannot be used.
		colorPicker.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String summary = "纯黑色";
				if (((Integer)newValue) != Color.BLACK) {
					summary = "#" + Integer.toHexString((Integer)newValue).toUpperCase();
				}
				colorPicker.setSummary(summary);
				SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(BarcodeGeneratorSetting.this);
				String apiTypeKey = getString(R.string.list_preference_API_type);
				String defValueApi = "0";
				String apiType = pre.getString(apiTypeKey, defValueApi);
				if(apiType.equals("1")){
					Toast.makeText(BarcodeGeneratorSetting.this, "当前生成方式为Google Chart API，只能生成纯黑色二维码，如果需要生成彩色二维码，请“设置→生成方式→本地生成”再尝试。", Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});
		imageSetting = (PreferenceScreen) findPreference(getString(R.string.image_preference));
		// Rebuilds the image screen's summary from the checkbox and the chosen path whenever this
		// screen reports a change.
		imageSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String sum = (noImagePre.isChecked()) ? "无图片" : choiceImage.getSummary().toString();
				imageSetting.setSummary(sum);
				return true;
			}
		});
		
		// Must run after every lookup above, because initView reads these fields.
		initView();
	}

	
	/**
	 * Writes the first summaries from stored values, using the same mappings as the change
	 * listeners. The defaults are size "0", charset UTF-8, format jpg, API "0" and black.
	 */
	private void initView(){
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
		if(setSize != null){		
			String sizeKey = getString(R.string.list_preference_qrcodesize);
			String defValueSize = "0";
			String value = spf.getString(sizeKey, defValueSize);
			
			if( value.equals("0") ){
				setSize.setSummary("120*120");
			}else if( value.equals("1") ){
				setSize.setSummary("230*230");
			}else if( value.equals("2") ){
				setSize.setSummary("350*350");
			}
		}
		if(choiceImage != null){
			String imPath = getString(R.string.image_path);
			// Only a stored path replaces the summary that came from the XML.
			if(spf.contains(imPath)){
				String path = spf.getString(imPath, "");
				// Drops the leading /mnt for display, for example /mnt/sdcard/a.png shows as
				// /sdcard/a.png; the stored value keeps the full path.
				if(path.startsWith("/mnt")){
					path = path.substring(4);
				}
				choiceImage.setSummary(path);
			}
			// Keeps the picker disabled while no image is wanted.
			choiceImage.setEnabled(!noImagePre.isChecked());
		}
		if(imageSetting != null){
			// Uses the same rule as the checkbox listener: the no-image text when checked,
			// otherwise the chosen path.
			String value = (noImagePre.isChecked()) ? "无图片" : choiceImage.getSummary().toString();
			imageSetting.setSummary(value);
		}
		if(setCharSet != null){		
			String charSetKey = getString(R.string.charSet_preference);
			String defValueSet = "UTF-8";
			String value = spf.getString(charSetKey, defValueSet);
			setCharSet.setSummary(value);
		}
		if(imageFormat != null){		
			String formatKey = getString(R.string.image_format_preference);
			String defValueFormat = "jpg";
			String value = spf.getString(formatKey, defValueFormat);
			imageFormat.setSummary(value);
		}
		if(setAPI != null){
			String apiTypeKey = getString(R.string.list_preference_API_type);
			String defValueApi = "0";
			String value = spf.getString(apiTypeKey, defValueApi);
			if(value.equals("0") ){
				setAPI.setSummary("本地生成");	
			}else if(value.equals("1")){
				setAPI.setSummary("Google Chart API(需要网络)");
			}
		}
		if(colorPicker != null){
			String defKey = getString(R.string.color_picker_preference);
			Integer defValue = Color.BLACK;
			Integer colorValue = spf.getInt(defKey, defValue);
			// Black shows the plain-black label; any other colour shows its hex ARGB value, as in
			// the change listener.
			if (colorValue != Color.BLACK) {
				String summary = "#" + Integer.toHexString(colorValue).toUpperCase();
				colorPicker.setSummary(summary);
			} else {
				colorPicker.setSummary("纯黑色");
			}
		}
	}
		
	/**
	 * Stores the picked path under the image-path key. commit writes synchronously, so the value
	 * is saved before the method returns, and the method then sets the skip flag.
	 */
	private void setImagePath(String imPath){
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editors = spf.edit();
		String key = getString(R.string.image_path);
		editors.putString(key, imPath);
		editors.commit();
		skip = true;
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for this activity's own image request that carries data is
		// handled.
		if(requestCode == REQUEST_IMAG && resultCode == RESULT_OK && data != null){
			Uri selectedImage = data.getData();
			// Asks the media provider for the file-path column of the picked URI.
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// No cursor, no row or no path keeps the image chosen before.
			if(cursor == null){
				return;
			}
			String pickedPath = null;
			// An empty cursor leaves pickedPath null, so the method returns without changing
			// anything.
			if(cursor.moveToFirst()){
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				pickedPath = cursor.getString(columnIndex);
			}
			cursor.close();
			if(pickedPath == null){
				return;
			}
			imagPath = pickedPath;
			// The displayed path drops /mnt as in initView, while the full path is the one stored.
			String shownPath = imagPath;
			if(imagPath.startsWith("/mnt")){
				shownPath = imagPath.substring(4);
			}
			choiceImage.setSummary(shownPath);
			imageSetting.setSummary(shownPath);
			onContentChanged();
			setImagePath(imagPath);
		}
	}
}
