/*
 * Runnable that calls refresh on the activity it was built with.
 */
package solrivo.picmotion.view.gallery;

class RefreshRunnable implements Runnable {

    final GalleryPickerActivity activity;

    RefreshRunnable(GalleryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refresh();
    }
}
