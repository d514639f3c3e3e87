/*
 * Robolectric tests of the alarm screen, DetectedWhistleActivity. setUp declares a camera flash
 * and records each MediaPlayer as it is created, so each test reaches its player by creation
 * order; the camera is read through reflection. The first test checks what the screen does on
 * setup: it vibrates, loops the stored ringtone, sets the torch, clears "running", cancels
 * notification 5, sends "stop" to the listening service and alternates the background colour. The
 * second test runs once with the on-screen button and once with back, and checks that each way
 * stops the vibration and playback, releases the camera and returns to First.
 */
package us.bravidex.clapphonefinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DetectedWhistleActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The package-named preferences file the app reads and writes.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	/**
	 * Filled by the create listener, so index 0 is the first player created in a test.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		// Without this feature the activity is not expected to use the flash, and the torch
		// assertion would have nothing to read.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private static Camera camera() throws Exception {
		Field cam = DetectedWhistleActivity.class.getDeclaredField("cam");
		cam.setAccessible(true);
		// get(null) reads a static field; the test fails with an exception if "cam" is absent.
		return (Camera) cam.get(null);
	}

	@Test
	public void alarmRingsVibratesLightsAndFlashes() throws Exception {
		// Registers Ringtones under the "media" authority, so stored position 1 resolves to the
		// Beta row.
		Robolectric.setupContentProvider(Ringtones.class, "media");
		// MediaInfo(1000, 0) gives the source a 1000 ms duration and no preparation delay, so the
		// player can prepare and play at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Ringtones.BETA), new MediaInfo(1000, 0));
		prefs.edit().putBoolean("running", true).putInt(Constants.RINGTONE, 1).commit();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// Posted so that its cancellation can be seen.
		notifications.notify(5, new Notification());

		ActivityController<DetectedWhistleActivity> alarm = Robolectric.buildActivity(DetectedWhistleActivity.class).setup();

		Vibrator vibrator = app.getSystemService(Vibrator.class);
		// Pattern {0, 500, 500} means no delay, 500 ms on, 500 ms off; repeat index 0 loops it
		// from the start until cancelled.
		assertArrayEquals(new long[] { 0, 500, 500 }, shadowOf(vibrator).getPattern());
		assertEquals(0, shadowOf(vibrator).getRepeat());
		MediaPlayer player = players.get(0);
		assertEquals(Ringtones.BETA, shadowOf(player).getSourceUri());
		assertTrue(player.isLooping());
		assertTrue(player.isPlaying());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		assertFalse(prefs.getBoolean("running", true));
		assertNull(shadowOf(notifications).getNotification(5));
		assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("action"));

		View background = alarm.get().findViewById(R.id.background);
		// The flashing thread toggles every 100 ms; sampling more often sees both colours.
		Set<Integer> colours = new HashSet<Integer>();
		// At most 50 rounds of 30 ms, about 1.5 s; the loop ends early once both colours are seen.
		for (int i = 0; i < 50 && colours.size() < 2; i++) {
			Thread.sleep(30);
			// Runs the background updates the flashing thread posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			// The background can still be null before the first toggle.
			if (background.getBackground() != null)
				colours.add(((ColorDrawable) background.getBackground()).getColor());
		}
		// Opaque black and opaque white.
		assertEquals(new HashSet<Integer>(Arrays.asList(0xff000000, 0xffffffff)), colours);

		// Destroying the activity lets it stop its thread, player and camera before the next test.
		alarm.pause().stop().destroy();
	}

	@Test
	public void buttonOrBackReleasesAllAndOpensFirst() throws Exception {
		Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		// No provider is registered and no ringtone is stored here; media info is registered for
		// the default ringtone URI so a player given that source can prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new MediaInfo(1000, 0));
		// Pass 0 presses the button and pass 1 presses back; both must satisfy the same checks.
		for (int way = 0; way < 2; way++) {
			ActivityController<DetectedWhistleActivity> alarm = Robolectric.buildActivity(DetectedWhistleActivity.class).setup();
			DetectedWhistleActivity activity = alarm.get();
			// Relies on each setup creating exactly one player, so pass n uses player n.
			MediaPlayer player = players.get(way);
			// Captured before the press so its release can be checked afterwards.
			Camera camera = camera();

			if (way == 0)
				activity.findViewById(R.id.button).performClick();
			else
				activity.onBackPressed();

			assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
			assertFalse(player.isPlaying());
			assertTrue(shadowOf(camera).isReleased());
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(First.class.getName(), next.getComponent().getClassName());
			assertTrue(activity.isFinishing());
			alarm.pause().stop().destroy();
		}
	}
}
