/*
 * Parcelable creator for BgMusic: createFromParcel delegates to the BgMusic(Parcel) constructor,
 * and newArray allocates an empty typed array, each through a helper.
 */
package solrivo.picmotion.data;

import android.os.Parcel;
import android.os.Parcelable;

final class BgMusicCreator implements Parcelable.Creator<BgMusic> {
	public BgMusic readBgMusic(Parcel parcel) {
		return new BgMusic(parcel);
	}

	public BgMusic[] newBgMusicArray(int size) {
		return new BgMusic[size];
	}

	@Override
	public BgMusic createFromParcel(Parcel source) {
		return readBgMusic (source);	
	}

	@Override
	public BgMusic[] newArray(int size) {
		return newBgMusicArray (size);	
	}
}
