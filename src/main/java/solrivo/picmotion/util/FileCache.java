/*
 * Maps string keys to file paths in the app's private cache directory and empties that directory
 * on request. It also hands out one fixed share file in the app's files directory after starting a
 * chmod on it. Paths are only built here; callers create and write the files.
 */
package solrivo.picmotion.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getFile(String key) {
        File result = null;
        // Files are named by key.hashCode(), so two keys with equal hash codes share one file, and
        // key must be non-null.
        result = new File(cacheDir, String.valueOf(key.hashCode()));
        return result;
    }
    public File get_share_temp_File(String key,Context c) {
        File result = null;
        // key is not used: every call returns the same temp.jpg, so a later share replaces an
        // earlier one.
        result = new File(c.getFilesDir(),
                  "temp.jpg");
        changeFileAuthorityToAll(result.getPath());
        return result;
    }
    // make the share file readable by all apps; only this app may write it
    private boolean changeFileAuthorityToAll(String filePath)
        {
            boolean interrupt = true;
            try
            {
                final File fullDirectoryFile = new File(filePath);

                final String[] command = { "chmod", "644", fullDirectoryFile.getAbsolutePath() };

                final Runtime runtime = Runtime.getRuntime();

                // exec starts chmod without waiting for it, so the method returns true once the
                // process launches, whatever chmod's own result.
                runtime.exec(command);

            }
            catch (final IOException ex)
            {
               ex.printStackTrace();
                interrupt = false;
            }

           return interrupt;
        }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        // Only top-level entries are deleted; a non-empty subdirectory remains, because
        // File.delete does not remove it.
        for (File f : files)
            f.delete();
    }
}
