// Stand-in for the robot controller's robotics API (not the maker's code): the external force; the stand-in's force is always valid.
package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.geometricModel.math.Vector;

public class ForceSensorData {
    private final Vector _force;

    public ForceSensorData(Vector force) {
        _force = force;
    }

    public Vector getForce() {
        return _force;
    }

    public boolean isForceValid(double tolerance) {
        return true;
    }
}
