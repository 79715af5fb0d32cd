/*
 * Handles waveform events for the music screen. A position change updates the duration text,
 * stores the position as the picked music's start offset and schedules a waveform redraw. When
 * loading ends, it either shows the playback controls set to that offset or, on failure, shows an
 * alert. The failure path also restores the add and record controls and clears the draft's music.
 */
package solrivo.picmotion;

import android.app.AlertDialog;
import android.view.View;

import solrivo.picmotion.log.Logger;
import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.sound.waveform.WaveformListener;

class MusicLoadListener extends WaveformListener {
	final SelectMusicScreen musicScreen;

	MusicLoadListener(SelectMusicScreen screen) {
		musicScreen = screen;
	}

	@Override
	public void onPositionChanged(long sec, long dur) {
		Logger.logInfo("onChangePositionMusic..." + sec);

		musicScreen.updateDurationText(sec, dur);

		if (musicScreen.pickedMusic != null) {
			musicScreen.pickedMusic.startOffset = sec;
		}
		// Each position update posts a waveform redraw 400 ms later on waveformHandler, so the
		// waveform follows playback.
		musicScreen.waveformHandler.postDelayed(new DelayedMusicRefresh(this), 400);
	}

	@Override
	public void onMusicLoaded(boolean loaded, String message) {
		// The fragment may be detached by the time loading ends, and the dialog and view calls
		// below need its activity.
		if (musicScreen.getActivity() == null) {
			return;
		}
		if (musicScreen.progressDialog != null && musicScreen.progressDialog.isShowing()) {
			musicScreen.progressDialog.dismiss();
		}
		if (loaded) {
			// pickedMusic must be set whenever loaded is true.
			musicScreen.waveform.setStartPosition((int) musicScreen.pickedMusic.startOffset);

			int start = (int) musicScreen.pickedMusic.startOffset;

			// The text runs from the stored start offset to the end of the sound file reported by
			// the waveform.
			long end = musicScreen.waveform.getMilisecondsEndSoundFile();

			musicScreen.updateDurationText(start, end);

			// Failures in these view lookups are ignored so that the waveform still refreshes.
			try {
				musicScreen.addMusicButton.setVisibility(View.GONE);
				musicScreen.recordButton.setVisibility(View.GONE);
				musicScreen.findViewById(R.id.layoutAddSound).setVisibility(View.GONE);
				musicScreen.findViewById(R.id.layoutMusicControl).setVisibility(View.VISIBLE);
			} catch (Exception e) {

			}

			Logger.logDebug("onLoadedMusic... " + musicScreen.pickedMusic.startOffset);
			musicScreen.waveform.refresh();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(musicScreen.getActivity());
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.SELECT_MUSIC_SCREEN_ADD_SONG_FAIL);
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();

			try {
				musicScreen.addMusicButton.setVisibility(View.VISIBLE);
				musicScreen.recordButton.setVisibility(View.VISIBLE);
				musicScreen.findViewById(R.id.layoutAddSound).setVisibility(View.VISIBLE);
				musicScreen.findViewById(R.id.layoutMusicControl).setVisibility(View.GONE);
			} catch (Exception e) {

			}

			// Clearing the music stops the draft from keeping a track that failed to load.
			musicScreen.getVideoDraft().setMusic((BgMusic) null);
		}
	}
}
