/*
 * Callback that tells its owner a song was chosen or the pick was cancelled.
 */
package solrivo.picmotion.sound;

import solrivo.picmotion.data.MusicInfo;

public interface SongPickListener {
    void onSongPicked(MusicInfo song);

    void onPickCancelled();
}
