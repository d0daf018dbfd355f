package com.quatelor.basictoolbox.library;

import com.quatelor.appframework.BlockIcon;
import com.quatelor.appframework.IChecker;
import com.quatelor.appframework.Icon;
import com.quatelor.appframework.Input;
import com.quatelor.basictoolbox.abstractBlock.AbstractMotionBlockWithGripper;
import com.quatelor.basictoolbox.gripper.HandlingGripperState;
import com.quatelor.basictoolbox.gripper.IHandlingGripper;
import com.quatelor.basictoolbox.util.CollisionHandlerUtil;
import com.quatelor.basictoolbox.util.DefaultValues;
import com.quatelor.basictoolbox.util.MotionSynchronizer;
import com.quatelor.basictoolbox.util.TaskLoggers;
import com.quatelor.roboticsAPI.applicationModel.IApplicationData;
import com.quatelor.roboticsAPI.applicationModel.tasks.UseRoboticsAPIContext;
import com.quatelor.roboticsAPI.conditionModel.ReferenceType;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.Workpiece;
import com.quatelor.roboticsAPI.motionModel.BasicMotions;
import com.quatelor.roboticsAPI.motionModel.CartesianPTP;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.LIN;
import com.quatelor.task.ITaskLogger;

import javax.inject.Inject;

/**
 * Pickup from a standard position object.
 */
@UseRoboticsAPIContext
@Icon(id = BlockIcon.PICK)
public class PickSimple extends AbstractMotionBlockWithGripper<PickSimple.Result> {
	
	private final ITaskLogger _logger;

	public enum Result {
		OK,
		/**Could not grip workpiece.*/
		NOK
	}

	private ObjectFrame _pickFrame;
	private Workpiece _currentWorkpiece;
	private static final String APPROACH = "Approach";
	
	@Inject
	private  IApplicationData _appData;
	
	@Inject
	private CollisionHandlerUtil _collisionHandlerUtil;

	@Inject
	public PickSimple(final ITaskLogger logger) {
		_logger = TaskLoggers.newWithPrefix(
						PickSimple.class.getSimpleName(), logger);
	}

	/**
	 * Set the pick frame.
	 * There must be a child frame named according the constant APPROACH.
	 * 
	 * @param pickFrame frame to pick the workpiece at
	 */
	@Input
	public void setPickFrame(ObjectFrame pickFrame) {
		_pickFrame = pickFrame;
		// run reads this child again without a null check, so a pick frame lacking it is rejected
		// here rather than in the middle of a motion.
		if (_pickFrame.getChild(APPROACH) == null) {
			throw new IllegalArgumentException("No child frame '" + APPROACH
					+ "' is found at " + _pickFrame.getName() + ".");
		}
	}

	/**
	 * Setup workpiece from a template.<br></br>
	 * Please note that the workpiece template specified must be set
	 * for the project at: <b>Application data -><br></br>apps-><br></br><your_project-><br></br>IWorkpiece</b>
	 * 
	 * @param workpieceTemplateName template name
	 */
	@Input
	public void setWorkpiece(String workpieceTemplateName) {
		_currentWorkpiece = _appData.createFromTemplate(workpieceTemplateName);
	}

	@Override
	public void checkPreconditions(IChecker checker) {
	}

	/**
	 * Pick routine.
	 * First move asynch to Approach frame, then compute direct gripper move and move to pickFrame.
	 */
	@Override
	public Result run() throws Exception {
		
		_logger.fine("Simple pick started.");
		
		_collisionHandlerUtil.openAsync(_pickFrame);
		
		// move to approach frame with PTP
		final Frame approachFrame = _pickFrame.getChild(APPROACH)
				.copyWithRedundancy();

		// This is commanded asynchronously with blending, so the following LIN is queued behind it
		// and the robot does not stop at the approach frame.
		_tcp.moveAsync(BasicMotions.ptp(approachFrame)
				.setBlendingCart(DefaultValues.DEFAULT_CARTESIAN_PROCESS_BLENDING).setJointVelocityRel(_jointVelocity));

		// synchronize Motion
		_logger.fine("Pick workpiece process started.");
		// With offset 0 at START, waitForMotion returns as soon as the LIN to the pick frame
		// begins, so the gripper check below runs while the robot is already moving toward the
		// part.
		final MotionSynchronizer motionSynchronizer = new MotionSynchronizer(
				ReferenceType.START, 0); /* Trigger immediately */

		IMotionContainer motionContainer = _tcp.moveAsync(BasicMotions
				.lin(_pickFrame).setCartVelocity(DefaultValues.DEFAULT_CARTESIAN_PROCESS_VELOCITY)
				.triggerWhen(motionSynchronizer.getCondition(), motionSynchronizer));

		// wait until Trigger fires
		motionSynchronizer.waitForMotion();

		// check if gripper is released, if not cancel motion
		if (_gripper.getGripperState() != HandlingGripperState.RELEASED) {
			// The LIN is cancelled before throwing so the robot does not continue down to the pick
			// frame with a closed gripper.
			_logger.error("Gripper has to be released. Stopping motion.");
			motionContainer.cancel();
			throw new RuntimeException("Gripper has to be released. Stopping motion.");
		}
		_logger.fine("Gripper state check passed successfully.");

		// wait until Motion is really done
		motionContainer.await();

		_logger.fine("Pick frame " + _pickFrame + " reached.");

		// false means the grip failed and a release was confirmed. The workpiece is then not
		// attached, but the robot still retreats and NOK is returned.
		boolean success = gripWorkpiece(_gripper);
		if(success){
			_currentWorkpiece.attachTo(_tcp);
			_gripper.setWorkpiece(_currentWorkpiece);
			_logger.fine("Workpiece attached to gripper.");
		}
		
		// With zero blending, run returns only after the retreat finishes. Otherwise the retreat
		// is left running with blending so the next block's motion can blend into it.
		if(_blendingDistance==0){
			_logger.fine("Commanding synchronous motion to: " + _pickFrame.getChild(APPROACH));
			_tcp.move(BasicMotions.lin(approachFrame).setCartVelocity(DefaultValues.DEFAULT_CARTESIAN_PROCESS_VELOCITY));
			_logger.fine("Pre-position frame reached.");
		}else{
			_logger.fine("Commanding asynchronous blended motion to: " + _pickFrame.getChild(APPROACH));
			_tcp.moveAsync(BasicMotions.lin(approachFrame).setCartVelocity(DefaultValues.DEFAULT_CARTESIAN_PROCESS_VELOCITY)
					.setBlendingCart(_blendingDistance));
		}
		
		_collisionHandlerUtil.closeAsync();
		return success?Result.OK:Result.NOK;
	}

	/**
	 * Grip workpiece with gripper.
	 * 
	 * @param gripper the gripper to grip the workpiece with.
	 * @return whether the pick was successful
	 */
	private boolean gripWorkpiece(IHandlingGripper gripper) {
		
		_logger.fine("Grip workpiece process started.");
		boolean gripResult = false;

		// grip an item async
		gripper.gripAsync();
		_logger.fine("Grip commanded.");

		if (gripper.waitForGripperState(HandlingGripperState.GRIPPED_ITEM)) {
			_logger.info("Gripper state: " + gripper.getGripperState());
			gripResult = true;
			_logger.fine("Grip state "
					+ HandlingGripperState.GRIPPED_ITEM + "reached.");
		} else {
			_logger.error("Could not grip, please check gripper. Releasing and moving back without workpiece.");
			gripper.releaseAsync();
			
			if(gripper.waitForGripperState(HandlingGripperState.RELEASED)){
				// The gripper is known to be released, so moving back empty is allowed. A gripper
				// that reaches neither state stops the block instead.
				gripResult = false;
				_logger.error("No item picked.");
			}else{
				_logger.error("Could not grip nor release, please check gripper.");
				throw new RuntimeException("Could not release, please check gripper. Stopping Robot.");
			}
		}
		
		return gripResult;
	}
}
