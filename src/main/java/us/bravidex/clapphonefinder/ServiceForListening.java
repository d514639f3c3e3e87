package us.bravidex.clapphonefinder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;

/**
 * Listens on the microphone in the foreground, with notification 5, and opens the alarm screen on
 * a clap. The extra "action" = "stop" ends listening and the service; any other start command
 * starts listening.
 */
public class ServiceForListening extends Service {

	private static final int RATE = 44100;

	private Thread thread;

	// Read by the listening thread; false ends its loop.
	private volatile boolean listening;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ("stop".equals(intent.getStringExtra("action"))) {
			stopListening();
			stopForeground(true);
			stopSelf();
		} else {
			startForeground(5, getNotification());
			// A second start while listening opens no second recorder.
			if (!listening)
				startListening();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopListening();
		super.onDestroy();
	}

	private Notification getNotification() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("listening", getString(R.string.listening), NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			builder = new Notification.Builder(this, "listening");
		} else {
			builder = new Notification.Builder(this);
		}
		return builder.setSmallIcon(android.R.drawable.ic_btn_speak_now)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.listening))
				.build();
	}

	/**
	 * A clap is a sample whose amplitude reaches the threshold. Full scale is 32767: at
	 * sensitivity 0 only a peak of 32000 counts, each step up lowers that by 2400, to 8000 at 10.
	 */
	private void startListening() {
		int sensitivity = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt(Constants.SENSITIVITY, Constants.SENSITIVITY_DEF);
		final int threshold = 32000 - 2400 * sensitivity;
		final int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The thread keeps its own recorder, so a later start never releases this one.
		final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		recorder.startRecording();
		listening = true;

		thread = new Thread() {

			@Override
			public void run() {
				short[] buffer = new short[size];
				boolean clap = false;
				while (listening && !clap) {
					int read = recorder.read(buffer, 0, buffer.length);
					for (int i = 0; i < read && !clap; i++)
						clap = Math.abs(buffer[i]) >= threshold;
				}
				if (clap) {
					listening = false;
					startActivity(new Intent(getApplicationContext(), DetectedWhistleActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				recorder.stop();
				recorder.release();
			}
		};
		thread.start();
	}

	/**
	 * Returns once the listening thread has stopped and released the recorder.
	 */
	private void stopListening() {
		listening = false;
		try {
			if (thread != null)
				thread.join();
		} catch (InterruptedException e) {
		}
	}
}
