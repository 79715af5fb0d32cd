/*
 * Pairs each social app's package identifier with a display name, through one PACKAGE_NAME_ and
 * one APP_NAME_ constant per app. PACKAGE_NAME_APP holds the same value as PACKAGE_NAME_FACEBOOK
 * and has no display-name partner.
 */
package solrivo.picmotion.util;

public class Constant {
	// social networks package name
	public static final String PACKAGE_NAME_TUMBLR = "com.tumblr";
	public static final String PACKAGE_NAME_YOUTUBE = "com.google.android.youtube";
	public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
	public static final String PACKAGE_NAME_APP = "com.facebook.katana";
	public static final String PACKAGE_NAME_GOOGLE = "com.google.android.apps.plus";
	public static final String PACKAGE_NAME_GMAIL = "com.google.android.gm";
	public static final String PACKAGE_NAME_SKYPE = "com.skype.raider";
	public static final String PACKAGE_NAME_DROPBOX = "com.dropbox.android";
	public static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";

	/**
	 * Human-readable labels, one for each package constant above except PACKAGE_NAME_APP.
	 */
	public static final String APP_NAME_TUMBLR = "Tumblr";
	public static final String APP_NAME_YOUTUBE = "Youtube";
	public static final String APP_NAME_FACEBOOK = "Facebook";
	public static final String APP_NAME_GOOGLE = "Google+";
	public static final String APP_NAME_GMAIL = "Gmail";
	public static final String APP_NAME_SKYPE = "Skype";
	public static final String APP_NAME_DROPBOX = "Dropbox";
	public static final String APP_NAME_INSTAGRAM = "Instagram";
}
