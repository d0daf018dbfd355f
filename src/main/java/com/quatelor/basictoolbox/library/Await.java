/*
 * Blocks until an awaitable built from the given frame becomes ready or a timeout in milliseconds
 * runs out, and returns READY or TIMEOUT. Both inputs are used by run, so both must be set before
 * it runs.
 */
package com.quatelor.basictoolbox.library;

import com.quatelor.appframework.ApplicationBlock;
import com.quatelor.appframework.BlockIcon;
import com.quatelor.appframework.Icon;
import com.quatelor.appframework.Input;
import com.quatelor.basictoolbox.blocking.Awaitables;
import com.quatelor.basictoolbox.blocking.IAwaitable;
import com.quatelor.basictoolbox.util.TaskLoggers;
import com.quatelor.roboticsAPI.applicationModel.tasks.UseRoboticsAPIContext;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.task.ITaskLogger;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

@Icon(id = BlockIcon.WAIT)
@UseRoboticsAPIContext
public class Await extends ApplicationBlock<Await.Result> {
	
	public static enum Result {
		READY, TIMEOUT
	}
	private final ITaskLogger _logger;
	private IAwaitable _awaitable;
	/**
	 * Timeout in milliseconds; a negative value is logged as waiting indefinitely and is passed on
	 * to the awaitable as it is.
	 */
	private long _time;
	
	@Inject
	public Await(ITaskLogger logger) {
		this._logger = TaskLoggers.newWithPrefix(Await.class.getSimpleName(), logger);
	}
	
	@Input
	public void setAwaitableObject(ObjectFrame awaitableObjectFrame) {
		this._awaitable = Awaitables.of(awaitableObjectFrame);
		this._logger.fine(awaitableObjectFrame.getName() + " set as IAwaitable.");
	}
	
	@Input
	public void setTime(Integer time) {
		// Unboxing the Integer means a null input throws NullPointerException.
		this._time = time;
	}

	@Override
	public Result run() throws Exception {
		String duration = this._time < 0 ? "indefinitely" : "up to " + this._time + " milliseconds";
		this._logger.info("Waiting " + duration + " for awaitable to become ready: " + this._awaitable);
		
		boolean ready = this._awaitable.await(this._time, TimeUnit.MILLISECONDS);

		this._logger.info(ready ? "Awaitable is now ready." : "Timed out waiting.");
		
		// TIMEOUT only when the awaitable's await returned false.
		return ready ? Result.READY: Result.TIMEOUT;
	}

}
