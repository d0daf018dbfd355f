/*
 * Holds the robot in place under Cartesian impedance control for a short interval so that external
 * forces on the tool can ease, then reports whether it relaxed. run reads the movable frame's pose
 * and starts a data recording. It then commands a 600 ms position hold with a 300 ms ramp and
 * stops recording even if the motion throws. Afterwards it rereads the pose and the external force
 * on that frame. The result is RELAXED only when the force magnitude is below 10 and the frame has
 * drifted less than the inaccuracy input.
 */
package com.quatelor.basictoolbox.library;

import com.quatelor.appframework.ApplicationBlock;
import com.quatelor.appframework.BlockIcon;
import com.quatelor.appframework.IChecker;
import com.quatelor.appframework.Icon;
import com.quatelor.appframework.Input;
import com.quatelor.basictoolbox.util.DataRecorderFactory;
import com.quatelor.basictoolbox.util.Status;
import com.quatelor.basictoolbox.util.TaskLoggers;
import com.quatelor.basictoolbox.util.ToolboxDataRecorder;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.motionModel.BasicMotions;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.CartesianImpedanceControlMode;
import com.quatelor.task.ITaskLogger;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

@Icon(id = BlockIcon.MOVE)
public class CartesianRelaxation extends ApplicationBlock<CartesianRelaxation.Result> {

	/**
	 * NOTRELAXED covers both too much residual force and too much drift; the info log says which
	 * of the two caused it.
	 */
	public static enum Result {
		RELAXED, NOTRELAXED
	}

	@Inject
	private LBR _lbr;

	@Inject
	private DataRecorderFactory _recorderFactory;

	private ITaskLogger _logger;
	private Status _dataRecorderStatus;
	private ToolboxDataRecorder _recorder;

	/**
	 * Set only through setInaccuracy, which keeps it strictly positive; it must be set before run
	 * because isInDistanceRange unboxes it for the comparison.
	 */
	private Double _inaccuracy;
	private ObjectFrame _movableFrame;

	private static final long TIMEOUT = 600;
	private static final long RAMPING_TIME = 300;
	/**
	 * Exclusive upper bound on the magnitude of the external force vector, in the units returned
	 * by getExternalForceTorque.
	 */
	private static final double FORCE_LIMIT = 10.0;

	@Inject
	public CartesianRelaxation(ITaskLogger logger) {
		_logger = TaskLoggers.newWithPrefix(this.getClass().getSimpleName(), logger);
	}

	@Override
	public void checkPreconditions(IChecker checker) throws Exception {
		super.checkPreconditions(checker);
		// The movable frame must be fixed relative to the flange, because run measures pose and
		// force on this frame while the robot holds its own position.
		checker.check(_movableFrame.hasStaticPathTo(_lbr.getFlange()),
				"Movable frame should be attached to the robot.");
	}

	@Override
	public Result run() throws Exception {
		_logger.fine("CartesianRelaxation block starts.");

		// Start pose, the reference for the drift check after the hold.
		Frame initialFrame = _lbr.getCurrentCartesianPosition(_movableFrame);
		_logger.fine("Initial frame (World Coordinate): " + initialFrame.toStringInWorld());

		_recorder = _recorderFactory.getInstance(_dataRecorderStatus, this.getClass().getSimpleName(), _movableFrame,
				World.Current.getRootFrame());
		// The factory receives the DataRecording status, and recording is started before the hold
		// so the whole hold falls inside it.
		_recorder.enable();
		_recorder.startRecording();

		try {
			// move blocks while the hold runs, and the finally block stops recording whether the
			// motion ends normally or throws.
			_lbr.move(BasicMotions
					.positionHold(new CartesianImpedanceControlMode(), TIMEOUT, TimeUnit.MILLISECONDS).setWaitForStop(false)
					.setRampTime(RAMPING_TIME, TimeUnit.MILLISECONDS));
		} finally {
			_recorder.stopRecording();
		}

		Frame currentFrame = _lbr.getCurrentCartesianPosition(_movableFrame);
		_logger.fine("Stop frame (World Coordinate): " + currentFrame.toStringInWorld());
		_logger.fine("Distance between stop frame and target frame: " + currentFrame.distanceTo(initialFrame));

		// Only the force part of the measurement is checked; torque is ignored.
		Vector currentForceVector = _lbr.getExternalForceTorque(_movableFrame).getForce();

		if (isInForceRange(currentForceVector)) {
			if (isInDistanceRange(initialFrame, currentFrame)) {
				return Result.RELAXED;
			} else {
				_logger.info("Tool TCP deviate out of inaccuracy range during relaxation.");
			}
		} else {
			_logger.info("Force not fully relaxed beneath force limit.");
		}
		return Result.NOTRELAXED;
	}

	/**
	 * check if the current force value of the specific frame is less than the
	 * force limit
	 * 
	 * @param forceVector
	 *            current force value
	 * @return force less than the limit, return true, else return false
	 */
	private boolean isInForceRange(Vector forceVector) {
		// Each component is only logged; the decision uses the Euclidean norm with a strict bound,
		// so components (6, 8, 0) give exactly 10, which is not below FORCE_LIMIT, and the result
		// is false.
		String forceMessage = String.format("The force is:[X=%s, Y=%s, Z=%s]", MathUtils.format(forceVector.getX()),
				MathUtils.format(forceVector.getY()), MathUtils.format(forceVector.getZ()));
		_logger.fine(forceMessage);
		// calculate all the force in three dimensions
		if (Math.sqrt(forceVector.getX() * forceVector.getX() + forceVector.getY() * forceVector.getY()
				+ forceVector.getZ() * forceVector.getZ()) < FORCE_LIMIT) {
			return true;
		}
		return false;
	}

	/**
	 * check if the difference of the position between destined frame and
	 * measured frame is in the range of inaccuracy
	 * 
	 * @param frameA
	 *            destined frame
	 * @param frameB
	 *            measured frame
	 * @return distance between two frames less than the inaccuracy, return
	 *         true, else return false
	 */
	private boolean isInDistanceRange(Frame frameA, Frame frameB) {
		// The per-axis deviations are only logged; the decision uses frameB.distanceTo(frameA),
		// which must be strictly below _inaccuracy.
		String distanceMessage = String.format("The position deviation is:[X=%s, Y=%s, Z=%s]",
				MathUtils.format(Math.abs(frameA.getX() - frameB.getX())),
				MathUtils.format(Math.abs(frameA.getY() - frameB.getY())),
				MathUtils.format(Math.abs(frameA.getZ() - frameB.getZ())));
		_logger.fine(distanceMessage);
		// measured frame still stays in the range of inaccuracy
		if (frameB.distanceTo(frameA) < _inaccuracy) {
			return true;
		}
		return false;
	}

	@Input
	public void setMovableFrame(ObjectFrame value) {
		_movableFrame = value;
		_logger.fine("Movable frame: " + _movableFrame.getPath());
		_logger.fine("Movable frame: " + _movableFrame.toString());
	}

	@Input
	public void setInaccuracy(Double value) {
		// Zero or negative values throw IllegalArgumentException; a null value throws
		// NullPointerException when it is unboxed for the comparison.
		if (value > 0) {
			_inaccuracy = value;
			_logger.fine("Inaccuracy: " + _inaccuracy);
		} else {
			throw new IllegalArgumentException("Inaccuracy must be greater than 0.");
		}
	}

	public Status getDataRecording() {
		return _dataRecorderStatus;
	}

	/**
	 * Defaults to DISABLED when the input is not given; the value is handed to the recorder
	 * factory in run.
	 */
	@Input(defaultValue = "DISABLED")
	public void setDataRecording(Status value) {
		_dataRecorderStatus = value;
		_logger.fine("DataRecording: " + _dataRecorderStatus);
	}
}
