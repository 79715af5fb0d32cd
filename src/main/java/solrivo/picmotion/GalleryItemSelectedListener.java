/*
 * Shows the gallery item the user selects in SelectedImageScreen. Selections made while the screen
 * is not visible to the user are ignored, and clearing the selection does nothing.
 */
package solrivo.picmotion;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final SelectedImageScreen owner;

	GalleryItemSelectedListener(SelectedImageScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (owner.isVisibleToUser()) {
			owner.showImageAt(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Don't care
	}
}
