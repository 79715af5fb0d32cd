/*
 * Caches the views of one history_item row, each looked up once by id, so HistoryAdapter can
 * rebind a recycled row without searching it again. The image view is cast to AsyncImageView, so
 * the layout's imageVideo view must be one.
 */
package solrivo.picmotion;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import solrivo.picmotion.view.AsyncImageView;

class HistoryViewHolder {
	AsyncImageView imageView;

	private ImageView playButton;
	TextView nameText;
	TextView timeText;

	public HistoryViewHolder(View view) {
		imageView = (AsyncImageView) view.findViewById(R.id.imageVideo);
		nameText = (TextView) view.findViewById(R.id.nameVideo);
		playButton = (ImageView) view.findViewById(R.id.btnPlay);
		timeText = (TextView) view.findViewById(R.id.timeCreateVideo);
	}
}
