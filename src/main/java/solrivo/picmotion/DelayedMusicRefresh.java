/*
 * When run, it redraws the owner's waveform; MusicLoadListener posts it with a delay.
 */
package solrivo.picmotion;

class DelayedMusicRefresh implements Runnable {
	final MusicLoadListener owner;

	DelayedMusicRefresh(MusicLoadListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.musicScreen.waveform.refresh();
	}
}
