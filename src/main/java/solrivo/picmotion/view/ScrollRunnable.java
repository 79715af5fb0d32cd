package solrivo.picmotion.view;

/**
 * A {@link Runnable} that scrolls a DragDropGallery.
 */
class ScrollRunnable implements Runnable {
    /**
     * The {@link DelayedScrollTask} that contains the gallery to be scrolled.
     */
    final DelayedScrollTask task;

    /**
     * Constructs a new ScrollRunnable for the given {@code task}.
     */
    ScrollRunnable(final DelayedScrollTask task) {
        this.task = task;
    }

    /**
     * Scrolls the gallery in the direction specified by the task.
     */
    @Override
    public void run() {
        // Runs on the gallery's handler thread; moves the selection one step in the task's
        // direction, then calls cancelScroll.
        task.gallery.moveSelection(task.reverse);
        task.gallery.cancelScroll();
    }
}
