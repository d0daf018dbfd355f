package com.quatelor.basictoolbox.blocking;

import com.quatelor.common.ThreadInterruptedException;

import java.util.concurrent.TimeUnit;

/**
 * Blocks await callers while an internal process runs; release() starts the next run. Both state
 * fields are guarded by this object's monitor.
 */
public abstract class AbstractAwaitable implements IAwaitable {

	/** Is the awaitable in NOT_READY state? */
	private CommandedState _commandedState;

	/** Is the internal work process running? */
	private ProcessState _processState;

	/**
	 * Intended to use by subclasses only.
	 * 
	 * @param commandedState Initial value for {@link #_commandedState}.
	 * @param processState Initial value for {@link #_processState}
	 */
	protected AbstractAwaitable(CommandedState commandedState, ProcessState processState) {
		if (commandedState == null) {
			throw new RuntimeException("commandedState is null");
		}
		if (processState == null) {
			throw new RuntimeException("processState is null");
		}
		// READY with a running process would make await return true at once while work is still in
		// progress.
		if (commandedState == CommandedState.READY && processState == ProcessState.RUNNING) {
			throw new IllegalArgumentException("Commanded state cannot be READY if process state is RUNNING");
		}

		_commandedState = commandedState;
		_processState = processState;
	}

	@Override
	public final synchronized boolean await(long time, TimeUnit unit) throws ThreadInterruptedException {

		// READY means the last run was already confirmed finished, so there is nothing to wait
		// for.
		if (_commandedState == CommandedState.READY) {
			// Never commanded to not ready, ignore
			return true;
		}

		// A negative time waits without limit. Only processEnded() or an interrupt ends the loop,
		// and the loop also absorbs spurious wakeups.
		if (time < 0) {
			// while NOT_READY (wait indefinitely)
			while (_processState == ProcessState.RUNNING) {
				waitUnchecked();
			}
		} else if (time > 0) {
			// Calculate deadline
			final long deadline = System.currentTimeMillis() + unit.toMillis(time);

			// Calculate remaining time for sleep
			long timeLeft = deadline - System.currentTimeMillis();

			// while NOT_READY and more than 0 ms left
			while (timeLeft > 0 && _processState == ProcessState.RUNNING) {
				// wait may return early on notify or a spurious wakeup, so the time left is
				// recomputed from the fixed deadline. The loop keeps timeLeft above 0 because
				// wait(0) would block without limit.
				waitUnchecked(timeLeft);

				// Calculate remaining time for sleep
				timeLeft = deadline - System.currentTimeMillis();
			}
		} // In case of zero waiting time: Just run through and check the process state

		// Check if we timed out
		boolean success = _processState == ProcessState.NOT_RUNNING;

		// Only an awaiting thread switches the commanded state back to READY; processEnded leaves
		// it NOT_READY.
		if (success) {
			// We're no longer processing, assume we're ready

			// Set commanded state to ready, too, and make sure everybody checks again as well, so we don't
			// have to wait for the task to end
			if (_commandedState != CommandedState.READY) {
				_commandedState = CommandedState.READY;
				// Wakes the other threads in await so they also see the finished state.
				notifyAll();
			}
		}

		return success;
	}

	/** Command awaitable to wait on next {@link IAwaitable#await(long, TimeUnit)}. */
	@Override
	public final void release() {
		// Only the state change is synchronized. startProcess runs after the lock is released, so
		// it does not block await or processEnded callers for as long as it takes.
		synchronized (this) {
			// A second release before the process was awaited does nothing, so at most one run is
			// started per cycle.
			if (_commandedState == CommandedState.NOT_READY) {
				// Already not ready: Nothing to set or do here.
				return;
			}

			// Otherwise: Just set to NOT_READY, so we wait on the next await
			_commandedState = CommandedState.NOT_READY;
			// Both states are set under the lock before startProcess, so an await right after
			// release already blocks.
			_processState = ProcessState.RUNNING;

			// Notify about state change.
			notifyAll();
		}

		// The next message from other threads will be awaited for.
		// Start an internal process that calls #processEnded when done.
		// This is called without holding the lock on this object.
		startProcess();
	}

	/**
	 * Starts the internal process. This can start a new thread if necessary, or spawn streaming process etc. Whenever the
	 * internal process has finished, {@link #processEnded()} is called from the same object.
	 * 
	 * <b>Note:</b> This method will be called without having the lock on this object obtained.
	 */
	protected abstract void startProcess();

	/** Has to be called from within the internal process. */
	protected final synchronized void processEnded() {
		// A second call for the same run throws.
		if (_processState != ProcessState.RUNNING) {
			throw new IllegalStateException("Process wasn't running.");
		}

		_processState = ProcessState.NOT_RUNNING;
		// _commandedState is changed by the awaiting thread

		// Notify about state change
		// NOTIFYALL: We must wake up all threads, so they re-evaluate _processState
		notifyAll();
	}

	/**
	 * Wait on this object and don't throw checked exceptions.
	 * 
	 * @throws ThreadInterruptedException Thrown if this thread is interrupted
	 */
	private void waitUnchecked() throws ThreadInterruptedException {
		try {
			wait();
		} catch (InterruptedException e) {
			// Situation like somebody called shutdown of the application -> pass it on
			ThreadInterruptedException.interruptAndThrow(e);
		}
	}

	/**
	 * Wait on this object and don't throw checked exceptions.
	 * 
	 * @param timeout The timeout parameter for the wait call.
	 * @throws ThreadInterruptedException Thrown if this thread is interrupted
	 */
	private void waitUnchecked(long timeout) throws ThreadInterruptedException {
		try {
			wait(timeout);
		} catch (InterruptedException e) {
			// Situation like somebody called shutdown of the application -> pass it on
			ThreadInterruptedException.interruptAndThrow(e);
		}
	}

	/** Is this awaitable ready according to the last received command? */
	protected static enum CommandedState {
		READY,

		NOT_READY;
	}

	/** Is the internal process currently running? */
	protected static enum ProcessState {
		RUNNING,

		NOT_RUNNING;
	}
}
