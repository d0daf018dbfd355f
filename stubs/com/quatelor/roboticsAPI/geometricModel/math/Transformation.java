// Stand-in for the robot controller's robotics API (not the maker's code): rotation + translation (mm, radians).
// A/B/C are rotations about Z, Y and X, in that order.
package com.quatelor.roboticsAPI.geometricModel.math;

public final class Transformation implements ITransformation {
    private final Vector _translation;
    private final Matrix _rotation;

    private Transformation(Vector translation, Matrix rotation) {
        _translation = translation;
        _rotation = rotation;
    }

    public static Transformation of(Vector translation, Matrix rotation) {
        return new Transformation(translation, rotation);
    }

    public static Transformation of(Vector translation, AxisAngleRotation rotation) {
        return new Transformation(translation, rotation.getMatrix());
    }

    public static Transformation of(ITransformation transformation) {
        return new Transformation(transformation.getTranslation(), transformation.getRotationMatrix());
    }

    public static Transformation ofTranslation(Vector translation) {
        return new Transformation(translation, Matrix.IDENTITY);
    }

    public static Transformation ofTranslation(double x, double y, double z) {
        return ofTranslation(Vector.of(x, y, z));
    }

    /** This transformation followed by t, t expressed in this transformation's axes. */
    public Transformation compose(ITransformation t) {
        return new Transformation(_rotation.multiply(t.getTranslation()).add(_translation),
                _rotation.multiply(t.getRotationMatrix()));
    }

    public Transformation invert() {
        Matrix inverse = _rotation.transpose();
        return new Transformation(inverse.multiply(_translation).multiply(-1), inverse);
    }

    @Override
    public Vector getTranslation() {
        return _translation;
    }

    @Override
    public Matrix getRotationMatrix() {
        return _rotation;
    }

    public double getX() {
        return _translation.getX();
    }

    public double getY() {
        return _translation.getY();
    }

    public double getZ() {
        return _translation.getZ();
    }

    public Vector getUnitVectorX() {
        return _rotation.getColumn(0);
    }

    public Vector getUnitVectorY() {
        return _rotation.getColumn(1);
    }

    public Vector getUnitVectorZ() {
        return _rotation.getColumn(2);
    }

    public double getAlphaRad() {
        return Math.atan2(getUnitVectorX().getY(), getUnitVectorX().getX());
    }

    public double getBetaRad() {
        Vector x = getUnitVectorX();
        return Math.atan2(-x.getZ(), Math.hypot(x.getX(), x.getY()));
    }

    public double getGammaRad() {
        return Math.atan2(getUnitVectorY().getZ(), getUnitVectorZ().getZ());
    }

    @Override
    public String toString() {
        return _translation + " [A=" + MathUtils.format(Math.toDegrees(getAlphaRad())) + ", B="
                + MathUtils.format(Math.toDegrees(getBetaRad())) + ", C=" + MathUtils.format(Math.toDegrees(getGammaRad()))
                + "]";
    }
}
