package us.bravidex.clapphonefinder;

/**
 * Preference keys of the settings screen and their defaults. The preferences are the ones named by
 * the package.
 */
public class Constants {

	public static final String FLASHLIGHT = "flashlight";
	public static final boolean FLASHLIGHT_DEF = true;

	public static final String VIBRATE = "vibrate";
	public static final boolean VIBRATE_DEF = true;

	public static final String SOUND = "sound";
	public static final boolean SOUND_DEF = true;

	public static final String SCREEN = "screen";
	public static final boolean SCREEN_DEF = true;

	// 0 to 10; higher lets quieter claps count.
	public static final String SENSITIVITY = "sensitivity";
	public static final int SENSITIVITY_DEF = 5;

	// 0 to the music stream's maximum; with none stored, the maximum is used.
	public static final String VOLUME = "volume";

	// Position in the device's ringtone list.
	public static final String RINGTONE = "ringtone";
	public static final int RINGTONE_DEF = 0;
}
