package solrivo.picmotion.view;

/**
 * A callback for item and drag events of a gallery.
 */
public interface GalleryCallback {
    /**
     * Called when the item at the given {@code position} is selected.
     */
    void onItemSelected(int position);

    /**
     * Called when an item is moved.
     *
     * @param fromPosition The position in the gallery for the item being moved.
     * @param toPosition   The position in the gallery that the item is being moved towards.
     */
    void onItemMoved(int fromPosition, int toPosition);

    /**
     * Called when the item at the given {@code position} is removed.
     */
    void onItemRemoved(int position);

    /**
     * Called when a drag operation has ended.
     */
    void onDragEnd();

    /**
     * Called when a scroll operation has finished.
     *
     * @param reverse Whether scroll direction was reversed.
     */
    void onScrollFinished(boolean reverse);
}
