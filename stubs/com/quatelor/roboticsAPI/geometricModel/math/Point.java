// Stand-in for the robot controller's robotics API (not the maker's code): a position in mm.
package com.quatelor.roboticsAPI.geometricModel.math;

public final class Point {
    private final Vector _position;

    public Point(Vector position) {
        _position = position;
    }

    public double getX() {
        return _position.getX();
    }

    public double getY() {
        return _position.getY();
    }

    public double getZ() {
        return _position.getZ();
    }
}
