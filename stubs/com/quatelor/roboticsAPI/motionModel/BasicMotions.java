// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.CartesianImpedanceControlMode;

import java.util.concurrent.TimeUnit;

public final class BasicMotions {
    private BasicMotions() {
    }

    public static CartesianPTP ptp(AbstractFrame destination) {
        return new CartesianPTP(destination);
    }

    public static LIN lin(AbstractFrame destination) {
        return new LIN(destination);
    }

    public static PositionHold positionHold(CartesianImpedanceControlMode mode, long time, TimeUnit unit) {
        return new PositionHold(mode, time, unit);
    }
}
