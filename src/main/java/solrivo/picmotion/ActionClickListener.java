package solrivo.picmotion;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final SelectedImageScreen owner;

	ActionClickListener(SelectedImageScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.openImageSelector();
	}
}
