package solrivo.picmotion;

import android.content.DialogInterface;

class CancelDialogAction implements DialogInterface.OnClickListener {
	final HistoryScreen owner;

	CancelDialogAction(final HistoryScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel also runs any OnCancelListener set on this dialog.
		dialog.cancel();
	}
}
