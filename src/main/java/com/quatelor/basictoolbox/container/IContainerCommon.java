package com.quatelor.basictoolbox.container;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;

/**
 * Unlike the entry points of IProvider and IReceiver, this returns an ObjectFrame.
 */
public interface IContainerCommon {

	/**
	 * Get the position that the robot has to reach with the Tool Center Point of the gripped Object,
	 * in order to enter the Container.
	 * 
	 * @return The entry point.
	 */
	public ObjectFrame getEntry();

}
