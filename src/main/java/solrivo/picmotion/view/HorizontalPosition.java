/*
 * Horizontal placement modes that PositionedPopup uses to size and place content.
 */
package solrivo.picmotion.view;

public enum HorizontalPosition {
    LEFT, RIGHT, CENTER, AUTO, PREFER_LEFT, PREFER_RIGHT
}
