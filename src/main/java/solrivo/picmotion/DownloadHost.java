/*
 * Context and lifecycle state that DownloadHelper and its receiver work against.
 */
package solrivo.picmotion;

import android.content.Context;

public interface DownloadHost {
    Context getContext();
    boolean isDestroyed();
    boolean isPaused();
}
