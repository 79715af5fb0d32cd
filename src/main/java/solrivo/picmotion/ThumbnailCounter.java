/*
 * Keeps an integer count in a hidden file in the camera folder. The file name and its AES text
 * both use a key built from the device id. A missing file reads as 0, unparsable text as 0, and
 * text that fails to decrypt makes loadCount delete the file, store 6 and return 6. Loading the
 * class also loads the native videobuilder library.
 */
package solrivo.picmotion;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.cache.StoragePaths;

public class ThumbnailCounter {
	static {
		// If the library cannot be loaded, an UnsatisfiedLinkError is thrown when this class is
		// first initialised.
		System.loadLibrary("videobuilder");
	}

	public static String noSoundFile = "noSound.mp3";
	static String OUT_IMAGES_DIR = StoragePaths.workingDir + "/outimgs";
	public static final String CAMERA_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/DCIM/Camera";

	public static int loadCount(Context context) {
		int result = 0;
		String key = getKey(context);
		File file = new File(CAMERA_DIR);
		// The camera folder is created when absent, so the file lookup works on a fresh device.
		file.mkdirs();
		file = new File(file, ".thumb_" + key);
		if (file.exists()) {
			String text = DeviceUtils.readFileText(file);
			text = DeviceUtils.decryptAes(text, key);

			if (text == null) {
				// delete and recreate data if old data was affected
				file.delete();
				result = 6;
				saveCount(context, 6);
			} else {
				try {
					result = Integer.valueOf(text.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Appends zeros until the length reaches n, leaving longer strings unchanged; "abc" with n 5
	 * gives abc00.
	 */
	private static String padRight(String s, int n) {
		while (s.length() < n) {
			s += "0";
		}
		return s;
	}

	private static void saveCount(Context context,int count) {
		String key = getKey(context);
		File file = new File(CAMERA_DIR);
		file.mkdirs();
		file = new File(file, ".thumb_" + key);
		// The count is written as decimal text before encryption, matching the trim and
		// Integer.valueOf in loadCount.
		String enc = DeviceUtils.encryptAes("" + count, key);
		DeviceUtils.writeTextFile(file, enc);
	}

	private static String getKey(Context context) {
		return padRight(DeviceUtils.retrieveDeviceId(context), 24);
	}

}
