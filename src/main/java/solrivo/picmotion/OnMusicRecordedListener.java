/*
 * Receives a recorded clip as BgMusic, or null when finishing the recording failed.
 */
package solrivo.picmotion;

import solrivo.picmotion.data.BgMusic;

public interface OnMusicRecordedListener {
	void onMusicRecorded(BgMusic music);
}
