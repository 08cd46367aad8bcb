/*
 * Resolves the launcher activity through the package manager and builds it with Robolectric. It
 * then waits on the splash's private thread, builds whichever activity the splash started and
 * renders that activity's decor view to a PNG. The order matters: the next started intent is read
 * only after the thread has been joined.
 */
package com.pridato.mobdes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, under Robolectric: the manifest's first launcher activity, the
 * splash's hand-over, then prints the activity that is up and saves its screen to target/.
 * Run by the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Setting the package limits matches to this app's launcher activities; get(0) takes the
		// first one and throws if none resolve.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		// setup() drives the activity through create, start, resume and visible, as a real launch
		// would.
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class), main).setup().get();
		System.out.println("Launcher: " + activity.getClass().getName());
		// The launcher must be a SplashScreen, or get throws; join waits at most 5000 ms and then
		// carries on whether the thread ended or not.
		Field splashThread = SplashScreen.class.getDeclaredField("cSplashThread");
		splashThread.setAccessible(true);
		((Thread) splashThread.get(activity)).join(5000);
		// Null here, meaning no activity was started, makes the next statement throw.
		Intent next = shadowOf(activity).getNextStartedActivity();
		Activity up = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		System.out.println("Activity up: " + up.getClass().getName());
		View screen = up.getWindow().getDecorView();
		// ARGB_8888 takes four bytes per pixel, so a 320 by 480 decor view needs 614,400 bytes.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, e.g. target/MainActivity.png; PNG is
		// lossless, so the quality 100 has no effect.
		File png = new File("target", up.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
