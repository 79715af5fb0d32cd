package solrivo.picmotion;

import android.view.View;

/**
 * Hides the effect panel; mEffectPanel must be non-null here.
 */
class PreviewScreen2$5 implements View.OnClickListener {
    final PreviewScreen2 screen;

    PreviewScreen2$5(PreviewScreen2 s) {
        screen = s;
    }

    @Override
    public void onClick(View v) {
        screen.mEffectPanel.hide();
    }
}
