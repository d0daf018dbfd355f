/*
 * Places the workpiece held by the gripper into a receiver without force sensing.
 * setWorkpieceReceiver must run before run, because run reads the receiver it stores. run checks
 * that the receiver has space and moves PTP to its pre-position. It then moves linearly to the
 * grip position, checking the gripper state once that motion starts, and after the motion ends
 * releases the workpiece and hands it to the receiver. Last it retreats to the pre-position and
 * then to the receiver's entry point. _tcp, _gripper, _jointVelocity and _blendingDistance come
 * from the inherited block.
 */
package com.quatelor.basictoolbox.library;

import com.quatelor.appframework.BlockIcon;
import com.quatelor.appframework.IChecker;
import com.quatelor.appframework.Icon;
import com.quatelor.appframework.Input;
import com.quatelor.basictoolbox.abstractBlock.AbstractMotionBlockWithGripper;
import com.quatelor.basictoolbox.container.IHandlingObject;
import com.quatelor.basictoolbox.container.IReceiver;
import com.quatelor.basictoolbox.gripper.HandlingGripperState;
import com.quatelor.basictoolbox.gripper.IHandlingGripper;
import com.quatelor.basictoolbox.util.DefaultValues;
import com.quatelor.basictoolbox.util.MotionSynchronizer;
import com.quatelor.basictoolbox.util.SceneGraphUtil;
import com.quatelor.basictoolbox.util.TaskLoggers;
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
 * Place object without using force sensing. 
 */
@UseRoboticsAPIContext
@Icon(id=BlockIcon.PLACE)
public class Place extends AbstractMotionBlockWithGripper<Place.Result> {

	/**
	 * Logger whose messages carry this class's simple name as prefix.
	 */
	private final ITaskLogger _logger;

	public enum Result {
		OK,
		NOK
	}

	/**
	 * Stays null until setWorkpieceReceiver succeeds.
	 */
	private IReceiver _receiver;
	
	@Inject
	public Place(final ITaskLogger logger) {
		_logger = TaskLoggers.newWithPrefix(Place.class.getSimpleName(), logger);
	}

	/**
	 * Set workpiece receiver to process.
	 * 
	 * @param receiverBaseFrame produced by a receiver block as
	 * output.
	 */
	@Input
	public void setWorkpieceReceiver(ObjectFrame receiverBaseFrame){
		// A frame with no parent is rejected before the scene graph lookup, with the same message
		// as a failed lookup.
		if(receiverBaseFrame.getParent()==null){
			throw new RuntimeException("Workpiece receiver not found at: " 
					+receiverBaseFrame.getPath() + ". Please check if attached to a parent frame.");
		}
		// The lookup is keyed by the frame's path string; the object found must implement
		// IReceiver, otherwise an exception is thrown.
		IHandlingObject handlingObject = SceneGraphUtil.findHandlingObjectById(receiverBaseFrame.getPath());
		if(handlingObject!=null && handlingObject instanceof IReceiver){
			_receiver = (IReceiver)handlingObject;
		}else{
			throw new RuntimeException("Workpiece receiver not found at: "
					+ receiverBaseFrame.getPath() + ". Please check if attached to a parent frame.");
		}
		
		_logger.fine(receiverBaseFrame.getName() + " set as receiver.");
	}
	
	@Override
	public void checkPreconditions(IChecker checker) {
	}

	/**
	 * Run method of Place routine.
	 */
	@Override
	public Result run() throws Exception {
		_logger.fine("one dimensional place using workpiece receiver started.");
	
		// Read before any motion because the gripper's workpiece is cleared after release, while
		// the same object is still needed to detach it and hand it to the receiver.
		final Workpiece currentWorkpiece = _gripper.getWorkpiece();
		
		// Checked before the first motion, so a full receiver stops the block without moving the
		// robot.
		if(_receiver.isFull()){
			_logger.error("There must be space left to place the workpiece.");
			throw new RuntimeException("There must be space left to place the workpiece.");
		}
		
		// One copy is reused as target for the approach and for the retreat, so both go to the
		// same pose.
		Frame prePos = _receiver.getPlacePrePos().copyWithRedundancy();
		
		// move to pre-position with PTP
		_tcp.moveAsync(BasicMotions.ptp(prePos).setBlendingCart(DefaultValues.DEFAULT_CARTESIAN_PROCESS_BLENDING)
				.setJointVelocityRel(_jointVelocity));
		
		_logger.fine("receiver pre-position " + _receiver.getPlacePrePos() + " reached.");
		
		// synchronize Motion
		_logger.fine("Place workpiece process started.");
		// ReferenceType.START with offset 0 fires as soon as the linear motion begins;
		// waitForMotion blocks until then, so the gripper check runs while the robot is already
		// heading for the grip position.
		final MotionSynchronizer motionSynchronizer = new MotionSynchronizer(
				ReferenceType.START, 0); /* Trigger immediately */

		IMotionContainer motionContainer = _tcp.moveAsync(BasicMotions
				.lin(_receiver.getPlaceGripPos()).setCartVelocity(DefaultValues.DEFAULT_CARTESIAN_PROCESS_VELOCITY)
				.triggerWhen(motionSynchronizer.getCondition(), motionSynchronizer));
		
		// wait until Trigger fires
		motionSynchronizer.waitForMotion();

		// check if gripper has an item, if not cancel motion
		if(_gripper.getGripperState() != HandlingGripperState.GRIPPED_ITEM){
			// The running linear motion is cancelled before throwing, so it stops instead of
			// reaching the grip position with no item.
			motionContainer.cancel();
			_logger.error("Gripper has to have an item gripped. Stopping motion.");
			throw new RuntimeException("Gripper has to have an item gripped. Stopping motion.");
		}else{
			_logger.fine("Gripper state and container checks passed successfully.");
		}
		
		// wait until Motion is really done
		motionContainer.await();
		
		// Only after the release is confirmed is the workpiece detached, cleared from the gripper
		// and added to the receiver at its root frame.
		if(releaseWorkpiece(_gripper)){
			currentWorkpiece.detach();
			_gripper.setWorkpiece(null);
			// add workpiece to receiver
			_receiver.addWorkpiece(currentWorkpiece, currentWorkpiece.getRootFrame());
			_logger.fine("Workpiece removed from gripper and attached to container.");
		}else{
			return Result.NOK;
		}
		
		// Asynchronous with default blending, so the entry-point motion below can blend into this
		// retreat.
		_tcp.moveAsync(BasicMotions
				.lin(prePos).setCartVelocity(DefaultValues.DEFAULT_CARTESIAN_PROCESS_VELOCITY)
				.setBlendingCart(DefaultValues.DEFAULT_CARTESIAN_PROCESS_BLENDING));
		
		_logger.fine("pre-position frame frame reached.");
		
		// A blending distance of 0 makes the block wait for the entry-point PTP to finish; any
		// other value commands it asynchronously with that blending distance, so run returns while
		// the robot still moves.
		if(_blendingDistance==0){
			_logger.fine("Commanding synchronous motion to: " + _receiver.getPlaceEntryPoint().getPath());
			_tcp.move(BasicMotions.ptp(_receiver.getPlaceEntryPoint()).setJointVelocityRel(_jointVelocity));
			_logger.fine("Receiver entry point " + _receiver.getPlaceEntryPoint() + " reached.");
		}else{
			_logger.fine("Commanding asynchronous blended motion to: " + _receiver.getPlaceEntryPoint().getPath());
			_tcp.moveAsync(BasicMotions.ptp(_receiver.getPlaceEntryPoint()).
					setBlendingCart(_blendingDistance).setJointVelocityRel(_jointVelocity));
		}
		
		return Result.OK;
	}
	
	/**
	 * Release workpiece from gripper.
	 * 
	 * @param gripper gripper to operate on
	 * @return whether workpiece could be released
	 */
	private boolean releaseWorkpiece(IHandlingGripper gripper){
		_logger.fine("Place workpiece process started.");
		// release an item async
		gripper.releaseAsync();
		_logger.fine("Release commanded.");
		// Returns true once RELEASED is reached; otherwise it logs and throws, so callers get
		// either true or an exception.
		if(gripper.waitForGripperState(HandlingGripperState.RELEASED)){
			_logger.fine("Grip state " + HandlingGripperState.RELEASED
					+ "reached.");
			_logger.fine("Item placed.");
			
			return true;
		}else{
			_logger.error("Could not release, please check gripper. Stopping Robot.");
			throw new RuntimeException("Could not release, please check gripper. Stopping Robot.");
		}
	}
}
