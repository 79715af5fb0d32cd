/*
 * Per-thread record kept by BitmapManager. It holds whether the thread may decode, the options of
 * its current decode so cancelRequests can call requestCancelDecode, and the decoding flag that
 * cancelRequests waits on.
 */
package solrivo.picmotion.view.gallery;

import android.graphics.BitmapFactory;

class ThreadDecodeState {
    public DecodeState state;
    public BitmapFactory.Options options;
    public boolean decoding;

    ThreadDecodeState() {
        // New threads start allowed to decode.
        state = DecodeState.ALLOW;
    }

    @Override
    public String toString() {
        return "thread state = "
                + (state == DecodeState.CANCEL ? "Cancel" : state == DecodeState.ALLOW ? "Allow"
                        : "?")
                + ", options = " + options;
    }

}
