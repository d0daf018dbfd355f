/*
 * Moves the inherited TCP point-to-point to a destination frame at the inherited relative joint
 * velocity. A blending distance of 0.0 gives a blocking move. Any other value issues an
 * asynchronous move blended by that Cartesian distance, so the block returns before the robot
 * arrives.
 */
package com.quatelor.basictoolbox.library;

import com.quatelor.appframework.BlockIcon;
import com.quatelor.appframework.IChecker;
import com.quatelor.appframework.Icon;
import com.quatelor.appframework.Input;
import com.quatelor.basictoolbox.abstractBlock.AbstractMotionBlockWithBlending;
import com.quatelor.basictoolbox.util.TaskLoggers;
import com.quatelor.roboticsAPI.applicationModel.tasks.UseRoboticsAPIContext;
import com.quatelor.roboticsAPI.executionModel.CommandInvalidException;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.motionModel.BasicMotions;
import com.quatelor.task.ITaskLogger;

import javax.inject.Inject;

@UseRoboticsAPIContext
@Icon(id = BlockIcon.MOVE)
public class Move extends AbstractMotionBlockWithBlending<Move.Result> {
	public enum Result {
		OK
	}

	private final ITaskLogger _logger;
	private ObjectFrame _destinationFrame;

	@Inject
	public Move(ITaskLogger logger) {
		_logger = TaskLoggers.newWithPrefix(Move.class.getSimpleName(), logger);
	}

	@Input
	public void setDestinationFrame(ObjectFrame destinationFrame) {
		_destinationFrame = destinationFrame;
	}

	@Override
	public void checkPreconditions(IChecker checker) {
	}

	@Override
	public Result run() throws Exception {
		try {
			// Exact comparison with 0.0, so a blending distance such as 0.001 still takes the
			// asynchronous path.
			if (_blendingDistance == 0.0) {
				_logger.fine("Commanding synchronous motion to: " + _destinationFrame.getPath());
				_tcp.move(BasicMotions.ptp(_destinationFrame).setJointVelocityRel(_jointVelocity));
				_logger.fine("Moved to destination frame: " + _destinationFrame.getPath());
			} else {
				_logger.fine("Commanding asynchronous blended motion to: " + _destinationFrame.getPath());
				_tcp.moveAsync(BasicMotions.ptp(_destinationFrame).setBlendingCart(_blendingDistance)
						.setJointVelocityRel(_jointVelocity));
			}
		} catch (CommandInvalidException cie) {
			// An invalid command is logged as an unreachable destination and rethrown unchanged,
			// so the block ends with the exception instead of a result.
			_logger.error("Destination frame is out of working space.");
			throw cie;
		}
		return Result.OK;
	}
}
