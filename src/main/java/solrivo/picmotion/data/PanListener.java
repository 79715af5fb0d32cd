package solrivo.picmotion.data;

/**
 * onPanEnd follows up or cancel once onPanStart has accepted.
 */
public interface PanListener {
	public boolean onPanStart(PanGesture gesture); //returns whether or not to accept control of the pan
	public boolean onPanMove(PanGesture gesture); //whether or not to switch the downPoint used by the gesture
	public void onPanEnd(PanGesture gesture);
}
