package com.quatelor.basictoolbox.gripper;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.SceneGraphObject;

/**
 * Static methods for registering/unregistering/finding {@link IHandlingGripper} regarding {@link SceneGraphObject}.
 */
public final class HandlingGrippers
{
    private HandlingGrippers()
    {
    }

    /** The KEY. */
    private static final String KEY = IHandlingGripper.class.getName();

    /**
     * Register.
     * 
     * @param gripper
     *            the gripper
     */
    public static void register(final IHandlingGripper gripper)
    {
	// The gripper is stored on its tool's root frame under the interface's class name, so a tool
	// carries at most one gripper and registering again replaces the earlier one.
	gripper.getTool().getRootFrame().setAdditionalParameter(KEY, gripper);
    }

    /**
     * Unregister.
     * 
     * @param gripper
     *            the gripper
     */
    public static void unregister(final IHandlingGripper gripper)
    {
	// Removes whatever is stored under the key, whether or not it is this gripper.
	gripper.getTool().getRootFrame().removeAdditionalParameter(KEY);
    }

    /**
     * Of.
     * 
     * @param sgo
     *            the sgo
     * @return the i handling gripper
     */
    public static IHandlingGripper of(final SceneGraphObject sgo)
    {
	// Lookup goes through the object's root frame; a missing entry or one of another type ends in
	// an exception, never null.
	final Object object = sgo.getRootFrame().getAdditionalParameter(KEY);
	if (object instanceof IHandlingGripper)
	{
	    return (IHandlingGripper) object;
	}
	throw new RuntimeException("Not associated with an object of type "
		+ IHandlingGripper.class.getSimpleName() + ": " + sgo);
    }

    /**
     * Of.
     * 
     * @param sgoFrame
     *            the sgo frame
     * @return the i handling gripper
     */
    public static IHandlingGripper of(final ObjectFrame sgoFrame)
    {
	// Only frames owned by a scene graph object can be resolved; the owner is then looked up like
	// any other object.
	final SceneGraphObject owner = sgoFrame.getOwner();
	if(owner == null)
	    throw new RuntimeException("Frame doesn't belong to a "+
		    SceneGraphObject.class.getSimpleName()+": "+sgoFrame);
	return of(owner);
    }
}
