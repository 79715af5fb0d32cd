package solrivo.picmotion;

import android.os.Handler;
import android.os.Message;

/**
 * what 1 finishes the task with the first value, what 2 posts progress with all values, and other
 * codes are ignored.
 */
class InternalHandler extends Handler {
	public void handleMessage(Message msg) {
		@SuppressWarnings("unchecked")
		TaskResult<Object> result = (TaskResult<Object>) msg.obj;
		switch (msg.what) {
		// Post result
		case 1:
			result.executor.finish(result.data[0]);
			break;
		// Post progress
		case 2:
			result.executor.onProgressUpdate(result.data);
			break;
			default:
				break;
		}
	}
}
