package com.quatelor.basictoolbox.abstractBlock;

import com.quatelor.appframework.Input;

/** Application blocks that include movements that provide blending */
public abstract class AbstractMotionBlockWithBlending<T extends Enum<?>> extends AbstractMotionBlock<T> {

	/** The currently active joint velocity [0,1] */
	protected double _jointVelocity;

	/** The default value as String for the velocity input. */
	private static final String DEFAULT_VELOCITY_STRING = "100.0";

	/** The default value as String for the Cartesian Process Blending. */
	private static final String DEFAULT_CARTESIAN_PROCESS_BLENDING_STRING = "10.0";

	/** The currently active blending distance in mm. */
	protected double _blendingDistance;

	/**
	 * Provide the input to set the blending distance. For switching off the blending a value less than 4 has
	 * to be used.
	 * 
	 * @param blendingDistance
	 *            The blending distance in mm.
	 */
	@Input(defaultValue = DEFAULT_CARTESIAN_PROCESS_BLENDING_STRING)
	public void setBlendingDistance(Double blendingDistance) throws RuntimeException {
		// Distances below 4 mm switch blending off by storing 0.0. For example, 3.9 becomes 0.0
		// while 4.0 is kept. A null argument fails on unboxing.
		if (blendingDistance >= 4.0) {
			_blendingDistance = blendingDistance;
		} else {
			_blendingDistance = 0.0;
		}
	}

	/**
	 * The input for the joint velocity. It is defined as the percentage of the maximum joint velocity.
	 * 
	 * @param velocityInPercent
	 *            The relative velocity [%].
	 * @throws RuntimeException
	 *             If the velocity is bigger than 100 [%] or less or equal to 0.
	 */
	@Input(defaultValue = DEFAULT_VELOCITY_STRING)
	public void setVelocityInPercent(Double velocityInPercent) throws RuntimeException {
		// Only values in (0, 100] are accepted; when this throws, the field keeps its previous
		// value.
		if (velocityInPercent > 100.0 || velocityInPercent <= 0.0) {
			throw new RuntimeException(
					"Joint velocity has to be bigger than 0 and less or equal to 100.");
		}
		// Stored as a fraction of the maximum, so the default 100.0 becomes 1.0 and 25.0 becomes
		// 0.25.
		_jointVelocity = velocityInPercent / 100.0;
	}

}
