/*
 * After a drag reorders the gallery, the new list becomes the screen's imagePaths and the image at
 * the gallery's selection is shown. selectedIds is then rebuilt from each item's timestamp in the
 * new order. While the screen is hidden, only userScrolled changes.
 */
package solrivo.picmotion;

import java.util.ArrayList;
import java.util.List;

import solrivo.picmotion.data.ImagePath;
import solrivo.picmotion.view.OrderChangeListener;

class GalleryPositionListener implements OrderChangeListener {
	final SelectedImageScreen screen;

	GalleryPositionListener(SelectedImageScreen screen) {
		this.screen = screen;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onOrderChanged(List<?> imagePaths) {
		screen.userScrolled = true;
		if (screen.isVisibleToUser()) {
			// The incoming list must be an ArrayList of ImagePath, or this cast throws.
			screen.imagePaths = (ArrayList<ImagePath>) imagePaths;
			if (screen.imagePaths == null || screen.imagePaths.size() == 0) {
				screen.selectedPosition = -1;
			}

			screen.showImageAt(screen.gallery.getSelectedItemPosition());

			// A null or empty list leaves an empty id array, so the picker opened later starts
			// with nothing chosen.
			if (imagePaths != null && imagePaths.size() > 0) {

				int size = imagePaths.size();
				screen.selectedIds = new long[size];

				for (int i = 0; i < size; i++){
					ImagePath item = (ImagePath) imagePaths.get(i);
					screen.selectedIds[i] = item.timestamp;
				}
			}
			else {
				screen.selectedIds = new long[0];
			}
		}
	}
}
