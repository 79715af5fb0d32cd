/*
 * Runnable that recycles the owner's current bitmap and then nulls the field, so later null checks
 * on currentBitmap treat it as released.
 */
package solrivo.picmotion;

class BitmapRecycler implements Runnable {
	final SelectedImageScreen owner;

	BitmapRecycler(SelectedImageScreen owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.currentBitmap.recycle();
		owner.currentBitmap = null;
	}
}
