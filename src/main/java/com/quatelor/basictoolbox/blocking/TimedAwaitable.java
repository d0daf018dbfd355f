/*
 * Becomes ready a fixed delay after each release: a new background thread sleeps for the given
 * milliseconds and then reports the process as ended.
 */
package com.quatelor.basictoolbox.blocking;

public class TimedAwaitable extends AbstractAwaitable {

	private final long _sleepMillis;

	public TimedAwaitable(long sleepMillis, boolean readyInitially) {
		super(readyInitially ? CommandedState.READY : CommandedState.NOT_READY,
				readyInitially ? ProcessState.NOT_RUNNING : ProcessState.RUNNING);

		_sleepMillis = sleepMillis;

		// Starting not ready makes the delay begin at construction.
		if (!readyInitially) {
			startProcess();
		}

	}

	@Override
	protected void startProcess() {

		// Launch new thread to sleep asynchronously
		new Thread(new Runnable() {

			/**
			 * {@inheritDoc}
			 * </br>
			 * <i>Sleep and set state to ready</i>
			 */
			@Override
			public void run() {
				try {
					Thread.sleep(_sleepMillis);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				} finally {
					// Runs even when the sleep is interrupted, so waiting threads still see the
					// process end.
					processEnded();
				}
			}
		}).start();

	}

	@Override
	public String toString() {
		return "TimedAwaitable [_sleepMillis=" + _sleepMillis + "]";
	}

}
