/*
 * Receives the current segment, each segment's duration and the total duration.
 */
package solrivo.picmotion.view;

public interface ProgressListener 
{
	public void setSegment(int segment);
	public void setSegmentDuration(int segment, long duration);
	public void setDuration(long duration);
}
