package solrivo.picmotion;

import android.content.DialogInterface;

/**
 * Hands the stored path to owner.openPlayStore for any button.
 */
class PathClickListener implements DialogInterface.OnClickListener {
	final HistoryScreen owner;
	final String path;

	PathClickListener(final HistoryScreen owner, final String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.openPlayStore(path);
	}
}
