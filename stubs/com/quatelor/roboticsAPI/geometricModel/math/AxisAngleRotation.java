// Stand-in for the robot controller's robotics API (not the maker's code): a rotation about an axis.
package com.quatelor.roboticsAPI.geometricModel.math;

public final class AxisAngleRotation {
    private final Matrix _matrix;

    private AxisAngleRotation(Matrix matrix) {
        _matrix = matrix;
    }

    /** Rotation by angle (radians) about axis (Rodrigues' formula). */
    public static AxisAngleRotation of(Vector axis, double angle) {
        Vector k = axis.normalize();
        double c = Math.cos(angle), s = Math.sin(angle);
        Vector[] columns = new Vector[3];
        Vector[] units = { Vector.of(1, 0, 0), Vector.of(0, 1, 0), Vector.of(0, 0, 1) };
        for (int i = 0; i < 3; i++) {
            Vector e = units[i];
            columns[i] = e.multiply(c).add(k.crossProduct(e).multiply(s)).add(k.multiply(k.dotProduct(e) * (1 - c)));
        }
        return new AxisAngleRotation(Matrix.ofColumns(columns[0], columns[1], columns[2]));
    }

    public Matrix getMatrix() {
        return _matrix;
    }
}
