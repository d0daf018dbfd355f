package com.quatelor.basictoolbox.abstractBlock;

import com.quatelor.appframework.ApplicationBlock;
import com.quatelor.appframework.Input;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;

/** Application block that includes a tool center point */
public abstract class AbstractMotionBlock<T extends Enum<?>> extends ApplicationBlock<T> {

	/** The TCP that is used in all motion commands of this application block. */
	protected ObjectFrame _tcp;

	/**
	 * Set the TCP used for movements.
	 * 
	 * @param tcp
	 *            The tool center point to be used
	 */
	@Input
	public void setTCP(ObjectFrame tcp) {
		// Stored without a null check; every motion command of this block uses whatever frame was
		// set here last.
		_tcp = tcp;
	}

}
