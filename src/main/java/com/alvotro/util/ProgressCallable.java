/*
 * A task that returns a result, receiving a listener through which it reports progress.
 */
package com.alvotro.util;

public interface ProgressCallable<T> {
	
	T call(IProgressListener progress) throws Exception;

}
