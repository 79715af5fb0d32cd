/*
 * Fixed storage locations for app caches, scratch folders and log files, plus helpers that hand
 * out freshly emptied scratch directories. Each getter for the working, temp-image and temp-record
 * directories first moves the old directory aside and deletes it through archiveFile, then
 * recreates it empty. Files still in use there are therefore lost on the next call.
 */
package solrivo.picmotion.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class StoragePaths {
    
    /**
     * Built from the data directory and a fixed package folder rather than from a Context, so
     * these paths are known when the class loads.
     */
    public static final String cacheRoot = Environment.getDataDirectory().getAbsolutePath() + "/data/solrivo.picmotion/cache/.ait";       //internal storage
    public static final String workingDir = cacheRoot + "/working";
    public static final String tmpImagesDir = cacheRoot + "/tmpimgs";
    public static final String tmpRecordsDir = cacheRoot + "/tmprecs";
    
    public static final String picmotionDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/picmotion"; //sd card dir

    public static final String buildVideoLog = Environment.getDataDirectory().getAbsolutePath() + "/data/solrivo.picmotion/app_bin/build_video_log";
    public static final String buildVideoLog2 = Environment.getDataDirectory().getAbsolutePath() + "/data/solrivo.picmotion/app_bin/build_video_log2";
    public static final String prevLog = Environment.getDataDirectory().getAbsolutePath() + "/data/solrivo.picmotion/app_bin/prev_log.txt";

    /**
     * Empty means the name has not been looked up yet, so a failed lookup leaves it empty and the
     * next call tries again.
     */
    private static String cachedVersionName = "";
    
    public static File getTmpRecordsDir() {
        clearTmpRecords();
        File dir = new File(tmpRecordsDir);
        dir.mkdirs();
        return dir;
    }

    /**
     * Returns null for a null context; mode 0 makes the directory private to the app.
     */
    public static File getBinDir(Context context) {

        if (context == null)
            return null;
        return context.getDir("bin", 0);
    }

    /**
     * Renames an existing path to path_<millis>, then passes the renamed copy to
     * DeviceUtils.deleteRecursively. A path that does not exist is left alone.
     */
    public static void archiveFile(String filePath) {
        File srcDir = new File(filePath);
        if (srcDir.exists()) {
            File toDir = new File(filePath + "_" + System.currentTimeMillis());
            srcDir.renameTo(toDir);
            DeviceUtils.deleteRecursively(toDir);
        }
    }

    public static String getVersionName(Context context) {
        if (cachedVersionName.length() == 0) {
            try {
                PackageInfo pInfo = null;
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                cachedVersionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return cachedVersionName;
    }

    public static void clearTmpRecords() {
        archiveFile(tmpRecordsDir);
    }

    public static File getTmpImagesDir() {
        clearTmpImages();
        File dir = new File(tmpImagesDir);
        dir.mkdirs();
        return dir;
    }

    public static void clearTmpImages() {
        archiveFile(tmpImagesDir);
    }

    public static File getWorkingDir() {
        clearWorkingDir();
        File dir = new File(workingDir);
        dir.mkdirs();
        return dir;
    }

    public static void clearWorkingDir() {
        archiveFile(workingDir);
    }

    /**
     * Created on demand under the external storage root; nothing here clears it.
     */
    public static File getInstagramDownloadDir() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstagramDownload");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
