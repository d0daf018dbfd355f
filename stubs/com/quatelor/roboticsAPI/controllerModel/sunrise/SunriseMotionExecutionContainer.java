// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.executionModel.MotionCommand;

public class SunriseMotionExecutionContainer extends SunriseExecutionContainer {
    private final MotionCommand _command;

    public SunriseMotionExecutionContainer(MotionCommand command) {
        _command = command;
    }

    public MotionCommand getCommand() {
        return _command;
    }
}
