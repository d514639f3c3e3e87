/*
 * Robolectric tests of the settings screen, Left, each opened with an explicit intent. They check
 * five things. Opening stops listening the same way First does. The stop is sent as a plain
 * service start, counted through the ForegroundStarts subclass. The controls show stored values,
 * with true defaults for absent flags, and changes are written back. The arrows open First and
 * Right. Share sends a chooser with a text intent.
 */
package us.bravidex.clapphonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

// The ad stand-ins run inside each test: every change calls ads().
@RunWith(RobolectricTestRunner.class)
public class LeftTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The package-named preferences file the settings screen reads and writes.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

	private Left open() {
		// setup runs create, start and resume.
		return Robolectric.buildActivity(Left.class, new Intent(app, Left.class)).setup().get();
	}

	@Test
	public void openingStopsListeningAndShowsStoredValues() {
		// Gives the ringtone spinner two titles, Alpha and Beta.
		Robolectric.setupContentProvider(Ringtones.class, "media");
		// Declares a flash; the later test, which declares none, sees the flashlight box hidden.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Only VIBRATE is stored, and as false, so the other check boxes rely on their true
		// defaults. Sensitivity 7, volume 4 and ringtone 1 each differ from their defaults.
		prefs.edit().putBoolean("running", true).putBoolean(Constants.VIBRATE, false).putInt(Constants.SENSITIVITY, 7)
				.putInt(Constants.VOLUME, 4).putInt(Constants.RINGTONE, 1).commit();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		notifications.notify(5, new Notification());

		Left left = open();

		// Opening the screen leaves "running" false, cancels notification 5, and sends "stop" to
		// ServiceForListening followed by a stopService.
		assertFalse(prefs.getBoolean("running", true));
		assertNull(shadowOf(notifications).getNotification(5));
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals(ServiceForListening.class.getName(), sent.getComponent().getClassName());
		assertEquals("stop", sent.getStringExtra("action"));
		assertNotNull(shadowOf(app).getNextStoppedService());

		assertTrue(((CheckBox) left.findViewById(R.id.checkBox1)).isChecked());
		// Only this box is unchecked, matching the stored VIBRATE false; the other boxes show the
		// true defaults.
		assertFalse(((CheckBox) left.findViewById(R.id.checkBox2)).isChecked());
		assertTrue(((CheckBox) left.findViewById(R.id.checkBox3)).isChecked());
		assertTrue(((CheckBox) left.findViewById(R.id.checkBox4)).isChecked());
		assertEquals(7, ((SeekBar) left.findViewById(R.id.seekBar1)).getProgress());
		SeekBar volume = left.findViewById(R.id.seekBar2);
		// The volume bar's range is 0 to the music stream maximum.
		assertEquals(app.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		assertEquals(4, volume.getProgress());

		Spinner ringtone = left.findViewById(R.id.spinner1);
		// Two rows, because Ringtones answers only internal queries.
		assertEquals(2, ringtone.getCount());
		assertEquals("Alpha", ringtone.getItemAtPosition(0));
		assertEquals("Beta", ringtone.getItemAtPosition(1));
		assertEquals(1, ringtone.getSelectedItemPosition());
		ringtone.setSelection(0);
		// Selection is reported through a callback posted to the main looper, so the stored value
		// changes only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, prefs.getInt(Constants.RINGTONE, -1));
	}

	// Records foreground starts, which the system refuses to see stopped before startForeground.
	public static class ForegroundStarts extends Left {
		/**
		 * Counts startForegroundService calls from this screen.
		 */
		int count;

		@Override
		public ComponentName startForegroundService(Intent service) {
			count++;
			return super.startForegroundService(service);
		}
	}

	@Test
	public void stopIsSentAsAPlainStart() {
		// Built without an intent; setup alone triggers the stop that the screen sends on opening.
		ForegroundStarts left = Robolectric.buildActivity(ForegroundStarts.class).setup().get();

		// Zero means the stop went out through startService, which asks for no later
		// startForeground.
		assertEquals(0, left.count);
	}

	@Test
	public void changesAreStoredAndSoundHidesItsControls() {
		Left left = open();

		// No camera flash on this device.
		assertEquals(View.INVISIBLE, left.findViewById(R.id.checkBox1).getVisibility());

		// Sound starts checked by default, so one click stores false and hides the four sound
		// controls.
		left.findViewById(R.id.checkBox3).performClick();
		assertFalse(prefs.getBoolean(Constants.SOUND, true));
		for (int id : new int[] { R.id.textView2, R.id.textView5, R.id.spinner1, R.id.seekBar2 })
			assertEquals(View.INVISIBLE, left.findViewById(id).getVisibility());

		((SeekBar) left.findViewById(R.id.seekBar1)).setProgress(3);
		assertEquals(3, prefs.getInt(Constants.SENSITIVITY, -1));
	}

	@Test
	public void arrowsOpenFirstAndRight() {
		int[] arrows = { R.id.imageView1, R.id.imageView3, R.id.imageView4 };
		// Arrows and screens pair by index: imageView1 and imageView4 open First, imageView3 opens
		// Right.
		Class<?>[] screens = { First.class, Right.class, First.class };
		for (int i = 0; i < arrows.length; i++) {
			// A fresh screen for each pass, since each arrow finishes the one it is on.
			Left left = open();
			left.findViewById(arrows[i]).performClick();
			Intent next = shadowOf(left).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertTrue(left.isFinishing());
		}

		Right right = Robolectric.buildActivity(Right.class).setup().get();
		// The content frame's first child is the layout root; its first child shows the app name.
		ViewGroup shown = (ViewGroup) ((ViewGroup) right.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.app_name), ((TextView) shown.getChildAt(0)).getText().toString());
	}

	@Test
	public void shareOffersTheStoreLink() {
		Left left = open();
		RoboMenu menu = new RoboMenu(left);
		left.onCreateOptionsMenu(menu);
		MenuItem share = menu.findItem(R.id.share);

		// True means the share item was handled.
		assertTrue(left.onOptionsItemSelected(share));

		Intent chooser = shadowOf(left).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The text is the app's store page, built from the package name.
		assertEquals("https://play.google.com/store/apps/details?id=us.bravidex.clapphonefinder", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
