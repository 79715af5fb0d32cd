/*
 * Gallery callback that hides the given view when an item is moved and shows it when an item is
 * selected. Removal, drag end and scroll end are ignored, and a null view makes every event a
 * no-op.
 */
package solrivo.picmotion;

import android.view.View;

import solrivo.picmotion.view.GalleryCallback;

class ViewVisibilityCallback implements GalleryCallback {
	final SelectedImageScreen owner;
	final View view;

	ViewVisibilityCallback(SelectedImageScreen owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onItemRemoved(int index) {

	}

	@Override
	public void onItemMoved(int fromIndex, int toIndex) {
		if (view != null)
			view.setVisibility(View.GONE);
	}

	@Override
	public void onItemSelected(int index) {
		if (view != null)
			view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDragEnd() {

	}

	@Override
	public void onScrollFinished(boolean scrollUp) {

	}

}
