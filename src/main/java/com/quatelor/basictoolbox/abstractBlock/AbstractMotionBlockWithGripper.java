package com.quatelor.basictoolbox.abstractBlock;

import com.quatelor.appframework.Input;
import com.quatelor.basictoolbox.gripper.HandlingGrippers;
import com.quatelor.basictoolbox.gripper.IHandlingGripper;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;

public abstract class AbstractMotionBlockWithGripper<T extends Enum<?>> extends AbstractMotionBlockWithBlending<T> {

	/** The gripper to move with */
	protected IHandlingGripper _gripper;

	/**
	 * {@inheritDoc}<br>
	 * <b>Note: The frame passed to {@link #setTCP(ObjectFrame)} has to have a gripper associated with it!</b>
	 */
	@Override
	@Input
	public void setTCP(ObjectFrame gripperTCPFrame) {
		// The TCP is stored before the gripper lookup, so a frame without a gripper still replaces
		// _tcp before the exception is thrown.
		super.setTCP(gripperTCPFrame);

		try {
			// Any exception from the lookup is rethrown as IllegalArgumentException naming the
			// frame.
			_gripper = HandlingGrippers.of(gripperTCPFrame);
		} catch (Exception e) {
			throw new IllegalArgumentException(gripperTCPFrame
					+ " has no associated gripper.");
		}
	}

}
