/*
 * Maps cache keys to files in the app cache directory, creating the directory on construction if
 * it is absent.
 */
package solrivo.picmotion.cache;

import android.content.Context;

import java.io.File;

public class DiskCache {
    private File cacheDir;

    public DiskCache(Context context) {

        this.cacheDir = context.getCacheDir();
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
    }

    public File fileForKey(String key){
        // The file name is the key's hashCode in decimal, so it can start with a minus sign.
        String fileName = String.valueOf(key.hashCode());
        File picFile = new File(cacheDir, fileName);
        return picFile;
    }
}
