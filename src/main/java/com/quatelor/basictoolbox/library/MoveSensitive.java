/*
 * Drives the TCP on a linear path to a target frame at a given Cartesian velocity and breaks off
 * if a spatial force condition built from the stop-force input fires. Before the motion it reads
 * the start pose and sets up a recorder that a path trigger starts. The recorder is stopped in a
 * finally block however the motion ends. The result is NOTREACHED when the force condition fired
 * and REACHED otherwise, with a warning when CheckUtil finds the force reading doubtful.
 */
package com.quatelor.basictoolbox.library;

import com.quatelor.appframework.BlockIcon;
import com.quatelor.appframework.IChecker;
import com.quatelor.appframework.Icon;
import com.quatelor.appframework.Input;
import com.quatelor.basictoolbox.abstractBlock.AbstractMotionBlock;
import com.quatelor.basictoolbox.util.CheckUtil;
import com.quatelor.basictoolbox.util.DataRecorderFactory;
import com.quatelor.basictoolbox.util.FrameUtil;
import com.quatelor.basictoolbox.util.Status;
import com.quatelor.basictoolbox.util.TaskLoggers;
import com.quatelor.basictoolbox.util.ToolboxDataRecorder;
import com.quatelor.roboticsAPI.conditionModel.ForceCondition;
import com.quatelor.roboticsAPI.conditionModel.MotionPathCondition;
import com.quatelor.roboticsAPI.conditionModel.ReferenceType;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.motionModel.BasicMotions;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.task.ITaskLogger;

import javax.inject.Inject;

@Icon(id = BlockIcon.MOVE)
public class MoveSensitive extends AbstractMotionBlock<MoveSensitive.Result> {

	public static enum Result {
		REACHED, NOTREACHED
	}

	@Inject
	private LBR _lbr;

	private ITaskLogger _logger;

	@Inject
	private DataRecorderFactory _recorderFactory;

	private Double _velocity;
	private Double _stopForce;
	private Status _dataRecording;
	private ObjectFrame _targetFrame;

	private ToolboxDataRecorder _recorder;

	/**
	 * In milliseconds; used negated as the delay of the recorder start trigger, measured against
	 * the motion's destination.
	 */
	private final static long TIMEOUT = 30000;

	@Inject
	public MoveSensitive(ITaskLogger logger) {
		_logger = TaskLoggers.newWithPrefix(this.getClass().getSimpleName(), logger);
	}

	@Override
	public void checkPreconditions(IChecker checker) throws Exception {
		super.checkPreconditions(checker);
		// Both checks must pass: the TCP must be rigidly linked to the flange, and the target must
		// have been taught with the same TCP, as judged by FrameUtil.compareTCP.
		checker.check(_tcp.hasStaticPathTo(_lbr.getFlange()), "TCP should be attached to the robot.");
		checker.check(FrameUtil.compareTCP(_tcp, _targetFrame),
				"target frame has to be taught using the same TCP/movable frame which is used to execute this block.");
	}

	@Override
	public Result run() throws Exception {
		_logger.fine("MoveSensitive block starts.");

		Frame initialFrame = _lbr.getCurrentCartesianPosition(_tcp, World.Current.getRootFrame());
		_logger.fine("Initial frame (World Coordinate): " + initialFrame.toStringInWorld());

		_recorder = _recorderFactory.getInstance(_dataRecording, this.getClass().getSimpleName(), _tcp, _tcp,
				World.Current.getRootFrame());
		_recorder.enable();

		// The trigger is defined by a delay of -30000 ms relative to the destination, and its
		// action is the recorder's triggerStart, so recording is started by the trigger and not by
		// a direct call.
		MotionPathCondition startRecorderTrigger = MotionPathCondition.createFromDelay(ReferenceType.DEST,
				-TIMEOUT);
		ForceCondition obstacleDetectionCondition = ForceCondition.createSpatialForceCondition(_tcp, _stopForce);
		// Logs the force already present before moving, so it can be compared with the stop force.
		_logger.fine("Current force on TCP before motion start: "
				+ _lbr.getExternalForceTorque(_tcp).getForce().length());

		IMotionContainer container;
		try {
			container = _tcp.move(
					BasicMotions.lin(_targetFrame).setCartVelocity(_velocity).breakWhen(obstacleDetectionCondition)
							.triggerWhen(startRecorderTrigger, _recorder.triggerStart()));
		} finally {
			_recorder.stopRecording();
		}

		Frame stopFrame = _lbr.getCurrentCartesianPosition(_tcp, World.Current.getRootFrame());
		_logger.fine("Stop frame (World Coordinate): " + stopFrame);

		// hasFired separates a force stop from a normal arrival; the stop pose was read just
		// before, so it reflects where the robot halted.
		if (container.hasFired(obstacleDetectionCondition)) {
			if (!CheckUtil.checkForce(_lbr, obstacleDetectionCondition)) {
				_logger.warn(
						"The measured force is inaccurate near this singularity position. Please change the robot pose to avoid singularity.");
			}
			_logger.info("Force fired during the movement.");
			return Result.NOTREACHED;
		}

		_logger.fine("Reach the target frame.");
		return Result.REACHED;
	}

	@Input
	public void setVelocity(Double value) {
		if (value > 0) {
			_velocity = value;
			_logger.fine("Velocity: " + _velocity);
		} else {
			throw new IllegalArgumentException("Velocity must be greater than 0.");
		}
	}

	@Input(defaultValue = "5.0")
	public void setStopForce(Double value) {
		// Zero is accepted here, unlike velocity; negative values throw IllegalArgumentException,
		// and the default is 5.0.
		if (value >= 0) {
			_stopForce = value;
			_logger.fine("Stop force: " + _stopForce);
		} else {
			throw new IllegalArgumentException("Stop force must be greater than or equal to 0.");
		}
	}

	@Input
	public void setTargetFrame(ObjectFrame value) {
		_targetFrame = value;
		_logger.fine("Target frame: " + _targetFrame.getPath());
		_logger.fine("Target frame (World Coordinate): " + _targetFrame.toStringInWorld());
	}

	@Input(defaultValue = "DISABLED")
	public void setDataRecording(Status value) {
		_dataRecording = value;
		_logger.fine("DataRecording: " + _dataRecording);
	}
}
