/*
 * Robolectric tests of the home screen First, opened from the package's launcher intent, so they
 * also check that the manifest sends the launcher to First. They cover four things: the start
 * label and the settings button; the microphone request followed by the start; the stop clearing
 * "running" and notification 5; and the crash handler. The crash test checks that the handler
 * records the crash and then hands it to the handler that was the default before.
 */
package us.bravidex.clapphonefinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.Thread.UncaughtExceptionHandler;

@RunWith(RobolectricTestRunner.class)
public class FirstTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

	private First open() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start and resume, so onResume has set the label before a test looks
		// at it.
		return Robolectric.buildActivity(First.class, launch).setup().get();
	}

	@Test
	public void launcherOpensFirstWithItsControls() {
		First first = open();

		assertEquals(First.class.getName(), first.getIntent().getComponent().getClassName());

		// Nothing is stored under "running", so the label reads start.
		assertEquals(app.getString(R.string.start), ((Button) first.findViewById(R.id.listen)).getText().toString());
		first.findViewById(R.id.settings).performClick();
		assertEquals(Left.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startAsksForTheMicrophoneThenListens() {
		First first = open();
		Button listen = first.findViewById(R.id.listen);

		listen.performClick();
		// The first click only requests RECORD_AUDIO, which is not granted at this point, so no
		// service start is recorded.
		assertNull(shadowOf(app).getNextStartedService());
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, shadowOf(first).getLastRequestedPermission().requestedPermissions);

		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The grant is recorded on the application and the result is delivered by calling the
		// callback directly with PERMISSION_GRANTED.
		first.onRequestPermissionsResult(1, new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { PackageManager.PERMISSION_GRANTED });

		assertTrue(prefs.getBoolean("running", false));
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals(ServiceForListening.class.getName(), sent.getComponent().getClassName());
		assertEquals("start", sent.getStringExtra("action"));
		// The label was refreshed at the end of startListening, without a resume.
		assertEquals(app.getString(R.string.stop), listen.getText().toString());
	}

	@Test
	public void stopEndsListening() {
		// With "running" stored as true, the click takes the stop branch.
		prefs.edit().putBoolean("running", true).commit();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// Posted so its cancellation by stopListening can be seen.
		notifications.notify(5, new Notification());
		First first = open();

		first.findViewById(R.id.listen).performClick();

		assertFalse(prefs.getBoolean("running", true));
		assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("action"));
		// Records the stopService call that follows the "stop" start.
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertNull(shadowOf(notifications).getNotification(5));
	}

	@Test
	public void crashIsRecordedThenPassedOn() {
		UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] passedOn = new Throwable[1];
		// This handler becomes the "previous default" that First wraps in onCreate; it keeps
		// whatever reaches it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
		try {
			open();
			RuntimeException crash = new RuntimeException("crash");

			// Calls the wrapper First installed, not the handler set above.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			// The crash recorder is expected to leave a "last_crash" entry in "app_rate_prefs".
			assertTrue(app.getSharedPreferences("app_rate_prefs", 0).contains("last_crash"));
			assertSame(crash, passedOn[0]);
		} finally {
			// Restores the earlier handler so later tests are not left with the wrapper.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
