// Stand-in for the robot controller's robotics API (not the maker's code): a 3D vector in mm.
package com.quatelor.roboticsAPI.geometricModel.math;

public final class Vector {
    private final double _x, _y, _z;

    private Vector(double x, double y, double z) {
        _x = x;
        _y = y;
        _z = z;
    }

    public static Vector of(double x, double y, double z) {
        return new Vector(x, y, z);
    }

    public double getX() {
        return _x;
    }

    public double getY() {
        return _y;
    }

    public double getZ() {
        return _z;
    }

    public Vector add(Vector v) {
        return of(_x + v._x, _y + v._y, _z + v._z);
    }

    public Vector subtract(Vector v) {
        return of(_x - v._x, _y - v._y, _z - v._z);
    }

    public Vector multiply(double factor) {
        return of(_x * factor, _y * factor, _z * factor);
    }

    public double dotProduct(Vector v) {
        return _x * v._x + _y * v._y + _z * v._z;
    }

    public Vector crossProduct(Vector v) {
        return of(_y * v._z - _z * v._y, _z * v._x - _x * v._z, _x * v._y - _y * v._x);
    }

    public double length() {
        return Math.sqrt(dotProduct(this));
    }

    public Vector normalize() {
        double length = length();
        if (length == 0) {
            throw new ArithmeticException("Cannot normalize a zero vector");
        }
        return multiply(1 / length);
    }

    /** Angle between this vector and v in radians. */
    public double angleRad(Vector v) {
        double cos = dotProduct(v) / (length() * v.length());
        return Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vector)) {
            return false;
        }
        Vector v = (Vector) o;
        return _x == v._x && _y == v._y && _z == v._z;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(_x) * 31 * 31 + Double.hashCode(_y) * 31 + Double.hashCode(_z);
    }

    @Override
    public String toString() {
        return "[x=" + MathUtils.format(_x) + ", y=" + MathUtils.format(_y) + ", z=" + MathUtils.format(_z) + "]";
    }
}
