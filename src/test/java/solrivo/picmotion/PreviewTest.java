/*
 * Drives the preview screen of a draft through a running app. It covers play and pause with the
 * progress bar and the background song, the effect panel that writes transition and filter choices
 * into the shared draft, and the home and back buttons that leave the screen. Every test starts
 * from the same fixture, where the app is launched and a preview of three single-colour photos is
 * opened. The tests click views by id and read state back from the screen's fields, from the draft
 * held by the main activity and from the fragment manager's tags. Waits mix wall-clock sleeps, for
 * code timed on the real clock, with looper idling for posted work.
 */
package solrivo.picmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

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
import solrivo.picmotion.data.VideoDraft;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {

	/**
	 * Fixture state, rebuilt before every test by openThePreview.
	 */
	MainActivity main;
	PreviewScreen2 preview;

	@Before
	public void openThePreview() throws Exception {
		main = Device.startApp();
		// Three photos of 2000 ms each, in red, green and blue, which makes the 6 s run checked
		// further down.
		preview = Device.preview(main, 2000, Color.RED, Color.GREEN, Color.BLUE);
	}

	int centreOfFrame() {
		ImageView frame = (ImageView) preview.findViewById(R.id.effectPreviewImg);
		return ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(180, 180);
	}

	@Test
	public void playsPausesAndPlaysAgain() throws Exception {
		// The label and the draft's title are checked together, so a title that is shown but not
		// stored fails here.
		assertEquals("Summer", ((TextView) preview.findViewById(R.id.tvLabelPrev)).getText().toString());
		assertEquals("Summer", main.getVideoDraft().getTitle());
		ProgressBar progress = (ProgressBar) preview.findViewById(R.id.progress);
		// Playback starts on its own once the screen opens, so progress must move before pausing
		// can be checked.
		assertTrue(Device.waitFor(() -> progress.getProgress() > 0));
		assertNotNull(((ImageView) preview.findViewById(R.id.effectPreviewImg)).getDrawable());

		View play = preview.findViewById(R.id.action_player_layout);
		// The same view toggles: this click pauses the running preview and the later one resumes
		// it.
		play.performClick();
		assertEquals(PreviewScreen2.PLAY_STATE.PAUSED, preview.mPlayState);
		// The progress read after the pause must not move across the sleep and 300 ms of posted
		// looper work.
		int paused = progress.getProgress();
		// The screen takes one tap a second.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(paused, progress.getProgress());
		// The song plays on with the photos, and its player is released when they end.
		BgMusic music = new BgMusic();
		music.setMusicPath("/music/song.mp3");
		main.getVideoDraft().setMusic(music);
		// The shadow player only prepares sources registered with media info, so the song is given
		// a 60 s length under its file URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.fromFile(new File("/music/song.mp3"))),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		play.performClick();
		assertEquals(PreviewScreen2.PLAY_STATE.PLAYING, preview.mPlayState);
		// Read by reflection because the player sits in a private field; the name must match the
		// declaration exactly as spelled.
		MediaPlayer song = (MediaPlayer) TimingTest.field(preview, "mBackgoundPlayer");
		assertTrue(song.isPlaying());

		// The three photos play for 6 s in all; then the play button starts it again.
		assertTrue(Device.waitFor(() -> preview.mPlayState == PreviewScreen2.PLAY_STATE.STOPPED));
		// END means release() was called on the song's player once the photos stopped.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		// A click after the stop restarts playback rather than leaving the screen stopped.
		assertTrue(Device.waitFor(() -> preview.mPlayState == PreviewScreen2.PLAY_STATE.PLAYING));
	}

	@Test
	public void effectsFromThePanelChangeTheDraft() throws Exception {
		preview.findViewById(R.id.btn_effect).performClick();
		// The pager's parent is the panel whose visibility the effect and close buttons toggle.
		View panel = (View) preview.findViewById(R.id.effectViewPager).getParent();
		assertEquals(View.VISIBLE, panel.getVisibility());
		ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
		// Two pages: transitions at index 0 and filters at index 1.
		assertEquals(2, pager.getAdapter().getCount());

		GridView transitions = (GridView) pager.getChildAt(0);
		// Transition item 1 stores layout 1, while item 0 stores -2, not 0.
		transitions.performItemClick(null, 1, 0);
		assertEquals(1, main.getVideoDraft().getLayout());
		// Real time must pass between item clicks, because idling the looper does not advance the
		// wall clock.
		Thread.sleep(900);
		transitions.performItemClick(null, 0, 0);
		assertEquals(-2, main.getVideoDraft().getLayout());

		// A photo shorter than 0.8 s is too short for a transition.
		main.getVideoDraft().getImages().get(0).setDuration(500);
		Thread.sleep(900);
		transitions.performItemClick(null, 1, 0);
		assertEquals(1, main.getVideoDraft().getLayout());
		assertEquals(main.getString(R.string.warn_minimum_trans), ShadowToast.getTextOfLatestToast());

		pager.setCurrentItem(1);
		// Idling lets the pager lay out its second page before getChildAt(1) is read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView filters = (GridView) pager.getChildAt(1);
		Thread.sleep(900);
		filters.performItemClick(null, 3, 0);
		// Filter item 3 is stored as the draft's sequence.
		assertEquals(3, main.getVideoDraft().getSequence());

		preview.findViewById(R.id.closeEffectPanel).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		preview.findViewById(R.id.btn_effect).performClick();
		// Back with the panel open only closes the panel; the preview fragment stays in the
		// fragment manager.
		main.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertNotNull(main.getFragmentManager().findFragmentByTag(PreviewScreen2.class.getName()));
	}

	@Test
	public void homeStartsOverWithANewDraft() throws Exception {
		VideoDraft before = main.getVideoDraft();
		preview.findViewById(R.id.btn_preview_screen_home).performClick();
		// The home button asks for confirmation first, and the positive button confirms it.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Device.waitFor(() -> main.getFragmentManager().findFragmentByTag(MainScreen.class.getName()) != null
				&& main.getFragmentManager().findFragmentByTag(PreviewScreen2.class.getName()) == null));
		// Starting over replaces the draft object itself, and the new draft has a null image list,
		// not an empty one.
		assertTrue(before != main.getVideoDraft());
		assertEquals(null, main.getVideoDraft().getImages());
	}

	@Test
	public void backGoesToTheTiming() throws Exception {
		preview.findViewById(R.id.btnBackScreen).performClick();
		assertTrue(Device.waitFor(() -> main.getFragmentManager().findFragmentByTag(PreviewScreen2.class.getName()) == null));
		// Back from the preview returns to the timing screen.
		assertNotNull(main.getFragmentManager().findFragmentByTag(RecordTimingScreen.class.getName()));
	}
}
