/*
 * Runs the home screen, which turns microphone listening on or off through the "running"
 * preference and ServiceForListening, and which opens the settings screen Left. The listen click
 * reads "running" and takes one of three paths: true stops listening, false starts it, and on API
 * 23 or later without RECORD_AUDIO it asks for the permission instead. A grant then resumes the
 * start in onRequestPermissionsResult. startListening and stopListening write "running" before
 * sending the service intent. Then they and onResume refresh the label from that stored value, so
 * the label always follows the preference and never a local flag.
 */
package us.bravidex.clapphonefinder;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Home screen. One control starts or stops listening, as the stored "running" value says; the
 * other opens the settings. It also installs the crash recorder.
 */
public class First extends Activity
{
	/**
	 * Holds the activity so the anonymous settings listener can build its Intent, since `this`
	 * inside the listener is the listener.
	 */
	private Context context = this;

	private Button listen;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The handler that was the default before still gets each crash after it is recorded.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Thread.getDefaultUncaughtExceptionHandler(), this));

		// Window features must be requested before setContentView; requesting one after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.first);

		// The preferences file named after the package, the same one ServiceForListening reads the
		// sensitivity from.
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		listen = findViewById(R.id.listen);
		listen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Defaults to false, so with nothing stored the first click starts listening.
				if (prefs.getBoolean("running", false))
				{
					stopListening();
				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
				{
					// Listening starts in onRequestPermissionsResult once the user allows it.
					requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 1);
				}
				else
				{
					// Reached below API 23, where the grant comes at install, or when RECORD_AUDIO
					// is already granted.
					startListening();
				}
			}
		});

		findViewById(R.id.settings).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, Left.class);
				startActivity(intent);
				// Finishing removes the home screen from the back stack; the settings screen's
				// arrows start a new First to come back.
				finish();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The alarm and the settings screen stop listening while this screen is away.
		updateListenButton();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the first result is read because only one permission is asked for. An empty array,
		// which a cancelled request gives, or a denial leaves listening off. The request code is
		// not checked.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			startListening();
		}
	}

	private void startListening()
	{
		// commit writes synchronously, so the label refresh and the service start that follow
		// already see true.
		prefs.edit().putBoolean("running", true).commit();

		Intent serviceIntent = new Intent(getApplicationContext(), ServiceForListening.class);
		serviceIntent.putExtra("action", "start");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// A service started this way must call startForeground soon; ServiceForListening does
			// so for every command other than "stop".
			startForegroundService(serviceIntent);
		}
		else
		{
			startService(serviceIntent);
		}
		updateListenButton();
	}

	private void stopListening()
	{
		prefs.edit().putBoolean("running", false).commit();

		Intent serviceIntent = new Intent(getApplicationContext(), ServiceForListening.class);
		serviceIntent.putExtra("action", "stop");
		// The stop goes through startService so that onStartCommand takes the "stop" branch, which
		// joins the listening thread and calls stopSelf. A plain start is used because that branch
		// never calls startForeground. stopService then ends the service from this side too.
		startService(serviceIntent);
		stopService(serviceIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 5 is the notification ServiceForListening posts with startForeground.
		notificationManager.cancel(5);
		updateListenButton();
	}

	private void updateListenButton()
	{
		listen.setText(prefs.getBoolean("running", false) ? R.string.stop : R.string.start);
	}
}
