/*
 * Pairs a task with values for InternalHandler: either one result or a set of progress values.
 */
package solrivo.picmotion;

class TaskResult<Data> {
	final AsyncTaskBase executor;
	final Data[] data;

	TaskResult(AsyncTaskBase executor, Data... data) {
		this.executor = executor;
		this.data = data;
	}
}
