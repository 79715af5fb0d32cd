/*
 * Each click opens a fresh anchored popup holding the length list, then forwards the click to the
 * listener set through setOnClickListener.
 */
package solrivo.picmotion.view;

import android.view.View;

class DropDownClickListener implements View.OnClickListener {
    final VideoLengthDropDown dropDown;

    DropDownClickListener(VideoLengthDropDown dropDown) {
        this.dropDown = dropDown;
    }

    @Override
    public void onClick(View view) {
        dropDown.popup = new AnchoredPopup(dropDown.getContext(), view);
        dropDown.popup.setHorizontalPosition(HorizontalPosition.RIGHT);
        dropDown.popup.setVerticalPosition(VerticalPosition.TOP);
        // With TOP placement y is the anchor's top plus this margin, so the list starts at the
        // view's bottom edge.
        dropDown.popup.setVerticalMargin(view.getHeight());
        MaxHeightListView listView = dropDown.createListPopup();
        dropDown.popup.setContentView(listView);
        dropDown.popup.show();
        if (dropDown.clickListener != null)
            dropDown.clickListener.onClick(view);
    }
}
