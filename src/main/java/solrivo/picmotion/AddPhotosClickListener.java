/*
 * Passes any click on its view to the owning SelectedImageScreen's openImageSelector, whichever
 * view was clicked.
 */
package solrivo.picmotion;

import android.view.View;

class AddPhotosClickListener implements View.OnClickListener {
	final SelectedImageScreen owner;

	AddPhotosClickListener(SelectedImageScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.openImageSelector();
	}
}
