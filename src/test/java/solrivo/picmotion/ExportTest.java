/*
 * Exercises saving the previewed video end to end. Each test starts the app and opens a
 * three-photo preview at one second per photo. It then sets an eight-second tone, played from 2 s,
 * as the draft's music. save taps Save and returns the first non-progress alert shown after the
 * tap, which is either the success or the failure dialog. The tests check the output with ffprobe,
 * the media store, the intents the dialog buttons start and the export counter. One test races two
 * binary installs instead.
 */
package solrivo.picmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.cache.StoragePaths;
import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.data.Preferences;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

	MainActivity main;
	PreviewScreen2 preview;
	File song;

	@Before
	public void previewThreePhotosWithASong() throws Exception {
		main = Device.startApp();
		preview = Device.preview(main, 1000, Color.RED, Color.GREEN, Color.BLUE);
		// The song chosen for the video, from 2 s on.
		song = Device.tone("Music", "tone.wav", 8);
		BgMusic music = new BgMusic();
		music.setMusicPath(song.getAbsolutePath());
		music.setDuration(8000);
		music.setStartTime(2000);
		main.getVideoDraft().setMusic(music);
	}

	/** What ffprobe says of a file: its duration and its streams' types. */
	static String probe(File video) throws Exception {
		// Prints lines such as duration=3.000000 and codec_type=video, one key per line with no
		// section wrappers. stderr is merged, so an ffprobe error ends up in the assertion
		// message.
		Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type",
				"-of", "default=noprint_wrappers=1", video.getPath()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(ffprobe.getInputStream()));
		StringBuilder text = new StringBuilder();
		// All output is read before waitFor, so a full pipe cannot stall ffprobe.
		for (String line; (line = out.readLine()) != null;)
			text.append(line).append('\n');
		ffprobe.waitFor();
		return text.toString();
	}

	/** Taps Save and returns the dialog that ends the export: the saved or the failed one. */
	AlertDialog save() throws Exception {
		// Dialogs shown before the tap are skipped by index, so an earlier alert is not taken for
		// the result.
		int shown = ShadowDialog.getShownDialogs().size();
		preview.findViewById(R.id.btnSave).performClick();
		AlertDialog[] result = new AlertDialog[1];
		assertTrue(Device.waitFor(() -> {
			List<Dialog> dialogs = ShadowDialog.getShownDialogs();
			// ProgressDialog extends AlertDialog, so it is excluded explicitly; the last matching
			// dialog that is showing wins.
			for (Dialog d : dialogs.subList(shown, dialogs.size()))
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing())
					result[0] = (AlertDialog) d;
			return result[0] != null;
		}));
		return result[0];
	}

	@Test
	public void saveMakesAPlayableVideoAndReusesItWhileTheDraftIsUnchanged() throws Exception {
		// Starting the counter at 2 makes this save the third export.
		VideoBuilder.writeExportCount(main, 2);
		AlertDialog saved = save();
		String path = preview.mGeneratedVideoFile;
		File video = new File(path);
		assertEquals(new File(StoragePaths.picmotionDir), video.getParentFile());
		assertTrue(video.getName().endsWith("_picmotion.mp4"));
		String probed = probe(video);
		assertTrue(probed, probed.contains("codec_type=video") && probed.contains("codec_type=audio"));
		// The regex keeps the number after duration=, e.g. "3.000000" gives 3.0. Three photos at
		// one second each give about 3 s, within 0.2, even though the song is longer.
		double seconds = Double.parseDouble(probed.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
		assertEquals(3.0, seconds, 0.2);
		assertEquals(3, VideoBuilder.readExportCount(main));

		// The third export brings the rating prompt, once.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d != saved && d.isShowing()
				&& d.findViewById(android.R.id.content) != null && textOf(d).contains(main.getString(R.string.content_rate_picflip))));
		assertTrue(textOf(saved).contains(path));
		// Empties the started-activity queue, so the next started activity is the one the button
		// fires.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		// The negative button on the saved dialog opens the video with a view intent.
		saved.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertTrue(play.getData().getPath().endsWith(path));
		// The saved file must appear in the media store's video table under its exact path.
		assertTrue(Device.waitFor(() -> scanned(path)));

		// Saving the unchanged draft again only says where the video is.
		Thread.sleep(1100);
		preview.findViewById(R.id.btnSave).performClick();
		assertEquals(main.getString(R.string.PREVIEW_SCREEN_SAVE_SCUCCESS_HEADER, path), ShadowToast.getTextOfLatestToast());
		assertEquals(3, VideoBuilder.readExportCount(main));
	}

	@Test
	public void aSongWithoutAnExtensionIsSavedWithItsName() throws Exception {
		// After the rename the song's name has no dot, and the assertion below expects the
		// generated file name to be the whole name, "tone".
		File plain = new File(song.getParentFile(), "tone");
		song.renameTo(plain);
		main.getVideoDraft().getMusic().setMusicPath(plain.getAbsolutePath());
		AlertDialog saved = save();
		assertTrue(textOf(saved).contains(preview.mGeneratedVideoFile));
		assertEquals("tone", preview.fileName);
	}

	@Test
	public void theBinariesAreExtractedOnceWhenTwoCallersMeet() throws Exception {
		// Once the preview plays, its own install is over. Then two callers meet on a fresh install.
		assertTrue(Device.waitFor(() -> ((ProgressBar) preview.findViewById(R.id.progress)).getProgress() > 0));
		// Setting the stored version to -1 makes an install needed again.
		new Preferences(main).setBinVersion(-1);
		// The barrier releases both callers together, so their install calls overlap.
		CyclicBarrier together = new CyclicBarrier(2);
		Callable<Boolean> install = () -> {
			together.await();
			return DeviceUtils.installBinaryIfNeeded(main);
		};
		ExecutorService callers = Executors.newFixedThreadPool(2);
		Future<Boolean> first = callers.submit(install), second = callers.submit(install);
		// XOR holds only when exactly one caller reports true: both true or both false fail.
		assertTrue(first.get() ^ second.get());
		callers.shutdown();
		// Afterwards the stored version equals the number in the binver asset, with whitespace
		// trimmed.
		assertEquals(Integer.parseInt(DeviceUtils.readAssetFile(main, "binver").trim()), new Preferences(main).getBinVersion());
	}

	static List<String> videos() {
		String[] names = new File(StoragePaths.picmotionDir).list();
		// list returns null when the folder does not exist; an empty list then means no videos.
		return names == null ? List.of() : List.of(names);
	}

	boolean scanned(String path) {
		// Matches the data column exactly, so the path must be the same absolute string the app
		// saved.
		Cursor c = main.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
				MediaStore.Video.Media.DATA + " = ?", new String[] { path }, null);
		boolean found = c.getCount() == 1;
		c.close();
		return found;
	}

	static String textOf(android.app.Dialog dialog) {
		StringBuilder text = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	/**
	 * A depth-first walk that collects every TextView's text, one per line; buttons are TextViews,
	 * so their labels are included.
	 */
	static void collect(android.view.View view, StringBuilder text) {
		if (view instanceof TextView)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				collect(((android.view.ViewGroup) view).getChildAt(i), text);
	}

	@Test
	public void aFailedExportOffersTheErrorReport() throws Exception {
		// A song ffmpeg cannot read makes the build fail.
		java.nio.file.Files.write(song.toPath(), "not a sound".getBytes());
		// A folder listing taken before the save, to compare against afterwards.
		List<String> before = videos();
		AlertDialog failed = save();
		assertTrue(textOf(failed).contains(main.getString(R.string.err_export_video2)));
		// The partial output is deleted.
		assertEquals(before, videos());

		while (shadowOf(main).getNextStartedActivity() != null)
			;
		// The positive button on the failure dialog composes the error report mail.
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent[] mail = new Intent[1];
		// The mail intent may start only after later looper turns, so it is polled.
		assertTrue(Device.waitFor(() -> (mail[0] = shadowOf(main).getNextStartedActivity()) != null));
		assertEquals("message/rfc822", mail[0].getType());
		assertEquals("Error generating video report", mail[0].getStringExtra(Intent.EXTRA_SUBJECT));
		String report = mail[0].getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report.contains("DEVICE INFO"));
		// The builder's own log tells why.
		assertTrue(report, report.contains("Invalid data found when processing input"));
		// Recipients must be present as an array; their values are not checked.
		assertNotNull(mail[0].getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
