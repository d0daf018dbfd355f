package com.quatelor.basictoolbox.container;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.Workpiece;

/**
 * The pre-position is reached before getPlaceGripPos. addWorkpiece reports the placed workpiece
 * with its frame so that size and isFull can be updated.
 */
public interface IReceiver extends IContainerState {

	/**
	 * Inform the Receiver that a workpiece got placed.
	 * 
	 * @param workpiece The workpiece.
	 * @param workpieceFrame The frame of the workpiece.
	 */
	public void addWorkpiece(Workpiece workpiece, ObjectFrame workpieceFrame);

	/**
	 * Get the position that the robot has to reach with the Tool Center Point of the Gripper,
	 * before placing the current workpiece.
	 * 
	 * @return The position the gripper has to reach for before-placing.
	 */
	public AbstractFrame getPlacePrePos();

	/**
	 * Get the position that the robot has to reach with the Tool Center Point of the Gripper,
	 * so it can place the current workpiece.
	 * 
	 * @return The position the gripper has to reach for placing.
	 */
	public AbstractFrame getPlaceGripPos();

	/**
	 * Get the position that the robot has to reach with the Tool Center Point of the Object,
	 * in order to enter the Receiver.
	 * 
	 * @return The entry point.
	 */
	public AbstractFrame getPlaceEntryPoint();

}
