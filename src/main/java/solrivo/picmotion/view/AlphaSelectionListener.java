package solrivo.picmotion.view;

import android.view.View;

/**
 * A list adapter item listener that makes the dragged gallery item almost transparent.
 */
class AlphaSelectionListener implements ViewPositionListener {
    /**
     * The {@link DragDropGallery} for which this listener is listening.
     */
    final DragDropGallery gallery;

    /**
     * Constructs a new AlphaSelectionListener for the given {@code gallery}.
     */
    AlphaSelectionListener(final DragDropGallery gallery) {
        this.gallery = gallery;
    }

    /**
     * Sets the view's alpha level to 0.1f if it is at the drag position or 1.0f if it is not.
     */
    public void onItemViewUpdated(final int position, final View view) {
        // Runs on every getView, so a recycled view that left the drag position gets full opacity
        // back; with dragPosition 2, only item 2 fades.
        view.setAlpha(position == gallery.dragPosition ? 0.1f : 1);
    }
}
