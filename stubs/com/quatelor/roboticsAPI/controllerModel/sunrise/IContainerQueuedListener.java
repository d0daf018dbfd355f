// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.controllerModel.sunrise;

public interface IContainerQueuedListener {
    void onMotionContainerQueued(SunriseMotionContainer motionContainer);

    void onExecutionContainerQueued(SunriseExecutionContainer executionContainer);
}
