// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.executionModel.FiredConditionInfo;

public interface IMotionContainer {
    void await();

    void cancel();

    boolean hasFired(ICondition condition);

    /** The fired break condition's info, or null when none fired. */
    FiredConditionInfo getFiredBreakConditionInfo();
}
