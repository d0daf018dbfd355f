package com.quatelor.basictoolbox.util;

/**
 * Contains the default values for the BasicToolbox library.
 */
public class DefaultValues {
    //------------------------------------------
    //--------------- COMMON -------------------
    //------------------------------------------

    /**
     * The default blending value for cartesian motion in process mode.
     */
    public static final double DEFAULT_CARTESIAN_PROCESS_BLENDING = 10;

    /**
     * The default blending value for cartesian motion in calibration mode.
     */
    public static final double DEFAULT_CARTESIAN_CALIBRATION_BLENDING = 5;

    /**
     * The default cartesian velocity for cartesian motion in process mode. In
     * [mm/s]
     */
    public static final double DEFAULT_CARTESIAN_PROCESS_VELOCITY = 80;


    /**
     * The default cartesian acceleration for cartesian motion in process mode.
     */
    public static final double DEFAULT_CARTESIAN_PROCESS_ACCELERATION = 10;

    /**
     * The default cartesian jerk for cartesian motion in process mode.
     */
    public static final double DEFAULT_CARTESIAN_PROCESS_JERK = 5;

    /**
     * The default MotionConditionWithScalarResult distance scalar.
     */
    public static final double DEFAULT_MOTION_PATH_CONDITION_DISTANCE_SCALAR = 1.2;

    //------------------------------------------
    //--------------- MOTIONS ------------------
    //------------------------------------------

    /**
     * The default velocity for contact motions. In [mm/s]
     */
    public static final double DEFAULT_CONTACT_VELOCITY = 50;
    /**
     * The default force threshold for contact motions. In [N]
     */
    public static final double DEFAULT_CONTACT_FORCE_THRESHOLD = 10;
    /**
     * The default target position scalar for contact motions. In [mm]
     */
    public static final double DEFAULT_CONTACT_TARGET_SCALAR = 50;



    /**
     * The default maximum force in [N].
     */
    public static final double DEFAULT_MAX_FORCE = 9999;

    /**
     * The default force threshold in [N].
     */
    public static final double DEFAULT_FORCE_THRESHOLD = 5;


    /**
     * Default value for maximum translational stiffness. In [N/m]
     */
    public static final double DEFAULT_MAXIMUM_TRANSLATIONAL_STIFFNESS = 5000;

    /**
     * Default value for translational stiffness during compliant motions. In [N/m]
     */
    public static final double DEFAULT_TRANSLATIONAL_COMPLIANT_STIFFNESS_VALUE = 500;

    /**
     * Max value for rotational stiffness.
     */
    public static final double MAX_ROT_STIFFNESS = 300;

    /**
     * Default value for rotational stiffness during compliant motions.
     */
    public static final double DEFAULT_ROTATIONAL_COMPLIANT_STIFFNESS_VALUE = 70;

    /**
     * Max value for relative damping.
     */
    public static final double MAX_REL_DAMPING = 1;


    /**
     * Default angular tolerance for destination.
     */
    public static final double DEFAULT_TOLERANCE_ANGULAR = 3;

    /**
     * Default linear tolerance for destination.
     */
    public static final double DEFAULT_TOLERANCE_LINEAR = 2;

    /**
     * Default frequency of the oscillation.
     */
    public static final double DEFAULT_OSCILLATION_FREQUENCY = 5;

    /**
     * Default blending distance to the destination.
     */
    public static final double DEFAULT_DISTANCE_TO_DESTINATION_BLENDING = 15;


    /**
     * Default blending distance from the start.
     */
    public static final double DEFAULT_DISTANCE_FROM_START_BLENDING = 3;
}
