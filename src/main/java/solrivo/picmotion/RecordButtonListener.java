/*
 * Toggles recording on each click. When idle it starts recording; otherwise it stops recording and
 * makes the dialog cancellable again.
 */
package solrivo.picmotion;

import android.view.View;

class RecordButtonListener implements View.OnClickListener {
    final RecordSoundDialog dialog;

    RecordButtonListener(RecordSoundDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!dialog.isRecording()) {
            dialog.startRecording();
        } else {
            dialog.stopRecording();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
        }
    }
}
