/*
 * A JUnit entry point that boots the app's launcher activity under Robolectric and prints its
 * title and an outline of its view tree. The settings tests reuse screen to read what a dialog
 * shows.
 */
package com.elvatro.MobiBarcodeGenerator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: creates the manifest's launcher activity in the host, Robolectric, and prints what
 * its screen shows. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the manifest's launch intent, so renaming the launcher activity
		// needs no change here.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume so its views exist before
		// printing.
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		System.out.println("[" + activity.getTitle() + "]");
		System.out.print(screen(activity.getWindow().getDecorView()));
	}

	/** One line for each shown view that has an id of the app's or a text: id, kind, text or picture size. */
	static String screen(View view) {
		StringBuilder out = new StringBuilder();
		// Invisible and gone views are left out, together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		// An image view with a picture prints its intrinsic size in place of text; a drawable
		// without an intrinsic size reports -1.
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			Drawable picture = ((ImageView) view).getDrawable();
			text = "picture " + picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight();
		}
		// App resource ids carry package byte 0x7f in the top eight bits; for example, 0x7f0a0012
		// >>> 24 is 0x7f. Other ids fail this check, so those views are printed only when they
		// have text.
		if ((view.getId() >>> 24) == 0x7f || !text.isEmpty()) {
			String id = (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
			out.append(id).append(view.getClass().getSimpleName()).append(": ").append(text).append('\n');
		}
		// Children follow their parent depth first, in child order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(screen(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}
}
