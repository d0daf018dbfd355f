package com.quatelor.basictoolbox.blocking;

import com.quatelor.basictoolbox.container.IHandlingObject;
import com.quatelor.basictoolbox.util.SceneGraphUtil;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.SceneGraphObject;

/**
 * Class to connect an {@link IAwaitable} to a {@link SceneGraphObject}.
 */
public final class Awaitables {

	/** Key for {@link ObjectFrame#getAdditionalParameter(String)} / {@link ObjectFrame#setAdditionalParameter(String, Object)} */
	private static final String KEY = IAwaitable.class.getName();

	/** No instantiation */
	private Awaitables() {
		// Nothing to do
	}

	/**
	 * Register an awaitable to a scene graph object. Registration works via {@link ObjectFrame#setAdditionalParameter(String, Object)}. An object can have one {@link IAwaitable}
	 * associated only.
	 * 
	 * @param awaitable The {@link IAwaitable} to register.
	 * @param object The {@link SceneGraphObject} to associate this {@link IAwaitable} with.
	 * @throws IllegalStateException Thrown if another {@link IAwaitable} is already registered with this object (directly or via root frame).
	 * @see #unregister(SceneGraphObject)
	 */
	public static void register(IAwaitable awaitable, SceneGraphObject object) {
		// The awaitable is stored on the root frame, so all objects sharing that root share one
		// awaitable.
		final ObjectFrame frame = getRootFrame(object);

		// A second registration fails instead of replacing the first; unregister must come first.
		if (frame.hasAdditionalParameter(KEY)) {
			throw new IllegalStateException("Object already associated with an " +
					IAwaitable.class.getSimpleName() + ": " + object);
		}

		frame.setAdditionalParameter(KEY, awaitable);
	}

	/**
	 * Remove the {@link IAwaitable} from the given object.
	 * 
	 * @param object The object to remove the awaitable from.
	 * @see #register(IAwaitable, SceneGraphObject)
	 */
	public static void unregister(SceneGraphObject object) {
		// Works on the root frame like register, so it clears the awaitable for every object
		// sharing that root.
		final ObjectFrame frame = getRootFrame(object);

		// Clear 
		frame.removeAdditionalParameter(KEY);
	}

	/**
	 * Check whether object is associated with an {@link IAwaitable}.
	 * 
	 * @param object The object to check
	 * @return If <code>true</code>, this object is associated with an {@link IAwaitable}.
	 */
	public static boolean isAwaitable(SceneGraphObject object) {
		ObjectFrame rootFrame = getRootFrame(object);

		// Returns false both when nothing is registered and when the key holds some other value;
		// of() throws in those cases.
		return rootFrame.getAdditionalParameter(KEY) instanceof IAwaitable;
	}

	/**
	 * Get the {@link IAwaitable} that is associated with the handling object found at the path of the given frame.
	 * 
	 * @param awaitableFramePath Frame whose path identifies the handling object.
	 * @return The {@link IAwaitable} associated with the handling object.
	 * @throws RuntimeException Thrown if no handling object is found at the path.
	 * @throws IllegalArgumentException Thrown if no awaitable associated.
	 * @see #register(IAwaitable, SceneGraphObject)
	 * @see #unregister(SceneGraphObject)
	 */
	public static IAwaitable of(ObjectFrame awaitableFramePath) {

		// The frame only supplies a path. The awaitable is read from the handling object's
		// physical object, not from this frame.
		IHandlingObject handlingObject = SceneGraphUtil.findHandlingObjectById(awaitableFramePath.getPath());
		if (handlingObject == null) {
			throw new RuntimeException("No handling object found at: " + awaitableFramePath.getPath()
					+ " (found: " + handlingObject + ").");
		}

		return of(handlingObject.toPhysicalObject());
	}

	/**
	 * Get the {@link IAwaitable} that is associated with the given object.
	 * 
	 * @param object Object to get awaitable from.
	 * @return The {@link IAwaitable} associated with <code>object</code>.
	 * @throws IllegalArgumentException Thrown if no awaitable associated.
	 * @see #register(IAwaitable, SceneGraphObject)
	 * @see #unregister(SceneGraphObject)
	 */
	public static IAwaitable of(SceneGraphObject object) {
		final Object result = getRootFrame(object).getAdditionalParameter(KEY);
		if (result == null) {
			throw new IllegalArgumentException("No " + IAwaitable.class.getSimpleName() +
					" registered with " + object);
		}

		if (!(result instanceof IAwaitable)) {
			throw new IllegalArgumentException("Not an instance of " + IAwaitable.class.getSimpleName()
					+ ": " + result);
		}

		return (IAwaitable) result;
	}

	/**
	 * Get root frame from {@link SceneGraphObject} and check for validity.
	 * 
	 * @param object The object to get root frame from.
	 * @return The root frame of the given object, valid.
	 * @throws RuntimeException Thrown if <code>object</code> is <code>null</code> or its
	 *             {@link SceneGraphObject#getRootFrame()} returns <code>null</code>.
	 */
	private static ObjectFrame getRootFrame(SceneGraphObject object) {
		// Null is rejected here, so every public method fails fast on a null object.
		if (object == null) {
			throw new RuntimeException("object may not be null");
		}

		ObjectFrame result = object.getRootFrame();
		if (result == null) {
			throw new IllegalArgumentException("Object has no root frame: " + object);
		}

		return result;
	}
}
