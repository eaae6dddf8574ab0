/*
 * A single Robolectric test builds the activity named by the "launch" system property,
 * StartActivity by default, and runs its looper for a while. It then renders its window, and any
 * dialog still showing, to PNG files under target/screens and prints every visible non-empty text.
 * Native graphics mode makes the drawing produce real pixels, and the qualifiers fix the screen
 * size. save and print each walk whatever decor view the test hands them.
 */
package com.obreno.express;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric: creates the launcher activity (or the one named by
 * -Dlaunch=ClassName), lets its looper and background work run, saves the window and any dialog
 * as PNG under target/screens/ and prints the texts on screen. Run with
 * mvn -B -ntp test -Dtest=Launch [-Dexpress.server=http://127.0.0.1:8080]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Launch {
	
	@Test
	public void launch() throws Exception {
		// The property holds a simple class name that is resolved inside com.obreno.express.
		// asSubclass throws ClassCastException if the class is not an Activity.
		Class<? extends Activity> start = Class.forName("com.obreno.express." + System.getProperty("launch", "StartActivity")).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(start).setup().get();
		// About 3 s of sleeps interleaved with main-looper idling let background work post its
		// results before the capture.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		save(activity.getWindow().getDecorView(), new File(dir, start.getSimpleName() + ".png"));
		System.out.println("== " + start.getSimpleName());
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog still showing is captured, saved under the activity's name with a
		// "-dialog" suffix.
		if (dialog != null && dialog.isShowing()) {
			save(dialog.getWindow().getDecorView(), new File(dir, start.getSimpleName() + "-dialog.png"));
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
	
	private static void save(View view, File file) throws Exception {
		// A view that was never laid out reports zero size, so 1080x1920 is used instead.
		// Measuring and laying out at exactly that size before drawing fills the bitmap.
		int width = view.getWidth() > 0 ? view.getWidth() : 1080;
		int height = view.getHeight() > 0 ? view.getHeight() : 1920;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
	
	/**
	 * The walk is depth-first. An invisible view skips its whole subtree, and text views with
	 * empty text print nothing.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
