/*
 * Describes one effect, either a filter or a transition, and carries it through a Parcel. The
 * parcel constructor reads the fields in the same order writeToParcel writes them, and the boolean
 * is stored as the int 1 or 0.
 */
package solrivo.picmotion;

import android.os.Parcel;
import android.os.Parcelable;

public class EffectItem implements Parcelable {
	public static Parcelable.Creator<EffectItem> CREATOR = new EffectItemCreator();

	public int id = -1001;
	public String name;
	public int sortOrder;
	public boolean isTransition = false;

	public EffectItem(int id, String name, int sortOrder, boolean isTransition) {
		this.id = id;
		this.name = name;
		this.sortOrder = sortOrder;
		this.isTransition = isTransition;
	}

	public EffectItem(Parcel source) {
		id = source.readInt();
		name = source.readString();
		sortOrder = source.readInt();
		isTransition = source.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && (o instanceof EffectItem)) {
			final EffectItem effectItem = (EffectItem) o;
			// Only id and kind are compared, so name and sortOrder are ignored; an item rebuilt
			// from just an id, as EffectViewPager.setSelectedFilter does, equals a fully filled
			// item with the same id and kind.
			result = (id == effectItem.id) && (isTransition == effectItem.isTransition);
		}
		return result;
	}

	@Override
	public String toString() {
		return (isTransition ? "trans" : "filter") + ": id=" + id + "; name=" + name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(sortOrder);
		dest.writeInt(isTransition ? 1 : 0);
	}

}
