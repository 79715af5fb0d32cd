/*
 * Pairs a time with its pixel value, computed by the owner's timeToPixels when sample is called.
 */
package solrivo.picmotion.view;

class TimingSample {
	final ProgressTimingView owner;
	public long sampleTime;
	public int index;
	public int sampleValue;
	public TimingSample(ProgressTimingView owner, int index){
		this.owner = owner;
		this.index = index;
	}
	public void sample(){
		this.sampleValue = owner.timeToPixels(sampleTime);
	}
}
