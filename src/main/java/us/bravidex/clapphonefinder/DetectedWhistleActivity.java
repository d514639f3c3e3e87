/*
 * Full-screen alarm screen shown once a sound is detected. Each onResume wakes and unlocks the
 * display, starts a looping vibration, plays the chosen ringtone on loop at the stored volume,
 * lights the camera torch and strobes the background from a worker thread. It then marks listening
 * as stopped, stops ServiceForListening and cancels its notification. The player, camera and
 * vibrator sit in static fields that are null-checked before starting, so a repeated resume
 * doesn't start them twice. deactivateAlarm releases all three and is called from the button, back
 * press and onDestroy.
 */
package us.bravidex.clapphonefinder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class DetectedWhistleActivity extends Activity {

	/**
	 * Static, so it outlives this instance; non-null means a ringtone is playing, and
	 * deactivateAlarm stops, releases and clears it.
	 */
	private static MediaPlayer mp;
	
	private static RelativeLayout background;
	
	private static Camera cam;
	
	private static Vibrator vibrator;
	
	private Window window;

	private Thread thread;

	private static Button deactivate;
	
	/**
	 * Written on the UI thread and read by the flashing thread, hence volatile; false makes that
	 * loop exit after its current sleep.
	 */
	private static volatile boolean working;
	
	private static boolean backcolor;
	
	/**
	 * Parallel to ringtonesNames: getRingtones adds to both in cursor order, so the same index
	 * gives a ringtone's uri and title.
	 */
	private List<Uri> ringtonesUri = new ArrayList<Uri>();
	private List ringtonesNames = new ArrayList();
	
	private static SharedPreferences prefs;

	@Override
	protected void onPause() {

		// Ends the background-flashing loop started in onResume; the interrupt ends its sleep, so a
		// quick resume never leaves it running beside the next one.
		working = false;
		thread.interrupt();
		
		super.onPause();	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.detected);
        
        prefs = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        
        background = findViewById(R.id.background);
      
	}
	
	@Override
	protected void onResume() {
		
		window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
       
		working = true;
		
		if(prefs.getBoolean(Constants.VIBRATE, Constants.VIBRATE_DEF) && vibrator == null){
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        	// No initial delay, 500 ms on, 500 ms off; repeat index 0 loops the whole pattern
        	// until vibrator.cancel() in deactivateAlarm.
        	long pattern [] = {0,500,500};
        	vibrator.vibrate(pattern, 0);	
		}
        
        deactivate = findViewById(R.id.button);
		
		deactivate.setOnClickListener(new OnClickListener() {
         		
    			@Override
    			public void onClick(View v) {
    				deactivateAlarm();
    				startActivity(new Intent(getApplicationContext(), First.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    				finish();
    			}
        });
		
		 // Runs on every resume and appends again, so entries repeat after the first pass, but
		 // indexes from that pass keep pointing at the same ringtones.
		 getRingtones();
		 
		 if(prefs.getBoolean(Constants.SOUND, Constants.SOUND_DEF)){
			 try{
				 AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				 // Sets the music-stream volume to the saved level, defaulting to the maximum; a
				 // failure here is ignored so the ringtone still plays.
				 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt(Constants.VOLUME, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
			 }catch(Exception e){
				 
			 }
			 
			 try{					 
				 // -1 means the default ringtone. Any other value indexes ringtonesUri in the
				 // cursor order that getRingtones just appended.
				 int pos = prefs.getInt(Constants.RINGTONE, -1);
				 Uri ringuri;
				 if(pos==-1)
					 ringuri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				 else
					 ringuri = ringtonesUri.get(pos);
				 if(mp == null){
                     // MediaPlayer.create returns an already prepared player, so start can follow
                     // directly; a null result makes setLooping throw and the catch below logs it.
                     mp=MediaPlayer.create(getApplicationContext(), ringuri);
                     mp.setLooping(true);
                     mp.start();
				 }
              }catch(Exception e){
                   e.printStackTrace();
              }
        }
		if(prefs.getBoolean(Constants.FLASHLIGHT, Constants.FLASHLIGHT_DEF)){
			turnOnFlashLight();
		}
		
			// Every 100 ms posts a colour swap to the UI thread, giving a black/white strobe of
			// 200 ms per full cycle; an interrupt from onPause ends it at once.
			thread = new Thread(){
				 
		        @Override
		        public void run() {
		        	 
		        	try {
		            	 while(working){
		            		 Thread.sleep(100);
		                     runOnUiThread(new Runnable() {
		                         @Override
		                         public void run() {
		                        	 if(backcolor)
		                        		 background.setBackgroundColor(Color.BLACK);
		                        	 else
		                        		 background.setBackgroundColor(Color.WHITE);
		                        	 backcolor = !backcolor;
		                         }
		                     });
		            	 }
		     		} catch (InterruptedException e) {
		     			
		     		}
		    
		        }
		  };
		  thread.start();
		  
		  // Marks listening as not running, delivers an action extra of stop to
		  // ServiceForListening through startService, then stops the service.
		  prefs.edit().putBoolean("running", false).commit();
		  Intent myIntent = new Intent(getApplicationContext(), ServiceForListening.class);
		  myIntent.putExtra("action", "stop");
		  startService(myIntent);	
          stopService(myIntent);

		  try{ 
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			    mNotificationManager.cancel(5);
		  }catch(Exception ex){
			   
		  }
		super.onResume();
	}

	
	public void getRingtones() {
		  RingtoneManager manager = new RingtoneManager(this);
		  manager.setType(RingtoneManager.TYPE_RINGTONE);
		  Cursor cursor = manager.getCursor();

		  while (cursor.moveToNext()) {
		    String ringtoneTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
		    // The uri column holds the collection uri; appending a slash and the row id gives each
		    // ringtone its own content uri.
		    String ringtoneUri =  cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
		    Uri uri = Uri.parse(ringtoneUri);
		    ringtonesUri.add(uri);
		    ringtonesNames.add(ringtoneTitle);
		  }
	}
	
	private void turnOnFlashLight() {
		// cam == null keeps a second resume from opening the camera again while the torch is
		// already on; torch mode with startPreview keeps the flash lit until deactivateAlarm stops
		// and releases it.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && cam == null) {  
		// Turn on the flash
			try{
		    if (getPackageManager().hasSystemFeature(
		            PackageManager.FEATURE_CAMERA_FLASH)) {
		        cam = Camera.open();
		        Parameters p = cam.getParameters();
		        p.setFlashMode(Parameters.FLASH_MODE_TORCH);
		        cam.setParameters(p);
		        cam.startPreview();
		    }
			}catch(Exception ex){
				
			}
		} 
		}
		
		/**
		 * Each resource has its own try block, so a null or failing one (for example no vibrator
		 * started because vibration is off) doesn't skip the others; clearing the statics lets the
		 * next onResume start them again.
		 */
		private void deactivateAlarm() {
			try{
				vibrator.cancel();
			    vibrator = null;
			}catch(Exception e){}
			
			try{
			    	mp.stop();
			    	mp.release();
					mp = null;
			    }catch(Exception e){}
			
			try{
			    	if (getPackageManager().hasSystemFeature(
			                PackageManager.FEATURE_CAMERA_FLASH)) {
			        cam.stopPreview();
			        cam.release();
			        cam = null;
			    }
			}catch(Exception e){}
		}	
		
		@Override
		public void onBackPressed() {

			deactivateAlarm();
			// Back press releases everything and reopens First before the default back handling
			// finishes this activity.
			startActivity(new Intent(getApplicationContext(), First.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			super.onBackPressed();
		}
		
	  	@Override 
	   	protected void onDestroy() { 
	        // Also covers exits that skip the button and back press; repeated calls only hit null
	        // fields, whose exceptions the catches swallow.
	        deactivateAlarm();
	        super.onDestroy();
	    }
	}
