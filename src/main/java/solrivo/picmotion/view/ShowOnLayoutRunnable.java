/*
 * Deferred show for an anchored popup that shows it, then clears the pending action.
 */
package solrivo.picmotion.view;

class ShowOnLayoutRunnable implements Runnable {
    final AnchoredPopup popup;

    ShowOnLayoutRunnable(AnchoredPopup popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        popup.show();
        popup.layoutListener.pendingAction = null;
    }
}
