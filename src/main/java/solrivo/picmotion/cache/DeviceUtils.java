/*
 * Static helpers used across the app: device identity and info, unit and time formatting, file and
 * asset I/O, storage and network checks, and setup of bundled binaries. The only shared state is
 * DEVICE_UUID, a lazy cache that getUUID fills and that getPaddedDeviceId, retrieveDeviceId and
 * buildDeviceInfo read through. installBinaryIfNeeded and hasRootPermission rely on extractAsset
 * to copy an asset into the folder from Common.initBinDir and chmod it through a sh process.
 * buildDeviceInfo builds the text that SendReportTask mails.
 */
package solrivo.picmotion.cache;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Key;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import solrivo.picmotion.SHExecutor;
import solrivo.picmotion.VideoBuilder;
import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.billing.IAPHandler;
import solrivo.picmotion.data.Image;
import solrivo.picmotion.data.Preferences;
import solrivo.picmotion.log.Logger;
import solrivo.picmotion.util.Common;

public class DeviceUtils {
	/**
	 * Charset name passed to URLEncoder in urlEncode.
	 */
	public static final String CHARSET = "utf-8";
	/**
	 * Process-wide cache for getUUID; null or empty both count as not yet computed.
	 */
	private static String DEVICE_UUID = "";
	
	// Right-pads the string with '0' up to the given length
	private static String padString(String data, int length) {
		String ret = data;
		// E.g. "abc" with 24 gives "abc" and 21 zeros; longer input comes back as it is, not cut.
		while(ret.length() < length) {
			ret += "0";
		}
			
		return ret;
	}
	
	public static String getPaddedDeviceId(Context aC) {
		// getUUID's result must be non-null, since padString calls length on it.
		String uid = padString(getUUID(aC), 24);
		return uid;
	}
	
	public static boolean isApiLevelAtLeast(int OSVersionCode) {
		// E.g. on SDK 28, a code of 18 gives true.
		return Build.VERSION.SDK_INT >= OSVersionCode;
	}
	
	public static String formatMilliseconds(long millis) {
		// Each field subtracts the whole larger units, so 3723004 ms gives "01:02:03.004"; hours
		// never wrap, so 90000000 ms gives "25:00:00.000".
		return String.format(Locale.US, "%02d:%02d:%02d.%03d",
				TimeUnit.MILLISECONDS.toHours(millis),
				TimeUnit.MILLISECONDS.toMinutes(millis) -
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
				TimeUnit.MILLISECONDS.toSeconds(millis) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)),
				TimeUnit.MILLISECONDS.toMillis(millis) -
				TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(millis))
				);
	}
	
	@SuppressLint("TrulyRandom")
	public static String encryptAes(String Data, String SecretKey) {
		String encryptedValue = null;
		try {
			Key key = new SecretKeySpec(SecretKey.getBytes("UTF-8"), "AES");
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.ENCRYPT_MODE, key);
			byte[] encVal = c.doFinal(Data.getBytes("UTF-8"));
			encryptedValue = Base64.encodeToString(encVal, 0);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return encryptedValue;
	}
	
	/**
	 * Any failure, such as a bad key length, bad Base64 or input not a multiple of 16 bytes,
	 * prints a trace and returns null; new String uses the platform default charset.
	 */
	public static String decryptAes(String encryptedData, String SecretKey) {
		String decryptedValue = null;
		try{
			Key key = new SecretKeySpec(SecretKey.getBytes("UTF-8"), "AES");
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			c.init(Cipher.DECRYPT_MODE, key);
			byte[] decordedValue = Base64.decode(encryptedData.getBytes("UTF-8"), 0);
			byte[] decValue = c.doFinal(decordedValue);
			decryptedValue = new String(decValue);  
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return decryptedValue;
	}
	
	/**
	 * Every line gets '\n', so a file without a final newline gains one and "\r\n" endings become
	 * "\n". On IOException, including a missing file, the text read so far is returned, "" if
	 * none.
	 */
	public static String readFileText(File file) {
		StringBuilder b = new StringBuilder();
		
		try{
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) {
				b.append(line).append('\n');
			}
			br.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		return b.toString();
	}
	
	/**
	 * Returns null, not an empty string, on any IOException such as a missing asset;
	 * installBinaryIfNeeded trims this result directly.
	 */
	public static String readAssetFile(Context context, String fileName) {
		AssetManager am = context.getAssets();
		try {
			InputStream is = am.open(fileName);
			InputStreamReader ir = new InputStreamReader(is);
			BufferedReader r = new BufferedReader(ir);
			StringBuilder b = new StringBuilder();
			String line;
			while((line = r.readLine()) != null) {
				b.append(line).append('\n');
			}
			r.close();
			ir.close();
			is.close();
			return b.toString();
		} catch (IOException e)	 {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Overwrites rather than appends, and success then just means the file exists. A missing
	 * parent folder makes createNewFile throw, which returns false.
	 */
	public static boolean writeTextFile(File file, String data) {
		boolean success = true;
		
		try {
			if(!file.exists())
				file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data.getBytes("UTF-8"));
			fos.flush();
			fos.close();
			
			success = file.exists();
		} catch(IOException e) {
			e.printStackTrace();
			success = false;
			System.out.println("exeception write " + file.getAbsolutePath().toString() + " exp " + e.toString());
		}
			
		return success;
	}
	
	public static boolean writeTextFile(String file, String data) {
		File f = new File(file);
		return writeTextFile(f, data);
	}
	
	@SuppressWarnings("deprecation")
	public static Point getScreenSize(Context context) {
		Point ret = new Point();
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;
		
		ret.set(w, h);
		return ret;
	}
	
	// Copies an asset to the destination path and sets its permissions through the shell
	public static void extractAsset(Context aC, String assestName, 
			String destinationPath, boolean setExecPerm) {

		InputStream in = null;
		FileOutputStream out = null;

		try {
			in = aC.getAssets().open(assestName);
			out = new FileOutputStream(destinationPath);
			byte[] buffer = new byte[1024];

			int read;
			// Copies in 1 KB chunks; read returns -1 at the end, which the > 0 test stops on.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}

			out.flush();
			String perms;
			// 0755 gives execute to owner, group and others; 0644 gives the owner read-write and
			// everyone else read-only.
			if(setExecPerm)
				perms = "0755";
			else
				perms = "0644";

			Process p = new ProcessBuilder("sh").start();
			DataOutputStream dos = new DataOutputStream(p.getOutputStream());
			// Single quotes stop the shell from splitting the path, and each quote inside it
			// becomes '\'' so /a/it's becomes '/a/it'\''s'.
			dos.writeBytes("chmod " + perms + " '" + destinationPath.replace("'", "'\\''") + "'\n"
					+ "exit\n");
			dos.flush();
			// Waits for sh to exit, so the mode is set before the method returns.
			p.waitFor();
			p.destroy();

		} catch (IOException ioEx) {
			// A copy failure is rethrown unchecked, so callers see RuntimeException; an
			// interruption only prints a trace and the method returns normally.
			throw new RuntimeException(ioEx);
		} catch (InterruptedException interruptedEx) {
			interruptedEx.printStackTrace();
		} finally {
			// Streams close here on every path, including the rethrow above.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ioEx) {}
		}
	}
	
	public static String formatDuration(int intMusicTime) {
		
		int minutes, seconds;
		String sMin, sSec;
		// Input is whole seconds: 125 gives "02:05", and 3725 gives "62:05", since minutes never
		// wrap into hours.
		minutes = intMusicTime / 60;
		seconds = intMusicTime - minutes * 60;
		
		if(minutes > 9)
			sMin = "" + minutes;
		else
			sMin = "0" + minutes;
		if(seconds > 9)
			sSec = "" + seconds;
		else
			sSec = "0" + seconds;
		
		return sMin + ":" + sSec;
	}
	
	public static float convertPxToDp(Context aC, float px) {
		float ret;
		float scale = aC.getResources().getDisplayMetrics().density;
		// Reverses dpToPx's 0.5 offset: at density 2, 101 px gives 50.25 dp.
		ret = (px - 0.5f) / scale;
		return ret;
	}
	
	public static float dpToPx(Context aC, float dp) {
		float ret;
		float scale = aC.getResources().getDisplayMetrics().density;
		// The 0.5 makes a later int cast round: 5 dp at density 1.5 gives 8.0, so the cast gives
		// 8.
		ret = (dp * scale + 0.5f);
		return ret;
	}
	
	public static float convertDpToPx(Context aC, float dp) {
		// Unlike dpToPx, this is the exact product with no 0.5 offset.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, aC.getResources().getDisplayMetrics());
	}

	public static float spToPx(Context aC, float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, aC.getResources().getDisplayMetrics());
	}

	public static boolean isNumeric(String text) {
		// One or more ASCII digits only, so "", "-1" and "1.5" are false, and null is false
		// without a throw.
		return text != null && text.matches("[0-9]+");
	}

	public static boolean isNetworkOnline(Context aC) {
		boolean status = false;
		try{
			ConnectivityManager cm = (ConnectivityManager) aC.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; only these two are
			// checked, and any exception gives false.
			NetworkInfo netInfo = cm.getNetworkInfo(0);
			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
				status= true;
			} else {
				netInfo = cm.getNetworkInfo(1);
				if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
					status= true;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return status;
	}
	
	public static String retrieveDeviceId(Context context){
		String imei = getUUID(context);
		return imei;
	}
	
	// Device id, falling back to the build serial and then to ANDROID_ID
	public static String getUUID(Context context) {
		// The lookups run until one yields a value; after that the cached DEVICE_UUID is returned
		// for the rest of the process.
		if(DEVICE_UUID == null || DEVICE_UUID.length() == 0){
			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				DEVICE_UUID = tManager.getDeviceId();
			} catch (SecurityException e) {
				// From API 29 only privileged apps may read it: fall back below
			}
			if(DEVICE_UUID == null) {
				try {
					// Build.SERIAL is read by reflection; any failure leaves DEVICE_UUID null and
					// moves on to ANDROID_ID.
					DEVICE_UUID = Build.class.getField("SERIAL").get(null).toString();
				} catch(Exception e) {

				}
			}

			if(DEVICE_UUID == null) {
				DEVICE_UUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		return DEVICE_UUID;
	}
	
	public static String getEmailAddresses(Context context) {
		String ret = "";
	    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	    Account[] accounts = AccountManager.get(context).getAccounts();
	    for (Account account : accounts) {
	        // Only account names that match the email pattern are kept; two matches give
	        // "first,second" once the leading comma is cut below, and no match gives "".
	        if (emailPattern.matcher(account.name).matches()) {
	            String possibleEmail = account.name;
	            ret = ret + "," + possibleEmail;
	        }
	    }
	    
	    if(ret.length() > 0)
	    	ret = ret.substring(1);
	    
	    return ret;
	}
	
	public static boolean copy(String fromPath, String toPath) {
		boolean result = false;
		InputStream in = null;
		OutputStream out = null;
		try{
			in = new FileInputStream(new File(fromPath));
			out = new FileOutputStream(new File(toPath));

			byte[] buf = new byte[512];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	// Copies the file and gives it the permissions that extractAsset sets
	public static boolean copyAndChmod(Context aC, String fromPath, String toPath, boolean setExecPerm) {
		if (!copy(fromPath, toPath))
			return false;
		File f = new File(toPath);
		// Uses File permission calls rather than a shell: readable by all, plus executable by all
		// when setExecPerm. It returns false if either call fails, and write permission is left as
		// it is.
		return f.setReadable(true, false) && (!setExecPerm || f.setExecutable(true, false));
	}
	
	public static boolean deleteRecursively(File object) {
		
		// A missing path counts as already deleted.
		if (!object.exists())
			return true;
		
		if (object.isDirectory()) {
			File[] files = object.listFiles();
			if (files != null && files.length > 0) {
				// Children go first, last entry first, and their results are ignored; the folder's
				// own delete then fails while any child remains, and that is the result.
				for (int i = files.length - 1; i >= 0; i--) {
					deleteRecursively(files[i]);
				}
			}
			return object.delete();
		}
		return object.delete();
	}
	
	public static void deleteRecursively(String fPath) {
		File f = new File(fPath);
		deleteRecursively(f);
	}
	
	public static String escapeFileName(String fileName) {
		// Only spaces are changed: "my clip.mp4" gives "my-clip.mp4".
		return fileName.replaceAll(" ", "-");
	}
	
	public static String urlEncode(String fileName) {
		try {
			// Form encoding, so a space becomes "+", not "%20"; on UnsupportedEncodingException
			// the input is returned unchanged.
			fileName = URLEncoder.encode(fileName, CHARSET);
		} catch (UnsupportedEncodingException e) {
		}
		return fileName;
	}
	
	/**
	 * An instance method, unlike the others here; NameNotFoundException means the package is not
	 * installed.
	 */
	public boolean isPackageExisted(Context context, String targetPackage){
		PackageManager pm=context.getPackageManager();
		try {
			pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
	
	public static String getFileExtension(String filePath) {
		String extension = "";

		int i = filePath.lastIndexOf('.');
		// i > 0 skips a leading dot, so ".nomedia" gives "" and "a.tar.gz" gives "gz"; a dot in a
		// folder counts too, so "/a.b/c" gives "b/c".
		if (i > 0) {
		    extension = filePath.substring(i+1);
		}
		
		return extension;
	}
	
	// Extracts the ffmpeg binaries when missing or when the bundled version changed
	public static synchronized boolean installBinaryIfNeeded(Context context) {
		// synchronized locks the class, so two callers cannot extract over the same files at once.
		boolean update = false;
		File bin = Common.initBinDir(context);
		
		File f = new File(bin, "ffmpeg");
		File aitBin = new File(bin, "aitffmpeg");
		Preferences p = new Preferences(context);
		int savedVer = p.getBinVersion();
		// The binver asset must hold an integer; a missing asset or non-numeric text throws here.
		int assVer = Integer.parseInt(readAssetFile(context, "binver").trim());
		Logger.logDebug("VideoBuilder", "Current bin version=" + savedVer + "; Build bin version=" + assVer);
		// Both files are extracted again when the versions differ or either file is missing, e.g.
		// saved 3 and bundled 4, or saved 4 with aitffmpeg deleted.
		update = !(savedVer == assVer && f.exists() && aitBin.exists());
		if(update) {
			Logger.logDebug("VideoBuilder", "Update new binary");
			extractAsset(context, "ffmpeg", f.getAbsolutePath(), true);
			extractAsset(context, "aitffmpeg", aitBin.getAbsolutePath(), true);
			// Saved only after both extractions succeed; a failing extractAsset throws before this
			// line, so the next call tries again.
			p.setBinVersion(assVer);
		}
		
		return update;
	}
	
	public static String getImgPrefix(Image firstImg) {
		File firstImage = new File(firstImg.getPath());
		String imgDir = firstImage.getParent();
		// Folder plus the name with its extension and every digit removed, e.g. "/p/img012.jpg"
		// gives "/p/img"; a name with no dot makes substring throw.
		String namePrefix = firstImage.getName().substring(0, firstImage.getName().lastIndexOf(".")).replaceAll("[0-9]", "");
		return imgDir + "/" + namePrefix;
	}
	
	public static int getNumFileInFolder(String folder) {
		File f = new File(folder);
		int ret = 0;
		// Counts files and folders directly inside, not recursively; a missing path or a plain
		// file gives 0.
		if(f.exists() && f.listFiles() != null) {
			ret = f.listFiles().length;
		}
		return ret;
	}
	
	public static void prepareActivity(Activity mActi){
	}
	
	public static void initActivity(Activity mActi){
	}
	
	public static String getDeviceModelName()
	{
	    String manufacturer = android.os.Build.MANUFACTURER;
	    String modelName = android.os.Build.MODEL;
	    // Case-sensitive: maker "Abc" with model "abc 1" gives "Abc abc 1".
	    if (modelName.startsWith(manufacturer))
	        return modelName;
	    else
	        return manufacturer + " " + modelName;
	}
	
	public static String buildDeviceInfo(final MainActivity context) {
		
		StringBuilder sb = new StringBuilder();
		
		String devId = retrieveDeviceId(context);
		String modelName = getDeviceModelName();
		String osVersion = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
		String appVer = Common.getVersionName(context);
		String numOfGen = "" + VideoBuilder.readExportCount(context);
		String wmRemovalBought = "false";
		String wmRemovalGoogleOnly = "false";
		try {
			// Any exception from the purchase checks puts its message in wmo; wmog keeps whatever
			// it was set to, "false" if the first check threw.
			context.initIAPHandlerIfNeeded();
			IAPHandler iap = context.getIAPHandler();
			wmRemovalGoogleOnly = "" + iap.checkItemOwnedSynchronously("picmotion.watermark", false);
			wmRemovalBought = "" + iap.checkItemOwnedSynchronously("picmotion.watermark");
		} catch(Exception e) {
			wmRemovalBought = e.getMessage();
		}
		// External storage, rounded to whole MB.
		String storageStat = ""+ Math.round(getAvailableStorageInMB()) + "MB";
		
		sb.append("-----------------------------------------\n");
		sb.append("-- DEVICE INFO \n");
		sb.append("-----------------------------------------\n");
		sb.append("dev=" + devId + "\n");
		sb.append("os=" + osVersion + "\n");
		sb.append("model=" + modelName + "\n");
		sb.append("availStorage=" + storageStat + "\n");
		sb.append("-----------------------------------------\n");
		sb.append("-- PICMOTION INFO \n");
		sb.append("-----------------------------------------\n");
		sb.append("appVer=" + appVer + "\n");
		sb.append("nog=" + numOfGen + "\n");
		sb.append("wmo=" + wmRemovalBought + "\n");
		sb.append("wmog=" + wmRemovalGoogleOnly + "\n");
		return sb.toString();
	}
	
	@SuppressLint("NewApi")
	public static long getAvailableStorage() {
	    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    long bytesAvailable = 0;
	    // Available blocks times block size; the Long getters are used from JELLY_BEAN_MR2 on.
	    // Both factors are cast to long before multiplying, so the product cannot overflow int.
	    bytesAvailable = (long)(isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2) ? stat.getAvailableBlocksLong()
	            : stat.getAvailableBlocks())
	            * (long)(isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2) ? stat.getBlockSizeLong() : stat
	                    .getBlockSize());
	    
	    return bytesAvailable;
	}
	
	public static double getAvailableStorageInKB() {
		// E.g. 5120 bytes gives 5.0.
		return getAvailableStorage()/(1024.0);
	}
	
	public static double getAvailableStorageInMB() {
		// E.g. 5242880 bytes gives 5.0.
		return getAvailableStorage()/(1024 * 1024.0);
	}
	
	public static double getAvailableDataStorageInMB() {
		return getAvailableDataStorage()/(1024 * 1024.0);
	}
	
	@SuppressLint("NewApi")
	public static long getAvailableDataStorage() {
		 // Same calculation as getAvailableStorage, but for the /data partition.
		 StatFs stat = new StatFs("/data");
		 long bytesAvailable = 0;
		 bytesAvailable = (long)(isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2) ? stat.getAvailableBlocksLong()
		     : stat.getAvailableBlocks())
		     * (long)(isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2) ? stat.getBlockSizeLong() : stat
		             .getBlockSize());
		    
		 return bytesAvailable;
	}
	
	// Uses the bundled busybox to look for an su binary; null when the check itself failed
	public static Boolean hasRootPermission(Context aC) {
		Boolean ret = null;
		File binDir = Common.initBinDir(aC);
		File bb = new File(binDir, "busybox");
		// busybox is extracted with execute permission only when missing; a failing copy throws
		// RuntimeException from extractAsset.
		if(!bb.exists())
			extractAsset(aC, "busybox", bb.getAbsolutePath(), true);
		SHExecutor ex = new SHExecutor();
		String out = ex.executeForResult(new String[] {bb.getAbsolutePath(), "which", "su"});
		// Any non-blank output means which printed a path and gives true; blank output gives
		// false.
		if(out != null) {
			if(out.trim().length() > 0) ret = true;
			else ret = false;
		} 
		
		return ret;
	}
}
