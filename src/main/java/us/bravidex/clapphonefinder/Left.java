/*
 * Settings screen: it restores the flashlight, vibrate, sound, screen, sensitivity, volume and
 * ringtone choices from SharedPreferences into the views. It then commits each change at once.
 * Each change (except volume and ringtone) also resets a shared "running" flag, and each change
 * then asks ads() to show an interstitial. On creation it stops ServiceForListening, clears
 * "running" and cancels a notification. It also starts loading interstitials from AdMob (three
 * slots), Unity and StartApp. Those loads finish asynchronously and fill the fields that ads()
 * reads. Navigation buttons replace this activity with Right or First.
 */
package us.bravidex.clapphonefinder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.ArrayList;
import java.util.List;

public class Left extends Activity
{
	/**
	 * Kept so the anonymous listeners below, where this is the listener, can reach the activity
	 * for intents and ad calls.
	 */
	private Context context = this;
	Activity activity = this;

	/**
	 * Set true by the Unity load callback and cleared after one show. Since the Unity ad is loaded
	 * only once, in onCreate, at most one Unity interstitial is shown per creation of this screen.
	 */
	boolean unityReady = false;

	/**
	 * Three AdMob slots. Each is filled only by its load callback in onCreate and set back to null
	 * when its ad is dismissed or fails to show, so a used slot is skipped by later ads() calls.
	 */
	private InterstitialAd mInterstitialAd;
	private InterstitialAd mInterstitialAd2;
	private InterstitialAd mInterstitialAd3;

	/**
	 * Tries sources in a fixed order: AdMob slot 1, slot 2, Unity if loaded, slot 3, and last
	 * StartApp, which is called with no readiness check. Setting handlers call this after each
	 * change, so repeated edits step down the chain.
	 */
	private void ads()
	{
		// Ads are only shown after a fixed point in time
		if (System.currentTimeMillis() > 1682233200000L)
		{
			if (mInterstitialAd != null)
			{
				mInterstitialAd.show(activity);
			}
			else
			{
				if (mInterstitialAd2 != null)
				{
					mInterstitialAd2.show(activity);
				}
				else
				{
					if (unityReady)
					{
						UnityAds.show(activity, "Interstitial_Android", new UnityAdsShowOptions(), null);
						// Cleared right after showing so the same loaded Unity ad is not shown a
						// second time.
						unityReady = false;
					}
					else
					{
						if (mInterstitialAd3 != null)
						{
							mInterstitialAd3.show(activity);
						}
						else
						{
							StartAppAd.showAd(activity);
						}
					}
				}
			}
		}
	}

	/**
	 * Passes the back press to the StartApp SDK first, then lets the default handling finish the
	 * activity.
	 */
	@Override
	public void onBackPressed()
	{
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}

	private CheckBox flashlight, vibrate, sound, screen;
	private TextView ringtoneLabel, volumeLabel;
	private Spinner ringtone;
	private SeekBar volume;
	private SharedPreferences prefs;

	/**
	 * Mirrors the saved sound flag onto its checkbox and shows or hides the ringtone and volume
	 * controls with it; INVISIBLE keeps their layout space. Needs the views bound first. It runs
	 * before the sound listener is attached, so restoring the box writes no prefs and triggers no
	 * ad.
	 */
	private void updateSoundInfo()
	{
		if (prefs.getBoolean(Constants.SOUND, Constants.SOUND_DEF))
		{
			sound.setChecked(true);
			ringtoneLabel.setVisibility(View.VISIBLE);
			volumeLabel.setVisibility(View.VISIBLE);
			ringtone.setVisibility(View.VISIBLE);
			volume.setVisibility(View.VISIBLE);
		}
		else
		{
			sound.setChecked(false);
			ringtoneLabel.setVisibility(View.INVISIBLE);
			volumeLabel.setVisibility(View.INVISIBLE);
			ringtone.setVisibility(View.INVISIBLE);
			volume.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which comes later in this
		// method; the screen stays on while this activity is visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), true);

		// The Unity interstitial is requested only once initialization completes; a failed init or
		// load leaves unityReady false, so ads() skips Unity.
		UnityAds.initialize(getApplicationContext(), "YOUR_UNITY_GAME_ID", false, new IUnityAdsInitializationListener()
		{
			@Override
			public void onInitializationComplete()
			{
				UnityAds.load("Interstitial_Android", new IUnityAdsLoadListener()
				{
					@Override
					public void onUnityAdsAdLoaded(String placementId)
					{
						unityReady = true;
					}

					@Override
					public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message)
					{

					}
				});
			}

			@Override
			public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message)
			{

			}
		});

		// From here on, uncaught exceptions are also reported through Flurry.
		new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true).build(this, "YOUR_FLURRY_API_KEY");

		MobileAds.initialize(this, null);

		// The three loads run independently and fill their slots whenever they finish, so an ads()
		// call made early may find all of them null and fall through to StartApp.
		InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_ID_1", new AdRequest.Builder().build(), new InterstitialAdLoadCallback()
		{
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd)
			{
				mInterstitialAd = interstitialAd;
				mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
				{
					@Override
					public void onAdClicked()
					{
					}

					@Override
					public void onAdDismissedFullScreenContent()
					{
						mInterstitialAd = null;
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError)
					{
						mInterstitialAd = null;
					}

					@Override
					public void onAdImpression()
					{
					}

					@Override
					public void onAdShowedFullScreenContent()
					{
					}
				});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError)
			{
				mInterstitialAd = null;
			}
		});

		InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_ID_2", new AdRequest.Builder().build(), new InterstitialAdLoadCallback()
		{
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd)
			{
				mInterstitialAd2 = interstitialAd;
				mInterstitialAd2.setFullScreenContentCallback(new FullScreenContentCallback()
				{
					@Override
					public void onAdClicked()
					{
					}

					@Override
					public void onAdDismissedFullScreenContent()
					{
						mInterstitialAd2 = null;
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError)
					{
						mInterstitialAd2 = null;
					}

					@Override
					public void onAdImpression()
					{
					}

					@Override
					public void onAdShowedFullScreenContent()
					{
					}
				});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError)
			{
				mInterstitialAd2 = null;
			}
		});

		InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_ID_3", new AdRequest.Builder().build(), new InterstitialAdLoadCallback()
		{
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd)
			{
				mInterstitialAd3 = interstitialAd;
				mInterstitialAd3.setFullScreenContentCallback(new FullScreenContentCallback()
				{
					@Override
					public void onAdClicked()
					{
					}

					@Override
					public void onAdDismissedFullScreenContent()
					{
						mInterstitialAd3 = null;
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError)
					{
						mInterstitialAd3 = null;
					}

					@Override
					public void onAdImpression()
					{
					}

					@Override
					public void onAdShowedFullScreenContent()
					{
					}
				});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError)
			{
				mInterstitialAd3 = null;
			}
		});

		// Views exist only after this inflation, so every findViewById and the updateSoundInfo
		// call below depend on this line.
		setContentView(R.layout.right);

		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// Opening this screen clears the shared running flag, the same as each setting change
		// below.
		prefs.edit().putBoolean("running", false).commit();

		// The service is started with action "stop" and then stopped with the same intent.
		Intent serviceIntent = new Intent(getApplicationContext(), ServiceForListening.class);
		serviceIntent.putExtra("action", "stop");
		// A plain start: a foreground start stopped before startForeground ends the app on Android 9+.
		startService(serviceIntent);
		stopService(serviceIntent);

		try
		{
			// Removes the notification with id 5; any exception, such as a missing system service,
			// is ignored.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(5);
		}
		catch (Exception ex)
		{
		}

		flashlight = findViewById(R.id.checkBox1);
		vibrate = findViewById(R.id.checkBox2);
		sound = findViewById(R.id.checkBox3);
		screen = findViewById(R.id.checkBox4);
		ringtoneLabel = findViewById(R.id.textView2);
		volumeLabel = findViewById(R.id.textView5);
		ringtone = findViewById(R.id.spinner1);
		volume = findViewById(R.id.seekBar2);

		updateSoundInfo();
		sound.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Each handler commits synchronously: it writes the new value, then resets running
				// to false, then tries an ad.
				prefs.edit().putBoolean(Constants.SOUND, isChecked).commit();
				prefs.edit().putBoolean("running", false).commit();

				if (isChecked)
				{
					ringtoneLabel.setVisibility(View.VISIBLE);
					volumeLabel.setVisibility(View.VISIBLE);
					ringtone.setVisibility(View.VISIBLE);
					volume.setVisibility(View.VISIBLE);
				}
				else
				{
					ringtoneLabel.setVisibility(View.INVISIBLE);
					volumeLabel.setVisibility(View.INVISIBLE);
					ringtone.setVisibility(View.INVISIBLE);
					volume.setVisibility(View.INVISIBLE);
				}

				ads();
			}
		});

		// States are restored before the listeners are attached, so restoring them writes no prefs
		// and shows no ad.
		if (prefs.getBoolean(Constants.VIBRATE, Constants.VIBRATE_DEF))
		{
			vibrate.setChecked(true);
		}
		else
		{
			vibrate.setChecked(false);
		}
		vibrate.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				prefs.edit().putBoolean(Constants.VIBRATE, isChecked).commit();
				prefs.edit().putBoolean("running", false).commit();

				ads();
			}
		});

		if (prefs.getBoolean(Constants.SCREEN, Constants.SCREEN_DEF))
		{
			screen.setChecked(true);
		}
		else
		{
			screen.setChecked(false);
		}
		screen.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				prefs.edit().putBoolean(Constants.SCREEN, isChecked).commit();
				prefs.edit().putBoolean("running", false).commit();

				ads();
			}
		});

		PackageManager pm = getPackageManager();

		// On devices without a camera flash the box is hidden and gets no listener, so the
		// FLASHLIGHT pref keeps whatever value it already had.
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
		{
			if (prefs.getBoolean(Constants.FLASHLIGHT, Constants.FLASHLIGHT_DEF))
			{
				flashlight.setChecked(true);
			}
			else
			{
				flashlight.setChecked(false);
			}
			flashlight.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					prefs.edit().putBoolean(Constants.FLASHLIGHT, isChecked).commit();
					prefs.edit().putBoolean("running", false).commit();

					ads();
				}
			});
		}
		else
		{
			flashlight.setVisibility(View.INVISIBLE);
		}

		SeekBar sensitivity = findViewById(R.id.seekBar1);
		// Sensitivity is stored in the seek bar's own range, 0 to 10.
		sensitivity.setMax(10);
		sensitivity.setProgress(prefs.getInt(Constants.SENSITIVITY, Constants.SENSITIVITY_DEF));
		sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Fires on each progress change while dragging, not only on release, so one drag
				// can write several times and call ads() each time.
				prefs.edit().putInt(Constants.SENSITIVITY, progress).commit();
				prefs.edit().putBoolean("running", false).commit();

				ads();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		ImageView back = findViewById(R.id.imageView1);
		ImageView next = findViewById(R.id.imageView3);
		ImageView next2 = findViewById(R.id.imageView4);

		// Each navigation button starts its target and finishes this activity, so this screen is
		// not left on the back stack.
		next.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, Right.class);
				startActivity(intent);
				finish();
			}
		});
		next2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, First.class);
				startActivity(intent);
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, First.class);
				startActivity(intent);
				finish();
			}
		});

		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The range follows the device's music stream. With no saved value the bar starts at that
		// maximum, e.g. 15 on a device whose music stream max is 15.
		volume.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volume.setProgress(prefs.getInt(Constants.VOLUME, volume.getMax()));

		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Unlike the checkbox and sensitivity handlers, the volume and ringtone handlers
				// leave the running flag unchanged.
				prefs.edit().putInt(Constants.VOLUME, progress).commit();

				ads();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		// Fills the name list that backs the spinner, so it must run before the adapter is built;
		// the saved RINGTONE value is a position in that list.
		getRingtones();

		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, ringtonesNames);
		ringtone.setAdapter(adapter);
		ringtone.setSelection(prefs.getInt(Constants.RINGTONE, Constants.RINGTONE_DEF));
		ringtone.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				prefs.edit().putInt(Constants.RINGTONE, position).commit();

				ads();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				// When nothing is selected, the first entry is chosen and saved as position 0.
				ringtone.setSelection(0);
				prefs.edit().putInt(Constants.RINGTONE, 0).commit();
			}
		});
	}

	/**
	 * Parallel lists: index i in each list refers to the same ringtone, matching spinner position
	 * i.
	 */
	private List ringtonesUri = new ArrayList();
	private List ringtonesNames = new ArrayList();

	/**
	 * Walks RingtoneManager's ringtone cursor and appends one entry per row to both lists. The
	 * lists are never cleared, so a second call would add every ringtone again.
	 */
	public void getRingtones()
	{
		RingtoneManager manager = new RingtoneManager(this);
		manager.setType(RingtoneManager.TYPE_RINGTONE);

		Cursor cursor = manager.getCursor();

		while (cursor.moveToNext())
		{
			String ringtoneTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
			// The URI column holds a collection URI, so "/" plus the row id is appended to address
			// a single sound.
			String ringtoneUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);

			Uri uri = Uri.parse(ringtoneUri);

			ringtonesUri.add(uri);
			ringtonesNames.add(ringtoneTitle);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Share sends plain text with the app name as subject and a store page for this package as
	 * body. If building or launching the chooser throws, an interstitial is tried instead; the
	 * item counts as handled either way.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.share)
		{
			try
			{
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");

				String website = "https://play.google.com/store/apps/details?id=" + context.getPackageName();

				share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				share.putExtra(Intent.EXTRA_TEXT, website);

				startActivity(Intent.createChooser(share, "Share via"));
			}
			catch (Exception ex)
			{
				ads();
			}

			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
