/*
 * View click handler that dismisses the AlertDialog it was built with, whichever view it is
 * attached to.
 */
package solrivo.picmotion;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
	final HistoryScreen owner;
	final AlertDialog dialog;

	DismissDialogClickListener(HistoryScreen owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
