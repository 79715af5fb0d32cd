/*
 * Keeps the dialog's label in step with the slider, turning each position into milliseconds at 3
 * seconds per step.
 */
package solrivo.picmotion.view;

import android.widget.SeekBar;

class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
    final CustomLengthDialog dialog;

    SliderChangeListener(CustomLengthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A user drag to 0 becomes 3000 ms, which moves the slider back to step 1.
        if (progress < 1 && fromUser)
            dialog.setLength(3000);
        else
            dialog.setLength(progress * 3 * 1000);
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
