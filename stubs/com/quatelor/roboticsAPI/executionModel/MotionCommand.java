// Stand-in for the robot controller's robotics API (not the maker's code): a motion with the frame that it moves.
package com.quatelor.roboticsAPI.executionModel;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.motionModel.Motion;

public class MotionCommand {
    private final Motion<?> _action;
    private final ObjectFrame _defaultMotionFrame;

    public MotionCommand(Motion<?> action, ObjectFrame defaultMotionFrame) {
        _action = action;
        _defaultMotionFrame = defaultMotionFrame;
    }

    public Motion<?> getAction() {
        return _action;
    }

    public ObjectFrame getDefaultMotionFrame() {
        return _defaultMotionFrame;
    }
}
