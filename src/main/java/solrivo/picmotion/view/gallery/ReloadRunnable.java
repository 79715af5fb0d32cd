/*
 * Runnable that calls reload on the activity, passing the flag fixed at construction.
 */
package solrivo.picmotion.view.gallery;

class ReloadRunnable implements Runnable {

    final GalleryPickerActivity activity;
    final boolean enabled;

    ReloadRunnable(GalleryPickerActivity galleryPickerActivity, boolean enabled) {
        this.activity = galleryPickerActivity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        activity.reload(enabled);
    }
}
