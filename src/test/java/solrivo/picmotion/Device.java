/*
 * Gives tests device-like fixtures: a registered media store provider, files written to external
 * storage, installed packages, and a wait loop that advances the main looper while real worker
 * threads run. The higher helpers build on each other in the order a user would act. startApp
 * reaches the main screen, pickPhotos feeds a picker result, timePhotos writes photos and opens
 * the timing screen, and preview goes on to a playing preview. Each step looks up the next
 * fragment in the fragment manager by its class-name tag and polls for it rather than expecting it
 * at once.
 */
package solrivo.picmotion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.data.Preferences;

import stubs.MediaStoreProvider;

/** What the tests need of the device: its media store, photos on it, and time to pass. */
public class Device {

	/** The device's media store, and free space on its external storage. */
	public static void provideMediaStore() throws ClassNotFoundException {
		// The app keeps external storage paths in static fields; a device's external storage never
		// moves, but the runner gives each test its own. Loading the classes that hold the paths
		// together keeps them on one path.
		Class.forName(VideoBuilder.class.getName());
		Class.forName(ThumbnailCounter.class.getName());
		// Registers the media store provider under the "media" authority, so MediaStore URIs
		// resolve in this test.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// External storage reports 2^20 blocks with 2^19 free and 2^19 available, so free-space
		// checks find room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	/** A photo of one colour in a folder of external storage. */
	public static File photo(String folder, String name, int color) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		// A 64x48 bitmap filled with one colour. The extension picks PNG or JPEG at quality 90;
		// lossless PNG ignores the quality value.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** A WAV file of a 440 Hz tone, 16-bit mono at 44100 Hz. */
	public static File tone(String folder, String name, int seconds) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		// For 8 seconds, samples is 352800 and the data chunk is 705600 bytes, two per sample.
		int samples = 44100 * seconds;
		// A 44-byte header plus the data; WAV fields are little-endian.
		ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is 36 plus the data size, i.e. file length minus 8. Then come PCM format
		// 1, one channel, 44100 Hz, byte rate 88200 = 44100 × 2, block align 2, 16 bits, and the
		// data chunk length.
		wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(samples * 2);
		for (int i = 0; i < samples; i++)
			wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100)));
		FileOutputStream out = new FileOutputStream(file);
		out.write(wav.array());
		out.close();
		return file;
	}

	/** A one-second video made with the machine's ffmpeg, saved at the given time. */
	public static File video(File dir, String name, long modified) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		// The lavfi colour source makes a blue 64x64 clip lasting one second, and -y overwrites an
		// existing file. waitFor blocks until ffmpeg exits, so the file is complete before its
		// time is set.
		new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=1",
				"-pix_fmt", "yuv420p", file.getPath()).inheritIO().start().waitFor();
		// The timestamp is set after ffmpeg finishes, because writing the file would replace it.
		file.setLastModified(modified);
		return file;
	}

	/** Apps installed on the device, by package name. */
	public static void install(String... packages) {
		// Each package gets a minimal PackageInfo with a matching ApplicationInfo, so package
		// manager lookups by name find it.
		for (String name : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
	}

	/** Lets the main looper and the app's worker threads run until the condition holds. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// 750 rounds, each of 20 ms looper time plus a 20 ms sleep: about 15 s of looper time and
		// at least 15 s of real time before giving up with false.
		for (int i = 0; i < 750; i++) {
			// The looper advances first, so callbacks posted by workers run before the check; the
			// sleep gives background threads real time to progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * A later start of the app, with the device's media store: the launcher's tutorial, finished
	 * before, goes straight on to the main screen.
	 */
	public static MainActivity startApp() throws Exception {
		provideMediaStore();
		finishTutorial();
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		shadowOf(tutorial).getNextStartedActivityForResult();
		Intent next = shadowOf(tutorial).getNextStartedActivity();
		// The main screen is built from the tutorial's own intent, so any extras it carries reach
		// MainActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	public static void finishTutorial() {
		// commit writes synchronously, so the flag is set before the tutorial activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs_tutorial", Context.MODE_PRIVATE)
				.edit().putBoolean("finish_tutorial", true).commit();
	}

	/** The photos' media store ids, in the order given. */
	public static long[] mediaIds(Context context, String... names) {
		long[] result = new long[names.length];
		for (int i = 0; i < names.length; i++) {
			// Matches by path suffix, so "photo0.jpg" finds any path ending in /photo0.jpg, and
			// the first row is used. In LIKE, an underscore or percent sign in a name also matches
			// other characters. At least one row must match for getLong to read an id.
			Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + " LIKE ?",
					new String[] { "%/" + names[i] }, null);
			c.moveToFirst();
			result[i] = c.getLong(0);
			c.close();
		}
		return result;
	}

	/**
	 * Adds photos from the main screen, the picker answering with their ids as the gallery does,
	 * and returns the selected-images screen once the strip holds them.
	 */
	public static SelectedImageScreen pickPhotos(MainActivity main, long[] ids) throws InterruptedException {
		main.findViewById(R.id.btnAddPhotos).performClick();
		// The picker's request is taken from the queue and answered directly, as if the gallery
		// returned the ids under the "images" extra.
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("images", ids));
		// Idling lets the result delivery and the fragment transaction it starts finish before the
		// fragment is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		SelectedImageScreen screen = (SelectedImageScreen) main.getFragmentManager()
				.findFragmentByTag(SelectedImageScreen.class.getName());
		// Waits until paths are loaded and the strip shows one item per id. The waitFor result is
		// ignored, so after a timeout the screen is still returned.
		waitFor(() -> screen.imagePaths != null && screen.gallery.getCount() == ids.length);
		return screen;
	}

	/** Photos of the given colours, picked and cropped: the timing screen that opens with them. */
	public static RecordTimingScreen timePhotos(MainActivity main, int... colours) throws Exception {
		String[] names = new String[colours.length];
		for (int i = 0; i < colours.length; i++) {
			// Names photo0.jpg, photo1.jpg and so on, so each colour keeps its place in the pick
			// order.
			names[i] = "photo" + i + ".jpg";
			photo("DCIM/Camera", names[i], colours[i]);
		}
		pickPhotos(main, mediaIds(main, names));
		main.findViewById(R.id.ChoseMusic).performClick();
		waitFor(() -> main.getFragmentManager().findFragmentByTag(RecordTimingScreen.class.getName()) != null);
		RecordTimingScreen timing = (RecordTimingScreen) main.getFragmentManager().findFragmentByTag(RecordTimingScreen.class.getName());
		// Done once the timing view has laid out one child per photo.
		waitFor(() -> timing.imageTimingView != null && timing.imageTimingView.getChildCount() == colours.length);
		return timing;
	}

	/** Draws frames of the activity as the device would for the given time, so view animations run. */
	public static void drawFrames(Activity activity, long ms) throws Exception {
		View root = activity.getWindow().getDecorView();
		// An offscreen canvas the size of the decor view; the drawn pixels are thrown away.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		Object info = attachInfo(root);
		// View animations read the frame time through getDrawingTime from the attach info's
		// mDrawingTime. So it is set to the current uptime before each draw, and idleFor then
		// moves the clock on by 20 ms.
		Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
		drawingTime.setAccessible(true);
		// For ms = 1000 this draws 50 frames, 20 ms apart.
		for (long t = 0; t < ms; t += 20) {
			drawingTime.setLong(info, SystemClock.uptimeMillis());
			root.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * Reads the view's private attach info by reflection; the value is null while the view is not
	 * attached.
	 */
	static Object attachInfo(View view) throws Exception {
		Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		return attachInfo.get(view);
	}

	/** Timed photos, so long each, opened in the preview with a title; waits for it to play. */
	public static PreviewScreen2 preview(MainActivity main, long msPerPhoto, int... colours) throws Exception {
		// The maximum length is the per-photo time times the photo count, e.g. 1000 ms with three
		// colours gives 3000.
		new Preferences(main).setMaxLength(msPerPhoto * colours.length);
		RecordTimingScreen timing = timePhotos(main, colours);
		((TextView) timing.findViewById(R.id.txtTitle)).setText("Summer");
		timing.findViewById(R.id.btnPreview).performClick();
		waitFor(() -> main.getFragmentManager().findFragmentByTag(PreviewScreen2.class.getName()) != null);
		PreviewScreen2 preview = (PreviewScreen2) main.getFragmentManager().findFragmentByTag(PreviewScreen2.class.getName());
		// Returns once playback has started; as with the other waits, a timeout is not reported
		// here.
		waitFor(() -> preview.mPlayState == PreviewScreen2.PLAY_STATE.PLAYING);
		return preview;
	}
}
