// Stand-in for the robot controller's robotics API (not the maker's code): a named frame owned by a scene graph object.
package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.Motion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObjectFrame extends AbstractFrame {
    private final String _name;
    private final SceneGraphObject _owner;
    private ObjectFrame _parent;
    private Transformation _transformation;
    /** Child frames, including the root frames of attached objects. */
    private final List<ObjectFrame> _children = new CopyOnWriteArrayList<ObjectFrame>();
    /** Additional parameters, also the additional frame data. */
    private final Map<String, Object> _additionalParameters = new HashMap<String, Object>();

    ObjectFrame(String name, ObjectFrame parent, ITransformation transformation, SceneGraphObject owner) {
        _name = name;
        _owner = owner;
        _transformation = Transformation.of(transformation);
        setParent(parent);
    }

    void setParent(ObjectFrame parent) {
        if (_parent != null) {
            _parent._children.remove(this);
        }
        _parent = parent;
        if (parent != null) {
            parent._children.add(this);
        }
    }

    public List<ObjectFrame> getAllChildren() {
        return _children;
    }

    @Override
    public ObjectFrame getParent() {
        return _parent;
    }

    @Override
    public String getName() {
        return _name;
    }

    /** Paths run from the owner's root frame. */
    @Override
    public String getPath() {
        return this == _owner.getRootFrame() ? "" : _parent.getPath() + "/" + _name;
    }

    @Override
    public Transformation getTransformationFromParent() {
        return _transformation;
    }

    public void setTransformationFromParent(ITransformation transformation) {
        _transformation = Transformation.of(transformation);
    }

    public SceneGraphObject getOwner() {
        return _owner;
    }

    public ObjectFrame getChild(String name) {
        for (ObjectFrame child : getChildrenSnapshot()) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /** The frames of the same owner below this frame. */
    public List<ObjectFrame> getChildrenSnapshot() {
        List<ObjectFrame> result = new ArrayList<ObjectFrame>();
        for (ObjectFrame child : _children) {
            if (child._owner == _owner) {
                result.add(child);
            }
        }
        return result;
    }

    /** Attaches the owner so that this frame coincides with target. */
    public void attachTo(ObjectFrame target) {
        ObjectFrame root = _owner.getRootFrame();
        _owner.attachTo(target, root.transformationTo(this).invert());
    }

    public boolean isChildOf(ObjectFrame frame) {
        for (ObjectFrame f = _parent; f != null; f = f._parent) {
            if (f == frame) {
                return true;
            }
        }
        return false;
    }

    /** No robot joint lies between the two frames. */
    public boolean hasStaticPathTo(ObjectFrame other) {
        return hasPathTo(other) && carryingJoint() == other.carryingJoint();
    }

    /** The nearest robot flange at or above this frame, or null. */
    private ObjectFrame carryingJoint() {
        for (ObjectFrame f = this; f != null; f = f._parent) {
            if (f._owner instanceof LBR && f == ((LBR) f._owner).getFlange()) {
                return f;
            }
        }
        return null;
    }

    public IMotionContainer move(Motion<?> motion) {
        return robot().move(this, motion);
    }

    /**
     * This stub's moveAsync runs the motion to its end before it returns, just as move does,
     * whereas the robotics API's moveAsync returns while the motion is still running.
     */
    public IMotionContainer moveAsync(Motion<?> motion) {
        return robot().move(this, motion);
    }

    private LBR robot() {
        ObjectFrame flange = carryingJoint();
        if (flange == null) {
            throw new IllegalStateException("Frame is not carried by a robot: " + this);
        }
        return (LBR) flange._owner;
    }

    public void setAdditionalParameter(String key, Object value) {
        _additionalParameters.put(key, value);
    }

    public Object getAdditionalParameter(String key) {
        return _additionalParameters.get(key);
    }

    public boolean hasAdditionalParameter(String key) {
        return _additionalParameters.containsKey(key);
    }

    public void removeAdditionalParameter(String key) {
        _additionalParameters.remove(key);
    }

    public Map<String, Object> getAdditionalFrameData() {
        return _additionalParameters;
    }
}
