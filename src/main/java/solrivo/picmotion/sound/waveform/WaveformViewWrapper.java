/*
 * A view that draws a song's levels and turns touches into a start time. setSoundFile resets the
 * state and loads WaveformData on a named background thread, then posts the result back through
 * the handler. Later touches set startMs, report it to the listener, and on finger-up start a
 * MediaPlayer from that point. onDraw draws one bar per pixel column, grey before the start and
 * blue after, with a white start line. path and soundFile change only on the UI thread, and a
 * posted load result is dropped when path has since changed.
 */
package solrivo.picmotion.sound.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a song's waveform and lets the user choose where the music starts: a touch moves the
 * start, and lifting the finger plays the song from there until stopPlayback.
 */
public class WaveformViewWrapper extends View {

	/**
	 * Bound to the looper of the thread that builds the view, so posted load results run there.
	 */
	private final Handler handler = new Handler();
	private final Paint paint = new Paint();
	private WaveformListener listener;
	private WaveformData soundFile;
	private String path;
	private int startMs;
	private MediaPlayer player;

	public WaveformViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnWaveformListener(WaveformListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads the file off the UI thread; the listener hears the result on the UI thread.
	 */
	public void setSoundFile(final String path) {
		// The old song stops before the switch so it cannot keep playing under a new waveform.
		stopPlayback();
		this.path = path;
		soundFile = null;
		startMs = 0;
		invalidate();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WaveformData data = null;
				String message = null;
				try {
					data = WaveformData.fromFile(path, null);
					if (data == null)
						message = "Unsupported audio file";
				} catch (Exception e) {
					message = e.toString();
				}
				final WaveformData loaded = data;
				final String error = message;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A result for a path that was replaced while it loaded is dropped.
						// Otherwise a slow earlier load could overwrite the newer file.
						if (!path.equals(WaveformViewWrapper.this.path))
							return;
						soundFile = loaded;
						invalidate();
						if (listener != null)
							listener.onMusicLoaded(loaded != null, error);
					}
				});
			}
		}, "WaveformLoader").start();
	}

	public boolean hasSoundFile() {
		return soundFile != null;
	}

	public WaveformData getCheapSoundFile() {
		return soundFile;
	}

	public long getMilisecondsEndSoundFile() {
		return soundFile == null ? 0 : soundFile.getDurationMs();
	}

	public long getMilisecondsStartPosition() {
		return startMs;
	}

	public void setStartPosition(int ms) {
		// Clamps the start to the range 0 to the duration. With no file loaded the duration is 0,
		// so the start is always 0.
		startMs = (int) Math.max(0, Math.min(ms, getMilisecondsEndSoundFile()));
		invalidate();
	}

	public void refresh() {
		invalidate();
	}

	public void stopPlayback() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (soundFile == null || getWidth() == 0)
			return false;
		// The touch's share of the width becomes the same share of the duration. For example, x =
		// 270 on a 1080 px view of a 240,000 ms song gives 60,000 ms.
		setStartPosition((int) (event.getX() / getWidth() * soundFile.getDurationMs()));
		if (listener != null)
			listener.onPositionChanged(startMs, soundFile.getDurationMs());
		// Every touch event reports the new position, but only lifting the finger starts playback.
		if (event.getAction() == MotionEvent.ACTION_UP)
			play();
		return true;
	}

	private void play() {
		stopPlayback();
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			// prepare() runs synchronously on the UI thread. Any failure in this sequence releases
			// the player and leaves it null.
			player.prepare();
			player.seekTo(startMs);
			player.start();
		} catch (Exception e) {
			stopPlayback();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (soundFile == null || soundFile.getLevelCount() == 0)
			return;
		int width = getWidth(), height = getHeight();
		int count = soundFile.getLevelCount();
		// max(1, ...) avoids dividing by a zero duration.
		float startX = width * (float) startMs / Math.max(1, soundFile.getDurationMs());
		for (int x = 0; x < width; x++) {
			// Maps a pixel column to a level, using long to avoid overflow. For example, 3000
			// levels over 1000 px means column 500 draws level 1500.
			float level = soundFile.getLevel((int) ((long) x * count / width));
			paint.setColor(x < startX ? Color.GRAY : Color.rgb(0x33, 0xb5, 0xe5));
			// At least 1 px each side of centre, so silent stretches still show a line.
			float half = Math.max(1, level * height / 2);
			canvas.drawLine(x, height / 2f - half, x, height / 2f + half, paint);
		}
		paint.setColor(Color.WHITE);
		canvas.drawLine(startX, 0, startX, height, paint);
	}
}
