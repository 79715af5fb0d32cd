/*
 * Drives the history screen through the running app. Before each test it empties the app's video
 * folder, writes two videos with different timestamps, opens the screen from the home menu and
 * waits until the fragment and its grid exist. The tests then act on cells built from the grid's
 * adapter and on the dialogs the screen shows. They check both what the screen lists and what
 * happens to the files on disk. The helpers cell and menu read history, so they work only after
 * that setup has set it.
 */
package solrivo.picmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.cache.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

	MainActivity main;
	HistoryScreen history;
	/**
	 * The folder the screen lists; every test writes to it and checks it, so it is emptied before
	 * each run.
	 */
	File dir = new File(StoragePaths.picmotionDir);

	@Before
	public void openHistoryWithTwoVideos() throws Exception {
		main = Device.startApp();
		// listFiles returns null when the folder does not exist yet, so the loop then runs over an
		// empty array and deletes nothing.
		for (File old : dir.listFiles() == null ? new File[0] : dir.listFiles())
			old.delete();
		// The second video gets the later timestamp, so a newest-first list puts party.mp4 ahead
		// of beach.mp4.
		Device.video(dir, "beach.mp4", 1_700_000_000_000L);
		Device.video(dir, "party.mp4", 1_800_000_000_000L);
		main.findViewById(R.id.btnHome).performClick();
		main.findViewById(R.id.imgHistory).performClick();
		// The screen is added under its class name as tag; both the fragment and its grid must
		// exist before any test touches history.videoGrid.
		assertTrue(Device.waitFor(() -> (history = (HistoryScreen) main.getFragmentManager()
				.findFragmentByTag(HistoryScreen.class.getName())) != null && history.videoGrid != null));
	}

	View cell(int position) {
		GridView grid = history.videoGrid;
		// Asks the adapter for a new view with nothing to reuse, rather than reading a laid-out
		// child of the grid, so a test acts on exactly what getView builds for that position,
		// listeners included.
		return grid.getAdapter().getView(position, null, grid);
	}

	/** Long-presses a video and picks an item of its menu. */
	void menu(int position, int title) {
		// The long press on the thumbnail is what tells the screen which video the menu is for;
		// the chosen item is then passed straight in.
		cell(position).findViewById(R.id.imageVideo).performLongClick();
		// The menu item carries only its title, so the screen must tell the actions apart by their
		// titles.
		history.onContextItemSelected(new RoboMenuItem().setTitle(main.getString(title)));
		// Runs the posted work, such as showing a dialog, so that getLatestDialog then finds it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsTheVideosNewestFirstAndPlaysOne() {
		assertEquals(Arrays.asList("party.mp4", "beach.mp4"), Arrays.asList(history.videoFileNames));
		// The cell shows the file name without its extension.
		assertEquals("party", ((TextView) cell(0).findViewById(R.id.nameVideo)).getText().toString());

		// Position 1 is beach.mp4 in newest-first order; a plain tap opens it in a viewer by its
		// file URI.
		cell(1).findViewById(R.id.imageVideo).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File(dir, "beach.mp4")), play.getData());
	}

	@Test
	public void sharesToAnInstalledApp() throws Exception {
		// Makes the target package look installed, so the share dialog lets that target go on.
		Device.install("com.facebook.katana");
		menu(0, R.string.HISTORY_SCREEN_MENUCONTEXT_SHARE);
		AlertDialog targets = (AlertDialog) ShadowDialog.getLatestDialog();
		targets.findViewById(R.id.shareFacebook).performClick();
		// Tapping the target first shows a notice; only its positive button leads on to the send.
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] shared = new Intent[1];
		// The send intent may be started after this point, so it is polled; the one-element array
		// lets the lambda hand it out.
		assertTrue(Device.waitFor(() -> (shared[0] = shadowOf(main).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_SEND, shared[0].getAction());
		assertEquals("com.facebook.katana", shared[0].getPackage());
		// Position 0 is party.mp4, the newest video.
		assertEquals(Uri.fromFile(new File(dir, "party.mp4")), shared[0].getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void renameRefusesABadNameAndTakesAGoodOne() throws Exception {
		// Position 1 is beach.mp4; the dialog's field starts out with its name without the
		// extension.
		menu(1, R.string.HISTORY_SCREEN_MENUCONTEXT_RENAME);
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText name = (EditText) rename.findViewById(R.id.myInput);
		assertEquals("beach", name.getText().toString());

		name.setText("my beach!");
		// This name is refused: the dialog stays open, shows the error text, and the file keeps
		// its old name.
		rename.findViewById(R.id.btnOk).performClick();
		TextView message = (TextView) rename.findViewById(R.id.errorMes);
		assertEquals(main.getString(R.string.HISTORY_SCREEN_RENAME_DIALOG_NAME_WRONG), message.getText().toString());
		assertEquals(View.VISIBLE, message.getVisibility());
		assertTrue(new File(dir, "beach.mp4").exists());

		name.setText("summer");
		// An accepted name keeps the .mp4 extension, and the list changes only after the rename is
		// done, hence the wait.
		rename.findViewById(R.id.btnOk).performClick();
		assertTrue(Device.waitFor(() -> Arrays.asList(history.videoFileNames).contains("summer.mp4")));
		assertFalse(new File(dir, "beach.mp4").exists());
		assertTrue(new File(dir, "summer.mp4").exists());
	}

	@Test
	public void deleteAfterConfirmingUntilNoneIsLeft() throws Exception {
		menu(0, R.string.HISTORY_SCREEN_MENUCONTEXT_DELETE);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only the confirmation's positive button deletes; position 0 is party.mp4.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Device.waitFor(() -> history.videoFileNames.length == 1));
		assertFalse(new File(dir, "party.mp4").exists());
		assertEquals("beach.mp4", history.videoFileNames[0]);

		// Deleting the last one leaves the no-video text.
		menu(0, R.string.HISTORY_SCREEN_MENUCONTEXT_DELETE);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The count drops to zero only once the deletion has finished, so it is polled.
		assertTrue(Device.waitFor(() -> history.videoFileNames.length == 0));
		assertEquals(View.VISIBLE, history.findViewById(R.id.txtNoVideo).getVisibility());
	}
}
