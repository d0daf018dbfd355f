// Stand-in for the robot controller's robotics API (not the maker's code): the break condition that stopped a motion and where.
package com.quatelor.roboticsAPI.executionModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;

public class FiredConditionInfo {
    private final Frame _position;

    public FiredConditionInfo(Frame position) {
        _position = position;
    }

    /** The stand-in keeps the position in the info itself. */
    public FiredConditionInfo getPositionInfo() {
        return this;
    }

    public Frame getCurrentCartesianPosition() {
        return _position;
    }
}
