package solrivo.picmotion;

import android.os.Handler;
import android.os.Message;

/**
 * MESSAGE_POST_RESULT finishes the task with the first value, MESSAGE_POST_PROGRESS posts progress
 * with all values, and other codes are ignored.
 */
class InternalHandler extends Handler {
	public void handleMessage(Message msg) {
		@SuppressWarnings("unchecked")
		TaskResult<Object> result = (TaskResult<Object>) msg.obj;
		switch (msg.what) {
		case AsyncTaskBase.MESSAGE_POST_RESULT:
			result.executor.finish(result.data[0]);
			break;
		case AsyncTaskBase.MESSAGE_POST_PROGRESS:
			result.executor.onProgressUpdate(result.data);
			break;
			default:
				break;
		}
	}
}
