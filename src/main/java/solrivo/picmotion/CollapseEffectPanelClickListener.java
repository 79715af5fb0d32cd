/*
 * Collapses PreviewScreen2's sliding effect panel on any click of its view. mEffectPanel must be
 * non-null at click time.
 */
package solrivo.picmotion;

import android.view.View;

class CollapseEffectPanelClickListener
  implements View.OnClickListener
{
  final PreviewScreen2 screen;

  CollapseEffectPanelClickListener(PreviewScreen2 screen)
  {
    this.screen = screen;
  }

  public void onClick(View view)
  {
    this.screen.mEffectPanel.collapsePanel();
  }
}
