// Stand-in for the robot controller's robotics API (not the maker's code): holds when a force component leaves [min, max].
package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.math.CoordinateAxis;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

public final class ForceComponentCondition implements ICondition {
    private final ObjectFrame _measureFrame;
    private final AbstractFrame _orientationFrame;
    private final CoordinateAxis _axis;
    private final double _min, _max;

    public ForceComponentCondition(ObjectFrame measureFrame, AbstractFrame orientationFrame, CoordinateAxis axis,
            double min, double max) {
        _measureFrame = measureFrame;
        _orientationFrame = orientationFrame;
        _axis = axis;
        _min = min;
        _max = max;
    }

    @Override
    public boolean holds(LBR robot) {
        Vector force = robot.getExternalForceTorque(_measureFrame, _orientationFrame).getForce();
        double component = _axis == CoordinateAxis.X ? force.getX() : _axis == CoordinateAxis.Y ? force.getY() : force.getZ();
        return component < _min || component > _max;
    }

    /** The width of the accepted range. */
    public double getTolerance() {
        return _max - _min;
    }

    public ObjectFrame getMeasureFrame() {
        return _measureFrame;
    }

    public AbstractFrame getOrientationFrame() {
        return _orientationFrame;
    }
}
