/*
 * Placeholder drawable whose loadBitmap produces the real thumbnail for one video path. It first
 * reads a stored bitmap from FileBitmapStore. On a miss, it builds a mini-kind frame with
 * ThumbnailUtils and saves it to the store under the same path. The result can be null when
 * neither step yields a bitmap.
 */
package solrivo.picmotion;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import solrivo.picmotion.cache.FileBitmapStore;
import solrivo.picmotion.log.Logger;
import solrivo.picmotion.view.LoadableDrawable;

class ThumbnailDrawable extends LoadableDrawable {
	final HistoryAdapter adapter;
	final String path;

	ThumbnailDrawable(HistoryAdapter adapter, Resources res, Bitmap bitmap,
			String path) {
		super(res, bitmap);
		this.adapter = adapter;
		this.path = path;
	}

	@Override
	public Bitmap loadBitmap() {
		Bitmap bitmap = FileBitmapStore.loadBitmap(path);
		if (bitmap == null) {
			try {
				bitmap = ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Video.Thumbnails.MINI_KIND);
				FileBitmapStore.saveBitmap(path, bitmap, false);
				if (bitmap != null) {
					Logger.logInfo("create thumbnail : " + path + "--"
							+ bitmap.getWidth() + "," + bitmap.getHeight());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

}
