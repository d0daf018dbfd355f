// Stand-in for the robot controller's robotics API (not the maker's code): holds when the input has the value.
package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.ioModel.Input;

public final class BooleanIOCondition implements ICondition {
    private final Input _input;
    private final boolean _value;

    public BooleanIOCondition(Input input, boolean value) {
        _input = input;
        _value = value;
    }

    @Override
    public boolean holds(LBR robot) {
        return _input.getBooleanValue() == _value;
    }
}
