/*
 * Turns a VideoDraft into an MP4 by writing a line-based config file and running an external
 * binary through ShellExecutor. exportInBackground starts an ExportTask, whose background thread
 * calls doExport. doExport extracts assets, builds the output path and writes the config through
 * genConfigFile, which also writes subtitles and calls buildImageListInfo. It then starts an
 * ExportThread and, if a listener is set, a ProgressTimerTask that polls the binary's output every
 * 50 ms. The listener, the progress messages and the context are shared with those helper classes.
 * A per-device export count is kept in an encrypted hidden file under the camera directory.
 */
package solrivo.picmotion;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.cache.StoragePaths;
import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.data.Image;
import solrivo.picmotion.data.Preferences;
import solrivo.picmotion.data.VideoConfig;
import solrivo.picmotion.data.VideoDraft;

public class VideoBuilder {
	Context context;
	VideoDraft draft;
	private SubtitleWriter subtitleRenderer;
	/**
	 * Starts as a bare file name; prepareAssets rewrites it to the absolute path inside the bin
	 * directory, so read it only after that call.
	 */
	public static String noSoundPath = "noSound.mp3";
	static String imageDir = StoragePaths.workingDir + "/outimgs";
	private VideoConfig spec;
	/**
	 * Default audio length, read from the preference max length; genConfigFile uses it when the
	 * draft has no usable music file.
	 */
	private Long audioLength;
	public static final String cameraDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
	/**
	 * Progress captions that ProgressTimerTask passes to the listener: the audio one for lines
	 * starting with a, the video one for all other lines.
	 */
	String buildingVideoMsg, buildingAudioMsg;
	ManagedAsyncTask<Void, Void, String> exportTask;
	ExportListener listener;
	/**
	 * Private app directory named lib, handed to the ShellExecutor created in doExport.
	 */
	String libDir;

	public VideoBuilder(Context context, VideoDraft draft) {
		this.context = context;
		this.draft = draft;
		Preferences p = new Preferences(this.context);
		spec = p.getVideoConfig();
		audioLength = p.getMaxLength();
		buildingVideoMsg = context.getString(R.string.msg_building_video);
		buildingAudioMsg = context.getString(R.string.msg_building_audio);

		libDir = context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * Evaluates left to right in float: frameSize times seconds, divided by 8, then multiplied by
	 * 1024. For example, 2 and 4 give 8, then 1, then 1024.
	 */
	public static float estimateVideoSize(float frameSize, float seconds) {
		float estimatedVS = frameSize * seconds / 8 * 1024;
		Log.i("VideoBuilder", "estimatedVS (w/oA): " + estimatedVS);
		return estimatedVS;
	}

	/**
	 * Reads the count from a hidden file in the camera directory; both its name and its AES key
	 * come from the padded device id. A missing file gives 0, and text that decrypts but does not
	 * parse as an integer also leaves the count at 0.
	 */
	public static int readExportCount(Context c) {
		int count = 0;
		String key = getThumbKey(c);
		File dir = new File(cameraDir);
		dir.mkdirs();
		File thumb = new File(dir, ".thumb_" + key);
		if (thumb.exists()) {
			String s = DeviceUtils.readFileText(thumb);
			s = DeviceUtils.decryptAes(s, key);
			if (s == null) {
				// The thumb file could not be decrypted: delete it and reset the count.
				count = 6;
				thumb.delete();
				// Rewrites the file with the value 6 under the same key, so the next read decrypts
				// it and returns 6.
				writeExportCount(c, count);
			} else {
				try {
					count = Integer.valueOf(s.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}

	/**
	 * Overwrites the hidden file with the decimal count encrypted under the device key, creating
	 * the camera directory first if needed.
	 */
	public static void writeExportCount(Context c, int count) {
		String key = getThumbKey(c);
		File dir = new File(cameraDir);
		dir.mkdirs();
		File thumb = new File(dir, ".thumb_" + key);
		String toWrite = DeviceUtils.encryptAes("" + count, key);
		DeviceUtils.writeTextFile(thumb, toWrite);
	}

	private boolean useWatermark() {
		return false;
	}

	/**
	 * Called by ProgressTimerTask once per finished export, whether it succeeded or failed; for
	 * example, a stored 3 becomes 4.
	 */
	final void incrementExportCount() {
		int count = readExportCount(context) + 1;
		writeExportCount(context, count);
	}

	/**
	 * Ensures the working directory and the binary exist, then extracts noSound.mp3 and the bold
	 * font into the bin directory. The audio file is re-extracted whenever installBinaryIfNeeded
	 * reports a fresh install, even if the file exists. The font is extracted only when it is
	 * missing.
	 */
	public static void prepareAssets(Context c) {
		StoragePaths.getWorkingDir();
		File binDir = StoragePaths.getBinDir(c);
		boolean reExtracted = DeviceUtils.installBinaryIfNeeded(c);
		// Extract 'noSound.mp3'
		noSoundPath = binDir.getAbsolutePath() + "/noSound.mp3";
		File f = new File(noSoundPath);
		if (!f.exists() || reExtracted) {
			DeviceUtils.extractAsset(c, "noSound.mp3",
					noSoundPath, false);
		}
		f = new File(binDir.getAbsolutePath() + "/DroidSans-Bold.ttf");
		if (!f.exists()) {
			DeviceUtils.extractAsset(c, "font/DroidSans-Bold.ttf",
					f.getAbsolutePath(), false);
		}
	}

	private static String getThumbKey(Context c) {
		return DeviceUtils.getPaddedDeviceId(c);
	}

	/**
	 * Runs on the ExportTask background thread and returns soon after starting the work, not when
	 * the video is finished.
	 */
	void doExport(final String outputName) {
		Log.d("VideoBuilder4", "doExport: start.");
		prepareAssets(context);
		final String outPath = makeOutputPath(outputName);
		// Width 0 and height 0 make genConfigFile take the size from preferences and write the
		// non-preview conf file. A null file name selects the watermark.png asset, and a null flag
		// leaves the watermark choice to useWatermark.
		String confFile = genConfigFile(outPath, 0, 0, null, false, null);
		Log.d("VideoBuilder4", "doExport: Generated config.");
		// A null path means the config could not be written, in which case neither the listener
		// nor the binary is started.
		if (confFile != null) {
			if (listener != null)
				listener.onStart();
			@SuppressWarnings("resource")
			final ShellExecutor exe = new ShellExecutor(null, libDir);
			// Start exporting binary
			final Thread t = new ExportThread(this, exe, confFile);
			t.start();
			// Wait til binary is started
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Process exporting log
			if (listener != null) {
				// Without a listener no timer is scheduled, so ProgressTimerTask's end-of-export
				// steps, working directory cleanup and the count increment, do not run.
				final Timer timer = new Timer();
				// Polls every 50 ms with no initial delay; the task cancels itself and this timer
				// once the executor stops.
				timer.scheduleAtFixedRate(new ProgressTimerTask(this, exe, t,
						timer, outPath), 0, 50);
			}
		}
	}

	/**
	 * Returns the prefix, extension, image count and space-separated per-image lengths, in that
	 * order, which genConfigFile unpacks by index. Layout -2 takes every image with its own
	 * duration. Any other layout trims images so that each kept image lasts at least 40 and the
	 * lengths sum to the draft timestamp.
	 */
	private String[] buildImageListInfo() {
		// Get image list
		String prefix = "";
		String ext = "";
		int count;
		String lens = "";
		File firstImg = null;
		boolean noTransition = draft.getLayout() == -2;
		if (noTransition) {
			count = draft.getImages().size();
			for (int i = 0; i < draft.getImages().size(); i++) {
				Image img = (Image) draft.getImages().get(i);
				if (i == 0) {
					firstImg = new File(img.getDisplayName());
					prefix = firstImg.getParent();
					ext = img.getExtension();
				}
				lens += " " + img.getDuration();
			}
		} else {
			long toLen = draft.getTimestamp();
			int origCount = draft.getImages().size();
			Log.d("VideoBuilder4", "correctImages: origCount=" + origCount);
            long minLen = 40;
            // The divisor is a float, so the division is not truncated. Example: 10 images and a
            // timestamp of 300 give (400 - 300) / 40 = 2.5, rounded up to 3, so 7 images are kept;
            // a negative result means every image fits.
            int removeCount = (int) Math.ceil(((origCount * minLen) - toLen) / (minLen * 1f));
			if (removeCount < 0) {
				removeCount = 0;
			}
			Log.d("VideoBuilder4", "correctImages: removeCount=" + removeCount);
            count = origCount - removeCount;
			long s = 0;
			for (int i = 0; i < count; i++) {
				Image img = (Image) draft.getImages().get(i);
				if (i == 0) {
					firstImg = new File(img.getDisplayName());
					prefix = firstImg.getParent();
					ext = img.getExtension();
				}
				// Durations below 40 are raised to 40 before they are summed.
				long d = Math.max(img.getDuration(), minLen);
				// The last kept image absorbs whatever remains: six images at 40 sum to 240, so
				// with a timestamp of 300 the seventh image gets 60.
				if (i < count - 1) {
					s += d;
				} else {
					// For last image:
					d = toLen - s;
				}
				lens += " " + d;
			}
		}
		// Joins the first image's parent directory with its file name, minus extension and digits,
		// so img012.jpg becomes img. At least one image is needed, because firstImg is
		// dereferenced here.
		prefix += "/" + firstImg.getName().substring(0,firstImg.getName().lastIndexOf("."))
				.replaceAll("[0-9]", "");
		// Drops the leading space that was added before each length.
		if (lens.length() > 0) {
			lens = lens.substring(1);
		}
		Log.d("VideoBuilder4",
				"correctImages: Images: "
						+ (noTransition ? "No transition" : "Has transition")
						+ "; prefix=" + prefix + "; ext=" + ext + "; count="
						+ count + "; lens=" + lens);
		return new String[] { prefix, ext, String.valueOf(count), lens };
	}

	/**
	 * Creates the output directory, then names the file from the current local time when no name
	 * is given. Calendar.MONTH counts from 0, hence the + 1, and no field is zero-padded.
	 */
	private String makeOutputPath(String outputName) {
		new File(StoragePaths.picmotionDir).mkdirs();
		String outputPath;
		Calendar now = Calendar.getInstance();
		if (outputName == null) {
			outputPath = StoragePaths.picmotionDir + "/" +	
					now.get(Calendar.YEAR) + "-" +
					(now.get(Calendar.MONTH) + 1) + "-" +
					now.get(Calendar.DATE) + "_" +
					now.get(Calendar.HOUR_OF_DAY) + "-" +
					now.get(Calendar.MINUTE) + "-" +
					now.get(Calendar.SECOND) +
					"_picmotion.mp4";
		} else {
			outputPath = StoragePaths.picmotionDir + "/" + outputName;
		}
		return outputPath;
	}

	/**
	 * Writes subtitles and a one-value-per-line config file into the working directory, and
	 * returns the config's absolute path, or null when writing fails. A non-zero height marks a
	 * preview: the file is named conf-preview and the layout override is skipped.
	 */
	public String genConfigFile(String outputPath, int width, int height,
			String watermarkFileName, boolean reRandomize, Boolean hasWatermark) {
		prepareAssets(context);
		Preferences pref = new Preferences(context);
		long videoLength = pref.getMaxLength();
		BgMusic bgMusic = draft.getMusic();
		long audioLength = this.audioLength, audioOffset = 0;
		String audioPath = noSoundPath;
		// Music is used only when its file exists. Otherwise the silent asset, the
		// preference-based length and an offset of 0 go into the config.
		if (bgMusic != null && new File(bgMusic.getMusicPath()).exists()) {
			String musicPath = bgMusic.getMusicPath();
			audioLength = bgMusic.getDuration();
			audioOffset = bgMusic.getStartTime();
			// Create a link to music file in APP_DIR to avoid using 
			// special character in config file.
			audioPath = StoragePaths.workingDir + "/audio." + bgMusic.getFileExtension();
			// Run command: ln -s file1, file2
			new ShellExecutor().execute(new String[] { "ln", "-s", musicPath, audioPath });
			// Whether the link exists is checked directly, because the result of the ln command is
			// not inspected.
			File audio = new File(audioPath);
			Log.d("VideoBuilder4", "genConfigFile: music link created=" + audio.exists());
			if (!audio.exists()) {
				// Unable to make link, just use the original path
				audioPath = musicPath;
			}
		}
		// Re-reads the video size from preferences, so a size changed after construction is picked
		// up.
		spec = pref.getVideoConfig();
		if (watermarkFileName == null) {
			watermarkFileName = "watermark.png";
		}
		// Get watermark
		File watermark = new File(StoragePaths.getBinDir(context) + "/" + watermarkFileName);
		// Get invisible watermark
		File invisible = new File(StoragePaths.getBinDir(context), "invisible.png");
		if (!watermark.exists()) {
			DeviceUtils.extractAsset(context, watermarkFileName,
					watermark.getAbsolutePath(), false);
		}
		if (!invisible.exists()) {
			DeviceUtils.extractAsset(context, "invisible.png",
					invisible.getAbsolutePath(), false);
		}
		// With a null flag useWatermark decides; it returns false, so the invisible image path is
		// written instead of the watermark.
		boolean sw = hasWatermark == null ? useWatermark() : hasWatermark.booleanValue();
		String watermarkPath = sw ? watermark.getAbsolutePath() : invisible.getAbsolutePath();

		// The cast applies to videoLength before the division, so 15500 ms gives 15 seconds.
		int seconds = (int) videoLength / 1000;
		// Set width and height; height keeps the requested value, a non-zero one marks a preview
		if (width <= 0) {
			width = spec.width;
		}
		int videoHeight = height;
		if (videoHeight <= 0) {
			videoHeight = spec.height;
		}
		// Generate subtitles
		subtitleRenderer = new SubtitleWriter(width, videoHeight);
		File font = new File(context.getDir("font", Context.MODE_PRIVATE),
				"aitfont.ttf");
		if (!font.exists()) {
			DeviceUtils.extractAsset(context, "font/DroidSans-Bold.ttf",
					font.getAbsolutePath(), false);
		}
		String subtitlesPath = StoragePaths.workingDir + "/subs.ass";
		if (draft.getTitle() != null && draft.getTitle().length() > 0) {
			// The title shows for 3000 ms at the start and again for the last 3000 ms when the
			// video runs 15 s or more; otherwise each showing lasts 1000 ms. At height 720 it is
			// centred at y 360 with size 72.
			int t = seconds >= 15 ? 3000 : 1000;
			subtitleRenderer.addDialogue(draft.getTitle(), width / 2, videoHeight / 2, 0, t,
					0xDDFFFFFF, videoHeight / 10);
			subtitleRenderer.addDialogue(draft.getTitle(), width / 2, videoHeight / 2,
					videoLength - t, videoLength, 0xDDFFFFFF, videoHeight / 10);
		}
		// Saved whether or not a title dialogue was added.
		subtitleRenderer.save(subtitlesPath);
		StringBuilder b = new StringBuilder();
		File conf = new File(StoragePaths.workingDir + "/conf"
				+ (height != 0 ? "-preview" : ""));
		String[] imgData = buildImageListInfo();
		String prefix = imgData[0];
		String ext = imgData[1];
		int count = Integer.valueOf(imgData[2]);
		String lens = imgData[3];
		String layout = "" + draft.getLayout();
		// With at least 25 images per second, such as 250 images for 10 seconds, a non-preview
		// export switches to layout -3.
		if (count >= 25 * seconds && height == 0) {
			layout = "-3";
		}
		// Thirteen values are written in this fixed order, one per line, followed by the seed and
		// the lengths. Moving one value shifts the position of every later value.
		b.append(prefix + "\n").append(watermarkPath + "\n")
				.append(draft.getSequence() + "\n")
				.append(ext + "\n")
				.append(layout + "\n")
				.append(seconds + "\n")
				.append(subtitlesPath + "\n")
				.append(count + "\n")
				.append(audioPath + "\n")
				.append(audioLength + "\n")
				.append(44100 + "\n")
				.append(audioOffset + "\n")
				.append(outputPath + "\n");
		// Randomizing...
		if (reRandomize) {
			// A new seed is drawn only on request; otherwise repeated exports of a draft reuse its
			// stored seed.
			draft.randomizeSeed();
		}
		long randSeed = draft.getSeed();
		b.append(randSeed + "\n");
		Log.d("VideoBuilder4", "rand seed (" + (reRandomize ? "preview" : "gen")
				+ "): " + randSeed);
		b.append(lens + "\n");
		boolean result = DeviceUtils.writeTextFile(conf, b.toString());
		return result ? conf.getAbsolutePath() : null;
	}

	/**
	 * Queues the subtitle at the start and end of the video, centred in the preference size with
	 * font size 64. Each showing lasts 1000 ms when the max length is at most 6000 ms, and 3000 ms
	 * otherwise; for a 10000 ms length it runs from 0 to 3000 and from 7000 to 10000.
	 */
	public void addSubtitles(String subtitle) {
		Preferences pref = new Preferences(context);
		int t = pref.getMaxLength() <= 6000 ? 1000 : 3000;
		int sw = pref.getVideoConfig().width, sh = pref.getVideoConfig().height;
		int sx = sw / 2, sy = sh / 2;
		if (subtitleRenderer == null) {
			subtitleRenderer = new SubtitleWriter(sw, sh);
		}
		subtitleRenderer.addDialogue(subtitle, sx, sy, 0, t, 0xDDFFFFFF, 64);
		int t1 = (int) pref.getMaxLength() - t;
		int t2 = (int) pref.getMaxLength();
		subtitleRenderer.addDialogue(subtitle, sx, sy, t1, t2, 0xDDFFFFFF, 64);
	}

	/**
	 * Appends an image with the given path, source and duration to the draft. When the draft has
	 * no list, a new one is created, and the list is stored back on the draft.
	 */
	public void addImage(String srcPath, long duration, String source) {
		ArrayList<Image> imgs = draft.getImages();
		if (imgs == null) {
			imgs = new ArrayList<Image>();
		}
		Image img = new Image();
		img.setSource(source);
		img.setPath(srcPath);
		img.setDuration(duration);
		imgs.add(img);
		draft.setImages(imgs);
	}

	public void setListener(ExportListener listener) {
		this.listener = listener;
	}

	// JUST export, DO NOT make any modification to the draft!
	public void exportInBackground(final String outputName) {
		// The context must be a MainActivity, which serves as the task's DownloadHost. The task
		// runs on the shared pool, not on a serial executor.
		exportTask = new ExportTask(this, (MainActivity) context, outputName);
		exportTask.executeOnExecutor(AsyncTaskBase.THREAD_POOL_EXECUTOR);
	}
}
