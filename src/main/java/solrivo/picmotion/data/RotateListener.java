/*
 * Callbacks from RotateGesture: whether to accept a start, whether to reset the reference event on
 * each move, and the end of the rotation.
 */
package solrivo.picmotion.data;

public interface RotateListener {
	
	public boolean onRotateStart(RotateGesture detector);

    public boolean onRotateMove(RotateGesture detector);

    public void onRotateEnd(RotateGesture detector);
}
