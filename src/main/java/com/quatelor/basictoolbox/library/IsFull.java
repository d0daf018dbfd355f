/*
 * Answers whether a workpiece container in the scene graph is full; the container is resolved once
 * in setWorkpieceContainer and run asks it on each call.
 */
package com.quatelor.basictoolbox.library;

import com.quatelor.appframework.ApplicationBlock;
import com.quatelor.appframework.BlockIcon;
import com.quatelor.appframework.Icon;
import com.quatelor.appframework.Input;
import com.quatelor.basictoolbox.container.IContainer;
import com.quatelor.basictoolbox.container.IHandlingObject;
import com.quatelor.basictoolbox.util.SceneGraphUtil;
import com.quatelor.roboticsAPI.applicationModel.tasks.UseRoboticsAPIContext;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;

@UseRoboticsAPIContext
@Icon(id = BlockIcon.REQUEST)
public class IsFull extends ApplicationBlock<IsFull.Result> {
	public enum Result {
		FULL, NOT_FULL
	}

	private IContainer _container;

	@Input
	public void setWorkpieceContainer(ObjectFrame containerFrame) {
		// Rejects a parentless frame, then looks up a handling object using the frame's path as
		// its ID; a null result or an object that is not a container throws, with the found object
		// in the message.
		if (containerFrame.getParent() == null) {
			throw new RuntimeException("Workpiece container not found at: " + containerFrame.getPath()
					+ ". Please check if attached to a parent frame.");
		}

		IHandlingObject handlingObject = SceneGraphUtil.findHandlingObjectById(containerFrame.getPath());
		if (handlingObject == null || !(handlingObject instanceof IContainer)) {
			throw new RuntimeException(
					"Container not found at: " + containerFrame.getPath() + " (found: " + handlingObject + ").");
		}

		_container = (IContainer) handlingObject;
	}

	@Override
	public Result run() throws Exception {
		// The container's state is read when the block runs, not when the input was set.
		return _container.isFull() ? Result.FULL : Result.NOT_FULL;
	}
}
