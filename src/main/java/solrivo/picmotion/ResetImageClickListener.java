/*
 * Click handler that forwards every click, whatever the view, to resetCurrentImage on the
 * SelectedImageScreen given at construction.
 */
package solrivo.picmotion;

import android.view.View;

class ResetImageClickListener implements View.OnClickListener {
	final SelectedImageScreen owner;

	ResetImageClickListener(SelectedImageScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.resetCurrentImage();
	}
}
