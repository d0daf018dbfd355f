/*
 * Picks one workpiece from a scene-graph provider like a plain pick, but the final approach is a
 * force-guarded contact move. The contact target lies past the pick position along the line
 * between pre-position and pick position, at a fixed default distance, and a force component
 * condition along the Z axis of a frame aligned with that direction breaks the linear motion on
 * contact. The gripper must be released once the approach starts; the grip is attempted only if
 * the force condition fired. Whether or not contact and grip succeed, the tool retracts to the
 * pre-position and moves to the provider entry point; OK needs both contact and grip.
 */
package com.quatelor.basictoolbox.library;

import com.quatelor.appframework.BlockIcon;
import com.quatelor.appframework.IChecker;
import com.quatelor.appframework.Icon;
import com.quatelor.appframework.Input;
import com.quatelor.basictoolbox.abstractBlock.AbstractMotionBlockWithGripper;
import com.quatelor.basictoolbox.container.IHandlingObject;
import com.quatelor.basictoolbox.container.IProvider;
import com.quatelor.basictoolbox.gripper.HandlingGripperState;
import com.quatelor.basictoolbox.gripper.IHandlingGripper;
import com.quatelor.basictoolbox.util.DefaultValues;
import com.quatelor.basictoolbox.util.FrameUtil;
import com.quatelor.basictoolbox.util.GeometryUtil;
import com.quatelor.basictoolbox.util.MotionSynchronizer;
import com.quatelor.basictoolbox.util.SceneGraphUtil;
import com.quatelor.basictoolbox.util.TaskLoggers;
import com.quatelor.roboticsAPI.applicationModel.tasks.UseRoboticsAPIContext;
import com.quatelor.roboticsAPI.conditionModel.ForceComponentCondition;
import com.quatelor.roboticsAPI.conditionModel.ReferenceType;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.Workpiece;
import com.quatelor.roboticsAPI.geometricModel.math.CoordinateAxis;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.motionModel.BasicMotions;
import com.quatelor.roboticsAPI.motionModel.CartesianPTP;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.LIN;
import com.quatelor.task.ITaskLogger;

import javax.inject.Inject;

@UseRoboticsAPIContext
@Icon(id = BlockIcon.PICK)
public class PickContact extends AbstractMotionBlockWithGripper<PickContact.Result> {

    /**
     * OK only when contact was detected and the grip reached GRIPPED_ITEM; otherwise NOK.
     */
    public enum Result {
        OK, NOK
    }

    private final ITaskLogger _logger;
    private IProvider _provider;

    @Inject
    public PickContact(ITaskLogger logger) {
        _logger = TaskLoggers.newWithPrefix(PickContact.class.getSimpleName(), logger);
    }

    @Input
    public void setWorkpieceProvider(ObjectFrame providerBaseFrame) {
        // Unlike the plain pick, the parent of the frame is not checked; only the path lookup
        // decides.
        IHandlingObject provider = SceneGraphUtil.findHandlingObjectById(providerBaseFrame.getPath());

        // A missing object and an object that is not a provider are both rejected with one
        // message.
        if (provider == null || provider instanceof IProvider == false) {
            throw new RuntimeException("No workpiece provider found at: " + providerBaseFrame.getPath());
        }

        _provider = (IProvider) provider;

        _logger.fine(providerBaseFrame.getName() + " set as provider.");
    }

    /**
     * Provider and gripper state are checked only inside run(), not before it.
     */
    @Override
    public void checkPreconditions(IChecker checker) {
        // no pre-checks defined
    }

    @Override
    public Result run() throws Exception {
        _logger.fine("One dimensional contact motion pick started.");
        // An empty provider throws instead of yielding NOK.
        if (_provider.isEmpty()) {
            _logger.error("There must be a workpiece to pick.");
            throw new RuntimeException("There must be a workpiece to pick.");
        }

        // The same copy serves as the approach target and the later retract target.
        Frame prePos = _provider.getPickPrePos().copyWithRedundancy();
        // Queued with blending so the contact motion below can follow without a full stop at the
        // pre-position.
        _tcp.moveAsync(BasicMotions.ptp(prePos)//
            .setBlendingCart(DefaultValues.DEFAULT_CARTESIAN_PROCESS_BLENDING)//
            .setJointVelocityRel(_jointVelocity));
        _logger.fine("Pick workpiece process started.");

        // Normalizing then scaling gives a vector of length DEFAULT_CONTACT_TARGET_SCALAR along
        // the pre-position/pick line; with a scalar of 10 the contact target lies 10 units from
        // the pick position on that line.
        Vector vectorPreposTarget = GeometryUtil.vectorBetweenFrames(_provider.getPickPlacePos(), _provider.getPickPrePos());
        vectorPreposTarget = vectorPreposTarget.normalize();
        vectorPreposTarget = vectorPreposTarget.multiply(DefaultValues.DEFAULT_CONTACT_TARGET_SCALAR);
        Frame contactTarget = GeometryUtil.translateFrame(_provider.getPickPlacePos(), vectorPreposTarget);
        
        // This frame is oriented along the approach from pre-position to contact target, and its Z
        // axis is the direction in which the force condition below is evaluated.
        Frame orientationFrame = FrameUtil.getDirectionFrame(prePos, contactTarget);

        boolean gripSuccess = false;
        boolean contactDetected = false;
        
        // Move to contact position
        _logger.fine("Contact process started.");
        _logger.fine("Creating pushing force component condition with threshold of 5.0N, in direction of " + CoordinateAxis.Z + " of the object frame " + _tcp + ".");
        // The force is measured at the tool but projected on orientationFrame's Z axis, with the
        // negated default threshold and the default maximum as the two limits.
        ForceComponentCondition fcc = new ForceComponentCondition(_tcp, orientationFrame, CoordinateAxis.Z,
            -DefaultValues.DEFAULT_FORCE_THRESHOLD, DefaultValues.DEFAULT_MAX_FORCE);
        MotionSynchronizer motionSynchronizer = new MotionSynchronizer(ReferenceType.START, 0);
        // breakWhen stops this linear motion as soon as fcc fires; the slower contact velocity
        // applies until then.
        IMotionContainer motionContainer = _tcp.moveAsync(BasicMotions.lin(contactTarget)
            .setCartVelocity(DefaultValues.DEFAULT_CONTACT_VELOCITY)
            .triggerWhen(motionSynchronizer.getCondition(), motionSynchronizer)
            .breakWhen(fcc)
        );
        
        // check gripper state
        motionSynchronizer.waitForMotion();
        _logger.fine("Close to provider pre-position " + _provider.getPickPrePos() + ", starting checks.");
        // The check runs only after waitForMotion returns, i.e. once the contact motion has
        // started; a gripper not released cancels it and throws.
        if (_gripper.getGripperState() != HandlingGripperState.RELEASED) {
            motionContainer.cancel();
            _logger.error("Gripper has to be released. Stopping motion.");
            throw new RuntimeException("Gripper has to be released. Stopping motion.");
        }
        _logger.fine("Gripper state and container checks passed successfully.");
        // await returns either when the target is reached or when the force break stops the
        // motion; hasFired below tells the two apart.
        motionContainer.await();
        
        // Reaching the target without a force stop means no contact; the grip is skipped and the
        // workpiece stays in the provider.
        if (!motionContainer.hasFired(fcc)) {
            _logger.error("No physical contact detected.");
            contactDetected = false;
        } else {
            _logger.fine("Physical contact detected.");
            contactDetected = true;

            // Remove workpiece from provider and attach to gripper
            Workpiece currentWorkpiece = _provider.getWorkpiece();
            // Bookkeeping moves the workpiece to the tool and gripper only when the grip is
            // confirmed.
            gripSuccess = gripWorkpiece(_gripper);
            if (gripSuccess) {
                _provider.removeWorkpiece();
                currentWorkpiece.attachTo(_tcp);
                _gripper.setWorkpiece(currentWorkpiece);
                _logger.fine("Workpiece removed from container and attached to gripper.");
            }
        }
        
        // The retract runs in every non-throwing case, blended so the entry-point motion can
        // follow.
        _tcp.moveAsync(BasicMotions.lin(prePos)//
            .setCartVelocity(DefaultValues.DEFAULT_CARTESIAN_PROCESS_VELOCITY)//
            .setBlendingCart(DefaultValues.DEFAULT_CARTESIAN_PROCESS_BLENDING));
        _logger.fine("Pre-position frame reached.");

        // Move to entry point
        if (_blendingDistance == 0) {
            _logger.fine("Commanding synchronous motion to: " + _provider.getPickEntryPoint().getPath());
            // Zero blending means this move blocks until the entry point is reached; otherwise it
            // is queued blended and run() returns during the motion.
            _tcp.move(BasicMotions.ptp(_provider.getPickEntryPoint())//
                .setJointVelocityRel(_jointVelocity));
            _logger.fine("Provider entry point " + _provider.getPickEntryPoint() + " reached.");
        } else {
            _logger.fine("Commanding asynchronous blended motion to: " + _provider.getPickEntryPoint().getPath());
            _tcp.moveAsync(BasicMotions.ptp(_provider.getPickEntryPoint())//
                .setBlendingCart(_blendingDistance)//
                .setJointVelocityRel(_jointVelocity));
        }

        // Both flags are needed because gripSuccess stays false whenever no contact was detected.
        if (gripSuccess && contactDetected) {
            return Result.OK;
        }
        
        return Result.NOK;
    }

    /**
     * True on GRIPPED_ITEM; on failure it releases and returns false, and throws if RELEASED is
     * not confirmed, so the caller never gets false with the gripper still closed.
     */
    private boolean gripWorkpiece(IHandlingGripper gripper) {

        boolean gripResult = false;

        gripper.gripAsync();
        _logger.fine("Grip commanded.");
        if (gripper.waitForGripperState(HandlingGripperState.GRIPPED_ITEM)) {
            gripResult = true;
            _logger.fine("Grip state " + HandlingGripperState.GRIPPED_ITEM + "reached.");
        } else {
            _logger.error("Could not grip, please check gripper. Releasing and moving back without workpiece.");
            gripper.releaseAsync();
            if (!gripper.waitForGripperState(HandlingGripperState.RELEASED)) {
                _logger.error("Could not grip nor release, please check gripper.");
                throw new RuntimeException("Could not release, please check gripper. Stopping Robot.");
            }
            
            gripResult = false;
            _logger.error("No item picked.");
        }

        return gripResult;
    }
}
