/*
 * Global layout callback on the anchor view that refreshes the popup's anchor rectangle and runs
 * any pending action, such as a deferred show.
 */
package solrivo.picmotion.view;

import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public Runnable pendingAction;
    /**
     * Weak, so the anchor's observer does not keep the popup alive.
     */
    WeakReference<AnchoredPopup> popupRef;

    public LayoutListener(AnchoredPopup popup) {
        this.popupRef = new WeakReference<AnchoredPopup>(popup);
    }

    @Override
    public void onGlobalLayout() {
        if (popupRef.get() != null) {
            popupRef.get().updateAnchorRect();
            if (pendingAction != null) {
                pendingAction.run();
            }
        }
    }
}
