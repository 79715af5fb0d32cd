/*
 * Starts a DeleteVideoTask on the confirm click and passes the clicked dialog, so the task can
 * dismiss it before showing progress.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final HistoryScreen owner;

	DeleteConfirmListener(final HistoryScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		new DeleteVideoTask(this, owner, dialog).execute(new Void[0]);
	}

}
