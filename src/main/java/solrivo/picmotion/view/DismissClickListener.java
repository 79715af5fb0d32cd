/*
 * Dismisses its dialog on any click and changes no stored state. AppRater uses it for its
 * remind-later button.
 */
package solrivo.picmotion.view;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final Dialog dialog;

    DismissClickListener(final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
