/*
 * Callback for one event carrying two integers and a message.
 */
package solrivo.picmotion;

public interface NativeCallback {
	public void onNativeEvent(final int arg, final int result, final String message);
	
}
