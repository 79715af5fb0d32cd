/*
 * Robolectric tests of picking photos. MainActivity's add-photos button starts TabBarActivity for
 * a result. The tab bar's current tab, GalleryPickerActivity, lists one album per photo folder,
 * and a tapped album opens an ImageGalleryActivity grid. Ticked photos come back as the long array
 * extra "images": back returns code 654, which the picker keeps while another album is opened, and
 * Done returns RESULT_OK, which makes the picker finish the tab bar. Main then gets the tab bar's
 * result and shows SelectedImageScreen. Every test starts from the state openThePicker builds:
 * three photos in Camera and Trips, with the album list already loaded.
 */
package solrivo.picmotion.view.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import solrivo.picmotion.Device;
import solrivo.picmotion.R;
import solrivo.picmotion.SelectedImageScreen;
import solrivo.picmotion.TabBarActivity;
import solrivo.picmotion.base.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	MainActivity main;
	TabBarActivity tabBar;
	GalleryPickerActivity albums;
	/**
	 * The intent main started for its result; receiveResult needs this same intent to find the
	 * request it answers.
	 */
	Intent pickerRequest;

	@Before
	public void openThePicker() throws Exception {
		main = Device.startApp();
		// Three photos in two folders give two albums: Camera with two photos and Trips with one.
		Device.photo("DCIM/Camera", "beach.jpg", Color.BLUE);
		Device.photo("DCIM/Camera", "sunset.jpg", Color.RED);
		Device.photo("Pictures/Trips", "hill.png", Color.GREEN);

		main.findViewById(R.id.btnAddPhotos).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TabBarActivity.class.getName(), picker.intent.getComponent().getClassName());
		pickerRequest = picker.intent;
		tabBar = Robolectric.buildActivity(TabBarActivity.class, picker.intent).setup().get();
		// The album list runs as a tab inside TabBarActivity, so it is reached through the tab
		// bar's activity manager.
		albums = (GalleryPickerActivity) tabBar.getLocalActivityManager().getCurrentActivity();
		// Albums load asynchronously, so the test waits until both folders are listed.
		assertTrue(Device.waitFor(() -> albums.adapter.getCount() == 2));
	}

	/** Opens an album as a tap on its row does, and returns the grid it starts. */
	ImageGalleryActivity openAlbum(String name) {
		ListView list = (ListView) albums.findViewById(R.id.albums);
		// Every row whose name matches is clicked; a name with no row starts nothing, and the
		// lookup below then fails.
		for (int i = 0; i < albums.adapter.getCount(); i++) {
			if (albums.adapter.getItem(i).name.equals(name))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		// A tab's activity starts others through its parent, so the grid's intent is recorded on
		// the tab bar.
		Intent grid = shadowOf((Activity) tabBar).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ImageGalleryActivity.class, grid).setup().get();
	}

	/** Ticks the photo at a position of the grid. */
	static void tick(ImageGalleryActivity grid, int position) {
		GridView photos = (GridView) grid.findViewById(R.id.photos);
		// The cell is made from the adapter, not taken from the laid-out grid; clicking its
		// thumbnail is what ticks the photo.
		View cell = photos.getAdapter().getView(position, null, photos);
		cell.findViewById(R.id.imgThumb).performClick();
	}

	@Test
	public void picksPhotosFromTwoAlbumsForTheSelectedImagesScreen() throws Exception {
		// The album order is not fixed, so the Camera entry is found by name.
		GalleryItem camera = albums.adapter.getItem(0).name.equals("Camera") ? albums.adapter.getItem(0) : albums.adapter.getItem(1);
		assertEquals(2, camera.count);
		assertTrue(Device.waitFor(() -> camera.thumbnail != null));

		ImageGalleryActivity grid = openAlbum("Camera");
		tick(grid, 0);
		assertEquals("1 photos", ((TextView) grid.findViewById(R.id.txtNumPhotos)).getText().toString());
		// Back returns code 654 with the one ticked id. Handing that result to the picker keeps
		// the id while Trips is opened, which is why Done there returns two ids with the Camera
		// one first.
		grid.onBackPressed();
		assertEquals(654, shadowOf(grid).getResultCode());
		long[] fromCamera = shadowOf(grid).getResultIntent().getLongArrayExtra("images");
		assertEquals(1, fromCamera.length);
		albums.onActivityResult(88, 654, shadowOf(grid).getResultIntent());

		ImageGalleryActivity trips = openAlbum("Trips");
		tick(trips, 0);
		trips.findViewById(R.id.btnDone).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(trips).getResultCode());
		Intent picked = shadowOf(trips).getResultIntent();
		long[] ids = picked.getLongArrayExtra("images");
		assertEquals(2, ids.length);
		assertEquals(fromCamera[0], ids[0]);

		albums.onActivityResult(88, Activity.RESULT_OK, picked);
		assertTrue(tabBar.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf((Activity) tabBar).getResultCode());
		// Robolectric does not deliver results between activities, so the tab bar's result is
		// handed to main by hand, and idling the main looper lets main show the fragment.
		shadowOf(main).receiveResult(pickerRequest, Activity.RESULT_OK,
				shadowOf((Activity) tabBar).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		SelectedImageScreen selected = (SelectedImageScreen) main.getFragmentManager()
				.findFragmentByTag(SelectedImageScreen.class.getName());
		assertArrayEquals(ids, selected.getArguments().getLongArray("all_image"));
	}

	@Test
	public void aPickedPhotoGoneFromTheDeviceIsLeftOut() throws Exception {
		ImageGalleryActivity grid = openAlbum("Camera");
		tick(grid, 0);
		tick(grid, 1);
		grid.findViewById(R.id.btnDone).performClick();
		// sunset.jpg is deleted after Done but before main gets the two ids, so the strip ends
		// with one photo.
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/sunset.jpg").delete();
		shadowOf(main).receiveResult(pickerRequest, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		View strip = main.findViewById(R.id.gallery);
		assertTrue(Device.waitFor(() -> ((android.widget.AdapterView<?>) strip).getCount() == 1));
	}

	@Test
	public void theGridShowsWhatTheMediaScannerFinds() throws Exception {
		ImageGalleryActivity grid = openAlbum("Camera");
		GridView photos = (GridView) grid.findViewById(R.id.photos);
		assertEquals(2, photos.getAdapter().getCount());
		File lake = Device.photo("DCIM/Camera", "lake.jpg", Color.CYAN);
		// After a new file appears, the scanner-finished broadcast on its folder makes the open
		// grid reload, taking it from 2 to 3 photos.
		grid.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(lake.getParentFile())));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, photos.getAdapter().getCount());
	}

	@Test
	public void doneWithNothingTickedAsksForAPhoto() {
		ImageGalleryActivity grid = openAlbum("Trips");
		grid.findViewById(R.id.btnDone).performClick();
		assertEquals(grid.getString(R.string.msg_no_images_selected), ShadowToast.getTextOfLatestToast());
		// With nothing ticked, Done only shows the toast and the grid stays open.
		assertTrue(!grid.isFinishing());
	}
}
