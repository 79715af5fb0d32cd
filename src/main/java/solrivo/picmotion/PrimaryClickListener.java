package solrivo.picmotion;

import android.view.View;

class PrimaryClickListener implements View.OnClickListener {
	final SelectedImageScreen owner;

	PrimaryClickListener(SelectedImageScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.resetCurrentImage();
	}
}
