package solrivo.picmotion;

import android.view.View;

class CollapseEffectPanelClickListener
  implements View.OnClickListener
{
  final PreviewScreen2 screen;

  CollapseEffectPanelClickListener(PreviewScreen2 paramPreviewScreen2)
  {
    this.screen = paramPreviewScreen2;
  }

  public void onClick(View paramView)
  {
    this.screen.mEffectPanel.collapsePanel();
  }
}
