package solrivo.picmotion;

import android.view.View;

class PreviewScreen2$1
  implements View.OnClickListener
{
  final PreviewScreen2 screen;

  PreviewScreen2$1(PreviewScreen2 paramPreviewScreen2)
  {
    this.screen = paramPreviewScreen2;
  }

  public void onClick(View paramView)
  {
    this.screen.mEffectPanel.collapsePanel();
  }
}
