/*
 * Covers the audio a video draft can get, starting each test at the photo timing screen of a
 * two-photo draft. Songs are picked through the audio menu and the music screen, whose picker is
 * answered by hand with a media store or file URI. Recordings come from the record dialog, whose
 * output file the test fills with hand-built AMR audio and registers with the media player shadow.
 * Each path ends by checking the BgMusic the draft holds. The waveform reader is checked on its
 * own against WAV, recorded and unsupported files.
 */
package solrivo.picmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.data.AudioType;
import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.sound.waveform.WaveformData;
import solrivo.picmotion.sound.waveform.WaveformViewWrapper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest {

	MainActivity main;
	/**
	 * The screen whose context menu holds the audio items; audioMenu drives it by item id.
	 */
	RecordTimingScreen timing;

	@Before
	public void openTheTiming() throws Exception {
		main = Device.startApp();
		// Builds a draft of a red and a green photo and returns its timing screen.
		timing = Device.timePhotos(main, Color.RED, Color.GREEN);
	}

	/**
	 * A 3GPP file of AMR-NB audio as the app's recorder writes it: speech frames (12.2 kbit/s),
	 * then as many silent ones.
	 */
	static File amr(File file, int frames) throws Exception {
		// The buffer is sized generously; only the part written, up to its position, goes to the
		// file.
		ByteBuffer b = ByteBuffer.allocate(24 + 8 + frames * 2 * 32);
		// The file-type box is size, type, major brand, minor version and two compatible brands,
		// 24 bytes in all, matching its size field.
		b.putInt(24).put("ftyp3gp4".getBytes()).putInt(0).put("isom3gp4".getBytes());
		// The media data box's size counts its 8-byte header, 32 bytes per speech frame and one
		// per silent frame; for 50 frames that is 8 + 1600 + 50 = 1658.
		b.putInt(8 + frames * 32 + frames).put("mdat".getBytes());
		for (int i = 0; i < frames; i++) {
			b.put((byte) 0x3c);
			// Each speech frame is one leading byte then 31 bytes that vary with the frame and the
			// position.
			for (int j = 0; j < 31; j++)
				b.put((byte) (i * 7 + j));
		}
		for (int i = 0; i < frames; i++)
			b.put((byte) 0x7c);
		// The recorder's output folder may not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(b.array(), 0, b.position());
		out.close();
		return file;
	}

	@Test
	public void theWaveformReadsWavAndTheRecordersFiles() throws Exception {
		// A two-second WAV tone; its header gives the sample rate, and the bitrate must be within
		// 5 of 705.
		WaveformData wav = WaveformData.fromFile(Device.tone("Music", "tone.wav", 2).getPath(), null);
		assertEquals(44100, wav.getSampleRate());
		assertEquals(705, wav.getBitrate(), 5);

		File recorded = amr(new File(main.getCacheDir(), "voice.3gpp"), 50);
		// Read from the 3GPP container written above; AMR-NB audio is sampled at 8000 Hz.
		WaveformData voice = WaveformData.fromFile(recorded.getPath(), null);
		assertEquals(8000, voice.getSampleRate());
		assertEquals(6, voice.getBitrate());
		assertTrue(WaveformData.isSupported(recorded.getPath()));
		// An mp3 path is not one the waveform reader supports.
		assertTrue(!WaveformData.isSupported("/music/song.mp3"));
		// What is neither is not read.
		assertNull(WaveformData.fromFile(Device.photo("Pictures", "a.png", Color.RED).getPath(), null));
	}

	/** Opens the audio menu's item, as a tap on it does. */
	void audioMenu(int item) {
		// Items by id, as the tests use them: 1 opens the music screen, 2 the record dialog, 3 the
		// remove confirmation.
		timing.onContextItemSelected(new RoboMenuItem(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the song picker and picks the song as the picker app would answer. */
	SelectMusicScreen pick(Uri song) throws Exception {
		SelectMusicScreen screen = openMusicScreen();
		// The picker the music screen opened on its own, having no song yet.
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		// A picker that answers within a second counts as one that failed to open.
		Thread.sleep(1100);
		// Answered as the picker's app would, with the song's URI as data.
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(song));
		return screen;
	}

	/** Opens the music screen from the audio menu; with no song yet, it opens the picker itself. */
	SelectMusicScreen openMusicScreen() throws Exception {
		audioMenu(1);
		SelectMusicScreen[] screen = new SelectMusicScreen[1];
		// The screen counts as open once its fragment is added and its waveform view exists.
		assertTrue(Device.waitFor(() -> (screen[0] = (SelectMusicScreen) main.getFragmentManager()
				.findFragmentByTag(SelectMusicScreen.class.getName())) != null && screen[0].waveform != null));
		return screen[0];
	}

	Uri mediaUri(File audio) {
		// Finds the media store row whose file path is that of the song; the file must already
		// have a row there.
		Cursor c = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
				MediaStore.Audio.Media.DATA + " = ?", new String[] { audio.getPath() }, null);
		c.moveToFirst();
		// The content URI is the audio collection's URI with the row's _id appended, as a picker
		// returns it.
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
		c.close();
		return uri;
	}

	static boolean loaded(SelectMusicScreen screen) {
		// The music controls appear only once a song has been loaded.
		return screen.findViewById(R.id.layoutMusicControl).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aPickedSongStartsWhereTheUserSetsItAndEditingKeepsThatStart() throws Exception {
		File song = Device.tone("Music", "tone.wav", 8);
		SelectMusicScreen screen = pick(mediaUri(song));
		assertTrue(Device.waitFor(() -> loaded(screen)));
		assertEquals("tone", ((TextView) screen.findViewById(R.id.txtMusicName)).getText().toString());

		WaveformViewWrapper waveform = screen.waveform;
		long down = SystemClock.uptimeMillis();
		// A tap at half the width of an 8-second waveform moves the start to 4 seconds, so the
		// range reads 00:04 - 00:08.
		waveform.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, waveform.getWidth() / 2f, 5, 0));
		waveform.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, waveform.getWidth() / 2f, 5, 0));
		assertEquals("00:04 - 00:08", ((TextView) screen.findViewById(R.id.txtDuration)).getText().toString());

		// This button saves the song into the draft and closes the screen.
		screen.findViewById(R.id.btnRecordingTiming).performClick();
		BgMusic music = main.getVideoDraft().getMusic();
		assertEquals(song.getPath(), music.getMusicPath());
		assertEquals(8000, music.getDuration());
		// The start comes from a pixel position, so 50 ms of slack is allowed around 4000.
		assertEquals(4000, music.getStartTime(), 50);
		assertEquals(128, music.getBitrate());

		assertTrue(Device.waitFor(() -> main.getFragmentManager().findFragmentByTag(SelectMusicScreen.class.getName()) == null));
		// Reopened with a song already in the draft, the screen loads it, and its waveform must
		// start where the saved start time says.
		audioMenu(1);
		SelectMusicScreen[] again = new SelectMusicScreen[1];
		assertTrue(Device.waitFor(() -> (again[0] = (SelectMusicScreen) main.getFragmentManager()
				.findFragmentByTag(SelectMusicScreen.class.getName())) != null && again[0].waveform != null && loaded(again[0])));
		assertEquals(music.getStartTime(), again[0].waveform.getMilisecondsStartPosition());
	}

	@Test
	public void aSongInAnotherFormatIsConvertedAndABadOneRefused() throws Exception {
		File mp3 = new File(Device.tone("Music", "tone.wav", 3).getParentFile(), "tune.mp3");
		// ffmpeg picks the MP3 encoder from the .mp3 extension of the output path.
		new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", new File(mp3.getParentFile(), "tone.wav").getPath(),
				mp3.getPath()).inheritIO().start().waitFor();
		SelectMusicScreen screen = pick(mediaUri(mp3));
		assertTrue(Device.waitFor(() -> loaded(screen)));
		// A song not in WAV is converted, and the screen works on the converted conv.wav.
		assertTrue(screen.pickedMusic.getFilePathUri().endsWith("/conv.wav"));
		// The converted copy keeps the three seconds to within 100 ms.
		assertEquals(3000, screen.waveform.getMilisecondsEndSoundFile(), 100);

		File bad = new File(mp3.getParentFile(), "broken.mp3");
		// Plain text under an .mp3 name, which cannot be converted.
		java.nio.file.Files.write(bad.toPath(), "not a song".getBytes());
		screen.findViewById(R.id.btnAddMusicSmall).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		// Waits past a second so the answer does not count as a picker that failed to open.
		Thread.sleep(1100);
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(mediaUri(bad)));
		assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ExportTest.textOf(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.SELECT_MUSIC_SCREEN_ADD_SONG_FAIL))));
		// After the failure the add-sound layout shows again.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutAddSound).getVisibility());
	}

	@Test
	public void aSongTheMediaStoreCannotIndexIsReadFromItsFile() throws Exception {
		File aac = new File(Device.tone("Music", "tone.wav", 2).getParentFile(), "voice.aac");
		new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", new File(aac.getParentFile(), "tone.wav").getPath(),
				aac.getPath()).inheritIO().start().waitFor();
		// Registers a 2000 ms duration for the file with the media player shadow, so the player
		// can open it although the media store has no row for it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(aac.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// A file URI rather than a media store one, so the details come from the file itself.
		SelectMusicScreen screen = pick(Uri.fromFile(aac));
		assertTrue(Device.waitFor(() -> loaded(screen)));
		// The size is that of the file on disk.
		assertEquals(aac.length(), screen.pickedMusic.fileSize);
		// In seconds, as the media store gives it.
		assertEquals(2, screen.pickedMusic.duration);
	}

	@Test
	public void pickersThatCloseAtOnceAreTriedAgainOnTheNextPick() throws Exception {
		SelectMusicScreen screen = openMusicScreen();
		ShadowActivity.IntentForResult picker;
		// Each cancel comes back at once, so every picker counts as failing to open and the screen
		// may try another; the loop drains all of them.
		while ((picker = shadowOf(main).getNextStartedActivityForResult()) != null)
			shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		// A later tap starts a picker again, so the earlier failures did not rule them out for
		// good.
		screen.findViewById(R.id.btnAddMusicSmall).performClick();
		assertNotNull(shadowOf(main).getNextStartedActivityForResult());
	}

	/** The record dialog's recorder, whose file the device's microphone fills. */
	static String recording(Dialog dialog) throws Exception {
		// The dialog keeps its recorder in a private field named recorder, read by reflection for
		// the file it writes.
		Field recorder = dialog.getClass().getDeclaredField("recorder");
		recorder.setAccessible(true);
		return ((solrivo.picmotion.sound.AudioRecorder) recorder.get(dialog)).getOutputPath();
	}

	/** Records four seconds of voice in the record dialog; the draft's audio is then that recording. */
	void recordVoice(Dialog dialog) throws Exception {
		View button = dialog.findViewById(R.id.btn);
		button.performClick();
		// While recording, the dialog is either gone or cannot be cancelled.
		assertTrue(!dialog.isShowing() || !shadowOf(dialog).isCancelable());
		String path = recording(dialog);
		// 100 speech and 100 silent AMR frames of 20 ms each make four seconds, the duration
		// registered next.
		amr(new File(path), 100);
		// Registers the 4000 ms the player will report for this path; the failed recording in the
		// next test gets no such entry.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
		Thread.sleep(200);
		// The second tap stops the recording and hands the file to the draft.
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.msg_recording_added), ShadowToast.getTextOfLatestToast());
		BgMusic voice = main.getVideoDraft().getMusic();
		assertEquals(AudioType.RECORD, voice.getType());
		assertEquals(path, voice.getMusicPath());
		assertEquals(4000, voice.getDuration());
	}

	@Test
	public void aRecordingBecomesTheDraftsAudioAndAFailedOneOffersARetry() throws Exception {
		audioMenu(2);
		recordVoice(ShadowDialog.getLatestDialog());

		// A file the player cannot open is a failed recording.
		audioMenu(2);
		Dialog second = ShadowDialog.getLatestDialog();
		second.findViewById(R.id.btn).performClick();
		// Only 10 frames of each and no media info registered, so the player cannot open the file.
		amr(new File(recording(second)), 10);
		second.findViewById(R.id.btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ExportTest.textOf(failed).contains(main.getString(R.string.err_recording_audio)));
		// Retry reopens the record dialog, recognised by its record button.
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn));
	}

	@Test
	public void theMusicScreensRecordButtonOpensTheRecorder() throws Exception {
		SelectMusicScreen screen = openMusicScreen();
		// Consumes the picker the screen opened on its own, since no song is set yet.
		shadowOf(main).getNextStartedActivityForResult();
		screen.findViewById(R.id.btnRecordSound).performClick();
		assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn) != null));
		recordVoice(ShadowDialog.getLatestDialog());
	}

	@Test
	public void removeAudioClearsTheDraftsMusicAfterAsking() {
		// An empty BgMusic is enough for the draft to have audio to remove.
		main.getVideoDraft().setMusic(new BgMusic());
		audioMenu(3);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ExportTest.textOf(confirm).contains(main.getString(R.string.confirm_delete_audio)));
		// Only the confirmation's positive button removes the music.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.getVideoDraft().getMusic());
	}
}
