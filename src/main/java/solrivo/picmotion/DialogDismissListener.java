/*
 * Dialog button handler that only dismisses the clicked dialog; unlike cancel(), this does not run
 * any cancel listener.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener{
	final HistoryScreen owner;

	DialogDismissListener(final HistoryScreen owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
	}

}
