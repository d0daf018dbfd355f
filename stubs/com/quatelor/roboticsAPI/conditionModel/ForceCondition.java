// Stand-in for the robot controller's robotics API (not the maker's code): holds when the force on the frame exceeds the threshold.
package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;

public final class ForceCondition implements ICondition {
    private final ObjectFrame _measureFrame;
    private final double _threshold;

    private ForceCondition(ObjectFrame measureFrame, double threshold) {
        _measureFrame = measureFrame;
        _threshold = threshold;
    }

    public static ForceCondition createSpatialForceCondition(ObjectFrame measureFrame, double threshold) {
        return new ForceCondition(measureFrame, threshold);
    }

    @Override
    public boolean holds(LBR robot) {
        return robot.getExternalForceTorque(_measureFrame).getForce().length() > _threshold;
    }

    public double getTolerance() {
        return _threshold;
    }

    public ObjectFrame getMeasureFrame() {
        return _measureFrame;
    }

    /** A spatial force condition is measured in the axes of its measure frame. */
    public ObjectFrame getOrientationFrame() {
        return _measureFrame;
    }
}
