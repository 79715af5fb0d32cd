/*
 * Parcelable creator that rebuilds VideoDraft objects from a Parcel and makes typed VideoDraft
 * arrays, with the untyped interface methods forwarding to the typed ones.
 */
package solrivo.picmotion.data;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoDraftCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return newVideoDraft(parcel);
    }

    public VideoDraft newVideoDraft(Parcel parcel) {
        return new VideoDraft(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newVideoDraftArray(i);
    }

    public VideoDraft[] newVideoDraftArray(int i) {
        return new VideoDraft[i];
    }
}
