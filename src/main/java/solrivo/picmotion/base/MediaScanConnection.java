/*
 * MediaScannerConnection that also carries one payload object. MainActivity.connectMediaScanner
 * sets it before each connect, so a screen receiving the callbacks can read it back.
 */
package solrivo.picmotion.base;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanConnection extends MediaScannerConnection {
	private Object payload;

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public MediaScanConnection(Context context,
			MediaScannerConnectionClient client) {
		super(context, client);
	}
}
