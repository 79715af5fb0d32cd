/*
 * Receives grid selection changes and sets the activity's count label to the first argument
 * followed by the localised photos word, e.g. 3 gives "3 photos".
 */
package solrivo.picmotion.view.gallery;

import solrivo.picmotion.R;

/**
 * Shows the number of photos ticked in the grid.
 */
class SelectionChangeListener implements SelectionListener {
    final ImageGalleryActivity activity;

    SelectionChangeListener(ImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(int checkedState, int selectedCount) {
        activity.photoCountView.setText(checkedState + " " + activity.getString(R.string.photos));
    }
}
