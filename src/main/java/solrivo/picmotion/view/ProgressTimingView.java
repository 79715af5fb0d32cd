/*
 * Records how long each image is shown during a timed run capped at maxDuration, read from
 * Preferences at construction. start opens the first TimingSample block, and a handler tick every
 * 50 ms adds the time since the last tick to the current block. cutToNextPhoto closes the current
 * block, reports its length and opens the next; finish gives the last block whatever remains of
 * maxDuration and reports the total. onDraw paints the blocks as adjacent coloured bars whose
 * widths come from each sample's sampleValue.
 */
package solrivo.picmotion.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import solrivo.picmotion.data.Preferences;
import solrivo.picmotion.log.Logger;

public class ProgressTimingView extends View {

	private Random random = new Random();
	private long startTime;
	private long maxDuration;
	/**
	 * Wall-clock start of the current block, used by cutToNextPhoto to measure a whole block at
	 * once.
	 */
	private long blockStartTime;
	private long blockDuration = 0;
	private int blockIndex = 0;
	private int imageCount;
	/**
	 * Time up to which the current block has been credited; each tick adds the difference and
	 * moves it forward, so no interval is counted twice.
	 */
	private long currentBlockStart;
	
	private List<TimingSample> blocks = new ArrayList<TimingSample>();
	private TimingSample currentBlock;
	private long elapsed;
	private boolean running;
	private final int updateIntervalMs = 50;
	private final Runnable ticker = new ProgressUpdateRunnable(this);
	public ProgressListener progressListener;	

	boolean recordingMode = false;
	private boolean detached = false;
	
	public ProgressTimingView(Context context) {
		super(context);
		init();
	}

	public ProgressTimingView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init();
	}

	public ProgressTimingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * delay is not read. Ticks at 1000 and 1050 credit 50 ms to the current block before the next
	 * tick is scheduled.
	 */
	void updateProgress(long delay) {
		if(running && currentBlock != null){
			synchronized (currentBlock) {
				elapsed = System.currentTimeMillis() - startTime;
				currentBlock.sampleTime += System.currentTimeMillis() - currentBlockStart;
				currentBlockStart = System.currentTimeMillis();
				currentBlock.sample();
				scheduleTick();
				invalidate();
			}
		}
	}
	
	int timeToPixels(long time) {
		int width = getMeasuredWidth();
		// Width 500, maxDuration 10000 and time 2000 give 100 px; maxDuration must be non-zero
		// once the view has a width.
		return (width > 0) ? (int) (width * time / maxDuration) : 0;
	}

	private void notifyBlockChanged(int newBlockIndex){
		if(progressListener != null)
			progressListener.setSegment(newBlockIndex);
	}

	private int randomColor() { 
		   return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256)); 
	} 
	
	private TimingSample newBlock() {
		currentBlock = new TimingSample(this, randomColor());
		blocks.add(currentBlock);
		notifyBlockChanged(blocks.size() - 1);
		return currentBlock;
	}

	/**
	 * Nothing happens while detached; otherwise it keeps ticking until running is false or elapsed
	 * reaches maxDuration, then it stops ticking and calls finish.
	 */
	private void scheduleTick() {
		if(getContext() != null && !detached){
			if (running && elapsed < this.maxDuration && !detached) {
				if(getHandler() != null && !detached)
					getHandler().postDelayed(ticker, updateIntervalMs);
			} else {
				if(elapsed >= maxDuration){
					currentBlock.sampleTime =  System.currentTimeMillis() - currentBlockStart;
				}
				cancelTick();
				finish();
			}
		}
	}

	private void cancelTick() {
		getHandler().removeCallbacks(ticker);
	}
	
	/**
	 * Ends with pause, so running is false once the duration has been reported.
	 */
	private void notifyFinished(){
		if(progressListener != null){
			try {
				progressListener.setDuration(elapsed);
			} catch (Exception e) {
				Logger.logError("ProgressTimingView","onFinished: Error finishing recording timing!");
				e.printStackTrace();
			}
		}
		pause();
	}
	
	private void notifyBlockDuration(){
		try {
			if(currentBlock != null && progressListener != null){
				int index = blocks.size() - 1;
				progressListener.setSegmentDuration(index, currentBlock.sampleTime);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Returns -1 for an index outside the recorded blocks.
	 */
	public long getBlockDuration(int index){
		return (index >= 0 && index < blocks.size()) ? blocks.get(index).sampleTime : -1; 
	}

	void init() {
		Preferences pref =  new Preferences(getContext());
		maxDuration = pref.getMaxLength();
	}

	public boolean isRunning() {
		return running;
	}

	public void start() {
		running = true;
		startTime = System.currentTimeMillis();
		blockStartTime = startTime;
		
		currentBlock = newBlock();
		currentBlockStart = System.currentTimeMillis();
		scheduleTick();
	}

	public void pause() {
		running = false;
		blockDuration = 0;
	}

	public void reset() {
		running = false;
		elapsed = blockDuration = blockStartTime = 0;
		blocks.clear();
		blockIndex = 0;
		currentBlockStart = 0;
		invalidate();
	}
		
	/**
	 * Returns -1 when not running. With 3 images, the first cut closes block 0 and opens block 1;
	 * the second reaches the last-block branch, opens block 2 and finishes unless in recording
	 * mode; in recording mode a third cut, blockIndex 3, finishes.
	 */
	public long cutToNextPhoto() {
		Logger.logInfo("cutToNextPhoto... "+blockIndex+" -- "+imageCount);
		if(!running) return -1;
		blockIndex ++;
		
		if(imageCount == 1){
			currentBlock.sampleTime += System.currentTimeMillis() - currentBlockStart;
			finish();
			return currentBlock.sampleTime;
		}
		
		if(blockIndex >= imageCount - 1){ //Last block reach!
			currentBlock.sampleTime += System.currentTimeMillis() - currentBlockStart;
			if(blockIndex < imageCount) {
				// The closed block's duration goes out before the last one opens.
				notifyBlockDuration();
				currentBlock = newBlock();
			}
			if(!recordingMode || blockIndex == imageCount){ //Auto end recording
				finish();
			}
			return currentBlock.sampleTime;
		}
			
		cancelTick();
		
		blockDuration = System.currentTimeMillis() - blockStartTime;
		blockStartTime = System.currentTimeMillis();
		synchronized (currentBlock) {
				
			if(currentBlock != null){
				// Replaces the time gathered by ticks with the full wall-clock length of the
				// block.
				currentBlock.sampleTime =  blockDuration;
				currentBlock.sample();
				notifyBlockDuration();
			}
			
			currentBlock = newBlock();
			invalidate();
			
			currentBlockStart = System.currentTimeMillis();
			scheduleTick();
		}
		
		return blockDuration;
	}
		
	/**
	 * Needs a current block from start. The last block gets maxDuration minus all other blocks,
	 * e.g. 10000 - 3000 - 2500 = 4500, so the blocks always add up to maxDuration; with a single
	 * image it gets maxDuration.
	 */
	public void finish() {
		cancelTick();
		long total  = 0;
		for (TimingSample sample : blocks) {
			total = (sample == currentBlock) ? total : total + sample.sampleTime;			
		}
		if(imageCount == 1)
			currentBlock.sampleTime = maxDuration;
		else
			currentBlock.sampleTime = maxDuration - total;
		currentBlock.sample();
		Logger.logInfo("forceFinished... last block "+currentBlock.sampleTime+" --- "+elapsed);
		notifyBlockDuration();
		elapsed = maxDuration;
		notifyFinished();
		invalidate();
	}
	
	public int getCountBlock() {
		return blocks.size();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		detached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		detached = true;
		super.onDetachedFromWindow();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		Paint paint = new Paint();
		int index = 0;
		int top = getMeasuredHeight();
		if(top > 0 && blocks.size() > 0){
			int w = 0;
			for (TimingSample sample : blocks) {
				// A block with time but no pixel value yet is sampled here.
				if (sample.sampleValue == 0 && sample.sampleTime > 0){
					sample.sample();
				}
				if (sample.sampleValue > 0) {
					// The paint colour comes from the sample's index field, which newBlock fills
					// with a random colour.
					paint.setColor(sample.index);
					// Once stopped, the last block reaches the right edge so rounding leaves no
					// strip unpainted.
					if(running || index != blocks.size() - 1)
						canvas.drawRect( w, 0, w + sample.sampleValue, top, paint);
					else
						canvas.drawRect( w, 0, getMeasuredWidth(), top, paint);
					w += sample.sampleValue;
				}
				index++;
			}
		}
	}
	
	public void setCountImage(int count) {
		Logger.logInfo("setCountImage ... "+count);
		imageCount = count;
	}
	
	public void setMaxDuration(long duration) {
		maxDuration = duration;
	}

	public void setOnProgressTimingListener(ProgressListener listen) {
		this.progressListener = listen;
	}	

	public void setRecordingMode(boolean isRecording){
		recordingMode = isRecording;
	}
}
