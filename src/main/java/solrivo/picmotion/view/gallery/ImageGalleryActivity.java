/*
 * Shows the device's images in a grid so the user can select several, and hands the chosen ids
 * back to the caller in the "images" extra. onCreate binds the views and reads two id sets: the
 * caller's preselection from the intent and any selection saved in the instance state. onResume
 * registers for storage and scanner broadcasts and builds a fresh image list and adapter through
 * reloadImages. onPause unregisters and releases that list, so each resume rebuilds it. Done
 * returns RESULT_OK only when something is selected, while back returns result code 654 with
 * whatever is selected, even nothing.
 */
package solrivo.picmotion.view.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import solrivo.picmotion.R;
import solrivo.picmotion.cache.ImageLoader;
import solrivo.picmotion.log.Logger;

public class ImageGalleryActivity extends Activity implements View.OnClickListener {

	private final Handler handler = new Handler();

	TextView photoCountView;
	private ImageButton doneButton;
	private ImageButton backButton;
	/**
	 * Ids saved by onSaveInstanceState; every adapter built in reloadImages receives them as
	 * pending ids, so a selection survives recreation.
	 */
	private long[] savedSelectedIds;
	/**
	 * Comes from the caller's "images" extra and stays null when that extra is absent.
	 */
	private long[] preselectedIds;
	private PhotoGalleryAdapter adapter;
	private View noImagesView;
	private GridView gridView;

	private Dialog progressDialog;
	private ImageList imageList;
	ImageLoader thumbnailCache;
	private ImageManager.ImageListParam listParam;

	/**
	 * Reloads the grid on the storage and media scanner events of onResume's filter; the
	 * scanner's start shows the wait dialog, which the reload at its finish takes down.
	 */
	private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_MEDIA_SCANNER_STARTED passes true, and showProgress also makes
			// reloadImages use the empty list parameter until the scan finishes.
			reloadImages(false, Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction()));
		}
	};

	/**
	 * With useIntent false this returns the empty parameter. Otherwise the bucket comes from the
	 * "bucketId" query parameter of the intent's data URI, and is null when there is no data URI
	 * or no such parameter.
	 */
	private ImageManager.ImageListParam createListParam(
			boolean useIntent) {
		ImageManager.ImageListParam param;
		if (!useIntent) {
			param = ImageManager.getEmptyImageListParam();
		} else {
			final Intent intent = getIntent();
			final Uri data = intent.getData();
			final String bucketId = data != null ? data
					.getQueryParameter("bucketId") : null;
			param = ImageManager.getImageListParam(
					StorageType.EXTERNAL, 
					1,
					2, bucketId);
		}

		return param;
	}

	@SuppressWarnings("deprecation")
	private void reloadImages(boolean ignoreCurrentIntent,boolean showProgress) {
		if (imageList != null) {
			imageList.release();
			imageList = null;
		}

		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}

		if (showProgress) {
			progressDialog = ProgressDialog.show(this, null,
					getResources().getString(R.string.wait), true, true);
		}

		// The intent's bucket is only used when neither flag is set.
		listParam = createListParam(!ignoreCurrentIntent && !showProgress);

		// Build the image list from the chosen parameters
		imageList = ImageManager.makeImageList(getContentResolver(), listParam);

		Logger.logInfo("count iamge " + imageList.getCount());
		// The count comes from the list just built, so the empty-state view tracks each reload.
		noImagesView.setVisibility(imageList.getCount() > 0 ? View.GONE
				: View.VISIBLE);
		adapter = new PhotoGalleryAdapter(this, imageList,
				preselectedIds, thumbnailCache);
		adapter.setSelectionListener(new SelectionChangeListener(this));
		adapter.addPendingIds(savedSelectedIds);
		gridView.setAdapter(adapter);
		gridView.setRecyclerListener(new RecycleListener(this));

	}

	@Override
	public void onBackPressed() {
		// The selection is committed before it is read, so getSelectedIds includes the latest
		// changes.
		adapter.commitSelection();
		long[] imageIdsSelected = adapter.getSelectedIds();
		for (int i = 0; i < imageIdsSelected.length; i++)
			Logger.logWarning("ImageGallryActivity", "imageIdsSelected long :"+ imageIdsSelected[i]);
		Logger.logWarning("ImageGallryActivity", "length :"+ imageIdsSelected.length);
		final Intent intent = new Intent();

		intent.putExtra("images", imageIdsSelected);
		// Code 654 marks leaving without Done, and unlike Done it returns even an empty selection.
		setResult(654, intent);
		finish();
	}

	@Override
	public void onClick(View v) {

		if (v == doneButton) {
			adapter.commitSelection();
			long[] imageIdsSelected = adapter.getSelectedIds();
			for (int i = 0; i < imageIdsSelected.length; i++)
				Logger.logWarning("ImageGallryActivity", "imageIdsSelected long :"+ imageIdsSelected[i]);
			Logger.logWarning("ImageGallryActivity", "length :"+ imageIdsSelected.length);
			// An empty selection keeps the activity open with a toast instead of returning an
			// empty result.
			if (imageIdsSelected.length != 0) {
				final Intent intent = new Intent();

				intent.putExtra("images", imageIdsSelected);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, R.string.msg_no_images_selected,
						Toast.LENGTH_LONG).show();

			}
		} else if (v == backButton) {
			adapter.commitSelection();
			long[] imageIdsSelected = adapter.getSelectedIds();
			for (int i = 0; i < imageIdsSelected.length; i++)
				Logger.logWarning("ImageGallryActivity", "imageIdsSelected long :"+ imageIdsSelected[i]);
			Logger.logWarning("ImageGallryActivity", "length :"+ imageIdsSelected.length);
			final Intent intent = new Intent();

			intent.putExtra("images", imageIdsSelected);
			setResult(654, intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger.logWarning("ImageGalleryActivity.. onCreate","start on create ...");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_gallery_activity);

		photoCountView = (TextView) findViewById(R.id.txtNumPhotos);
		// The restored ids also set the photo-count label before any grid has loaded.
		if (icicle != null && icicle.containsKey("images_select_by_user")) {
			
			savedSelectedIds = icicle.getLongArray("images_select_by_user");
			if (savedSelectedIds != null) {
					photoCountView.setText(savedSelectedIds.length + " "+ getString(R.string.photos));
			}
		}

		if (getIntent() != null && getIntent().hasExtra("images")) {
			preselectedIds = getIntent().getLongArrayExtra("images");
		}

		doneButton = (ImageButton) findViewById(R.id.btnDone);
		backButton = (ImageButton) findViewById(R.id.btnBack);
		doneButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		noImagesView = findViewById(R.id.no_images);
		gridView = (GridView) findViewById(R.id.photos);
		// Cleared in onDestroy; each adapter built in reloadImages shares it.
		thumbnailCache = new ImageLoader(this);

	}

	@Override
	protected void onDestroy() {
		// The adapter is null if the activity is destroyed before its first onResume.
		if (adapter != null) {
			adapter.clearSelectionListener();

		}

		if (thumbnailCache != null) {
			thumbnailCache.clearCache();

		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// This matches the registration in onResume, and releasing the list here is what forces
		// onResume to rebuild it.
		unregisterReceiver(mediaReceiver);
		imageList.release();
		imageList = null;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		final IntentFilter filter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// The media broadcasts carry file URIs, and a filter without a data scheme would not match
		// intents that have data.
		filter.addDataScheme("file");
		registerReceiver(mediaReceiver, filter);
		// The progress dialog appears only when a scan is already running at resume time.
		reloadImages(false, ImageManager.isMediaScannerScanning(getContentResolver()));
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Checked ids are saved only when there are some; the key matches the one onCreate reads.
		long[] tmpSelectedIds = adapter.getCheckedIds();
		if (tmpSelectedIds != null && tmpSelectedIds.length > 0) {

			state.putLongArray("images_select_by_user", tmpSelectedIds);

		}

	}

}
