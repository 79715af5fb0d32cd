/*
 * EffectMarker form of the panel collapse, for callers that report a click without a View.
 * mEffectPanel must be set.
 */
package solrivo.picmotion;

class CollapseEffectPanelMarker implements EffectMarker
{
	final PreviewScreen2 screen;

	CollapseEffectPanelMarker(PreviewScreen2 screen)
	{
		this.screen = screen;
	}

	@Override
	public void onClick()
	{
		// This does the same as the view click listener in CollapseEffectPanelClickListener.
		this.screen.mEffectPanel.collapsePanel();
	}
}
