/*
 * Reads and writes a few app settings in the private shared-preferences file named prefs, and
 * supplies video and audio encoding options. The option objects are rebuilt from fixed defaults on
 * every call and are never read from storage. Sent invites are kept as one string of ids joined by
 * comma and space, AES-encrypted with the padded device id. addInvites reads that list through
 * getSentInvites, merges in new ids and writes it back.
 */
package solrivo.picmotion.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import solrivo.picmotion.cache.DeviceUtils;

public class Prefs {

	public static class VideoOpts {
		public static final float DEFAULT_VIDEO_BITRATE = 2048;
		public static final float DEFAULT_VIDEO_BUFFSIZE = 800;
		public static final int DEFAULT_WATERMARK_HEIGHT = 64;

		public static final int DEFAULT_VIDEO_FPS = 30;
		public static final int DEFAULT_VIDEO_WIDTH = 640;
		public static final int DEFAULT_VIDEO_HEIGHT = 640;

		public int frameRate = 30;
		public float bitRate = DEFAULT_VIDEO_BITRATE;
		public float bufferSize = DEFAULT_VIDEO_BUFFSIZE;
		public String codec = "libx264";
		public int width = DEFAULT_VIDEO_WIDTH;
		public int height = DEFAULT_VIDEO_HEIGHT;
		public int watermarkHeight = DEFAULT_WATERMARK_HEIGHT;

	}

	public static class AudioOpts {
		public static final int MAX_AUDIO_BITRATE = 128;
		public static final int DEFAULT_AUDIO_BITRATE = 128;
		public static final int DEFAULT_RECORD_AUDIO_BITRATE = 17;
		public static final long DEFAULT_AUDIO_FADE_LENGTH = 5000l;

		public int bitRate = DEFAULT_AUDIO_BITRATE;
		public String codec = "aac";
		public boolean isExpirementCodec = true;
		public long fadeLength = DEFAULT_AUDIO_FADE_LENGTH;
	}

	SharedPreferences mP;
	private String mPaddedUid;

	public Prefs(Context context) {
		mP = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		mPaddedUid = DeviceUtils.getPaddedDeviceId(context);
	}

	/**
	 * Each call returns a fresh object holding the defaults, so changes a caller makes to its
	 * fields are not saved and no other caller sees them.
	 */
	public VideoOpts getVideoOptions() {
		return new VideoOpts();
	}

	public AudioOpts getAudioOptions() {
		return new AudioOpts();
	}

	public long getMaxVideoLength() {
		// Falls back to 15 * 1000 = 15000 ms, or 15 seconds, when nothing is stored.
		return mP.getLong("max_length", 15 * 1000l);
	}

	public void setMaxVideoLength(long maxLength) {
		SharedPreferences.Editor ed = mP.edit();
		ed.putLong("max_length", maxLength);
		ed.commit();
	}
	
	

	public boolean shouldShowEditImageTips() {
		return mP.getBoolean("shouldShowEditImageTips", true);
	}

	public void setShowEditImageTips(boolean show) {
		mP.edit().putBoolean("shouldShowEditImageTips", show).commit();
	}

	public void setBinVer(int ver) {
		mP.edit().putInt("binVer", ver).commit();
	}

	public int getBinVer() {
		// Returns -1 when no version has been stored.
		return mP.getInt("binVer", -1);
	}

	public int getInviteCount() {
		int ret = 0;
		ArrayList<String> invites = getSentInvites();
		if (invites != null) {
			ret = invites.size();
		}
		return ret;
	}

	public ArrayList<String> getSentInvites() {
		// A missing value here, or a null result from decryption, makes the method return null;
		// getInviteCount turns that into 0.
		String hash = mP.getString("ivch", null);
		ArrayList<String> ret = null;
		if (hash != null) {
			String decrypted = DeviceUtils.decryptAes(hash, mPaddedUid);
			if (decrypted != null) {
				ret = new ArrayList<String>();
				try {
					// Trimmed text "a, b" splits into the ids a and b.
					String[] ids = decrypted.trim().split(", ");
					List<String> hasList = Arrays.asList(ids);
					ret = new ArrayList<String>(hasList);
				} catch (Exception e) {
					e.printStackTrace();
					// oh well, something went bad.
				}
			}
		}
		return ret;
	}

	public void addInvites(ArrayList<String> friendIds) {
		ArrayList<String> invites = getSentInvites();
		String invitesText = "";
		if (invites != null) {
			if (invites.size() > 0) {
				for (String invite : invites) {
					invitesText += ", " + invite;
				}
			}
		}
		if (friendIds != null) {
			for (String friendId : friendIds) {
				// Ids already stored are skipped, but repeats inside friendIds itself are each
				// appended. Example: stored a, b plus new b, c builds ", a, b, c", which is cut
				// below to "a, b, c".
				if (invites != null) {
					if (invites.contains(friendId)) {
						continue;
					}
				}
				invitesText += ", " + friendId;
			}
		}

		if (invitesText.length() > 0) {
			if (invitesText.startsWith(", ")) {
				invitesText = invitesText.substring(2);
			}
		}
		String hashed = DeviceUtils.encryptAes(invitesText, mPaddedUid);
		mP.edit().putString("ivch", hashed).commit();

	}

}
