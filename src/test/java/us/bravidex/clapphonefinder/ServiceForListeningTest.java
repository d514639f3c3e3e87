/*
 * Tests ServiceForListening through one ServiceController per test. Every AudioRecord the service
 * builds reads from a source that fills the buffer with zeros and one sample at the current
 * amplitude. Each read bumps reads, so a test can wait until the listening thread has used a
 * number of buffers. recorders keeps every recorder built. Because amplitude is read at each read,
 * a test can raise it while listening goes on and watch the alarm open.
 */
package us.bravidex.clapphonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Feeds the microphone buffers that are silent but for one sample of the given amplitude.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceForListeningTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A concurrent set, as a recorder can be added from a thread other than the test's.
	 */
	private final Set<AudioRecord> recorders = Collections.newSetFromMap(new ConcurrentHashMap<AudioRecord, Boolean>());
	private final AtomicInteger reads = new AtomicInteger();
	/**
	 * Volatile, so the listening thread sees a change made by the test.
	 */
	private volatile short amplitude;
	private ServiceController<ServiceForListening> service;

	private ServiceController<ServiceForListening> command(String action) {
		// The source provider is installed and the service created only once per test; later
		// commands reuse both.
		if (service == null) {
			ShadowAudioRecord.setSourceProvider(recorder -> {
				recorders.add(recorder);
				return new ShadowAudioRecord.AudioRecordSource() {
					@Override
					public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
						Arrays.fill(data, offset, offset + size, (short) 0);
						// The one loud sample sits mid-buffer: with a size of 1000 it is index
						// 500.
						data[offset + size / 2] = amplitude;
						reads.incrementAndGet();
						// Returning size reports a full buffer, so the service scans every sample.
						return size;
					}
				};
			});
			service = Robolectric.buildService(ServiceForListening.class).create();
		}
		// Sends the command with flags 0 and start id 1.
		service.withIntent(new Intent(app, ServiceForListening.class).putExtra("action", action)).startCommand(0, 1);
		return service;
	}

	private void sensitivity(int value) {
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt(Constants.SENSITIVITY, value).commit();
	}

	private void awaitReads(int count) throws InterruptedException {
		// The target counts from the current total, so it works after earlier waits.
		int target = reads.get() + count;
		// Waits at most 500 × 10 ms, about 5 s, and returns quietly on timeout; the assertions
		// that follow then fail.
		for (int wait = 0; wait < 500 && reads.get() < target; wait++)
			Thread.sleep(10);
	}

	private Intent awaitAlarm() throws InterruptedException {
		for (int wait = 0; wait < 500; wait++) {
			// Polls until the listening thread has started an activity.
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null)
				return started;
			Thread.sleep(10);
		}
		return null;
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
	}

	@Test
	public void clapAfterSilenceOpensTheAlarm() throws Exception {
		command("start");
		// The foreground notification uses id 5.
		assertEquals(5, shadowOf(service.get()).getLastForegroundNotificationId());
		awaitReads(10);
		// Amplitude 0 never reaches the default threshold: sensitivity 5 gives 32000 − 2400 × 5 =
		// 20000.
		assertNull(shadowOf(app).getNextStartedActivity());

		// 30000 ≥ 20000, so the next read counts as a clap.
		amplitude = 30000;
		Intent alarm = awaitAlarm();
		assertEquals(DetectedWhistleActivity.class.getName(), alarm.getComponent().getClassName());
		assertTrue((alarm.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void quieterSoundCountsOnlyAtHigherSensitivity() throws Exception {
		// At sensitivity 0 the threshold is 32000, so 12000 is not a clap.
		amplitude = 12000;
		sensitivity(0);
		command("start");
		awaitReads(10);
		// The stop joins the thread, so the recorder is released before the next start.
		command("stop");
		assertNull(shadowOf(app).getNextStartedActivity());

		// Sensitivity is read at each start; 10 gives 32000 − 24000 = 8000, which 12000 reaches.
		sensitivity(10);
		command("start");
		assertNotNull(awaitAlarm());
	}

	@Test
	public void stopReleasesTheRecorderAndStopsTheService() throws Exception {
		command("start");
		// The second start finds listening already true, so it builds no second recorder.
		command("start");
		awaitReads(10);
		assertEquals(1, recorders.size());

		command("stop");

		// The stop returns only after the thread has released the recorder, which leaves it
		// uninitialized.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recorders.iterator().next().getState());
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
