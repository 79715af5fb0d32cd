/*
 * Covers the screen where picked photos are arranged before timing. Photos sit in a horizontal
 * strip that reorders or deletes one by long-press drag, a mask view pans the shown photo, a start
 * button crops the photos into square files for the timing screen, and other buttons add photos or
 * start over. Each test seeds the media store with three single-colour photos, picks them and
 * keeps their media ids. The strip's ImagePath items carry those ids as timestamp, so order checks
 * compare ids. Drags are fed as raw touch events in screen coordinates, with looper idling for the
 * long-press timeout and a real sleep for the hold the strip times. The floating drag window is
 * moved by hand before the drop.
 */
package solrivo.picmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.cache.StoragePaths;
import solrivo.picmotion.data.Image;
import solrivo.picmotion.data.ImagePath;
import solrivo.picmotion.view.DragDropGallery;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectedImagesTest {

	/**
	 * Index i is the colour of the photo whose id is ids[i]; crops are matched back to their
	 * photos through it.
	 */
	static final int[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE };

	MainActivity main;
	SelectedImageScreen screen;
	long[] ids;

	@Before
	public void openWithThreePhotos() throws Exception {
		main = Device.startApp();
		Device.photo("DCIM/Camera", "red.jpg", COLOURS[0]);
		Device.photo("DCIM/Camera", "green.jpg", COLOURS[1]);
		Device.photo("DCIM/Camera", "blue.jpg", COLOURS[2]);
		ids = Device.mediaIds(main, "red.jpg", "green.jpg", "blue.jpg");
		screen = Device.pickPhotos(main, ids);
		// Guards the fixture, since every test assumes exactly three photos in the strip.
		assertEquals(3, screen.gallery.getCount());
	}

	List<Long> stripOrder() {
		List<Long> order = new ArrayList<Long>();
		// Follows the gallery's item order, which a drag changes, rather than the screen's own
		// list.
		for (Object item : screen.gallery.getItems())
			order.add(((ImagePath) item).timestamp);
		return order;
	}

	@Test
	public void showsThePhotosInTheStrip() {
		assertEquals(List.of(ids[0], ids[1], ids[2]), stripOrder());
	}

	/**
	 * Long-presses a photo of the strip and drags it onto the centre of a view (a photo of the
	 * strip, or the bin that shows once the drag starts), holding it there before the drop.
	 */
	void drag(int position, java.util.function.Supplier<View> target) throws Exception {
		DragDropGallery g = screen.gallery;
		// hold returns with the touch still down and the drag already started.
		long down = hold(position);
		// The target is looked up only after the hold, because the bin becomes visible only once
		// the drag starts.
		View over = target.get();
		int[] at = new int[2];
		over.getLocationOnScreen(at);
		// The target's centre, in screen coordinates.
		float x = at[0] + over.getWidth() / 2f, y = at[1] + over.getHeight() / 2f;
		touch(g, down, MotionEvent.ACTION_MOVE, x, y);
		// The strip times the hold on the wall clock.
		Thread.sleep(700);
		// A second move after the sleep lets the strip see that the hold over the target has
		// lasted.
		touch(g, down, MotionEvent.ACTION_MOVE, x, y);
		Device.drawFrames(main, 400);
		// Done before the up event, so the drop sees the floating view at its laid-out position.
		placeFloatingView(g.getMovingView());
		touch(g, down, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the centre of a photo of the strip until its drag starts; returns the touch's down time. */
	long hold(int position) {
		View child = photoInStrip(position);
		int[] at = new int[2];
		child.getLocationOnScreen(at);
		float x = at[0] + child.getWidth() / 2f, y = at[1] + child.getHeight() / 2f;
		// Every later event of this gesture reuses this down time, as a single touch sequence
		// needs.
		long down = SystemClock.uptimeMillis();
		touch(screen.gallery, down, MotionEvent.ACTION_DOWN, x, y);
		// Advances the looper past the long-press timeout plus a 300 ms margin, so the long-press
		// callback runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
		touch(screen.gallery, down, MotionEvent.ACTION_MOVE, x, y);
		return down;
	}

	/** A touch at a point of the screen, given to the view as the device gives it. */
	static void touch(View view, long down, int action, float x, float y) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Built in screen coordinates, then shifted by the view's own screen position into
		// view-local ones; for example, a view at (0, 500) receiving the point (180, 560) gets
		// (180, 60).
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		e.offsetLocation(-at[0], -at[1]);
		view.dispatchTouchEvent(e);
		// Returns the event to the pool once it has been dispatched.
		e.recycle();
	}

	View photoInStrip(int position) {
		// Only visible items are children, so the adapter position becomes a child index: position
		// 2 with first visible position 1 is child 1.
		return screen.gallery.getChildAt(position - screen.gallery.getFirstVisiblePosition());
	}

	/**
	 * Puts the dragged photo's floating window where its layout parameters say, as the device's
	 * window manager does (the test runner leaves every window at the origin).
	 */
	static void placeFloatingView(View view) throws Exception {
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
		// getLocationOnScreen adds the attach info's window offset, so setting it from params.x
		// and params.y gives the floating view its real screen position.
		Object info = Device.attachInfo(view);
		Field left = info.getClass().getDeclaredField("mWindowLeft");
		Field top = info.getClass().getDeclaredField("mWindowTop");
		left.setAccessible(true);
		top.setAccessible(true);
		left.setInt(info, params.x);
		top.setInt(info, params.y);
	}

	@Test
	public void dragReordersAndTheBinDeletes() throws Exception {
		// Dropping photo 0 onto photo 1 swaps them, so red, green, blue becomes green, red, blue.
		drag(0, () -> photoInStrip(1));
		assertEquals(List.of(ids[1], ids[0], ids[2]), stripOrder());

		// Dropping the last photo on the bin removes it from both the strip and the screen's
		// imagePaths list.
		drag(2, () -> main.findViewById(R.id.recyclebin));
		assertEquals(List.of(ids[1], ids[0]), stripOrder());
		assertEquals(List.of(ids[1], ids[0]), screen.imagePaths.stream().map(p -> p.timestamp).toList());
	}

	@Test
	public void aCancelledDragPutsThePhotoBack() throws Exception {
		DragDropGallery g = screen.gallery;
		long down = hold(0);
		assertNotNull(g.getMovingView());
		// A parent that takes the touch over cancels it.
		touch(g, down, MotionEvent.ACTION_CANCEL, 0, 0);
		// Cancelling ends the drag: no floating view, the bin hidden again and the order
		// unchanged.
		assertNull(g.getMovingView());
		assertEquals(View.GONE, main.findViewById(R.id.recyclebin).getVisibility());
		assertEquals(List.of(ids[0], ids[1], ids[2]), stripOrder());
	}

	@Test
	public void panningThePhotoMovesItAndResetPutsItBack() throws Exception {
		View mask = main.findViewById(R.id.maskview);
		// The photo at selectedPosition is the one the mask pans.
		ImagePath shown = screen.imagePaths.get(screen.selectedPosition);
		float fitted = shown.getTranslateX();
		long down = SystemClock.uptimeMillis();
		// A drag of 60 px right and 20 px down over two moves; only the x shift is checked, as
		// larger than the fitted offset.
		touch(mask, down, MotionEvent.ACTION_DOWN, 100, 100);
		touch(mask, down, MotionEvent.ACTION_MOVE, 130, 110);
		touch(mask, down, MotionEvent.ACTION_MOVE, 160, 120);
		touch(mask, down, MotionEvent.ACTION_UP, 160, 120);
		shadowOf(Looper.getMainLooper()).idle();
		// Panning marks the photo selected and shows the reset button.
		assertTrue(shown.isSelected());
		assertTrue(shown.getTranslateX() > fitted);
		View reset = main.findViewById(R.id.btnReset);
		assertEquals(View.VISIBLE, reset.getVisibility());

		reset.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reset restores the fitted x, within 0.01, and clears the selection.
		assertEquals(fitted, shown.getTranslateX(), 0.01f);
		assertTrue(!shown.isSelected());
	}

	@Test
	public void startCropsThePhotosInStripOrderForTheTiming() throws Exception {
		// The reorder first makes the strip order differ from the pick order, so the checks prove
		// that the strip's order is used.
		drag(0, () -> photoInStrip(1));
		List<Long> order = stripOrder();

		main.findViewById(R.id.ChoseMusic).performClick();
		assertTrue(Device.waitFor(() -> main.getFragmentManager().findFragmentByTag(RecordTimingScreen.class.getName()) != null));

		// Sorted by name, so index i lines up with the zero-padded numbering picflip0001.png,
		// picflip0002.png and so on.
		File[] crops = new File(StoragePaths.tmpImagesDir).listFiles();
		java.util.Arrays.sort(crops);
		assertEquals(3, crops.length);
		List<Image> drafted = main.getVideoDraft().getImages();
		assertEquals(3, drafted.size());
		for (int i = 0; i < 3; i++) {
			// Names count from 1, and the draft's i-th image is the i-th crop.
			assertEquals(String.format("picflip%04d.png", i + 1), crops[i].getName());
			assertEquals(crops[i].getAbsolutePath(), drafted.get(i).getPath());
			Bitmap crop = BitmapFactory.decodeFile(crops[i].getPath());
			// Crops are 640 × 640, so (320, 320) is their centre.
			assertEquals(640, crop.getWidth());
			assertEquals(640, crop.getHeight());
			// Each photo is one colour: the crop's centre tells which photo it is.
			int colour = COLOURS[indexOf(order.get(i))];
			int centre = crop.getPixel(320, 320);
			// Each channel may differ from the source colour by up to 8.
			assertEquals(Color.red(colour), Color.red(centre), 8);
			assertEquals(Color.green(colour), Color.green(centre), 8);
			assertEquals(Color.blue(colour), Color.blue(centre), 8);
		}
	}

	/**
	 * Maps a media id back to its index in ids, and so to its colour; it gives -1 when the id is
	 * absent.
	 */
	int indexOf(long id) {
		for (int i = 0; i < ids.length; i++)
			if (ids[i] == id)
				return i;
		return -1;
	}

	@Test
	public void morePhotosAreAddedAndStartingOverGoesHome() throws Exception {
		Device.photo("DCIM/Camera", "white.jpg", Color.WHITE);
		long white = Device.mediaIds(main, "white.jpg")[0];
		// Add photos opens the picker for a result and passes the ids already chosen in the images
		// extra.
		main.findViewById(R.id.btnAddPhotos).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TabBarActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(ids.length, picker.intent.getLongArrayExtra("images").length);
		long[] more = { ids[0], ids[1], ids[2], white };
		// The picker's answer lists the old ids and the new one; the strip keeps the old order and
		// appends the new photo.
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("images", more));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(ids[0], ids[1], ids[2], white), stripOrder());

		// Back asks for confirmation, and confirming returns to the main screen.
		main.findViewById(R.id.btnBack).performClick();
		android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Device.waitFor(() -> main.getFragmentManager().findFragmentByTag(SelectedImageScreen.class.getName()) == null));
		assertTrue(main.getFragmentManager().findFragmentByTag(MainScreen.class.getName()) != null);
	}
}
