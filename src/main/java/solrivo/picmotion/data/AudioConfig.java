/*
 * Plain holder of audio export defaults; Preferences.getAudioConfig returns a new instance on
 * every call.
 */
package solrivo.picmotion.data;

public class AudioConfig {
	public boolean enabled = true;
	public String codec = "aac";
	public int bitrate = 128;	
	public long defaultDuration = 5000;
}
