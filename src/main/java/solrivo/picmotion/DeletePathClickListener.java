package solrivo.picmotion;

import android.content.DialogInterface;

/**
 * Like PathClickListener, this passes path to owner.openPlayStore for any button.
 */
class DeletePathClickListener implements DialogInterface.OnClickListener {
	final HistoryScreen owner;
	final String path;

	DeletePathClickListener(final HistoryScreen owner, final String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.openPlayStore(path);
	}
}
