// Stand-in for the robot controller's robotics API (not the maker's code): holds when the origins of two frames are nearer than the distance.
package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;

public final class FrameDistanceCondition implements ICondition {
    private final AbstractFrame _frameA, _frameB;
    private final double _distance;

    public FrameDistanceCondition(AbstractFrame frameA, AbstractFrame frameB, double distance) {
        _frameA = frameA;
        _frameB = frameB;
        _distance = distance;
    }

    @Override
    public boolean holds(LBR robot) {
        return _frameA.distanceTo(_frameB) < _distance;
    }
}
