package com.quatelor.basictoolbox.container;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Workpiece;

/**
 * getPickPrePos is reached before getPickPlacePos. removeWorkpiece is the call that updates size
 * and isEmpty after a pick.
 */
public interface IProvider extends IContainerState {

	/** Get the workpiece from the provider */
	public Workpiece getWorkpiece();

	/**
	 * Signal to the provider that the workpiece is removed so the current state can be updated.
	 */
	public void removeWorkpiece();

	/**
	 * Get the position that the robot has to reach with the Tool Center Point of the gripped Object before moving to the pick position.
	 * 
	 * @return The position for the Gripper to move to, before the gripping position.
	 */
	public AbstractFrame getPickPrePos();

	/**
	 * Get the position that the robot has to reach with the Tool Center Point of the gripper, so it can grip the workpiece.
	 * The current workpiece to grip from can be found by calling {@link #getWorkpiece()}.
	 * 
	 * @return The position the gripper has to reach for picking.
	 */
	public AbstractFrame getPickPlacePos();

	/**
	 * Get the position that the robot has to reach with the Tool Center Point of the gripped Object,
	 * in order to enter the Provider.
	 * 
	 * @return The entry point.
	 */
	public AbstractFrame getPickEntryPoint();

}
