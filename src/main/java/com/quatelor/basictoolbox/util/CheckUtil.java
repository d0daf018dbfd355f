package com.quatelor.basictoolbox.util;

import com.quatelor.roboticsAPI.conditionModel.ForceCondition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.sensorModel.ForceSensorData;

/**
 * Helper class to check execution preconditions.
 */
public final class CheckUtil {
    /**
     * Checks a given condition that expressed in {@link ForceCondition}.
     *
     * @param robot
     *         the robot to check with
     * @param cond
     *         {@link ForceCondition} instance.
     *
     * @return <code>true</code> if satisfied, <code>false</code> otherwise.
     */
    public static boolean checkForce(LBR robot, ForceCondition cond) {
        // The adapter keeps only the tolerance and the two frames, and the check uses nothing else
        // from the condition.
        return checkForce(robot, new ForceConditionAdapter(cond));
    }

    /*
     * Checks a condition expressed as ForceConditionAdapter.
     *
     * @param robot
     *         the robot to check with
     * @param cond
     *         {@link ForceConditionAdapter} instance.
     *
     * @return <code>true</code> if satisfied, <code>false</code> otherwise.
     */
    private static boolean checkForce(LBR robot, ForceConditionAdapter cond) {
        ForceSensorData fsd =
                robot.getExternalForceTorque(cond.getMeasureFrame(), cond.getOrientationFrame());
        // The result depends only on the measured data and the condition's tolerance.
        return fsd.isForceValid(cond.getTolerance());
    }
}
