/*
 * Thin wrapper over the private "prefs" SharedPreferences file for app flags and numbers, with
 * each setter committing synchronously. Video and audio configs are not stored: each of those
 * getters returns a new object with built-in defaults.
 */
package solrivo.picmotion.data;

import android.content.Context;
import android.content.SharedPreferences;

import solrivo.picmotion.cache.DeviceUtils;

public class Preferences {

	SharedPreferences prefs;
    private String configKey;

	public Preferences(Context context) {
		super();
		prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        configKey = DeviceUtils.getPaddedDeviceId(context);
	}

	public long getLong(String key) {
		// -1 stands for a missing key.
		return prefs.getLong(key, -1);
	}

	public VideoConfig getVideoConfig() {
		return new VideoConfig();
	}

	public void setBinVersion(int version) {
		prefs.edit().putInt("binVer", version).commit();
	}

	public void setMaxLength(long maxLength) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("max_length", maxLength);
		editor.commit();
	}

	/**
	 * With remove true the key is deleted and value is ignored, so getLong returns -1 again.
	 */
	public void setOrRemoveLong(String key, boolean remove, long value) {
		if(remove) {
			prefs.edit().remove(key).commit();
		} else {
			prefs.edit().putLong(key, value).commit();
		}

	}

	public void setShowEditImageTips(boolean showEditImageTips) {
		prefs.edit().putBoolean("shouldShowEditImageTips", showEditImageTips).commit();
	}

	public AudioConfig getAudioConfig() {
		return new AudioConfig();
	}

	public void setPreparedForICS(boolean prefValue) {
		prefs.edit().putBoolean("isPreparedForICS", prefValue).commit();
	}

	public long getMaxLength() {
		// Returns 15000 when setMaxLength has never been called.
		return prefs.getLong("max_length", 15000);
	}

	public boolean shouldShowEditImageTips() {
		return prefs.getBoolean("shouldShowEditImageTips", true);
	}

	public int getBinVersion() {
		// Returns -1 until setBinVersion has been called.
		return prefs.getInt("binVer", -1);
	}


}
