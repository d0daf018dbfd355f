/*
 * Copies the tolerance, measure frame and orientation frame out of either a ForceCondition or a
 * ForceComponentCondition into one holder. This lets CheckUtil read the external force for both
 * kinds of condition the same way. The values are read once, in the constructor.
 */
package com.quatelor.basictoolbox.util;

import com.quatelor.roboticsAPI.conditionModel.ForceComponentCondition;
import com.quatelor.roboticsAPI.conditionModel.ForceCondition;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;

/**
 * Helper class to convert force/torque conditions into a common struct.
 *
 */
class ForceConditionAdapter {

    /**
     * CheckUtil passes this value to ForceSensorData.isForceValid.
     */
    private double _tolerance;
    private AbstractFrame _measureFrame;
    private AbstractFrame _orientationFrame;

    public ForceConditionAdapter(ForceCondition cond) {
        _tolerance = cond.getTolerance();
        _measureFrame = cond.getMeasureFrame();
        _orientationFrame = cond.getOrientationFrame();
    }

    public ForceConditionAdapter(ForceComponentCondition cond) {
        _tolerance = cond.getTolerance();
        _measureFrame = cond.getMeasureFrame();
        _orientationFrame = cond.getOrientationFrame();
    }

    public double getTolerance() {
        return _tolerance;
    }

    public AbstractFrame getMeasureFrame() {
        return _measureFrame;
    }

    public AbstractFrame getOrientationFrame() {
        return _orientationFrame;
    }
}
