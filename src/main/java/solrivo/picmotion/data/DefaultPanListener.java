/*
 * No-op PanListener that accepts every pan start and never asks PanGesture to replace its down
 * event.
 */
package solrivo.picmotion.data;

public class DefaultPanListener implements PanListener {

	@Override
	public boolean onPanStart(PanGesture gesture) {
		return true;
	}

	@Override
	public boolean onPanMove(PanGesture gesture) {
		return false;
	}

	@Override
	public void onPanEnd(PanGesture gesture) {

	}

}
