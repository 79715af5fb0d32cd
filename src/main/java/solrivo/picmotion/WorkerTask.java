/*
 * A Callable that holds a params array for its subclasses to read.
 */
package solrivo.picmotion;

import java.util.concurrent.Callable;

abstract class WorkerTask<Params, Result> implements Callable<Result> {
	Params[] params;
}
