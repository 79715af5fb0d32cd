/*
 * Reads a whole sound file into memory and turns it into per-20 ms levels that the waveform view
 * can draw. fromFile checks the header bytes to choose a parser: RIFF/WAVE goes to readWav, the
 * AMR magic goes to readAmr, and any other file goes to readAmr over the payload of its mdat box,
 * but only when the bytes at offset 8 start with "3g". The parsers fill sampleRate, levels and
 * durationMs, and raise maxLevel through setLevel. fromFile then derives bitrate from the file
 * size and the duration. getLevel scales each level by maxLevel, so values fall between 0 and 1.
 */
package solrivo.picmotion.sound.waveform;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The levels of a sound file, one for every 20 ms, with its bitrate, sample rate and length. It
 * reads PCM WAV files and AMR-NB audio, raw (.amr) or in a 3GPP file as the app's recorder writes
 * it; songs in other formats are converted to WAV first.
 */
public class WaveformData {

	public interface ProgressListener {
		/** Return false to stop reading. */
		boolean reportProgress(double fractionComplete);
	}

	static final int LEVEL_MS = 20;

	/** Bytes after the header byte of an AMR-NB frame, by frame type. */
	private static final int[] AMR_FRAME_BYTES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

	private int sampleRate;
	private int bitrate;
	private long durationMs;
	private int[] levels;
	/**
	 * Starts at 1, so getLevel never divides by zero, and an all-silent file gives levels of 0.
	 */
	private int maxLevel = 1;

	public static boolean isSupported(String path) {
		if (path == null)
			return false;
		// lastIndexOf returns -1 when the path has no dot, so +1 gives 0 and the whole path is
		// compared as the extension. Matching ignores case, since both sides are lowercased with
		// Locale.US.
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		return ext.equals("wav") || ext.equals("amr") || ext.equals("3gp") || ext.equals("3gpp");
	}

	/**
	 * The file's data, or null when its format is not one of those read here (or the listener
	 * stopped the reading).
	 */
	public static WaveformData fromFile(String path, ProgressListener listener) throws IOException {
		File file = new File(path);
		// The whole file is buffered; its length is cast to int.
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int off = 0, read;
			// Stops at end of stream or once the buffer is full. A file that shrank after length()
			// was read leaves zero bytes at the end of the buffer.
			while (off < bytes.length && (read = in.read(bytes, off, bytes.length - off)) > 0)
				off += read;
		} finally {
			in.close();
		}
		WaveformData data = new WaveformData();
		boolean ok;
		if (startsWith(bytes, 0, "RIFF") && startsWith(bytes, 8, "WAVE")) {
			ok = data.readWav(bytes, listener);
		} else if (startsWith(bytes, 0, "#!AMR\n")) {
			ok = data.readAmr(bytes, 6, bytes.length, listener);
		} else {
			// In a 3GPP file the frames are the payload of the top-level mdat box: they start
			// after its 8-byte size and type, and end at the box's size, capped at the file
			// length. A box at offset 0 is rejected by mdat > 0.
			int mdat = findBox(bytes, "mdat");
			ok = mdat > 0 && startsWith(bytes, 8, "3g")
					&& data.readAmr(bytes, mdat + 8, Math.min(bytes.length, mdat + readInt(bytes, mdat, false)), listener);
		}
		if (!ok || data.durationMs <= 0)
			return null;
		// Bits divided by milliseconds gives kilobits per second. For example, 1,000,000 bytes
		// over 60,000 ms gives 8,000,000 / 60,000 = 133.
		data.bitrate = (int) (bytes.length * 8L / data.durationMs);
		return data;
	}

	private boolean readWav(byte[] b, ProgressListener listener) {
		// The chunk walk starts after the 12-byte RIFF header. fmt values are kept in locals, so a
		// data chunk seen before fmt fails the byteRate check.
		int pos = 12, channels = 0, bits = 0, byteRate = 0;
		while (pos + 8 <= b.length) {
			int size = readInt(b, pos + 4, true);
			if (startsWith(b, pos, "fmt ")) {
				if (readShort(b, pos + 8) != 1)
					return false; // not PCM
				channels = readShort(b, pos + 10);
				sampleRate = readInt(b, pos + 12, true);
				byteRate = readInt(b, pos + 16, true);
				bits = readShort(b, pos + 22);
			} else if (startsWith(b, pos, "data")) {
				if (byteRate <= 0 || (bits != 8 && bits != 16))
					return false;
				int end = Math.min(b.length, pos + 8 + size);
				int frameBytes = channels * bits / 8;
				// Bytes per 20 ms level. For 44100 Hz stereo 16-bit, frameBytes is 4 and 44100 *
				// 20 / 1000 = 882 frames, so perLevel is 3528 bytes. The max(1, ...) keeps at
				// least one frame per level at very low sample rates.
				int perLevel = Math.max(1, sampleRate * LEVEL_MS / 1000) * frameBytes;
				// Ceiling division, so a partial final block still gets its own level.
				levels = new int[((end - pos - 8) + perLevel - 1) / perLevel];
				for (int i = 0; i < levels.length; i++) {
					int peak = 0;
					for (int p = pos + 8 + i * perLevel; p + frameBytes <= Math.min(end, pos + 8 + (i + 1) * perLevel); p += frameBytes) {
						// 16-bit samples are signed, so the unsigned short is cast back. 8-bit
						// samples are unsigned around 128 and are shifted into the same 16-bit
						// range, so both depths peak near 32768.
						int sample = bits == 16 ? (short) readShort(b, p) : ((b[p] & 0xff) - 128) << 8;
						peak = Math.max(peak, Math.abs(sample));
					}
					setLevel(i, peak);
					// Progress is reported every 500 levels. If the listener returns false,
					// readWav fails and fromFile returns null.
					if (listener != null && i % 500 == 0 && !listener.reportProgress((double) i / levels.length))
						return false;
				}
				// The duration comes from the data size and the byte rate. For example, 176,400
				// bytes at 176,400 bytes per second is 1000 ms.
				durationMs = (end - pos - 8) * 1000L / byteRate;
				return true;
			}
			// RIFF pads chunks of odd size with one byte, so the next chunk starts at the
			// following even offset.
			pos += 8 + size + (size & 1);
		}
		return false;
	}

	/**
	 * AMR-NB frames carry no level a reader gets without decoding them: a speech frame's level is
	 * its coding mode, a silence frame's is 0.
	 */
	private boolean readAmr(byte[] b, int pos, int end, ProgressListener listener) {
		sampleRate = 8000;
		// Sized for the worst case of one frame per byte, plus one.
		int[] found = new int[(end - pos) + 1];
		int count = 0;
		while (pos < end) {
			// The frame type sits in bits 3 to 6 of the header byte, so it is always in the range
			// 0 to 15 and indexes AMR_FRAME_BYTES directly.
			int type = (b[pos] >> 3) & 0x0f;
			// Speech types 0 to 7 become levels 1 to 8; every other type becomes 0.
			found[count++] = type < 8 ? type + 1 : 0;
			// Types with a payload length of 0 still advance by their header byte, so the loop
			// always moves forward.
			pos += 1 + AMR_FRAME_BYTES[type];
			if (listener != null && count % 500 == 0 && !listener.reportProgress((double) pos / end))
				return false;
		}
		levels = new int[count];
		for (int i = 0; i < count; i++)
			setLevel(i, found[i]);
		// Each AMR-NB frame is one 20 ms level. For example, 1500 frames give 30,000 ms.
		durationMs = (long) count * LEVEL_MS;
		return count > 0;
	}

	private void setLevel(int i, int level) {
		levels[i] = level;
		maxLevel = Math.max(maxLevel, level);
	}

	/**
	 * Walks top-level boxes only, using big-endian sizes. A size under 8 ends the walk, which also
	 * stops it looping on a zero size.
	 */
	private static int findBox(byte[] b, String type) {
		int pos = 0;
		while (pos + 8 <= b.length) {
			int size = readInt(b, pos, false);
			if (startsWith(b, pos + 4, type))
				return pos;
			if (size < 8)
				return -1;
			pos += size;
		}
		return -1;
	}

	/**
	 * Compares raw bytes to chars, so only ASCII text can match.
	 */
	private static boolean startsWith(byte[] b, int pos, String text) {
		if (pos + text.length() > b.length)
			return false;
		for (int i = 0; i < text.length(); i++) {
			if (b[pos + i] != text.charAt(i))
				return false;
		}
		return true;
	}

	private static int readShort(byte[] b, int pos) {
		// An unsigned little-endian 16-bit value from 0 to 65535.
		return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8;
	}

	/**
	 * Big-endian is used for the 3GPP boxes and little-endian for RIFF fields.
	 */
	private static int readInt(byte[] b, int pos, boolean littleEndian) {
		if (littleEndian)
			return readShort(b, pos) | readShort(b, pos + 2) << 16;
		return (b[pos] & 0xff) << 24 | (b[pos + 1] & 0xff) << 16 | (b[pos + 2] & 0xff) << 8 | (b[pos + 3] & 0xff);
	}

	/** Kbps. */
	public int getBitrate() {
		return bitrate;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	long getDurationMs() {
		return durationMs;
	}

	int getLevelCount() {
		return levels.length;
	}

	/** The level at index i, 0 to 1. */
	float getLevel(int i) {
		return (float) levels[i] / maxLevel;
	}
}
