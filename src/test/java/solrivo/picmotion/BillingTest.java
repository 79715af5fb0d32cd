/*
 * Checks that a watermark purchase attempt leaves the item unowned. The test opens a two-photo
 * preview and taps the watermark button, which pauses playback and shows a menu whose first entry
 * it picks. It waits until the purchase confirm fragment has its button wired, taps that button
 * and waits for the loading dialog to close. It then checks that the confirm screen is still
 * attached and not being removed, and asks the IAP handler, on a worker thread, whether the item
 * is owned.
 */
package solrivo.picmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import solrivo.picmotion.base.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingTest {

	@Test
	public void removingTheWatermarkIsNotBoughtWhilePlayAnswersUnpaid() throws Exception {
		MainActivity main = Device.startApp();
		PreviewScreen2 preview = Device.preview(main, 1000, Color.RED, Color.GREEN);

		preview.findViewById(R.id.btn_remove_wartermark).performClick();
		assertEquals(PreviewScreen2.PLAY_STATE.PAUSED, preview.mPlayState);
		// Its menu shows; the user picks "Remove watermark".
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.cmnu_remove_watermark), menu.getListView().getAdapter().getItem(0).toString());
		menu.getListView().performItemClick(null, 0, 0);
		// A one-element array lets the lambda hand the found fragment back to the test.
		PurchaseConfirmScreen[] screen = new PurchaseConfirmScreen[1];
		assertTrue(Device.waitFor(() -> (screen[0] = (PurchaseConfirmScreen) main.getFragmentManager()
				.findFragmentByTag(PurchaseConfirmScreen.class.getName())) != null && screen[0].getView() != null
				&& screen[0].findViewById(R.id.btn_callPurchase).hasOnClickListeners()));

		screen[0].findViewById(R.id.btn_callPurchase).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertNotNull(loading);
		assertTrue(Device.waitFor(() -> !loading.isShowing()));
		assertNotNull(main.getFragmentManager().findFragmentByTag(PurchaseConfirmScreen.class.getName()));
		assertFalse(main.getFragmentManager().findFragmentByTag(PurchaseConfirmScreen.class.getName()).isRemoving());
		// Nothing is owned afterwards.
		boolean[] owned = { true };
		// The synchronous ownership check runs off the main thread while waitFor keeps the main
		// looper turning. owned starts true, so a check that never writes leaves the final
		// assertion failing.
		Thread check = new Thread(() -> owned[0] = main.getIAPHandler().checkItemOwnedSynchronously("picmotion.watermark"));
		check.start();
		assertTrue(Device.waitFor(() -> !check.isAlive()));
		assertFalse(owned[0]);
	}
}
