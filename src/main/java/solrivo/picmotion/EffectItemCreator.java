/*
 * Rebuilds an EffectItem from a Parcel through its Parcel constructor, and allocates typed arrays
 * when Parcelable values are unpacked.
 */
package solrivo.picmotion;

import android.os.Parcel;
import android.os.Parcelable;

final class EffectItemCreator implements Parcelable.Creator<EffectItem> {

	@Override
	public EffectItem createFromParcel(Parcel source) {
		return new EffectItem(source);
	}

	@Override
	public EffectItem[] newArray(int size) {
		return new EffectItem[size];
	}

}
