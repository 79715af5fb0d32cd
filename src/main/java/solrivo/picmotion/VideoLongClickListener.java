/*
 * On a long press, records the position as selectedIndex and returns false, so the press is not
 * consumed and the context menu registered in HistoryAdapter can still open.
 */
package solrivo.picmotion;

import android.view.View;

class VideoLongClickListener implements View.OnLongClickListener {
	final HistoryAdapter adapter;
	final int position;

	VideoLongClickListener(HistoryAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View view) {
		adapter.owner.selectedIndex = position;
		return false;
	}

}
