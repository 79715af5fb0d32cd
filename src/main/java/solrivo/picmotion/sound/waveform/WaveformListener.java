/*
 * The callback gets positions in milliseconds. On load it gets a success flag and a message, and
 * the message is null when loading succeeded.
 */
package solrivo.picmotion.sound.waveform;

/**
 * Told by WaveformViewWrapper, on the UI thread, when a sound file has loaded or failed, and when
 * the user moves the start position.
 */
public abstract class WaveformListener {

	public abstract void onPositionChanged(long startMs, long endMs);

	public abstract void onMusicLoaded(boolean loaded, String message);
}
