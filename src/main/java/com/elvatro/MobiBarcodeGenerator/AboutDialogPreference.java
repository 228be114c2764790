/*
 * A dialog preference with no behaviour of its own; both constructors pass the context, XML
 * attributes and optional default style straight to DialogPreference.
 */
package com.elvatro.MobiBarcodeGenerator;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class AboutDialogPreference extends DialogPreference {

	
	
	public AboutDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AboutDialogPreference(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
}
