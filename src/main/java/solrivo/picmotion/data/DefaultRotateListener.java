/*
 * No-op RotateListener that accepts every rotation start, and whose false from onRotateMove leaves
 * RotateGesture's down event unchanged.
 */
package solrivo.picmotion.data;

public class DefaultRotateListener implements RotateListener {

	@Override
	public boolean onRotateStart(RotateGesture gesture) {
		return true;
	}

	@Override
	public boolean onRotateMove(RotateGesture gesture) {
		return false;
	}

	@Override
	public void onRotateEnd(RotateGesture detector) {
	}

}
