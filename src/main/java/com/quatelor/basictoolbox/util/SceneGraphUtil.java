/*
 * Searches the scene graph depth-first for a handling object with a given id, starting from the
 * current World or any given node, and detaches the handling objects directly under the current
 * World.
 */
package com.quatelor.basictoolbox.util;

import com.quatelor.basictoolbox.container.IHandlingObject;
import com.quatelor.roboticsAPI.geometricModel.SceneGraphObject;
import com.quatelor.roboticsAPI.geometricModel.World;

import java.util.List;

public class SceneGraphUtil {

    public static IHandlingObject findHandlingObjectById(String id) {
        return findHandlingObjectById(World.Current, id);
    }

    public static IHandlingObject findHandlingObjectById(SceneGraphObject object, String id) {
        IHandlingObject result = null;

        List<SceneGraphObject> sceneList = object.getChildren();

        // Children are tried in list order, and each non-matching child is searched to its full
        // depth before the next sibling, so the first depth-first match wins.
        for (SceneGraphObject sceneGraphObject : sceneList) {
            if (sceneGraphObject instanceof IHandlingObject) {
                IHandlingObject handlingObject = (IHandlingObject) sceneGraphObject;
                if (id.equals(handlingObject.getId())) {
                    result = handlingObject;
                    break;
                }
            }
            // A null result lets the loop move on to the next sibling; null is returned when
            // nothing matches.
            result = findHandlingObjectById(sceneGraphObject, id);
            if (result != null) {
                break;
            }
        }

        return result;
    }

    public static void cleanUpSceneGraph() {
        List<SceneGraphObject> sceneList = World.Current.getChildren();

        // Only direct children of the World are visited, so deeper handling objects are not
        // detached.
        for (SceneGraphObject sceneGraphObject : sceneList) {
            if (sceneGraphObject instanceof IHandlingObject) {
                IHandlingObject handlingObj = (IHandlingObject) sceneGraphObject;
                handlingObj.toPhysicalObject().detach();
            }
        }
    }

}
