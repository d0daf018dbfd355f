package com.quatelor.basictoolbox.blocking;

import com.quatelor.common.ThreadInterruptedException;

import java.util.concurrent.TimeUnit;

/**
 * await blocks until the run started by release has ended; release itself never blocks.
 */
public interface IAwaitable {

	/**
	 * Await the requested time or until the state is met.
	 * 
	 * @param time Maximum time to wait. For no time limit use any negative value. Should be set to 0 to
	 *            return immediately without sleeping.
	 * @param unit {@link TimeUnit} of <code>time</code>.
	 * @return <code>true</code> if the state was met before the timeout.
	 * @throws ThreadInterruptedException Thrown if thread was interrupted during wait.
	 */
	boolean await(long time, TimeUnit unit) throws ThreadInterruptedException;

	/** Command {@link IAwaitable}, does not wait, waits only on {@link #await(long, TimeUnit)} */
	void release();

}
