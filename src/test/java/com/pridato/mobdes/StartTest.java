/*
 * Builds SplashScreen and joins its private cSplashThread for up to 3000 ms. It then checks that
 * the splash started MainActivity and is finishing, and that MainActivity, built from that same
 * intent, shows no list rows and a visible empty label.
 */
package com.pridato.mobdes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashOpensTheEmptySheet() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Field thread = SplashScreen.class.getDeclaredField("cSplashThread");
		thread.setAccessible(true);
		((Thread) thread.get(splash)).join(3000);

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, splash.isFinishing());
		MainActivity sheet = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// A count of 0 and a visible label_empty together show the fresh sheet starts empty.
		assertEquals(0, ((ListView) sheet.findViewById(R.id.stuff_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.label_empty).getVisibility());
	}
}
