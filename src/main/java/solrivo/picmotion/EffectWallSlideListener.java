/*
 * Keeps two PreviewScreen2 views in step with the sliding effect panel. The optional wall shows
 * only when the panel is expanded. mCloseEffectPanel is hidden during any slide and shown again on
 * expansion. Anchored and hidden events change nothing.
 */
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

  EffectWallSlideListener(PreviewScreen2 screen, View wall)
  {
    this.screen = screen;
    this.wall = wall;
  }

  public void onPanelAnchored(View panel)
  {
  }

  /**
   * Collapsing hides the wall but does not touch the close button, which the slide before it has
   * already hidden.
   */
  public void onPanelCollapsed(View panel)
  {
    if (this.wall != null)
      this.wall.setVisibility(View.GONE);
  }

  public void onPanelExpanded(View panel)
  {
    if (this.wall != null)
    {
      this.wall.setVisibility(View.VISIBLE);
    }
    this.screen.mCloseEffectPanel.setVisibility(View.VISIBLE);
  }

  public void onPanelHidden(View panel)
  {
  }

  public void onPanelSlide(View panel, float slideOffset)
  {
    // Any slide hides the close button, and only full expansion shows it again.
    this.screen.mCloseEffectPanel.setVisibility(View.GONE);
  }
}
