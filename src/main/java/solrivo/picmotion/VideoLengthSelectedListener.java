/*
 * Applies the dropdown's choice to the timing screen, using the item id as the total duration. The
 * adapter's ids must therefore be durations in the same unit as the preference maximum.
 */
package solrivo.picmotion;

import android.view.View;
import android.widget.AdapterView;

class VideoLengthSelectedListener implements AdapterView.OnItemSelectedListener {
    final RecordTimingScreen screen;

    VideoLengthSelectedListener(RecordTimingScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        screen.applyTotalDuration(id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
