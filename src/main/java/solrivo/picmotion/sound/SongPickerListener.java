/*
 * Callbacks that report a cancelled song pick or the chosen music.
 */
package solrivo.picmotion.sound;

import solrivo.picmotion.data.MusicInfo;

public interface SongPickerListener {
	public void onCancelPickSong();
	public void onPickSong(MusicInfo music);
}
