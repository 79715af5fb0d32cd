/*
 * Checks the share choices offered from the preview. An installed app gets a send intent with the
 * exported video after a credit text is copied, a missing app leads to its store page, and a more
 * button offers a generic video send. The fixture installs one app package, opens a two-photo
 * preview, taps share and waits until a new dialog holding the targets is showing. It then drains
 * the activities already started, so each test reads only its own.
 */
package solrivo.picmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import solrivo.picmotion.base.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	MainActivity main;
	PreviewScreen2 preview;
	AlertDialog targets;

	@Before
	public void shareFromThePreview() throws Exception {
		main = Device.startApp();
		Device.install("com.facebook.katana");
		// Two photos of 1000 ms each.
		preview = Device.preview(main, 1000, Color.RED, Color.GREEN);
		// Only dialogs shown after this count are searched, so an older dialog with the same view
		// cannot be picked.
		int shown = ShadowDialog.getShownDialogs().size();
		preview.findViewById(R.id.btnShare).performClick();
		// The draft is exported first, then the targets show.
		assertTrue(Device.waitFor(() -> {
			List<Dialog> dialogs = ShadowDialog.getShownDialogs();
			for (Dialog d : dialogs.subList(shown, dialogs.size()))
				if (d.isShowing() && d.findViewById(R.id.shareFacebook) != null)
					targets = (AlertDialog) d;
			return targets != null;
		}));
		// Drains activities started during the export, so later getNextStartedActivity calls see
		// only what the tap started.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		// The screen takes one tap a second.
		Thread.sleep(1100);
	}

	AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void anInstalledAppGetsTheVideoAfterTheCreditIsCopied() {
		targets.findViewById(R.id.shareFacebook).performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard holds the credit text before the confirm dialog is accepted.
		assertEquals(main.getString(R.string.share_dialog_content_copy_record), clipboard.getText().toString());
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent chooser = shadowOf(main).getNextStartedActivity();
		// The started intent is a chooser that wraps the real send intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.facebook.katana", share.getPackage());
		// The stream is a file URI of the exported video's path.
		assertEquals(Uri.fromFile(new File(preview.mGeneratedVideoFile)), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aMissingAppLeadsToItsStorePage() {
		targets.findViewById(R.id.shareTumblr).performClick();
		AlertDialog missing = latest();
		// Tumblr is not installed in the fixture, so the missing-app dialog names it.
		assertTrue(ExportTest.textOf(missing).contains(main.getString(R.string.RUN_CHPLAY_MESSAGE, "Tumblr")));
		missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.tumblr", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void moreOffersEveryApp() {
		targets.findViewById(R.id.btnShowMore).performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("video/mp4", share.getType());
		// No package is set, so any app that accepts video/mp4 can answer.
		assertEquals(null, share.getPackage());
	}
}
