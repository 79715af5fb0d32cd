/*
 * Ties a popup to an anchor view through a global layout listener on the anchor's view tree
 * observer, which recomputes the anchor's on-screen rectangle after every layout pass and then
 * runs one pending task if set. show hands over to the superclass only once the anchor has a
 * positive width; before that it parks a task on the listener that retries show after the next
 * layout. hide unregisters and drops the listener, and the next show registers a fresh one.
 */
package solrivo.picmotion.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class AnchorPopup extends WindowPopup {

    /**
     * the view used to anchor the popup
     */
    protected View mAnchorView;

    /**
     * the Layout Listener
     */
    private GLayoutList mGlobalLayoutListener = new GLayoutList(this);

    /**
     * The listener is registered right away, so the anchor rectangle is refreshed from the first
     * layout pass on.
     */
    public AnchorPopup( Context _context, View _anchor ) {
        super(_context, null);

        mContext = _context;
        mAnchorView = _anchor;
        // init the Listener !!
        mAnchorView.getViewTreeObserver().addOnGlobalLayoutListener( mGlobalLayoutListener );
    }

    @SuppressLint({"NewApi"})
    @Override
    public void hide() {
        // Below API 16 only removeGlobalOnLayoutListener exists; the SuppressLint annotation
        // covers the newer call in the other branch.
        if( Build.VERSION.SDK_INT < 16 ){
            mAnchorView.getViewTreeObserver().removeGlobalOnLayoutListener( mGlobalLayoutListener );
        }
        else{
            mAnchorView.getViewTreeObserver().removeOnGlobalLayoutListener( mGlobalLayoutListener );
        }
        // A null field is what tells show to register a new listener later.
        mGlobalLayoutListener = null;
        super.hide();
    }

    @Override
    protected void initAnchorRect() {
        final int[] _tmpLoc = new int[2];
        mAnchorView.getLocationOnScreen( _tmpLoc );
        // Screen position plus size: an anchor at (40, 100) that is 200x50 gives the rectangle
        // (40, 100, 240, 150).
        mAnchorViewRect = new Rect(_tmpLoc[0], _tmpLoc[1],
                _tmpLoc[0] + mAnchorView.getWidth(), _tmpLoc[1] + mAnchorView.getHeight());
    }

    @Override
    public void show() {
        // hide dropped the listener: listen again, as the constructor does
        if (mGlobalLayoutListener == null) {
            mGlobalLayoutListener = new GLayoutList(this);
            mAnchorView.getViewTreeObserver().addOnGlobalLayoutListener( mGlobalLayoutListener );
        }
        final int aw = mAnchorView.getWidth();
        // anchor not laid out yet: show once the next layout pass has finished
        if (aw <= 0)
            mGlobalLayoutListener._finishingTask = new Runnable() {

                @Override
                public void run() {
                    // After the layout pass the width is normally positive, so this call reaches
                    // super.show; the task then clears itself so it runs once.
                    AnchorPopup.this.show();
                    mGlobalLayoutListener._finishingTask = null;
                }

            };
        else
            super.show();
    }

    private static class GLayoutList implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Held weakly, so the observer registration does not keep the popup reachable; once it is
         * collected the callback does nothing.
         */
        WeakReference<AnchorPopup> _ref;

        public GLayoutList(AnchorPopup pop) {
            _ref = new WeakReference<AnchorPopup>(pop);
        }
        /**
         * a task to finish in OnGlobalLayout method
         */
        public Runnable _finishingTask;

        @Override
        public void onGlobalLayout() {
            if( _ref.get() != null ){
                _ref.get().initAnchorRect();
                if( this._finishingTask != null )
                    this._finishingTask.run();
            }
        }
    }

}
