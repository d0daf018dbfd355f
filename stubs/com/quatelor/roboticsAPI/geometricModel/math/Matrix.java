// Stand-in for the robot controller's robotics API (not the maker's code): a 3x3 rotation matrix.
package com.quatelor.roboticsAPI.geometricModel.math;

public final class Matrix {
    static final Matrix IDENTITY = ofColumns(Vector.of(1, 0, 0), Vector.of(0, 1, 0), Vector.of(0, 0, 1));

    /** Columns of the matrix. */
    private final Vector[] _columns;

    private Matrix(Vector x, Vector y, Vector z) {
        _columns = new Vector[] { x, y, z };
    }

    public static Matrix ofColumns(Vector x, Vector y, Vector z) {
        return new Matrix(x, y, z);
    }

    public Vector getColumn(int index) {
        return _columns[index];
    }

    public Vector multiply(Vector v) {
        return _columns[0].multiply(v.getX()).add(_columns[1].multiply(v.getY())).add(_columns[2].multiply(v.getZ()));
    }

    public Matrix multiply(Matrix m) {
        return new Matrix(multiply(m._columns[0]), multiply(m._columns[1]), multiply(m._columns[2]));
    }

    public Matrix transpose() {
        return new Matrix(row(0), row(1), row(2));
    }

    /** Angle of the rotation in radians. */
    public double getAngleRad() {
        double trace = _columns[0].getX() + _columns[1].getY() + _columns[2].getZ();
        return Math.acos(Math.max(-1, Math.min(1, (trace - 1) / 2)));
    }

    /** Unnormalized axis of the rotation (zero for no rotation or half a turn). */
    public Vector getAxis() {
        return Vector.of(_columns[1].getZ() - _columns[2].getY(), _columns[2].getX() - _columns[0].getZ(),
                _columns[0].getY() - _columns[1].getX());
    }

    private Vector row(int index) {
        return Vector.of(get(_columns[0], index), get(_columns[1], index), get(_columns[2], index));
    }

    private static double get(Vector v, int index) {
        return index == 0 ? v.getX() : index == 1 ? v.getY() : v.getZ();
    }
}
