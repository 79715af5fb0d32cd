/*
 * Full-window frame that hosts a popup's content and turns back presses and outside touches into
 * popup.dismiss(). Touches go first to the popup's own touch listener, and accessibility events
 * are sent from the content view.
 */
package solrivo.picmotion.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

class PopupContainer extends FrameLayout {
    final PositionedPopup popup;

    public PopupContainer(final PositionedPopup popup, Context context) {
        super(context);
        this.popup = popup;
        this.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;

        // Back is tracked from its first down event and dismisses only on a matching up that was
        // not canceled, so a held or canceled press does nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = this.getKeyDispatcherState();

            if (state == null) {
                result = super.dispatchKeyEvent(event);
            } else if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getRepeatCount() == 0) {
                // Consuming the down lets isTracking match the later up.
                state.startTracking(event, this);
                result = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                state = this.getKeyDispatcherState();
                result = true;
                if (state != null && state.isTracking(event)
                        && !event.isCanceled()) {
                    popup.dismiss();
                } else {
                    result = super.dispatchKeyEvent(event);
                }

            } else {
                result = super.dispatchKeyEvent(event);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result;
        // A listener returning true consumes the event before any child sees it.
        if (popup.touchListener != null) {
            if (popup.touchListener.onTouch(this, event)) {
                result = true;
            } else {
                result = super.dispatchTouchEvent(event);
            }
        } else {
            result = super.dispatchTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        int x, y;
        // Only touches that no child handled reach here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // raw X, Y are absolute screen coordinates
            x = (int) event.getRawX();
            y = (int) event.getRawY();
            // The content's bounds are in container coordinates while the touch is in screen
            // coordinates; they line up when the window sits at the screen origin, as show sets it
            // up outside full-screen mode.
            Rect contentRect = new Rect(
                    popup.contentView.getLeft(),
                    popup.contentView.getTop(),
                    popup.contentView.getRight(),
                    popup.contentView.getBottom()
            );

            if (!contentRect.contains(x, y)) {
                // touched outside content view
                popup.dismiss();
            }
            // Down events are always consumed, whether inside or outside the content.
            result = true;
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // ACTION_OUTSIDE arrives only with FLAG_WATCH_OUTSIDE_TOUCH, which show sets in
            // full-screen mode.
            popup.dismiss();
            result = true;
        } else {
            result = super.onTouchEvent(event);
        }

        return result;
    }

    @Override
    public void sendAccessibilityEvent(int eventType) {
        // Forwarding to the content makes announcements describe the popup's content rather than
        // the bare frame.
        if (popup.contentView != null) {
            popup.contentView.sendAccessibilityEvent(eventType);
        } else {
            super.sendAccessibilityEvent(eventType);
        }
    }
}
