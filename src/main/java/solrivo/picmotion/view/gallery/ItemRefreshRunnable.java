/*
 * Runnable that calls updateItem on the activity for the gallery item it was built with.
 */
package solrivo.picmotion.view.gallery;

class ItemRefreshRunnable implements Runnable {
    final GalleryPickerActivity activity;
    final GalleryItem item;

    ItemRefreshRunnable(GalleryPickerActivity activity, GalleryItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.updateItem(item);
    }
}
