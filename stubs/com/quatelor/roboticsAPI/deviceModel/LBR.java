// Stand-in for the robot arm (a device; not the maker's code): a simulated arm in the World with a flange frame.
// Motions run in command order, each to its end before move returns; the moved frame goes in a straight
// line in fine steps, checking break conditions at each. Box obstacles push back on a frame inside them.
package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.conditionModel.ICallbackAction;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.MotionPathCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseMotionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.executionModel.CommandInvalidException;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.FiredConditionInfo;
import com.quatelor.roboticsAPI.executionModel.IFiredTriggerInfo;
import com.quatelor.roboticsAPI.executionModel.MotionCommand;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.SceneGraphObject;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.AxisAngleRotation;
import com.quatelor.roboticsAPI.geometricModel.math.Matrix;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.Motion;
import com.quatelor.roboticsAPI.motionModel.PositionHold;
import com.quatelor.roboticsAPI.sensorModel.ForceSensorData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LBR extends SceneGraphObject {
    /** How far (mm) the flange reaches from the robot's root frame. */
    private static final double REACH = 820;
    /** Step of a motion (mm, rad). */
    private static final double STEP = 0.2, ANGLE_STEP = 0.002;
    /** Stiffness of the obstacles (N/mm). */
    private static final double STIFFNESS = 20;

    private final SunriseController _controller;
    private final RoboticsAPIContext _context;
    private final ObjectFrame _flange;
    /** Box obstacles: centre frames and sizes. */
    private final List<AbstractFrame> _obstacleFrames = new ArrayList<AbstractFrame>();
    private final List<Vector> _obstacleSizes = new ArrayList<Vector>();
    /** The frame of the last motion, moved by a motion of the robot itself. */
    private ObjectFrame _motionFrame;

    public LBR(SunriseController controller, RoboticsAPIContext context) {
        super("LBR");
        _controller = controller;
        _context = context;
        _flange = addChildFrame("Flange", getRootFrame(), Transformation.ofTranslation(400, 0, 400));
        _motionFrame = _flange;
    }

    public ObjectFrame getFlange() {
        return _flange;
    }

    public RoboticsAPIContext getContext() {
        return _context;
    }

    /** Declares a box obstacle of the given sizes (mm) centred on frame. */
    public void addObstacle(AbstractFrame frame, double sizeX, double sizeY, double sizeZ) {
        _obstacleFrames.add(frame);
        _obstacleSizes.add(Vector.of(sizeX, sizeY, sizeZ));
    }

    public Frame getCurrentCartesianPosition(ObjectFrame frame) {
        return getCurrentCartesianPosition(frame, World.Current.getRootFrame());
    }

    public Frame getCurrentCartesianPosition(ObjectFrame frame, AbstractFrame reference) {
        return frame.copyWithRedundancy(reference);
    }

    public ForceSensorData getExternalForceTorque(AbstractFrame frame) {
        return getExternalForceTorque(frame, frame);
    }

    /** The external force at the frame's origin, in the orientation frame's axes. */
    public ForceSensorData getExternalForceTorque(AbstractFrame frame, AbstractFrame orientation) {
        Vector position = frame.transformationFromWorld().getTranslation();
        Vector force = Vector.of(0, 0, 0);
        for (int i = 0; i < _obstacleFrames.size(); i++) {
            Vector push = pushOut(i, position);
            if (push != null) {
                force = force.add(push.multiply(STIFFNESS));
            }
        }
        Matrix axes = (orientation == null ? frame : orientation).transformationFromWorld().getRotationMatrix();
        return new ForceSensorData(axes.transpose().multiply(force));
    }

    /** The shortest way (World axes) out of obstacle i for a point inside it, else null. */
    private Vector pushOut(int index, Vector worldPoint) {
        Transformation box = _obstacleFrames.get(index).transformationFromWorld();
        Vector local = box.invert().compose(Transformation.ofTranslation(worldPoint)).getTranslation();
        Vector size = _obstacleSizes.get(index);
        double[] p = { local.getX(), local.getY(), local.getZ() };
        double[] half = { size.getX() / 2, size.getY() / 2, size.getZ() / 2 };
        int axis = -1;
        double depth = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            double d = half[i] - Math.abs(p[i]);
            if (d <= 0) {
                return null;
            }
            if (d < depth) {
                depth = d;
                axis = i;
            }
        }
        return box.getRotationMatrix().getColumn(axis).multiply(Math.signum(p[axis]) * depth);
    }

    /** Runs a motion of the frame of the last motion. */
    public IMotionContainer move(Motion<?> motion) {
        return move(_motionFrame, motion);
    }

    /** Runs a motion of frame, a frame carried by the flange. */
    public synchronized IMotionContainer move(ObjectFrame frame, Motion<?> motion) {
        Transformation flangeToFrame = _flange.transformationTo(frame);
        Transformation rootFromWorld = getRootFrame().transformationFromWorld();
        for (AbstractFrame destination : motion.getDestinations()) {
            Transformation flange = destination.transformationFromWorld().compose(flangeToFrame.invert());
            if (rootFromWorld.invert().compose(flange).getTranslation().length() > REACH) {
                throw new CommandInvalidException("Can not plan motion for " + frame.getPath() + " to "
                        + destination.toStringInWorld() + ": out of reach");
            }
        }
        _motionFrame = frame;
        SunriseMotionContainer container = new SunriseMotionContainer();
        SunriseMotionExecutionContainer execution = new SunriseMotionExecutionContainer(new MotionCommand(motion, frame));
        _controller.getExecutionService().queue(container, execution);
        execution.setState(ExecutionState.Executing);

        Map<MotionPathCondition, ICallbackAction> triggers = new LinkedHashMap<MotionPathCondition, ICallbackAction>(
                motion.getTriggers());
        double travelled = 0;
        fireTriggers(triggers, travelled);
        path: for (AbstractFrame destination : motion.getDestinations()) {
            Transformation start = frame.transformationFromWorld();
            Transformation target = destination.transformationFromWorld();
            Vector way = target.getTranslation().subtract(start.getTranslation());
            Matrix turn = start.getRotationMatrix().transpose().multiply(target.getRotationMatrix());
            int steps = (int) Math.max(1, Math.ceil(Math.max(way.length() / STEP, turn.getAngleRad() / ANGLE_STEP)));
            for (int i = 1; i <= steps; i++) {
                double s = (double) i / steps;
                Matrix rotation = turn.getAxis().length() < 1e-9 ? target.getRotationMatrix()
                        : start.getRotationMatrix().multiply(AxisAngleRotation.of(turn.getAxis(), s * turn.getAngleRad()).getMatrix());
                moveFrameTo(Transformation.of(start.getTranslation().add(way.multiply(s)), rotation), flangeToFrame);
                travelled += way.length() / steps;
                fireTriggers(triggers, travelled);
                for (ICondition condition : motion.getBreakConditions()) {
                    if (condition.holds(this)) {
                        container.setFired(condition, new FiredConditionInfo(getCurrentCartesianPosition(frame)));
                        break path;
                    }
                }
            }
        }
        if (motion instanceof PositionHold) {
            yieldToContact(_flange);
        }
        execution.setState(ExecutionState.Finished);
        return container;
    }

    private void fireTriggers(Map<MotionPathCondition, ICallbackAction> triggers, double travelled) {
        for (MotionPathCondition condition : new ArrayList<MotionPathCondition>(triggers.keySet())) {
            if (condition.getStartDistance() <= travelled) {
                triggers.remove(condition).onTriggerFired(new IFiredTriggerInfo() {
                });
            }
        }
    }

    /** Cartesian impedance: frame and each frame below it yield back to the surface of each obstacle they are in. */
    private void yieldToContact(ObjectFrame frame) {
        Transformation pose = frame.transformationFromWorld();
        for (int i = 0; i < _obstacleFrames.size(); i++) {
            Vector push = pushOut(i, pose.getTranslation());
            if (push != null) {
                pose = Transformation.of(pose.getTranslation().add(push), pose.getRotationMatrix());
                moveFrameTo(pose, _flange.transformationTo(frame));
            }
        }
        for (ObjectFrame child : frame.getAllChildren()) {
            yieldToContact(child);
        }
    }

    /** Moves the flange so that the frame at flangeToFrame from it lies at worldPose. */
    private void moveFrameTo(Transformation worldPose, Transformation flangeToFrame) {
        Transformation pose = getRootFrame().transformationFromWorld().invert()
                .compose(worldPose.compose(flangeToFrame.invert()));
        // Re-orthonormalized, so that rounding does not build up from motion to motion
        Vector x = pose.getRotationMatrix().getColumn(0).normalize();
        Vector y = pose.getRotationMatrix().getColumn(1);
        y = y.subtract(x.multiply(x.dotProduct(y))).normalize();
        // One step at a time under the flange's lock, so that a reader holding the lock sees one moment
        synchronized (_flange) {
            _flange.setTransformationFromParent(Transformation.of(pose.getTranslation(), Matrix.ofColumns(x, y, x.crossProduct(y))));
        }
    }
}
