// Stand-in for the robot controller's robotics API (not the maker's code): a frame in a tree of frames.
package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.math.Point;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;

public abstract class AbstractFrame {

    public abstract AbstractFrame getParent();

    public abstract String getName();

    /** Transformation from the parent frame to this frame. */
    public abstract Transformation getTransformationFromParent();

    /** A root frame's path is empty; every other frame's path is not. */
    public String getPath() {
        return getParent() == null ? "" : getParent().getPath() + "/" + getName();
    }

    public Transformation transformationFromWorld() {
        AbstractFrame parent = getParent();
        return parent == null ? getTransformationFromParent()
                : parent.transformationFromWorld().compose(getTransformationFromParent());
    }

    public Transformation transformationTo(AbstractFrame other) {
        return transformationFromWorld().invert().compose(other.transformationFromWorld());
    }

    /** The origin of other, in this frame's coordinates. */
    public Point getOriginOf(AbstractFrame other) {
        return new Point(transformationTo(other).getTranslation());
    }

    public double distanceTo(AbstractFrame other) {
        return transformationTo(other).getTranslation().length();
    }

    public double rotationalDistanceTo(AbstractFrame other) {
        return transformationTo(other).getRotationMatrix().getAngleRad();
    }

    public Frame copy() {
        return new Frame(getParent(), getTransformationFromParent());
    }

    public Frame copyWithRedundancy() {
        return copy();
    }

    public Frame copyWithRedundancy(AbstractFrame parent) {
        return new Frame(parent, parent.transformationTo(this));
    }

    /** Both frames lie in the same tree. */
    public boolean hasPathTo(AbstractFrame other) {
        return root(this) == root(other);
    }

    private static AbstractFrame root(AbstractFrame frame) {
        while (frame.getParent() != null) {
            frame = frame.getParent();
        }
        return frame;
    }

    public double getX() {
        return getTransformationFromParent().getX();
    }

    public double getY() {
        return getTransformationFromParent().getY();
    }

    public double getZ() {
        return getTransformationFromParent().getZ();
    }

    public double getAlphaRad() {
        return getTransformationFromParent().getAlphaRad();
    }

    public double getBetaRad() {
        return getTransformationFromParent().getBetaRad();
    }

    public double getGammaRad() {
        return getTransformationFromParent().getGammaRad();
    }

    public String toStringInWorld() {
        return getPath() + " " + transformationFromWorld();
    }

    @Override
    public String toString() {
        return getPath() + " " + getTransformationFromParent();
    }
}
