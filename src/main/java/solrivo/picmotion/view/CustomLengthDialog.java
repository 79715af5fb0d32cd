/*
 * Dialog with a slider that picks a video length in 3-second steps, from 0 to 300 seconds, while
 * lengths go in and out in milliseconds. A length set before onCreate is held as a slider position
 * and applied once the views exist; without one, the stored maximum length from Preferences is
 * used.
 */
package solrivo.picmotion.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import solrivo.picmotion.R;
import solrivo.picmotion.data.Preferences;

public class CustomLengthDialog extends Dialog  {

	SeekBar seekBar;
	TextView progressText;
	private int pendingLength = -1;

	public CustomLengthDialog(Context context) {
		super(context);
		setTitle(R.string.set_custom_video_len);
	}
	
	/**
	 * Slider position times 3 seconds, so position 20 gives 60000 ms.
	 */
	public long getLength(){
		return seekBar.getProgress() * 3 * 1000;
	}
	
	public void setLength(long value){
		// Truncates to whole 3-second steps: 10000 ms gives 10, then 3, shown as 9s.
		int progress = (int) (value / 1000) / 3;
		if(seekBar != null){
			seekBar.setProgress(progress);
			pendingLength = -1;
		} else {
			pendingLength = progress;
		}
		if(progressText != null){
			// The label shows the step the slider holds, which getLength returns.
			progressText.setText((progress * 3)+"s");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_length_slider_dialog);

		progressText = (TextView) findViewById(R.id.progressText);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new SliderChangeListener(this));
		// pendingLength holds a slider position, converted back to milliseconds here
		if(pendingLength > 0)
			setLength((long) pendingLength * 3 * 1000);
		else {
			setLength(new Preferences(getContext()).getMaxLength());
		}
	}

}
