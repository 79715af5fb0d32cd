/*
 * Covers the screen where photo durations are set. A timed run plays the song while each cut ends
 * a photo, and the run can be cancelled. A length drop-down stores a preset or slider value and
 * splits it evenly over the photos, and the screen can be left for the preview and back. The
 * fixture starts the app with three single-colour photos on the timing screen. Tests read the
 * draft's images from the main activity and private fields through field, which PreviewTest also
 * uses.
 */
package solrivo.picmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.data.Image;
import solrivo.picmotion.data.Preferences;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimingTest {

	MainActivity main;
	RecordTimingScreen timing;

	@Before
	public void openWithThreePhotos() throws Exception {
		main = Device.startApp();
		timing = Device.timePhotos(main, Color.RED, Color.GREEN, Color.BLUE);
	}

	List<Image> images() {
		return main.getVideoDraft().getImages();
	}

	@Test
	public void cutsTimeThePhotosWhileTheMusicPlays() throws Exception {
		// One timing view child per photo.
		assertEquals(3, timing.imageTimingView.getChildCount());
		BgMusic music = new BgMusic();
		music.setMusicPath("/music/song.mp3");
		// The run must start 2000 ms into the song.
		music.setStartTime(2000);
		main.getVideoDraft().setMusic(music);
		// Registered by path so the shadow player can prepare the song, with a length of 60 s.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/song.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));

		main.findViewById(R.id.btnRecordPhotoTiming).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = (MediaPlayer) field(timing, "mediaPlayer");
		assertTrue(player.isPlaying());
		// From the music's start time on.
		assertTrue(player.getCurrentPosition() >= 2000 && player.getCurrentPosition() < 3000);
		// Adding music is refused while the photos are being timed.
		main.findViewById(R.id.btnAddMusicTimmingScreen).performClick();
		assertEquals(main.getString(R.string.alert_record_timing_busy), ShadowToast.getTextOfLatestToast());

		// The cuts come after 200 ms and then after another 800 ms, so photo 1 lasts longer than
		// photo 0.
		Thread.sleep(200);
		main.findViewById(R.id.btnCutToNextPhoto).performClick();
		Thread.sleep(800);
		main.findViewById(R.id.btnCutToNextPhoto).performClick();
		// Two seconds of looper time let the run finish the last photo.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals(3, images().size());
		// Each photo lasts until its cut: the longer wait gives the longer photo.
		assertTrue(images().get(0).getDuration() > 0);
		assertTrue(images().get(1).getDuration() > images().get(0).getDuration());
		// The three durations fill 15000 ms in all; about 200 and 800 ms leave about 14000 ms for
		// the third photo, hence its widest view.
		assertEquals(15000, images().get(0).getDuration() + images().get(1).getDuration() + images().get(2).getDuration());
		View last = timing.imageTimingView.getChildAt(2);
		assertTrue(last.getLayoutParams().width > timing.imageTimingView.getChildAt(1).getLayoutParams().width);
	}

	@Test
	public void cancelStopsARun() throws Exception {
		// A song the player cannot prepare: nothing plays, and the player is released all the same.
		BgMusic music = new BgMusic();
		music.setMusicPath("/music/gone.mp3");
		main.getVideoDraft().setMusic(music);
		main.findViewById(R.id.btnRecordPhotoTiming).performClick();
		// Read right after the start, so the same player object can be checked after the cancel.
		MediaPlayer player = (MediaPlayer) field(timing, "mediaPlayer");
		Thread.sleep(200);
		main.findViewById(R.id.btnCancelCut).performClick();
		// Released even though it was never prepared.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(!timing.progressTimingView.isRunning());
		assertEquals(View.GONE, main.findViewById(R.id.btnCancelCut).getVisibility());
		// Cancel leaves the first photo at 5000 ms, an even share of 15000 ms over three photos.
		assertEquals(5000, images().get(0).getDuration());
	}

	/** Opens the length drop-down and taps a row of its list. */
	void chooseLength(int row) throws Exception {
		main.findViewById(R.id.spVideoLength).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = null;
		// The drop-down list lives in its own window; the loop keeps the last window view whose
		// first child is a ListView.
		for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(main.getWindowManager())).getViews())
			if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof ListView)
				list = (ListView) ((ViewGroup) view).getChildAt(0);
		// Clicks with the row's own view, position and id, as the list would for a real tap.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPresetLengthIsStoredAndSpreadOverThePhotos() throws Exception {
		// Row 2 is 30 s, stored as 30000 ms and split into 10000 ms per photo.
		chooseLength(2);
		assertEquals(30000, new Preferences(main).getMaxLength());
		assertEquals("30s", ((TextView) main.findViewById(R.id.spVideoLength)).getText().toString());
		for (Image image : images())
			assertEquals(10000, image.getDuration());
	}

	@Test
	public void theCustomLengthComesFromTheSlider() throws Exception {
		chooseLength(0);
		// Row 0 first stores a preset, then row 4 opens the custom-length slider dialog.
		chooseLength(4);
		android.app.Dialog slider = ShadowDialog.getLatestDialog();
		// The stored 10 s opens on the slider's 9 s step, and the label says so.
		assertEquals("9s", ((TextView) slider.findViewById(R.id.progressText)).getText().toString());
		((SeekBar) slider.findViewById(R.id.seekbar)).setProgress(7);
		// Dismissing the dialog applies the slider's value.
		slider.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(21000, new Preferences(main).getMaxLength());
		assertEquals(main.getString(R.string.custom, "21s"), ((TextView) main.findViewById(R.id.spVideoLength)).getText().toString());
		assertEquals(7000, images().get(0).getDuration());
	}

	@Test
	public void previewTakesTheTitleAndBackDropsTheAudio() throws Exception {
		((TextView) main.findViewById(R.id.txtTitle)).setText("Summer");
		main.findViewById(R.id.btnPreview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PreviewScreen2 preview = (PreviewScreen2) main.getFragmentManager().findFragmentByTag(PreviewScreen2.class.getName());
		// The title typed on this screen reaches the preview as its title argument.
		assertEquals("Summer", preview.getArguments().getString("title"));

		main.onBackPressed();
		// Waits until the preview is popped and the back button's listener is set again.
		assertTrue(Device.waitFor(() -> main.getFragmentManager().findFragmentByTag(PreviewScreen2.class.getName()) == null
				&& timing.findViewById(R.id.btnBackScreen).hasOnClickListeners()));
		// A non-null music is set so that the back button's clearing of it can be seen.
		main.getVideoDraft().setMusic(new BgMusic());
		timing.findViewById(R.id.btnBackScreen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, main.getVideoDraft().getMusic());
	}

	/**
	 * Reads a private field declared on the owner's own class, not its superclasses, by its exact
	 * name.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
