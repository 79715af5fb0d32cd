package solrivo.picmotion;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The wall view is visible only while the panel is fully expanded. The wall may be null, so every
 * use checks it first.
 */
class EffectWallSlideListener
  implements SlidingUpPanelLayout.PanelSlideListener
{
  final PreviewScreen2 screen;
  final View wall;

  EffectWallSlideListener(PreviewScreen2 paramPreviewScreen2, View paramView)
  {
    this.screen = paramPreviewScreen2;
    this.wall = paramView;
  }

  public void onPanelAnchored(View paramView)
  {
  }

  public void onPanelCollapsed(View paramView)
  {
    if (this.wall != null)
      this.wall.setVisibility(8);
  }

  public void onPanelExpanded(View paramView)
  {
    if (this.wall != null)
    {
      this.wall.setVisibility(0);
    }
    this.screen.mCloseEffectPanel.setVisibility(0);
  }

  public void onPanelHidden(View paramView)
  {
  }

  public void onPanelSlide(View paramView, float paramFloat)
  {
    // Any slide hides the close button, and only full expansion shows it again.
    this.screen.mCloseEffectPanel.setVisibility(8);
  }
}
