package com.quatelor.basictoolbox.container;

import com.quatelor.roboticsAPI.geometricModel.PhysicalObject;

/**
 * An {@link IHandlingObject} has an id (that can be found in the Scene Graph) and a {@link PhysicalObject}.
 */
public interface IHandlingObject {

	/**
	 * Awaitables.of(ObjectFrame) passes a frame path to findHandlingObjectById, so the id is
	 * compared with scene graph paths.
	 */
	public String getId();

	public PhysicalObject toPhysicalObject();

}
