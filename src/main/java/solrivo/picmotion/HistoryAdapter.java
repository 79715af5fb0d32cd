/*
 * Grid adapter over the file names of saved videos in the picmotion folder. Each cell gets a
 * ThumbnailDrawable, a display name and a day/month date taken from the file's last-modified time.
 * Each cell also gets click and long-click listeners that record its position as the screen's
 * selectedIndex. The drawable starts from a shared placeholder bitmap and loads the real thumbnail
 * from the video path. getItem and getItemId both return the position.
 */
package solrivo.picmotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import solrivo.picmotion.cache.StoragePaths;

class HistoryAdapter extends BaseAdapter {
	final HistoryScreen owner;
	/**
	 * File names relative to StoragePaths.picmotionDir, not full paths.
	 */
	String[] paths;
	private LayoutInflater inflater;

	public HistoryAdapter(final HistoryScreen owner, Context context,
			String[] paths) {
		super();
		this.owner = owner;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HistoryViewHolder holder;
		// Rows are recycled: only when convertView is null is a row inflated and its holder stored
		// as the tag; otherwise the cached holder avoids repeated lookups.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.history_item, parent, false);
			holder = new HistoryViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
		}

		// One placeholder is shared by all cells through the owner and is recreated only when it
		// is absent or recycled; a 16x16 RGB_565 bitmap filled with one flat color keeps it cheap.
		if (owner.thumbnailBitmap == null || owner.thumbnailBitmap.isRecycled()) {

			owner.thumbnailBitmap = Bitmap.createBitmap(16, 16,
					Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(owner.thumbnailBitmap);
			canvas.drawRGB(220, 220, 220);
		}

		final String imagePath = StoragePaths.picmotionDir + "/"
				+ paths[position];

		holder.imageView
				.setImageDrawable(new ThumbnailDrawable(this, owner
						.getResources(), owner.thumbnailBitmap, imagePath));

		holder.imageView.setOnClickListener(new VideoClickListener(this,
				position));

		holder.imageView.setOnLongClickListener(new VideoLongClickListener(
				this, position));

		owner.registerForContextMenu(holder.imageView);
		holder.nameText.setText(owner.getDisplayName(paths[position]));
		holder.nameText.setTypeface(owner.titleTypeface);

		// The date is read from owner.videoFileNames[position], not paths, so the two arrays must
		// match; both places that build this adapter pass that array.
		File file = new File(StoragePaths.picmotionDir + "/"
				+ owner.videoFileNames[position]);
		long lastModified = file.lastModified();
		Date date = new Date(lastModified);
		// A file last modified on 7 March shows as 07/03; the year is not shown.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM");
		String dateStr = df.format(date);
		holder.timeText.setText(dateStr);
		holder.timeText.setTypeface(owner.titleTypeface);
		return convertView;

	}
}
