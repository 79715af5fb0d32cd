/*
 * A click handler that hides PreviewScreen2's effect panel, rather than collapsing it, whichever
 * view was clicked.
 */
package solrivo.picmotion;

import android.view.View;

/**
 * Hides the effect panel; mEffectPanel must be non-null here.
 */
class HideEffectPanelClickListener implements View.OnClickListener {
    final PreviewScreen2 screen;

    HideEffectPanelClickListener(PreviewScreen2 s) {
        screen = s;
    }

    @Override
    public void onClick(View v) {
        screen.mEffectPanel.hide();
    }
}
