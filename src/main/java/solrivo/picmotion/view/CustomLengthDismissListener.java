/*
 * Runs when the custom-length dialog closes. It reads the slider length in milliseconds and saves
 * it as the maximum length. It updates the drop-down label through setSelection(long), then
 * reports the choice to any item-selected listener.
 */
package solrivo.picmotion.view;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

class CustomLengthDismissListener implements DialogInterface.OnDismissListener {
    final VideoLengthDropDown dropDown;
    final AdapterView<?> parent;
    final View clickedView;
    final int position;

    CustomLengthDismissListener(VideoLengthDropDown dropDown, final AdapterView<?> parent, final View clickedView, final int position) {
        this.dropDown = dropDown;
        this.parent = parent;
        this.clickedView = clickedView;
        this.position = position;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        long id = dropDown.customDialog.getLength();
        dropDown.settings.setMaxLength(id);
        dropDown.setSelection(id);
        // The id passed on is the length in milliseconds, not an adapter id.
        if (dropDown.itemSelectedListener != null)
            dropDown.itemSelectedListener.onItemSelected(parent, clickedView, position, id);
    }
}
