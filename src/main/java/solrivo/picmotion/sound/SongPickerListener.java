package solrivo.picmotion.sound;

import solrivo.picmotion.data.Music;

/**
 * onPickSong arrives through a posted Handler task, not synchronously.
 */
public interface SongPickerListener {
	public void onCancelPickSong();
	public void onPickSong(Music music);
}
