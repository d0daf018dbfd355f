/*
 * Moves the tool in a straight line from its current pose toward a taught contact frame and stops
 * early once a spatial force threshold is reached at the tool. The input setters run before run()
 * and validate and store velocity, force, tolerance, target frame and recording mode.
 * checkPreconditions rejects a tool not rigidly attached to the flange or a target taught with
 * another tool. run() records data during the motion and returns CONTACT only when the force
 * condition fired and the stop point lies within the inaccuracy distance of the contact frame. A
 * motion the planner reports it cannot plan ends in FAILED rather than an exception.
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
import com.quatelor.roboticsAPI.executionModel.CommandInvalidException;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.motionModel.BasicMotions;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.LIN;
import com.quatelor.task.ITaskLogger;

import javax.inject.Inject;

@Icon(id = BlockIcon.MOVE)
public class MoveToContact extends AbstractMotionBlock<MoveToContact.Result> {

    /**
     * CONTACT needs both a force stop and a stop point within tolerance; every other outcome,
     * including an unplannable path, is FAILED.
     */
    public enum Result {
        CONTACT, FAILED
    }

    @Inject
    private LBR _lbr;
    /**
     * Not injected but built in the constructor, so every message carries the class-name prefix.
     */
    private ITaskLogger _logger;
    @Inject
    private DataRecorderFactory _recorderFactory;

    /**
     * These boxed values stay null until their setters run; run() unboxes them, so all required
     * inputs must be set first.
     */
    private Double _velocity;
    private Double _contactForce;
    private Double _inaccuracy;
    private Status _dataRecording;

    private ObjectFrame _contactPositionFrame;
    private ToolboxDataRecorder _recorder;

    /**
     * Milliseconds, used negated in run() so the recorder start trigger is placed 30 000 ms before
     * the planned end of the motion.
     */
    private static final long TIMEOUT = 30 * 1000;

    @Inject
    public MoveToContact(ITaskLogger logger) {
        _logger = TaskLoggers.newWithPrefix(this.getClass().getSimpleName(), logger);
    }

    @Override
    public void checkPreconditions(IChecker checker) throws Exception {
        super.checkPreconditions(checker);
        // hasStaticPathTo means the tool frame hangs rigidly under the flange, so the measured
        // force and the commanded path refer to the same body.
        checker.check(_tcp.hasStaticPathTo(_lbr.getFlange()), "TCP should be attached to the robot.");
        // Distances in run() are measured between _tcp poses and _contactPositionFrame, which only
        // makes sense if both were taught with the same tool frame.
        checker.check(FrameUtil.compareTCP(_tcp, _contactPositionFrame),
                "Contact position frame has to be taught using the same TCP/movable frame which is used to execute this block.");

    }

    @Override
    public Result run() throws Exception {
        // Initialize
        _logger.fine("MoveToContact block starts.");

        // Get initial world frame
        ObjectFrame baseFrame = _lbr.getRootFrame();
        // The start pose is taken in the robot root frame so that it and the derived end frame
        // share one reference.
        Frame initialFrame = _lbr.getCurrentCartesianPosition(_tcp, baseFrame);
        _logger.fine("Initial frame (World Coordinate): " + initialFrame.toStringInWorld());

        // Extend the target frame to maximum deviation distance
        Frame endFrame = FrameUtil.extendWithLength(initialFrame, _contactPositionFrame, _inaccuracy);
        _logger.fine("Calculated target frame (World Coordinate): " + endFrame.toStringInWorld());

        // Start data recording
        _recorder = _recorderFactory.getInstance(_dataRecording, this.getClass().getSimpleName(), _tcp, _tcp, baseFrame);
        // The recorder is enabled here but only starts when the path trigger below fires during
        // the motion.
        _recorder.enable();

        // Move to contact position
        MotionPathCondition startRecorderTrigger = MotionPathCondition.createFromDelay(ReferenceType.DEST, -TIMEOUT);
        ForceCondition contactFound = ForceCondition.createSpatialForceCondition(_tcp, _contactForce);
        IMotionContainer container = null;
        try {
            // move() blocks until the motion reaches endFrame or the force condition breaks it,
            // and stopRecording in the finally block runs on success, on a swallowed plan failure
            // and on a rethrown exception.
            container = _tcp.move(BasicMotions.lin(endFrame)
                .setCartVelocity(_velocity)
                .breakWhen(contactFound)
                .triggerWhen(startRecorderTrigger, _recorder.triggerStart())
            );
        } catch (CommandInvalidException e) {
            String message = e.getMessage();
            _logger.fine(message);
            // Only planner messages containing this text are absorbed; container then stays null
            // and run() falls through to the FAILED branch, while any other invalid command
            // propagates.
            if (!message.contains("Can not plan motion for")) {
                throw e;
            }
            _logger.info("The Target Frame with the extended inaccuracy cannot be reached. Please adujst the parameters.");
        } finally {
            // Stop data recording
            _recorder.stopRecording();
        }

        // Get result
        // Save and log result
        if (container != null && container.getFiredBreakConditionInfo() != null) {
            // This check only adds a warning; it does not change the returned result.
            if (!CheckUtil.checkForce(_lbr, contactFound)) {
                _logger.warn("The measured force is inaccurate near this singularity position." + 
                             " Please change the robot pose to avoid singularity.");
            }
            // The pose at the instant the break condition fired, not the pose after the robot came
            // to rest.
            Frame actualContactFrame = container.getFiredBreakConditionInfo().getPositionInfo().getCurrentCartesianPosition();
            Double distanceToTarget = actualContactFrame.distanceTo(_contactPositionFrame);
            _logger.fine("Stop frame (World Coordinate): " + actualContactFrame.toStringInWorld());
            _logger.fine("Distance between stop frame and target frame: " + distanceToTarget);

            // Example: with inaccuracy 5, a stop 3.2 from the contact frame gives CONTACT, while a
            // stop 7 away logs a miss and returns FAILED.
            if (distanceToTarget <= _inaccuracy) {
                _logger.fine("Contact succeeds.");
                return Result.CONTACT;
            } else {
                _logger.info("Inaccuracy is not satisfied.");
            }
        } else {
            // log stop frame
            Frame stopFrame = _lbr.getCurrentCartesianPosition(_tcp);
            // This branch covers a motion that ran to its end without the force condition firing,
            // and a swallowed planning failure where the robot did not move.
            _logger.fine("Stop frame (World Coordinate): " + stopFrame.toStringInWorld());
            _logger.fine("Distance between stop frame and target frame: " + stopFrame.distanceTo(_contactPositionFrame));
            _logger.info("Contact fails because contact force is not satisfied.");
        }
        return Result.FAILED;
    }

    @Input
    public void setVelocity(Double value) {
        // A null argument fails with a NullPointerException on unboxing before this check can
        // throw.
        if (value > 0) {
            _velocity = value;
        } else {
            throw new IllegalArgumentException("Velocity must be greater than 0.");
        }
        _logger.fine("Velocity: " + _velocity);
    }

    @Input
    public void setContactPositionFrame(ObjectFrame value) {
        _contactPositionFrame = value;
        _logger.fine("Contact position frame: " + _contactPositionFrame.getPath());
        _logger.fine("Contact position frame (World Coordinate): " + _contactPositionFrame.toStringInWorld());
    }

    @Input(defaultValue = "10.0")
    public void setContactForce(Double value) {
        // Zero is accepted here, unlike velocity and inaccuracy, which must be strictly positive.
        if (value >= 0) {
            _contactForce = value;
        } else {
            throw new IllegalArgumentException("Contact force must be greater than or equal to 0.");
        }
        _logger.fine("Contact force: " + _contactForce);
    }

    @Input
    public void setInaccuracy(Double value) {
        // The same value both extends the target in run() and serves as the allowed distance
        // between stop point and contact frame.
        if (value > 0) {
            _inaccuracy = value;
        } else {
            throw new IllegalArgumentException("Inaccuracy must be greater than 0.");
        }
        _logger.fine("Inaccuracy: " + _inaccuracy);
    }

    @Input(defaultValue = "DISABLED")
    public void setDataRecording(Status value) {
        // Passed unchanged to the recorder factory in run(); the default is DISABLED.
        _dataRecording = value;
        _logger.fine("DataRecording: " + _dataRecording);
    }
}
