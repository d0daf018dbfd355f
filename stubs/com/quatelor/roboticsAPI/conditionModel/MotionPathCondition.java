// Stand-in for the robot controller's robotics API (not the maker's code): a point on a motion's path for triggers.
package com.quatelor.roboticsAPI.conditionModel;

public final class MotionPathCondition {
    private final ReferenceType _referenceType;
    private final double _distance;

    private MotionPathCondition(ReferenceType referenceType, double distance) {
        _referenceType = referenceType;
        _distance = distance;
    }

    public static MotionPathCondition createFromDistance(ReferenceType referenceType, double distance) {
        return new MotionPathCondition(referenceType, distance);
    }

    /** The stand-in fires a delay condition when the motion starts. */
    public static MotionPathCondition createFromDelay(ReferenceType referenceType, long delay) {
        return new MotionPathCondition(referenceType, 0);
    }

    /** The path length (mm) after which the trigger fires: a START distance, else 0 (the start). */
    public double getStartDistance() {
        return _referenceType == ReferenceType.START ? _distance : 0;
    }
}
