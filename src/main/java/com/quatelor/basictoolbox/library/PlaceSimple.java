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
 * Places a gripped workpiece at the place frame, approaching and leaving it
 * via the place frame's "Approach" child frame.
 *
 * @see AbstractMotionBlockWithGripper
 */
@UseRoboticsAPIContext
@Icon(id=BlockIcon.PLACE)
public class PlaceSimple extends AbstractMotionBlockWithGripper<PlaceSimple.Result> {
    /**
     * Holds the frame given to setPlaceFrame; run() reads it and its "Approach" child without a
     * null check, so the setter must run first.
     */
    private final ITaskLogger _logger;
    private ObjectFrame _placeFrame;

    /**
     * Holds the name of pre-position to the _placeFrame object.
     * This frame is a child of the _placeFrame.
     */
    private static final String PRE_POS_NAME = "Approach";

    @Inject
    private CollisionHandlerUtil _collisionHandlerUtil;

    public enum Result {
        OK, NOK
    }

    @Inject
    public PlaceSimple(ITaskLogger logger) {
        this._logger = TaskLoggers.newWithPrefix(PlaceSimple.class.getSimpleName(), logger);
    }

    @Input
    public void setPlaceFrame(ObjectFrame placeFrame) {
        this._placeFrame = placeFrame;
        // Rejects a place frame without an "Approach" child here, because run() reads that child
        // with no null check when computing both the approach and the retreat.
        if (_placeFrame.getChild(PRE_POS_NAME) == null) {
            throw new IllegalArgumentException(
                    "No child frame '" + PRE_POS_NAME + "' is found at " + _placeFrame.getName() + ".");
        }
    }

    @Override
    public void checkPreconditions(IChecker checker) {
        //nothing to check here
    }

    @Override
    public Result run() throws Exception {
        // Must come before the first moveAsync: openAsync only arms a listener for the next queued
        // motion, so the approach PTP is the motion that switches the collision handler on.
        _collisionHandlerUtil.openAsync(_placeFrame);

        // Read before the release, because the gripper's workpiece is set to null once the release
        // succeeds.
        Workpiece currentWorkpiece = _gripper.getWorkpiece();
        _logger.fine("Simple place started.");

        // Get a copy of pre-position and command it asynchronously.
        Frame prePos = _placeFrame.getChild(PRE_POS_NAME).copyWithRedundancy();
        // The same prePos is reused later as the retreat target, so approach and retreat use one
        // pose.
        CartesianPTP ptpToPrePos = BasicMotions.ptp(prePos).setBlendingCart(DefaultValues.DEFAULT_CARTESIAN_PROCESS_BLENDING);

        // Every executed motion can be modified before execution. You can
        // overwrite the defaults values. In this case, we set the relative
        // joint velocity of the motion.
        _tcp.moveAsync(ptpToPrePos.setJointVelocityRel(_jointVelocity));

        _logger.fine("Place workpiece process started.");

        // The synchronizer is triggered when the motion to the place frame starts.
        final MotionSynchronizer motionSync = new MotionSynchronizer(ReferenceType.START, 0);
        // Get place frame to move to and command it asynchronously.
        LIN linToPlaceFrame = BasicMotions.lin(_placeFrame).setCartVelocity(DefaultValues.DEFAULT_CARTESIAN_PROCESS_VELOCITY)
                .triggerWhen(motionSync.getCondition(), motionSync);
        // The LIN is queued behind the approach PTP; the synchronizer fires only when this LIN
        // starts, not when it is queued.
        final IMotionContainer motionContainer = _tcp.moveAsync(linToPlaceFrame);
        // The gripper check below therefore runs while the LIN to the place frame is already
        // moving, and a failed check can still cancel it.
        motionSync.waitForMotion(); // block execution until the motion to the place frame has started

        // do a sanity check
        if (_gripper.getGripperState() != HandlingGripperState.GRIPPED_ITEM) {
            _logger.error("Gripper has to have an item gripped. Stopping motion.");
            // Cancel before throwing so the robot does not keep moving to the place frame after
            // the block has failed.
            motionContainer.cancel();
            throw new RuntimeException("Gripper has to have an item gripped. Stopping motion.");
        }
        _logger.fine("Gripper state check passed successfully.");

        // The release must happen only at the place frame, so wait for the LIN to finish.
        motionContainer.await(); // block execution until the move is terminated
        _logger.fine("Place frame " + _placeFrame + " reached.");

        // releaseWorkpiece returns true or throws; it never returns false.
        boolean bWorkpieceReleased = releaseWorkpiece(_gripper);
        if (bWorkpieceReleased) {
            // remove workpiece from robot.
            currentWorkpiece.detach();

            // cleanup gripper object
            _gripper.setWorkpiece(null);
            _logger.fine("Workpiece removed from gripper.");

            // the workpiece is now removed from the gripper.
            // Move back to the pre-position.
            if (_blendingDistance == 0) {
                // With zero blending the retreat is synchronous, so run() returns only once the
                // robot is back at the pre-position.
                _logger.fine("Commanding synchronous motion to: " + _placeFrame.getChild(PRE_POS_NAME));
                _tcp.move(BasicMotions.lin(prePos).setCartVelocity(DefaultValues.DEFAULT_CARTESIAN_PROCESS_VELOCITY));
                _logger.fine("Pre-position frame reached.");
            } else {
                // Asynchronously move back to the pre-position with blending
                _logger.fine("Commanding asynchronous blended motion to: " + _placeFrame.getChild(PRE_POS_NAME));

                // run() returns while this retreat may still be moving, so the next block's motion
                // can blend into it.
                _tcp.moveAsync(BasicMotions.lin(prePos).setCartVelocity(DefaultValues.DEFAULT_CARTESIAN_PROCESS_VELOCITY)
                        .setBlendingCart(_blendingDistance));
                // Note that the returned motion container will not be used.
            }
        }

        // The close is armed for the next motion queued after this call. The retreat is already
        // queued by now, so the protection stays active until a later motion starts.
        _collisionHandlerUtil.closeAsync();

        return bWorkpieceReleased ? Result.OK : Result.NOK;
    }

    /**
     * Releases the workpiece from current gripper.
     *
     * @param gripper
     *         the gripper to be used.
     */
    private boolean releaseWorkpiece(IHandlingGripper gripper) {
        _logger.fine("Release workpiece process started.");
        // start the releasing of the workpiece
        gripper.releaseAsync();
        _logger.fine("Release commanded.");

        // check that the object has been properly released
        if (gripper.waitForGripperState(HandlingGripperState.RELEASED)) {
            _logger.fine("Grip state " + HandlingGripperState.RELEASED + "reached.");
            _logger.fine("Item placed.");
            return true;
        } else {
            // A failed wait ends the block with an exception instead of a NOK result.
            _logger.error("Could not release, please check gripper. Stopping Robot.");
            throw new RuntimeException("Could not release, please check gripper. Stopping Robot.");
        }
    }
}
