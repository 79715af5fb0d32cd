package solrivo.picmotion.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A {@link GestureDetector.OnGestureListener} for {@link DragDropGallery}.
 */
class GalleryGestureListener implements GestureDetector.OnGestureListener {
    /**
     * The {@link DragDropGallery} for which this is a long press listener.
     */
    final DragDropGallery gallery;

    /**
     * Instantiates a new GalleryGestureListener which listens to long-press events for the
     * given {@code gallery}.
     */
    GalleryGestureListener(final DragDropGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        // Only a long press matters here; the other callbacks return false and claim nothing.
        return false;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                           final float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        // Sets the gallery's drag flag; no other callback in this listener changes it.
        gallery.dragging = true;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                            final float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }
}
