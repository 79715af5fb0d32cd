package solrivo.picmotion;

/**
 * Preview data arrives through onNativePreviewEvent, and onNativePreviewFinish reports the final
 * result.
 */
public interface NativePreviewCallback {
    public void onNativePreviewEvent(byte[] data, int arg1, int arg2);
    public void onNativePreviewFinish(int result);
}
