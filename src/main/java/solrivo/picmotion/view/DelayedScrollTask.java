package solrivo.picmotion.view;

import java.util.TimerTask;

/**
 * A {@link java.util.TimerTask} that scrolls for {@link DragDropGallery}.
 */
class DelayedScrollTask extends TimerTask {
    /**
     * The {@link DragDropGallery} for which this task is scrolling.
     */
    final DragDropGallery gallery;

    /**
     * Whether to scroll in the reverse direction.
     */
    final boolean reverse;

    /**
     * Constructs a new task that scrolls the given {@code gallery}, reversing the scroll direction
     * if {@code reverse} is {@code true}.
     */
    DelayedScrollTask(final DragDropGallery gallery, final boolean reverse) {
        this.gallery = gallery;
        this.reverse = reverse;
    }

    /**
     * Posts a {@link ScrollRunnable} to the gallery's handler.
     */
    @Override
    public void run() {
        // Timer tasks run on the timer's own thread, so the scroll is posted to the handler and
        // the gallery is touched on the handler's thread.
        gallery.handler.post(new ScrollRunnable(this));
    }
}
