package solrivo.picmotion;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.MediaStoreProvider;

/** What the tests need of the device: its media store, photos on it, and time to pass. */
public class Device {

	public static void provideMediaStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** A photo of one colour in a folder of external storage. */
	public static File photo(String folder, String name, int color) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Lets the main looper and the app's worker threads run until the condition holds. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	public static void finishTutorial() {
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs_tutorial", Context.MODE_PRIVATE)
				.edit().putBoolean("finish_tutorial", true).commit();
	}
}
