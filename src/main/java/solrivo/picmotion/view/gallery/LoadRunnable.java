/*
 * Runnable that calls load on the activity it was built with.
 */
package solrivo.picmotion.view.gallery;

class LoadRunnable implements Runnable {

    final GalleryPickerActivity activity;

    LoadRunnable(GalleryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.load();
    }
}
