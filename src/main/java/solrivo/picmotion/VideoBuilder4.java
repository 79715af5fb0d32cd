/*
 * Builds an MP4 slideshow from a VideoDraft by writing a line-based config file and running a
 * bundled ffmpeg-style binary on it. startExportAsync runs doExport on a background task; doExport
 * extracts binaries and assets, calls genConfigFile (which uses correctImages for image timing and
 * SubtitleBuilder for titles), starts the binary on its own thread, then polls it with a Timer.
 * The timer turns the binary's "task:percent" output lines into listener progress callbacks and,
 * once the binary stops, cleans up and reports the output path. An encrypted per-user save counter
 * decides whether a watermark image or an invisible one goes into the config.
 */
package solrivo.picmotion;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.billing.IAPHandler;
import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.data.Image;
import solrivo.picmotion.data.Prefs;
import solrivo.picmotion.data.VideoDraft;
import solrivo.picmotion.util.Common;
import solrivo.picmotion.util.Utils;

public class VideoBuilder4 {
	Context mContext;
	VideoDraft mDraft;
	private ExportVideoListener mExpListener;
	private SubtitleBuilder sb;
	private Prefs.VideoOpts mVOpts;
	/**
	 * Read once in the constructor; genConfigFile uses it as the silent track's duration when the
	 * draft has no usable music.
	 */
	private Long mMaxLength;
	ArrayList<Image> mImages;
	IAPHandler mIAPHandler;
	ManagedAsyncTask<Void, Void, String> mExportTask;
	public static final String TMP_DRAFT_NAME = ".draft";
	public static final int WATERMARK_FREE_TIMES = 5;
	
	public static String NO_SOUND_AUDIO = "noSound.mp3";
	static String WORKING_IMAGE_DIR = Common.WORKING_DIR + "/outimgs";
	/**
	 * Minimum per-image duration used by correctImages when a transition is set; images whose time
	 * would fall below it are dropped from the end.
	 */
	static final int MIN_BLOCK = 40;
	private String msgBuildingVideo;
	private String msgBuildingAudio;
	
	public VideoBuilder4(Context ctx, VideoDraft currentDraft){
		mContext = ctx;
		mDraft = currentDraft ;
		Prefs p = new Prefs(mContext);
		mVOpts = p.getVideoOptions();
		mMaxLength = p.getMaxVideoLength();
		if (ctx instanceof MainActivity){
			mIAPHandler = ((MainActivity)ctx).getIAPHandler();
		}
		msgBuildingVideo = ctx.getString(R.string.msg_building_video);
		msgBuildingAudio = ctx.getString(R.string.msg_building_audio);
	}
	
	/**
	 * Appends to the draft's image list, creating the list first when the draft has none, and
	 * stores the list back on the draft.
	 */
	public void addImage(String imagePath, long duration, String ext){
		ArrayList<Image> imgs = mDraft.getImages();
		if (imgs == null) {
			imgs = new ArrayList<Image>();
		}
		Image img = new Image();
		img.setImageType(ext);
		img.setImagePath(imagePath);
		img.setDisplayDuration(duration);
		imgs.add(img);
		mDraft.setImages(imgs);
	}
	
	/**
	 * Adds the title twice, centred: once at the start and once ending at the max length. At 6000
	 * ms or less it shows for 1000 ms (0–1000 and 5000–6000); at 10000 ms it shows for 3000 ms
	 * (0–3000 and 7000–10000).
	 */
	public void setVideoTitles(String title){
		Prefs p = new Prefs(mContext);
		int timeEnd;
		if (p.getMaxVideoLength() <= 6000L){
			timeEnd = 1000;
		} else {
			timeEnd = 3000;
		}
		int vw = p.getVideoOptions().width;
		int vh = p.getVideoOptions().height;
		int cX = vw/2;
		int cY = vh/2;
		if (sb == null) {
			sb = new SubtitleBuilder(vw, vh);
		}
		int timeStart = 0;
		sb.addText(title, cX, cY, timeStart, timeEnd, 0xddffffff, 64);
		timeStart = (int) p.getMaxVideoLength() - timeEnd;
		timeEnd = (int) p.getMaxVideoLength();
		sb.addText(title, cX, cY, timeStart, timeEnd, 0xddffffff, 64);
		
	}
	
	public void addOrUpdateBackgroundMusic(String musicPath, long startTime, long duration){
		BgMusic m = new BgMusic();
		m.setMusicPath(musicPath);
		m.setDuration(duration);
		m.setStartTime(startTime);
		mDraft.setBackgroundMusic(m);
	}
	
	/**
	 * A watermark is needed only when all three hold: the save count is at least
	 * WATERMARK_FREE_TIMES, the invite count is below 3, and the in-app item is not owned.
	 */
	private boolean hasWaterMark(){
		boolean needWaterMark = false, hasPro= false;
		boolean isFreeTimesUp = (getSaveTimes(mContext) >= WATERMARK_FREE_TIMES);
		if (isFreeTimesUp) {
			Prefs p = new Prefs(mContext);
			if (p.getInviteCount() < 3){
				hasPro = mIAPHandler.checkItemOwnedSynchronously("picmotion.watermark");
				if (!hasPro) {
					needWaterMark = true;
				}
			}
		}
		
		return needWaterMark;
	}
	
	private static String getPaddedUid(Context mCtx){
		String uid = Utils.getPaddedUid(mCtx);
		return uid;
	}
	
	private void updateSaveTimes(){
		int times = getSaveTimes(mContext);
		times += 1;
		updateSaveTimes(mContext, times);
	}
	
	/**
	 * Stores the count in a file named ".thumb_" plus the padded uid under SCRT_INF_DIR, encrypted
	 * with the uid as key.
	 */
	public static void updateSaveTimes(Context ctx, int times){
		String uid = getPaddedUid(ctx);
		File path = new File(SCRT_INF_DIR);
		path.mkdirs();
		Utils.writeFile(new File(path, ".thumb_" + uid), Utils.encrypt(times + "", uid));
	}
	
	/**
	 * Returns 0 when the file is missing or its text does not parse as an int.
	 */
	public static int getSaveTimes(Context ctx){
		String uid = getPaddedUid(ctx);
		int ret = 0;
		File path = new File(SCRT_INF_DIR);
		path.mkdirs();
		File thumbFile = new File(path, ".thumb_"+uid);
		if (thumbFile.exists()) {
			String num_s = Utils.readFile(thumbFile);
			num_s = Utils.decrypt(num_s, uid);
			// Text that fails to decrypt is replaced by a count of 6, which is already past
			// WATERMARK_FREE_TIMES.
			if (num_s == null) {
				thumbFile.delete();
				ret = 6;
				updateSaveTimes(ctx, ret);
			} else {
				try {
					ret = Integer.valueOf(num_s.trim());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	public static final String SCRT_INF_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
	
	/**
	 * The context must be a MainActivity because of the cast. doExport returns once polling is
	 * scheduled, while the encode keeps running on its own thread.
	 */
	public void startExportAsync(final String outputFileName){
		mExportTask = new ManagedAsyncTask<Void, Void, String>((MainActivity)mContext) {

			@Override
			protected String doInBackground(Void... params) {
				doExport(outputFileName);
				cancel(true);
				return null;
			}		
		};
		mExportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void setExportVideoListener(ExportVideoListener listener){
		mExpListener = listener;
	}
	
	/**
	 * onStart and onProgress default to doing nothing; onCompleted gets the output path, or null
	 * on failure. onStart is called on the task's background thread, the others on the Timer
	 * thread.
	 */
	abstract public static class ExportVideoListener {
		void onStart(){
		};
		void onProgress(String progressMessage, int percent){
			
		};
		abstract void onCompleted(String outputPath);
	}
	
	/**
	 * Repoints NO_SOUND_AUDIO into the bin directory, and extracts the silent track again when it
	 * is missing or the binary was updated; the font is extracted only when missing.
	 */
	public static void prepareBinaries(Context ctx){
		Common.initWorkingDir();
		File bin = Common.initBinDir(ctx);
		boolean updated = Utils.initBinary(ctx);
		NO_SOUND_AUDIO = bin.getAbsolutePath() + "/noSound.mp3";
		File noSound = new File(NO_SOUND_AUDIO);
		if (!noSound.exists() || updated) {
			Utils.extractAssests(ctx, "noSound.mp3", NO_SOUND_AUDIO, false);
		}
		File font = new File(bin.getAbsolutePath() + "/" + "DroidSans-Bold.ttf");
		if (!font.exists()) {
			Utils.extractAssests(ctx, "font/DroidSans-Bold.ttf", font.getAbsolutePath(), false);
		}
	}
	
	//kbps
	public static float estimateVideoSizeInBytes(float bitrate, float durationInSecs){
		// Bitrate in kbps: 1000 kbps for 10 s gives 1000*10/8*1024 = 1,280,000 bytes.
		float estimatedVS = bitrate * durationInSecs / 8 * 1024;
		Log.i("VideoBuilder", "estimatedVS (w/oA): " + estimatedVS);
		return estimatedVS;
	}
	
	public static float estimateVideoSizeInBytes(Context context, VideoDraft vid){
		Prefs p = new Prefs(context);
		float vBitRate = p.getVideoOptions().bitRate;
		// Without music the silent track is used, and only the video is counted.
		float aBitrate = vid.getBackgroundMusic() == null ? 0 : vid.getBackgroundMusic().getBitRate();
		// With video 2000 kbps, audio 128 kbps and a 15000 ms max length: (2128*15)/8 = 3990, then
		// *1024 = 4,085,760 bytes.
		float durationInSecs = (float)p.getMaxVideoLength() / 1000;
		float estimatedVS = ((vBitRate + aBitrate) * durationInSecs)/8 ;
		estimatedVS = estimatedVS * 1024;
		Log.i("VideoBuilder", "estimatedVS: " + estimatedVS);
		return estimatedVS;
	}
	
	private void doExport(String outputFileName){
		Log.d("VideoBuilder4", "doExport: start.");
		prepareBinaries(mContext);
		final String finalVideoPath = getOutputFilePath(outputFileName);
		final String conf = genConfigFile(finalVideoPath, 0, 0, null, false, null);
		
		Log.d("VideoBuilder4", "doExport: Generated config.");
		
		// With no config written, nothing runs and no listener callback is made.
		final boolean hasVideoOut = (conf != null);
		if (hasVideoOut){
			if (mExpListener != null) {
				mExpListener.onStart();
			}
			final SHExecutor exe = new SHExecutor();
			
			final Thread exeThread = new Thread(){
				@Override
				public void run(){
					Log.d("VideoBuilder4", "doExport: Start binary.");
					
					// Arguments are the mode "1", the config path and a log name made unique by
					// the current time.
					exe.execute(Common.initBinDir(mContext) 
							+ "/aitffmpeg"
							+ " 1 " + conf
							+ " log-" + System.currentTimeMillis());
					Log.d("VideoBuilder4", "doExport: End binary.");
				}
			};
			
			exeThread.start();
			
			
			try {
				// Gives the binary time to start before polling; otherwise isRunning could already
				// read false and end the export at once.
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			//hook up exporting listener
			if (mExpListener != null){
				// Polls every 50 ms. Cleanup, the save-count update and onCompleted happen only
				// inside this timer, so they run only when a listener is set.
				final Timer timer = new Timer();
				timer.scheduleAtFixedRate(new TimerTask() {
					
					@Override
					public void run() {
						if (!exe.isRunning() || exeThread.isInterrupted()){
							int err = exe.getErrorCode();
							Log.d("VideoBuilder4.doExport", "End exporting. Err code = " + err);	
							this.cancel();
							timer.cancel();
							
							//clean up
                			Common.deleteWorkingDir();
                			updateSaveTimes();
                			if (mExpListener != null) {
                				// A non-zero error code deletes the partial output file and passes
                				// null to onCompleted.
                				if (err != 0) {
                					Log.d("VideoBuilder4.doExport", "Error gen video.");
                    				//remove the failed video
                    				new File(finalVideoPath).delete();
	                			}
                				mExpListener.onCompleted((err == 0) ? finalVideoPath : null);
                			}
							
							return;
						}
						String progress = exe.getOutputLine();
						Log.d("VideoBuilder4", "progress="+progress + "\n------\n");
						
						// A line such as "a:42" reports the audio message at 42%; any other task
						// prefix reports the video message. Lines that fail to split or parse are
						// skipped.
						if (progress != null && progress.length() > 0 && progress.indexOf(":") >= 0){
							if (mExpListener != null){
								try {
									String[] arr = progress.split(":");
									Log.d("VideoBuilder4", "p1 = " + arr[0] + "; p2=" + arr[1]);
									String task = arr[0];
									int prg = Integer.valueOf(arr[1]);
									String mess = msgBuildingVideo ;
									if (task.equals("a")){
										mess = msgBuildingAudio;
									}
									
									mExpListener.onProgress(mess, prg);
								} catch (Exception ex){
									ex.printStackTrace();
								}
							}
						}
						
						
					}
				}, 0, 50);
			}
		}
	}
	
	/**
	 * Without a name, the file is named from the local date and time, with no zero padding and the
	 * zero-based Calendar month shifted by one.
	 */
	private String getOutputFilePath(String outName) {
		
		File path = new File(Common.OUTPUT_DIR);
		path.mkdirs();
		
		Calendar cal = Calendar.getInstance();
		String outputPath = outName == null ? (Common.OUTPUT_DIR + "/" 
	                + cal.get(Calendar.YEAR) + "-" 
	                + (cal.get(Calendar.MONTH)+1)+ "-" 
	                + cal.get(Calendar.DAY_OF_MONTH)
	                + "_"
	                + cal.get(Calendar.HOUR_OF_DAY) + "-"
	                + cal.get(Calendar.MINUTE) + "-"
	                + cal.get(Calendar.SECOND) 
	                +  "_picmotion.mp4")
	                : (Common.OUTPUT_DIR + "/" + outName);
	    return outputPath;
	}
	
	/**
	 * Returns the image file prefix, extension, image count and
	 * space separated image durations (ms).
	 */
	private String[] correctImages(){
		String lens = "";
		String ext = "";
		File imgF = null;
		String imgDir = "";
		// Durations are reworked only when the transition id is not -2.
		boolean hasTransition = mDraft.getTransitionId() != -2;
		int rImgs = 0;
		if (hasTransition){
			long lDur = mDraft.getVideoDuration();
			int tImgs = mDraft.getImages().size();
			Log.d("VideoBuilder4", "correctImages: origCount=" + tImgs);
			// Drops enough images that each kept one can get MIN_BLOCK. With 100 images and 3000
			// ms: (4000-3000)/40 = 25 removed, 75 kept. When all fit, the negative result is
			// clamped to 0.
			int rImgsCount = (int) Math.ceil(((tImgs * MIN_BLOCK) - lDur) / ((float)MIN_BLOCK));
			if (rImgsCount < 0) rImgsCount = 0;
			Log.d("VideoBuilder4", "correctImages: removeCount=" + rImgsCount);
			rImgs = tImgs - rImgsCount;
			long total = 0;
			for (int i = 0, imax = rImgs; i < imax; i++){
				Image image = mDraft.getImages().get(i);
				if (i == 0) {
					imgF = new File(image.getOutputImagePath());
					imgDir = imgF.getParent();
					ext = image.getImageFileExt();
				}
				// Every image but the last is raised to at least MIN_BLOCK, and the last takes
				// whatever is left of lDur. With 1000 ms and durations 300, 400, x, the lengths
				// become "300 400 300".
				long dur = Math.max(image.getDisplayDuration(), MIN_BLOCK);
				if (i < imax - 1){
					total += dur;
				} else {
					//last image fills the remaining duration
					dur = lDur - total;
				}

				lens += " " + String.valueOf(dur);
			}
		} else {
			rImgs = mDraft.getImages().size();
			for (int i = 0, imax = mDraft.getImages().size(); i < imax; i++){
				Image image = mDraft.getImages().get(i);
				if (i == 0) {
					imgF = new File(image.getOutputImagePath());
					imgDir = imgF.getParent();
					ext = image.getImageFileExt();
				}
				lens += " " + String.valueOf(image.getDisplayDuration());
			}
		}

		// Needs at least one image. A first output file "img001.jpg" gives the prefix "img": the
		// extension is cut and all digits are removed.
		String prefixName = imgF.getName();
		prefixName = prefixName.substring(0, prefixName.lastIndexOf(".")).replaceAll("[0-9]", "");
		String prefix = imgDir + "/" + prefixName;
		if (lens.length() > 0) {
			lens = lens.substring(1);
		}
		Log.d("VideoBuilder4", "correctImages: Images: "
				+ (hasTransition ? "Has transition" : "No transition")
				+ "; prefix=" + prefix + "; ext=" + ext + "; count=" +  rImgs
				+ "; lens=" + lens);
		return new String[]{prefix, ext, String.valueOf(rImgs), lens};
	}

	public String genConfigFile(){
		
		// Writes the full-size export config to a new time-named output path, with no watermark
		// override.
		return genConfigFile(getOutputFilePath(null), 0, 0, null, false, null);
	}
	
	/**
	 * Writes the encoder config file (one value per line).
	 * Returns its path, or null if it could not be written.
	 */
	public String genConfigFile(String outPath, int videoWidth,
			int videoHeight, String watermarkPath, boolean newRandomSeed, Boolean hasWatermark){
		prepareBinaries(mContext);
		Prefs p = new Prefs(mContext);
		
		long lDur = p.getMaxVideoLength();
		BgMusic musicObj = mDraft.getBackgroundMusic();
		String musicPath = NO_SOUND_AUDIO;
		long musicDuration = mMaxLength;
		long musicOffset = 0;
		int musicSampleRate = 44100;
		// Music is used only if its file exists; it is then symlinked into the working dir, and
		// the link replaces the path only if it was created.
		if (musicObj != null && new File(musicObj.getMusicPath()).exists()){
			musicPath = musicObj.getMusicPath();
			musicDuration = musicObj.getDuration();
			musicOffset = musicObj.getStartTime();
			String symLink = Common.WORKING_DIR + "/audio." + musicObj.getFileExt();
			SHExecutor sh = new SHExecutor();
			sh.execute(new String[]{"ln", "-s", musicPath, symLink});
			File lnk = new File(symLink);
			Log.d("VideoBuilder4", "genConfigFile: music link created=" + lnk.exists());
			if (lnk.exists()){
				musicPath = symLink;
			}
			
		}
		
		String finalVideoPath = outPath;
		mVOpts = p.getVideoOptions();
		
		String wmn = (watermarkPath != null) ? watermarkPath : "watermark.png";
		String wmp = Common.initBinDir(mContext) + "/" + wmn;
				
		File wm = new File(wmp);
		File nwm = new File(Common.initBinDir(mContext), "invisible.png");
		if (!wm.exists()) {
			Utils.extractAssests(mContext, wmn, wm.getAbsolutePath(), false);
		}
		if (!nwm.exists()) {
			Utils.extractAssests(mContext, "invisible.png", nwm.getAbsolutePath(), false);
		}
		boolean hasWM = (hasWatermark == null) ? hasWaterMark() : hasWatermark;
		if (hasWM){
			watermarkPath = wm.getAbsolutePath();
		} else {
			watermarkPath = nwm.getAbsolutePath();
		}
		// Whole seconds, truncated: 15999 ms gives 15.
		int vDuration = ((int) lDur) / 1000;
		
		int vw = videoWidth > 0? videoWidth : mVOpts.width;
		int vh = videoHeight > 0? videoHeight : mVOpts.height;
		// A fresh builder on every call, so the subtitle file holds only the draft's title
		// entries; text is sized to a tenth of the height, e.g. 72 at 720.
		sb = new SubtitleBuilder(vw, vh);
		
		File font = new File(mContext.getDir("font", Context.MODE_PRIVATE), "aitfont.ttf");
		if (!font.exists()){
			Utils.extractAssests(mContext, "font/DroidSans-Bold.ttf", font.getAbsolutePath(), false);
		}
		String subFile = Common.WORKING_DIR + "/subs.ass";
		if (mDraft.getVideoTitle() != null && mDraft.getVideoTitle().length() > 0){
			sb.addText(mDraft.getVideoTitle(), vw/2, vh/2, 0, 
					(vDuration >= 15) ? 3000 : 1000, 
					0xddffffff, vh/10);
			sb.addText(mDraft.getVideoTitle(), vw/2, vh/2, lDur - ((vDuration >= 15) ? 3000 : 1000), 
					lDur, 0xddffffff, vh/10);
		}
		
		sb.generateSubFile(subFile);
		
		StringBuilder builder = new StringBuilder();
		
		// A non-zero videoHeight writes "conf-preview", so a preview config does not overwrite the
		// export config.
		File conf = new File(Common.WORKING_DIR + "/conf" +(videoHeight == 0? "" : "-preview"));
		String[] prefixCountAndLens = correctImages();
		String imagePrefix = prefixCountAndLens[0];
		String ext = prefixCountAndLens[1];
		int imageCount = Integer.valueOf(prefixCountAndLens[2]);
		String imageLengths = prefixCountAndLens[3];
		
		builder.append(imagePrefix + "\n"); //0
		builder.append(watermarkPath + "\n"); //1
		builder.append(mDraft.getColorFilterId() + "\n"); //2
		builder.append(ext + "\n"); //3
		String transitionId = String.valueOf(mDraft.getTransitionId());
		// For a full export, when there are at least 25 images per second of video (375 for 15 s),
		// the transition id is replaced with -3.
		if (imageCount >= vDuration * 25 && videoHeight == 0) {
			transitionId = "-3";
		}
		builder.append(transitionId + "\n");  //4
		builder.append(vDuration + "\n");  //5
		builder.append(subFile+"\n"); //6
		builder.append(imageCount+"\n"); //7
		builder.append(musicPath+"\n"); //8
		builder.append(musicDuration+"\n"); //9
		builder.append(musicSampleRate+"\n"); //10
		builder.append(musicOffset+"\n"); //11
		builder.append(finalVideoPath + "\n"); //12
		
		// The seed is regenerated on the draft only when asked, so repeated calls otherwise write
		// the same seed.
		if (newRandomSeed){
			mDraft.genRandomSeed();
		}
		long randSeed = mDraft.getRandomSeed();
		builder.append(randSeed + "\n"); //13
		Log.d("VideoBuilder4", "rand seed (" + (newRandomSeed ? "preview" : "gen") + "): " + randSeed);
		String lens = imageLengths;
		builder.append(lens + "\n"); //14
		
		// The file holds fifteen lines, indexed 0–14 as noted above; the order must match what the
		// binary reads.
		boolean written = Utils.writeFile(conf, builder.toString());
		
		if (written) 
			return conf.getAbsolutePath();
		return null;
	}
}
