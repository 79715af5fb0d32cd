/*
 * Lets the user arrange and frame the selected photos. Image ids are resolved to ImagePath objects
 * in the background and shown in a drag-and-drop gallery. The selected image is decoded into a
 * square preview whose matrix comes from its stored scale, angle and translation, which the
 * gesture listeners edit. startCrop renders each image to a square file of side maxSize on a
 * static pool of THREAD_POOL_SIZE threads. CropImageTask and onCropFinished count the results
 * under this object's monitor and call notifyAll once every image is accounted for.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.base.ScreenFragment;
import solrivo.picmotion.cache.BitmapHelper;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.cache.MediaImageManager;
import solrivo.picmotion.cache.StoragePaths;
import solrivo.picmotion.data.ImagePath;
import solrivo.picmotion.data.PanGesture;
import solrivo.picmotion.data.RotateGesture;
import solrivo.picmotion.log.Logger;
import solrivo.picmotion.view.DragDropGallery;

public class SelectedImageScreen extends ScreenFragment implements ViewSwitcher.ViewFactory {
	// ===========================================================
	// Constants
	// ===========================================================

	public static int requestCode = 111;

	/**
	 * Number of crops that run at once on the shared executor.
	 */
	static int THREAD_POOL_SIZE = 4;

	// ===========================================================
	// Fields
	// ===========================================================

	private static Executor executor = null;

	/**
	 * These ids are passed to MediaImageManager and to the image picker; after a reorder they are
	 * rebuilt from item timestamps.
	 */
	long[] selectedIds;

	float density;
	/**
	 * Side in pixels of the square preview, taken from the display width; crops map this space
	 * onto maxSize.
	 */
	float screenWidth;
	NumberFormat indexFormat;

	/**
	 * -1 means no image is selected; otherwise it is an index into imagePaths.
	 */
	int selectedPosition = 0;
	private static int defaultState = 1;

	private int screenSize;
	private ImageView maskView;

	private ImageView addPhotosButton;
	private ImageView resetButton;

	private File cacheDir;

	ArrayList<ImagePath> imagePaths;
	/**
	 * Holds the absolute path of every file saveBitmap writes, placeholders included.
	 */
	ArrayList<String> savedPaths = new ArrayList<String>();
	/**
	 * Holds the ids reported through onCropFinished, which covers every failed or aborted crop;
	 * successful crops are counted in finishedCount instead.
	 */
	ArrayList<Integer> finishedIndexes;

	private AsyncTaskBase<Void, Void, List<ImagePath>> pathLoadTask;
	ManagedAsyncTask<ImagePath, Void, Bitmap> loadTask;

	GalleryAdapter galleryAdapter;
	/**
	 * Reused as the black placeholder canvas while it is still valid, and recycled in
	 * onDestroyView.
	 */
	private Bitmap cachedBitmap;
	DragDropGallery gallery;
	ImageView imageView;
	/**
	 * Side of every cropped square, equal to the smaller of the video width and height.
	 */
	int maxSize;
	ScaleGestureDetector scaleDetector;
	RotateGesture rotateDetector;
	PanGesture moveDetector;

	CropTask cropTask;

	ProgressDialog progressDialog = null;
	/**
	 * When true, onContentViewCreated leaves cacheDir as it was.
	 */
	boolean needsReload = false;
	boolean userScrolled = false;

	/**
	 * The bitmap in the preview, which ImageLoadTask sets and recycles before the next load.
	 */
	Bitmap currentBitmap = null;

	int counter = 0;
	/**
	 * Counts successful crops; it is guarded by this object's monitor together with
	 * finishedIndexes.
	 */
	int finishedCount = 0;
	boolean destroyed = false;
	// ===========================================================
	// Constructors
	// ===========================================================

	public SelectedImageScreen() {
		setLayout(R.layout.selected_image_screen);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	String saveBitmap(Bitmap bitmap, String destPath) {
		// cacheDir must already be set. The absolute path is recorded before saving, and the
		// caller gets the helper's returned path.
		File destDir = cacheDir;
		destDir.mkdirs();
		File dest = new File(destDir, destPath);
		String absolutePath = dest.getAbsolutePath();
		// Any existing file is deleted first so the helper writes a fresh one.
		if (dest.exists()) {
			dest.delete();
		}
		destPath = BitmapHelper.saveBitmap(bitmap, dest.getAbsolutePath(), true);
		savedPaths.add(absolutePath);
		return destPath;
	}

	final void onCropFinished(int id, ImagePath path, String destPath) {
		// Writes a black maxSize square at destPath so a failed crop still leaves a file there;
		// this is skipped when destPath is null or the screen is hidden.
		if (destPath != null && isVisibleToUser()) {
			Bitmap crop = cachedBitmap;
			if (crop == null || crop.isRecycled()) {
				crop = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.RGB_565);
			}
			Canvas c = new Canvas(crop);
			c.drawColor(Color.BLACK);
			destPath = saveBitmap(crop, destPath);
		}

		// CropImageTask's success branch uses the same lock; for example, with five images, four
		// successes plus one report here give 4 + 1 == 5 and wake any waiters.
		synchronized (SelectedImageScreen.this) {
			if (finishedIndexes == null) {
				finishedIndexes = new ArrayList<Integer>();
			}
			finishedIndexes.add(id);

			if (finishedCount + getFinishedCount() == imagePaths.size()) {
				notifyAll();
			}
		}
	}

	@Override
	public View makeView() {
		// As the ViewSwitcher factory, this produces a black view that scales its image to fit.
		ImageView view = new ImageView(getActivity().getBaseContext());
		view.setBackgroundColor(Color.BLACK);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return view;
	}

	public void startCrop(final ImagePath path, String destPath, final ProgressBarDialog callback, final int id) {
		// Runs one crop, and id identifies it in finishedIndexes; the executor is created once and
		// shared by every instance.
		final CropImageTask task = new CropImageTask(this, id, path, callback);
		if (executor == null) {
			executor = AsyncTaskBase.getFixedThreadPoolExecutor(THREAD_POOL_SIZE);
		}
		// destPath and path arrive in CropImageTask as params[0] and params[1].
		task.executeOnExecutor(executor, destPath, path);
	}

	private void loadSelectedImages() {
		// Only one path load runs at a time, so a newer call cancels the older one.
		if (pathLoadTask != null && !pathLoadTask.isCancelled()) {
			pathLoadTask.cancel(true);
		}

		// A dialog that is already showing is reused rather than stacked.
		if (progressDialog == null || !progressDialog.isShowing()) {

			progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name),
					getString(R.string.wait, true));
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		pathLoadTask = new ImagePathLoadTask(this, this);
		pathLoadTask.execute();
	}

	final int getFinishedCount() {
		// Number of crops reported through onCropFinished, or 0 before the first report.
		return finishedIndexes == null ? 0 : finishedIndexes.size();
	}

	void clearImage() {
		if (currentBitmap != null) {
			// The view releases the bitmap now, and a BitmapRecycler is posted 200 ms later on
			// this thread's looper.
			imageView.setImageBitmap(null);
			imageView.setImageDrawable(null);
			new Handler().postDelayed(new BitmapRecycler(this), 200);
		}
	}

	public void refreshCurrentPosition(int position) {
		// The transform applied is the one of the image at position, when it is in range.
		if (imagePaths != null && position >= 0 && position < imagePaths.size()) {
			moveImage(imagePaths.get(position), imageView);
		}
	}

	public void moveImage(ImagePath path, ImageView imageView) {
		if (path != null) {
			Log.w("SelectedImageScreen", "moveImage: " + path.timestamp);
			// Scales the image, rotates it about ep, then translates so that the point at ep lands
			// on the stored translation. Without a stored point, ep is the center of the scaled
			// image; for example, 800 by 600 at scale 1.5 gives ep (600, 450), and a translation
			// of (540, 540) then shifts by (-60, 90).
			Matrix m = new Matrix();
			m.reset();

			Point ep = path.getPoint();
			if (ep == null) {
				float w = path.getScaledWidth(getMainActivity()) * path.getScale();
				float h = path.getScaledHeight(getMainActivity()) * path.getScale();
				ep = new Point((int) (w / 2), (int) (h / 2));
			}
			Log.d("SelectedImageScreen", "moveImage: ep = " + ep.x + ", " + ep.y + "; "
					+ screenWidth + "; " + path.getTranslateX() + "; " + path.getScaledWidth(getMainActivity())
					+ "; " + path.getScale());

			m.postScale(path.getScale(), path.getScale());
			m.postRotate(path.getAngle(), ep.x, ep.y);
			m.postTranslate(path.getTranslateX() - ep.x, path.getTranslateY()
					- ep.y);
			imageView.setImageMatrix(m);

			View resetButton = findViewById(R.id.btnReset); 
			if (resetButton != null) {
				// Reset is shown only for images whose isSelected is true.
				resetButton.setVisibility(path.isSelected() ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	public void resetCurrentImage() {
		// An out-of-range position or -1 is ignored, and imagePaths must be non-null.
		if (selectedPosition >= imagePaths.size() || selectedPosition == -1) {
			return;
		}
		userScrolled = true;
		ImagePath selectedImagePath = imagePaths.get(selectedPosition);

		// Refits the image to the preview width and clears its stored transform before redrawing
		// and reloading the bitmap.
		selectedImagePath.fitToSize(getMainActivity(), screenWidth);
		selectedImagePath.reset();
		moveImage(selectedImagePath, imageView);
		showImageAt(selectedPosition);
	}

	public void openImageSelector() {
		Intent intent = new Intent(getMainActivity(), TabBarActivity.class);
		intent.putExtra("images", selectedIds);
		// onActivityResult checks for request code 88; the current ids are sent along so the
		// picker can show them.
		startActivityForResult(intent, 88);
	}

	final void showImageAt(int position) {
		MainActivity act = getMainActivity();
		// Gallery callbacks may still arrive after the activity has begun finishing.
		if (act == null || act.isFinishing()) {
			return;
		}

		// An empty list or an out-of-range position blanks the preview, unless destroyed is set,
		// and leaves selectedPosition unchanged.
		if (imagePaths == null || imagePaths.size() == 0 || position < 0 || position >= imagePaths.size() || destroyed) {
			if (!destroyed) {
				imageView.setImageBitmap(null);
			}
			return;
		}

		selectedPosition = position;
		ImagePath imagePath = imagePaths.get(position);
		try {
			// fitToSize runs once per image; failures are ignored and the image is shown with its
			// current values.
			if (!imagePath.isScaled()) {
				imagePath.fitToSize(act, screenWidth);
			}
		}
		catch (Exception e) {

		}
		View resetButton = findViewById(R.id.btnReset);
		if (resetButton != null) {
			resetButton.setVisibility(imagePath.isSelected() ? View.VISIBLE : View.INVISIBLE);
		}
		// Cancelling the earlier load makes its ImageLoadTask drop its bitmap, so a slow decode
		// never replaces a newer image.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new ImageLoadTask(this, this);
		loadTask.execute(imagePath);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logInfo("SelectedImageScreen... onAcivityResult");
		// -1 is Activity.RESULT_OK.
		if (resultCode == -1 && requestCode == 88) {
			selectedIds = data.getLongArrayExtra("images");
			if (imagePaths == null) {
				loadSelectedImages();
			} else {
				MediaImageManager manager = new MediaImageManager(getActivity());
				int old = imagePaths.size();
				// Only ids past the current count are appended, so the returned array is assumed
				// to start with the existing images in order. For example, five ids returned for
				// three existing images add indexes 3 and 4, and fewer returned ids remove
				// nothing.
				for (int i = 0; i < selectedIds.length; i++) {
					if (i > old - 1) {
						ImagePath path = manager.generateImagePath(selectedIds[i]);
						imagePaths.add(path);
					}
				}
				needsReload = false;
				galleryAdapter = new GalleryAdapter(getActivity(), imagePaths);
				gallery.setAdapter(galleryAdapter);
				// Selects the last item, which is the newest addition.
				gallery.setSelection(gallery.getCount() - 1, true);
			}
		}
	}

	@Override
	protected void onRestoreInstanceStates(Bundle savedInstances) {
		super.onRestoreInstanceStates(savedInstances);

		// Reads the same keys that onSaveScreenStates writes.
		selectedIds = savedInstances
				.getLongArray("selectedImageIds");

		imagePaths = savedInstances
				.getParcelableArrayList("imagePath");

		selectedPosition = savedInstances
				.getInt("selectedImagePosition");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onContentViewCreated(Bundle savedInstances) {
		Analytics.trackScreen(getActivity(), "SelectImageScreen");
		indexFormat = NumberFormat.getInstance();
		// Exactly three integer digits, so 7 formats as 007.
		indexFormat.setMinimumIntegerDigits(3);
		indexFormat.setMaximumIntegerDigits(3);
		destroyed = false;
		maxSize = Math.min(getVideoOptions().width, getVideoOptions().height);
		// Sources are tried in order: the field kept from an earlier view, the saved Bundle, then
		// the "all_image" argument.
		if (selectedIds == null) {
			if (savedInstances != null) {
				selectedIds = savedInstances.getLongArray("selectedImageIds");
			} else {
				Logger.logWarning("SelectedImageScreen",
						"savedInstanceStates == null ");
				selectedIds = getArguments().getLongArray("all_image");
			}
		}
		Logger.logWarning("SelectedImageScreen", "all mImageIdsSelected ...");
		Logger.logWarning("SelectedImageScreen",
				"all mImageIdsSelected size :" + selectedIds.length);

		imageView = (ImageView) findViewById(R.id.imageview);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);

		maskView = (ImageView) findViewById(R.id.maskview);

		gallery = (DragDropGallery) findViewById(R.id.gallery);
		gallery.setOnPositionChangeListener(new GalleryPositionListener(this));

		View recycleBinView = findViewById(R.id.recyclebin);
		gallery.setRecycleBinView(recycleBinView);
		gallery.setOnDragDropListener(new ViewVisibilityCallback(this, recycleBinView));

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		// The preview, the mask and the crop layer are all squares as wide as the display.
		screenSize = displaymetrics.widthPixels;

		ImageView musicImage = (ImageView) findViewById(R.id.ChoseMusic);

		screenWidth = displaymetrics.widthPixels;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenSize, screenSize);
		params.setMargins(0, 0, 0, 0);

		maskView.setLayoutParams(params);
		imageView.setLayoutParams(params);

		// Holds 14 sp converted to pixels.
		density = DeviceUtils.spToPx(getMainActivity(), 14);

		View imageCrop = findViewById(R.id.imageCropLayer);
		imageCrop.setLayoutParams(new RelativeLayout.LayoutParams(screenSize, screenSize));

		scaleDetector = new ScaleGestureDetector(getMainActivity(), new ScaleGestureListener(this));
		rotateDetector = new RotateGesture(getMainActivity(), new RotateGestureListener(this));
		moveDetector = new PanGesture(getMainActivity(), new DragGestureListener(this));

		maskView.setOnTouchListener(new TouchForwarder(this));

		gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));

		musicImage.setOnClickListener(new StartClickListener(this));

		ImageView startOver = (ImageView) findViewById(R.id.btnBack);
		startOver.setOnClickListener(new StartOverClickListener(this));

		addPhotosButton = (ImageView) findViewById(R.id.btnAddPhotos);
		addPhotosButton.setOnClickListener(new AddPhotosClickListener(this));

		resetButton = (ImageView) findViewById(R.id.btnReset);
		resetButton.setOnClickListener(new ResetImageClickListener(this));

		// Saved state takes priority, and ids are loaded again only when no list was saved.
		if (savedInstances != null) {
			imagePaths = savedInstances.getParcelableArrayList("imagePath");
			if (imagePaths != null) {
				int selected = savedInstances.getInt("selectedImagePosition", 0);
				galleryAdapter = new GalleryAdapter(getActivity(), imagePaths);
				gallery.setAdapter(galleryAdapter);

				if (selected >= 0 && selected < imagePaths.size()) {
					gallery.setSelection(selected);
				}
			} else {
				loadSelectedImages();
			}
		} else {
			// A view recreated on the same instance keeps imagePaths and only rebinds the gallery.
			if (imagePaths == null) {
				loadSelectedImages();
			} else {
				// Setting needsReload stops cacheDir from being reset below.
				needsReload = true;
				userScrolled = false;
				galleryAdapter = new GalleryAdapter(getActivity(), imagePaths);
				gallery.setAdapter(galleryAdapter);

				if (selectedPosition >= 0 && selectedPosition < imagePaths.size()) {
					gallery.setSelection(selectedPosition);
				} else {
					selectedPosition = -1;
				}
			}
		}
		if (!needsReload) {
			// saveBitmap writes into this directory.
			cacheDir = StoragePaths.getTmpImagesDir();
		}
		if (getPreferences().shouldShowEditImageTips()) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.rotate_guide_toast, null);
			view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int height = view.getMeasuredHeight();
			// Centers the tip vertically inside the square preview, for example (1080 - 200) / 2 =
			// 440.
			int y = (screenSize - height) / 2;
			Toast toast1 = new Toast(getActivity());
			toast1.setView(view);
			toast1.setGravity(Gravity.TOP, 0, y);
			toast1.setDuration(Toast.LENGTH_LONG);
			toast1.show();
		}
	}

	@Override
	protected void onSaveScreenStates(Bundle outState) {
		super.onSaveScreenStates(outState);
		// onRestoreInstanceStates and onContentViewCreated read these keys back.
		outState.putParcelableArrayList("imagePath",
				imagePaths);
		outState.putInt("selectedImagePosition",
				selectedPosition);

		Logger.logInfo("SelectedImageScreen", "mImageIdsSelected is "
				+ (selectedIds == null ? "null" : "NOT null"));

		outState.putLongArray("selectedImageIds", selectedIds);
		Logger.logInfo("SelectedImageScreen", "onSaveScreenStates: saved.");
	}

	@Override
	public void onStop() {
		super.onStop();
		// The dialog is dismissed on stop so it does not outlive the visible screen.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearImage();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// cachedBitmap is freed with the view, and onCropFinished allocates a fresh square if it
		// is gone.
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
		}
		cachedBitmap = null;
	}

}
