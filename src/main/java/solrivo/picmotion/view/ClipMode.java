package solrivo.picmotion.view;

/**
 * Determines if popup is kept inside screen.
 */
public enum ClipMode
{
  /**
   * Leaves the computed position unchanged, even if part of the popup is off screen.
   */
  CLIP_OUTSIDE,
  FIT_INSIDE
}
