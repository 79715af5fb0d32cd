package solrivo.picmotion.view;

/**
 * onShow can arrive several times, once per layout change of the content.
 */
public interface PopupListener {
	/**
	 * Called when the popup is dismissed or has no content to show.
	 * @param popup Popup that was dismissed
	 */
	public void onDismiss(PositionedPopup popup);

	/**
	 * Called after popup was laid out and displayed.
	 * @param popup Popup that was shown
	 */
	public void onShow(PositionedPopup popup);
}
