/*
 * Runnable that the fragment posts to its Handler, which hands one picked song to the fragment's
 * listener on that handler's thread.
 */
package solrivo.picmotion.sound;

import solrivo.picmotion.data.MusicInfo;

class SongDeliveryTask implements Runnable {

    final SongPickerFragment owner;

    final MusicInfo song;

    SongDeliveryTask(SongPickerFragment owner, MusicInfo song) {
        this.owner = owner;
        this.song = song;
    }

    @Override
    public void run() {
        owner.listener.onSongPicked(song);
    }
}
