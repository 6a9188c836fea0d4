/*
 * Resolves the launcher intent from the package manager, starts whatever activity it names, and
 * checks that it is MainActivity with the user and password fields. The screen text is printed for
 * inspection.
 */
package com.evrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evrirel.obj.BaseApplication;

/** The app's start: the launcher that the manifest names opens the login screen (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherOpensLoginScreen() throws Exception {
		TestSupport.startServer();
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Confirms that the application Robolectric created is the app's BaseApplication.
		assertEquals(BaseApplication.class, app.getClass());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(launch);
		// Loaded by name, so the test follows the manifest instead of assuming which class
		// launches.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		assertEquals(MainActivity.class, activity.getClass());
		assertNotNull((EditText) activity.findViewById(R.id.edtUser));
		assertNotNull((EditText) activity.findViewById(R.id.edtPwd));
		System.out.println("Screen " + screen.getSimpleName() + ":\n" + TestSupport.screenText(activity));
	}
}
