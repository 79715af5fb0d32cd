/*
 * A one-method callback with no arguments; CollapseEffectPanelMarker implements it to collapse the
 * effect panel.
 */
package solrivo.picmotion;

/**
 * Told when an effect marker is clicked.
 */
interface EffectMarker {
	void onClick();
}
