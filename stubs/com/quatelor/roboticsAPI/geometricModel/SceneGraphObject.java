// Stand-in for the robot controller's robotics API (not the maker's code): an object with a root frame in the scene graph.
package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;

import java.util.ArrayList;
import java.util.List;

public abstract class SceneGraphObject {
    private final String _name;
    private final ObjectFrame _rootFrame;

    protected SceneGraphObject(String name) {
        _name = name;
        _rootFrame = new ObjectFrame(name, null, MatrixTransformation.IDENTITY, this);
    }

    public String getName() {
        return _name;
    }

    public ObjectFrame getRootFrame() {
        return _rootFrame;
    }

    public ObjectFrame addChildFrame(String name, ObjectFrame parent, ITransformation transformation) {
        return new ObjectFrame(name, parent, transformation, this);
    }

    /** The objects attached to this object's frames. */
    public List<SceneGraphObject> getChildren() {
        List<SceneGraphObject> result = new ArrayList<SceneGraphObject>();
        collectChildren(_rootFrame, result);
        return result;
    }

    private void collectChildren(ObjectFrame frame, List<SceneGraphObject> result) {
        for (ObjectFrame child : frame.getAllChildren()) {
            if (child.getOwner() == this) {
                collectChildren(child, result);
            } else {
                result.add(child.getOwner());
            }
        }
    }

    public void attachTo(ObjectFrame parent) {
        attachTo(parent, MatrixTransformation.IDENTITY);
    }

    public void attachTo(ObjectFrame parent, ITransformation transformation) {
        _rootFrame.setTransformationFromParent(transformation);
        _rootFrame.setParent(parent);
    }

    public void detach() {
        _rootFrame.setParent(null);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + _name;
    }
}
