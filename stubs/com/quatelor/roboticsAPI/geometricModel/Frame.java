// Stand-in for the robot controller's robotics API (not the maker's code): a free frame with a parent.
package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

public class Frame extends AbstractFrame {
    private final AbstractFrame _parent;
    private Transformation _transformation;

    public Frame(AbstractFrame parent, ITransformation transformation) {
        _parent = parent;
        _transformation = Transformation.of(transformation);
    }

    public Frame(AbstractFrame parent) {
        this(parent, Transformation.ofTranslation(0, 0, 0));
    }

    /** A frame under the World's root frame. */
    public Frame(Transformation transformation) {
        this(World.Current.getRootFrame(), transformation);
    }

    @Override
    public AbstractFrame getParent() {
        return _parent;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public Transformation getTransformationFromParent() {
        return _transformation;
    }

    public void setX(double x) {
        setTranslation(Vector.of(x, getY(), getZ()));
    }

    public void setY(double y) {
        setTranslation(Vector.of(getX(), y, getZ()));
    }

    public void setZ(double z) {
        setTranslation(Vector.of(getX(), getY(), z));
    }

    private void setTranslation(Vector translation) {
        _transformation = Transformation.of(translation, _transformation.getRotationMatrix());
    }

    /** Applies t in this frame's own axes. */
    public Frame transform(ITransformation t) {
        _transformation = _transformation.compose(t);
        return this;
    }

    /** Applies t in the axes of reference. */
    public Frame transform(AbstractFrame reference, ITransformation t) {
        Transformation ref = reference.transformationFromWorld();
        Transformation world = ref.compose(t).compose(ref.invert()).compose(transformationFromWorld());
        _transformation = _parent == null ? world : _parent.transformationFromWorld().invert().compose(world);
        return this;
    }
}
