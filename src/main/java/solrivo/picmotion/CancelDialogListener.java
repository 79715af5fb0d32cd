/*
 * Dialog button handler that cancels the clicked dialog, which also fires any cancel listener set
 * on it.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final HistoryScreen owner;

	CancelDialogListener(final HistoryScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
