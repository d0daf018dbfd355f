// Stand-in for the robot controller's robotics API (not the maker's code): a motion that the stand-in has run to its end or to a break.
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.executionModel.FiredConditionInfo;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;

public class SunriseMotionContainer implements IMotionContainer {
    private ICondition _firedCondition;
    private FiredConditionInfo _firedInfo;

    public void setFired(ICondition condition, FiredConditionInfo info) {
        _firedCondition = condition;
        _firedInfo = info;
    }

    /** The stand-in runs each motion before handing on its container. */
    @Override
    public void await() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean hasFired(ICondition condition) {
        return condition != null && condition == _firedCondition;
    }

    @Override
    public FiredConditionInfo getFiredBreakConditionInfo() {
        return _firedInfo;
    }
}
