// Stand-in for the AdMob banner view, an ad service that is not rebuilt here: it inflates from
// the layout, takes a request and shows nothing.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing, unlike AdMob's loadAd, which fetches an ad and shows it in the view.
	 */
	public void loadAd(AdRequest request) {
	}
}
