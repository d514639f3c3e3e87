/*
 * Uncaught-exception handler that stamps the crash time into the app_rate_prefs preferences, then
 * hands the throwable to the handler it wraps so normal crash handling still runs.
 */
package us.bravidex.clapphonefinder;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.Thread.UncaughtExceptionHandler;

public class ExceptionHandler implements UncaughtExceptionHandler {
	
    private UncaughtExceptionHandler defaultExceptionHandler;
    private final SharedPreferences settings;

    public ExceptionHandler(UncaughtExceptionHandler pDefaultExceptionHandler, Context context) {
    	settings = context.getSharedPreferences("app_rate_prefs", Context.MODE_PRIVATE); 
    	defaultExceptionHandler = pDefaultExceptionHandler;
   }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
    	// commit writes synchronously, so the timestamp is saved before the process dies.
    	settings.edit().putLong("last_crash", System.currentTimeMillis()).commit();
    	defaultExceptionHandler.uncaughtException(t, e);
    }
}
