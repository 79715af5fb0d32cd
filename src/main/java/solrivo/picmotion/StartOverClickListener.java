/*
 * Start-over button handler. With no selected images it returns to the previous screen at once;
 * otherwise it asks for confirmation, and ConfirmStartOverListener performs the return with
 * transitions enabled. Cancel only dismisses the dialog.
 */
package solrivo.picmotion;

import android.app.AlertDialog;
import android.view.View;

class StartOverClickListener implements View.OnClickListener {
	final SelectedImageScreen owner;

	StartOverClickListener(SelectedImageScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.imagePaths == null || owner.imagePaths.size() == 0) {
			owner.goBackScreen();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.confirm_start_over);
			builder.setPositiveButton(R.string.ok, new ConfirmStartOverListener(this));
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}

	}
}
