/*
 * Rebuilds the gallery whenever the observed media content changes. Callbacks run through the
 * handler given to ContentObserver. The activity is held only weakly, so a registered observer
 * does not keep it alive.
 */
package solrivo.picmotion.view.gallery;

import android.database.ContentObserver;
import android.os.Handler;

import java.lang.ref.WeakReference;

class MediaChangeObserver extends ContentObserver {

    WeakReference<GalleryPickerActivity> activityRef;

    public MediaChangeObserver(GalleryPickerActivity activity, Handler handler) {
        super(handler);
        this.activityRef = new WeakReference<GalleryPickerActivity>(activity);
    }

    @Override
    public void onChange(boolean selfChange) {
        GalleryPickerActivity activity = activityRef.get();
        if( activity != null) {
            // A collected or finishing activity is left alone.
            if( !activity.isFinishing() ) {
                activity.rebuildGallery(false, ImageManager.queryMediaState(activity.getApplicationContext().getContentResolver()));
            }
        }
    }

}
