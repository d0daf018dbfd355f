// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.geometricModel.math;

public enum CoordinateAxis {
    X, Y, Z
}
