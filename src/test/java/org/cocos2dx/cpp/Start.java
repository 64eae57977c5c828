/*
 * Launches AppActivity once under Robolectric, with the log going to standard output, and idles
 * the main looper so start-up work such as silent sign-in runs and prints.
 */
package org.cocos2dx.cpp;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app in its host: `mvn test -Dtest=Start` launches AppActivity and prints the app's log. */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(AppActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
