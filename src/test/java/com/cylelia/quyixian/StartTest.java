/*
 * Checks that the manifest's launcher entry is LoginActivity, and that the activity named there
 * builds and shows its login button. The launch intent comes from the package manager, which
 * Robolectric fills from the app's manifest. The class is loaded from the intent's own component
 * name, so a launcher that is renamed or moved fails here.
 */
package com.cylelia.quyixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cylelia.quyixian.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void settle() {
		Steps.settle();
	}

	@Test
	public void theLauncherActivityOfTheManifestOpensTheLoginScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

		Activity login = Robolectric
				.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		assertTrue(login.findViewById(R.id.login_to_main).isShown());
	}
}
