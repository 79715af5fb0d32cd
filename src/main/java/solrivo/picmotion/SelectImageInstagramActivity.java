/*
 * Screen for picking Instagram images. It opens with a "data" bundle that carries accessToken,
 * userId and, optionally, the image ids chosen earlier. onCreate wires the done and back buttons
 * and runs the load task made in the constructor, but only when a token is present. Done starts a
 * DownloadAllImagesTask once selectedCount is non-zero. The back button and the back key both
 * return selectedIds under the "images" extra with result code 888. loadImageFromUri adds gallery
 * ids to imageIds and pathToIdMap.
 */
package solrivo.picmotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import solrivo.picmotion.log.Logger;

@SuppressLint("NewApi")
public class SelectImageInstagramActivity extends Activity implements View.OnClickListener {

	ArrayList<ImageModel> items = new ArrayList<ImageModel>();
	ArrayList<String> imagePaths = new ArrayList<String>();
	ArrayList<Long> imageIds = new ArrayList<Long>();
	/**
	 * imageIds is still empty when this initializer runs, so this starts as a zero-length array.
	 */
	long[] selectedIds = new long[imageIds.size()];
	int selectedCount = 0;
	int totalCount = 0;
	int loadedCount = 0;
	String mediaResponse;
	AsyncTask<Void, Void, Void> loadTask;
	private ImageView doneButton;
	private ImageView backButton;
	GridView galleryGrid;
	InstagramImageAdapter imageAdapter;
	HashMap<String, Long> pathToIdMap = new HashMap<String, Long>();
	ArrayList<Integer> positions = new ArrayList<Integer>();
	String accessToken = null;
	String userId = null;
	TextView countText;
	long[] initialImageIds;
	ProgressDialog loadingDialog;
	ProgressDialog progressDialog;
	AsyncTask<Void, Void, String> downloadTask;

	public static int pickerSeed = 89;
	android.support.v4.util.LruCache<String, Bitmap> bitmapCache;

	public SelectImageInstagramActivity() {
		// An AsyncTask instance can be executed only once, so each activity gets its own load
		// task, which onCreate starts.
		loadTask = new InstagramMediaLoadTask(this);
	}

	 /**
	  * Returns the distinct values of hashMap in key-set order. The outer loop repeats the same
	  * pass once per entry in positions, so an empty positions list gives an empty result.
	  */
	 @SuppressWarnings("unchecked")
	ArrayList<Long> collectValues(HashMap<String, Long> hashMap) {
		ArrayList<Long> images = new ArrayList<Long>();

		for (int i = 0; i < positions.size(); i++) {
			Object[] keys = hashMap.keySet().toArray();

			for (Object key : keys) {
				Logger.logDebug("sortId :::::::", "key :" + key);

				Long value = hashMap.get(key);
				Logger.logDebug("value  :::::::",
						"value :" + String.valueOf(value));
				if (!images.contains(hashMap.get(key))) {
					images.add(hashMap.get(key));
				}
			}

		}

		return images;
	}

	/**
	 * Reads only the first row of the query. Its _ID column, fetched as a string and parsed, is
	 * appended to imageIds and mapped from the file path in pathToIdMap. A null cursor or an empty
	 * result adds nothing. Being synchronized, the method handles one caller at a time on this
	 * activity.
	 */
	synchronized void loadImageFromUri(Uri data) {

		Cursor cursor = null;

		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE };
		cursor = getContentResolver().query(data, projection, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			String filePath = cursor.getString(0);

			Logger.logDebug("SelectImageActivity", "path:::::::::"
					+ filePath);

			Long idGallery = Long.valueOf(cursor.getString(1));
			// add id of selected image to array of Longs;
			imageIds.add(idGallery);

			Logger.logDebug("SelectImageActivity", " id scnnner instagram :" + idGallery);
			pathToIdMap.put(filePath, idGallery);

		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * ImageView.setImageAlpha exists only from API 16, so older devices use the deprecated
	 * setAlpha(int). Both take 0 (transparent) to 255 (opaque).
	 */
	@SuppressWarnings("deprecation")
	final void setViewAlpha(ImageView img, int alpha) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			img.setAlpha(alpha);
		} else {
			img.setImageAlpha(alpha);
		}
	}

	/**
	 * Joins the lines without their separators, so "a\nb" becomes "ab". A null stream gives an
	 * empty string, and the stream is closed even when reading throws.
	 */
	public String readStream(InputStream is) throws IOException {
		String result = "";
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
			} finally {
				is.close();
			}
			result = sb.toString();
		}
		return result;
	}

	@Override
	public void onBackPressed() {

		Logger.logDebug("SelectImageActivity", 
				"---------- is back true ---------------");
		Intent returnIntent = new Intent();
		returnIntent.putExtra("images", selectedIds);
		// The intent already holds the current array, so resetting the field to the ids passed in
		// does not change what is returned.
		selectedIds = initialImageIds;
		setResult(888, returnIntent);
		finish();

	}

	@Override
	public void onClick(View view) {

		if (view == doneButton) {

			if (selectedCount == 0) {
				Toast.makeText(SelectImageInstagramActivity.this,
						"Please select at least image !", Toast.LENGTH_LONG)
						.show();

			} else {
				Logger.logDebug("SelectImageActivity", " -------------- start download image ----------------");
				// A new task is created on each press because an AsyncTask instance cannot be
				// executed twice.
				downloadTask = new DownloadAllImagesTask(this);
				downloadTask.execute();

			}

		}

		else if (view == backButton) {

			Intent returnIntent = new Intent();
			returnIntent.putExtra("images", selectedIds);
			setResult(888, returnIntent);
			finish();

		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_image_screen);

		doneButton = (ImageView) findViewById(R.id.btnSelectImageDone);
		doneButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btnSelectImageBack);
		backButton.setOnClickListener(this);
		countText = (TextView) findViewById(R.id.txtNumPhotosInstagram);

		Intent mainIntent = getIntent();
		Bundle bundle = mainIntent.getBundleExtra("data");
		// The "data" bundle is required; without it, bundle is null and reading accessToken fails.
		accessToken = bundle.getString("accessToken");
		userId = bundle.getString("userId");

		if (bundle.containsKey("images")) {
			initialImageIds = bundle.getLongArray("images");
			if (initialImageIds != null) {
				Logger.logDebug("SelectImageActivity",
						"SelectedImageInstagramActivity"
								+ initialImageIds.length);
			} else {
				Logger.logDebug("SelectImageActivity", " mImageIdsSelected null ");
			}

		}

		galleryGrid = (GridView) findViewById(R.id.gridview);

		// With no access token, no media load is started.
		if (accessToken != null) {

			loadTask.execute();
		}

	}

}
