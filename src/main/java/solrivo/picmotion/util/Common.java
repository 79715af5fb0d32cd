/*
 * Holds app-wide constants (service endpoints, file paths and billing identifiers) and static
 * helpers that prepare and remove scratch directories, read the app version and judge device
 * speed. Each init*Dir scratch method first wipes its directory through deleteTmpDir and then
 * recreates it empty, so calling one discards whatever an earlier run left behind. getVersionName
 * keeps its result in a static field shared by all callers.
 */
package solrivo.picmotion.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

import solrivo.picmotion.cache.DeviceUtils;

public class Common {
    /**
     * base domain url.
     */
    public static final String DOMAIN_NAME = "http://service.example/";
    /**
     * base http request url.
     */
    public static final String HOST = "http://service.example/";

    /**
     * In-APP Billing purchased SKU.
     */
    public static final String IAP_PRO_VER_SKU = "picmotion.watermark";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * temporary folder root path.
     */
    public static final String ROOT_TMP_DIR = Environment.getDataDirectory()
            .getAbsolutePath() + "/data/solrivo.picmotion/cache/.ait";
   
    /**
     * The working, image and recording scratch folders all sit under ROOT_TMP_DIR, so
     * deleteRootTempDir removes all three at once.
     */
    public static final String WORKING_DIR = ROOT_TMP_DIR + "/working";

    public static final String TMP_IMG_DIR = ROOT_TMP_DIR + "/tmpimgs";
    public static final String TMP_REC_DIR = ROOT_TMP_DIR + "/tmprecs";
    /**
     * Output lives on external storage, outside the temporary tree, where none of the delete
     * helpers reach.
     */
    public static final String OUTPUT_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/picmotion";

    public static final String INSTAGRAM_DOWNLOAD_DIR = "/InstagramDownload";

    /**
     * basic http auth string.
     */
    public static final String BA_USR = "YOUR_BASIC_AUTH_USER";
    public static final String BA_PWD = "YOUR_BASIC_AUTH_PASSWORD";

    /**
     * In-App Billing http request URL for get payload.
     */
    public static final String URL_GET_PAYLOAD = HOST + "get_key.php";

    /**
     * In-App Billing http request URL for verify.
     */
    public static final String URL_VERIFY = HOST + "verify_key.php";

    /**
     * In-App Billing http request URL for check inventory.
     */
    public static final String URL_CHECK_INVEN = HOST + "check_purchased.php";

    /**
     * GCM http request URL for send device token.
     */
    public static final String URL_SEND_DEVICE_TOKEN = HOST + "registerpush.php";

    /**
     * PlayStore application url.
     */
    public static final String PLAYSTORE_URL = "market://details?id=solrivo.picmotion";

    /**
     * These log paths lie in app_bin, the directory name Context.getDir produces for the "bin"
     * that initBinDir requests.
     */
    public static final String GEN_VIDEO_LOG_FILE = (Environment
            .getDataDirectory().getAbsolutePath() + "/data/solrivo.picmotion/app_bin/build_video_log");
    
    public static final String GEN_VIDEO_LOG_FILE_2 = (Environment
            .getDataDirectory().getAbsolutePath() + "/data/solrivo.picmotion/app_bin/build_video_log2");

    public static final String PREVIEW_VIDEO_LOG_FILE = (Environment
            .getDataDirectory().getAbsolutePath() + "/data/solrivo.picmotion/app_bin/prev_log.txt");

    /**
     * An empty string means the version has not been read yet.
     */
    private static String VER_NAME = "";

    /**
     * Returns null when context is null; otherwise getDir creates the directory if it is missing.
     */
    public static File initBinDir(Context context) {
        File result = null;
        result = context == null ? null : context.getDir("bin",
                Context.MODE_PRIVATE);
        return result;
    }

    public static void deleteRootTempDir() {
        deleteTmpDir(Common.ROOT_TMP_DIR);
    }

    /**
     * Wipes any earlier recordings and then recreates the folder empty.
     */
    public static File initTempRecordDir() {
        deleteTempRecordDir();
        File dir = new File(Common.TMP_REC_DIR);
        dir.mkdirs();
        return dir;
    }

    public static void deleteTempRecordDir() {
        deleteTmpDir(Common.TMP_REC_DIR);
    }

    /**
     * Same wipe-then-create order as initTempRecordDir, applied to the image folder.
     */
    public static File initTempImgDir() {
        deleteTempImgDir();
        File dir = new File(Common.TMP_IMG_DIR);
        dir.mkdirs();
        return dir;
    }

    public static void deleteTempImgDir() {
        deleteTmpDir(Common.TMP_IMG_DIR);
    }

    /**
     * Renaming before deleting frees the original path at once, so an init call can recreate it
     * while the recursive delete works on a path such as "working_<millis>". The timestamp keeps
     * successive renames from clashing.
     */
    public static void deleteTmpDir(String dir) {
        File dirFile = new File(dir);
        if (dirFile.exists()) {
            File renamedDir = new File(dir + "_" + System.currentTimeMillis());
            dirFile.renameTo(renamedDir);
            DeviceUtils.deleteRecursively(renamedDir);
        }
    }

    public static File initWorkingDir() {
        deleteWorkingDir();
        File dir = new File(Common.WORKING_DIR);
        dir.mkdirs();
        return dir;
    }

    public static void deleteWorkingDir() {
        deleteTmpDir(Common.WORKING_DIR);
    }
    
    /**
     * Unlike the scratch folders, this download folder is created only if it is missing and is
     * never emptied.
     */
    public static File initInstagramDir () {
        File dir = new File (Environment.getExternalStorageDirectory().getAbsolutePath() +  Common.INSTAGRAM_DOWNLOAD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A single-core device counts as weak, and any device with two or more cores does not.
     */
    public static boolean isWeakDevice() {
        int cpuCore = Runtime.getRuntime().availableProcessors();
        return (cpuCore == 1);
    }

    public static String getVersionName(Context context) {
        // The version is looked up only while the field is empty, so after a lookup failure the
        // next call tries again.
        if (VER_NAME.length() == 0) {
            PackageInfo pInfo;
            try {
                pInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                VER_NAME = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return VER_NAME;
    }
}
