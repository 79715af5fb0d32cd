package solrivo.picmotion;

class PreviewScreen2$3 implements EffectMarker
{
	final PreviewScreen2 screen;

	PreviewScreen2$3(PreviewScreen2 paramPreviewScreen2)
	{
		this.screen = paramPreviewScreen2;
	}

	@Override
	public void onClick()
	{
		// This does the same as the view click listener in PreviewScreen2$1.
		this.screen.mEffectPanel.collapsePanel();
	}
}
