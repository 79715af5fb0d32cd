package solrivo.picmotion.view;

/**
 * A {@link Runnable} that recycles a gallery's drag bitmap.
 */
class BitmapRecycler implements Runnable {
    /**
     * The gallery whose drag bitmap is to be freed.
     */
    final DragDropGallery gallery;

    /**
     * Constructs a new BitmapRecycler for the given {@code gallery}.
     */
    BitmapRecycler(final DragDropGallery gallery) {
        this.gallery = gallery;
    }

    /**
     * Recycles the gallery's drag bitmap.
     */
    public void run() {
        // The null check lets this run more than once; clearing the field means nothing later
        // reaches the recycled bitmap through it.
        if (gallery.dragBitmap != null) {
            gallery.dragBitmap.recycle();
        }
        gallery.dragBitmap = null;
    }
}
