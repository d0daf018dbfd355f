// Stand-in for the robot controller's robotics API (not the maker's code): a condition on the robot's state.
package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.roboticsAPI.deviceModel.LBR;

public interface ICondition {
    /** Whether the condition holds now; robot is the one it is checked on, or null outside a motion. */
    boolean holds(LBR robot);

    default ICondition and(ICondition other) {
        return robot -> holds(robot) && other.holds(robot);
    }

    default ICondition or(ICondition other) {
        return robot -> holds(robot) || other.holds(robot);
    }

    default ICondition invert() {
        return robot -> !holds(robot);
    }
}
