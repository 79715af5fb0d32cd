/*
 * Vertical placement modes that PositionedPopup uses to size and place content.
 */
package solrivo.picmotion.view;

public enum VerticalPosition {
    TOP, BOTTOM, CENTER, AUTO, PREFER_TOP, PREFER_BOTTOM
}
