// Stand-in for the robot controller's robotics API (not the maker's code): holds the position; in Cartesian impedance mode the frame yields to contact.
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.CartesianImpedanceControlMode;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PositionHold extends Motion<PositionHold> {
    private final long _holdMillis;
    private boolean _waitForStop = true;
    private long _rampMillis;

    public PositionHold(CartesianImpedanceControlMode mode, long time, TimeUnit unit) {
        _holdMillis = unit.toMillis(time);
    }

    @Override
    public List<AbstractFrame> getDestinations() {
        return Collections.emptyList();
    }

    public PositionHold setWaitForStop(boolean waitForStop) {
        _waitForStop = waitForStop;
        return this;
    }

    public PositionHold setRampTime(long time, TimeUnit unit) {
        _rampMillis = unit.toMillis(time);
        return this;
    }

    @Override
    public String toString() {
        return "PositionHold [" + _holdMillis + " ms, ramp " + _rampMillis + " ms, waitForStop=" + _waitForStop + "]";
    }
}
