/*
 * Offers a fixed list of colours in a preference dialog and saves the tapped one as an ARGB int.
 * The shown names and COLORS pair up by position, so the two arrays must change together.
 */
package com.elvatro.MobiBarcodeGenerator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Dialog preference that lists the colours to pick, black first. A pick goes through the change
 * listener and is then stored as an int under the preference's key.
 */
public class ColorPickerPreference extends DialogPreference {

	/**
	 * Opaque ARGB values, one per shown name; entry i is stored when item i is tapped.
	 */
	private static final int[] COLORS = {0xFF000000, 0xFF000080, 0xFF800000, 0xFF006400, 0xFF4B0082};

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		String[] names = {getContext().getString(R.string.color_picker_black), "深蓝色", "深红色", "深绿色", "靛青色"};
		builder.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A change listener that returns false vetoes the pick, and then nothing is
				// stored.
				if (callChangeListener(COLORS[which])) {
					persistInt(COLORS[which]);
				}
			}
		});
		// Removes the OK button that DialogPreference adds, because tapping an item already makes
		// the choice and closes the list.
		builder.setPositiveButton(null, null);
	}
}
