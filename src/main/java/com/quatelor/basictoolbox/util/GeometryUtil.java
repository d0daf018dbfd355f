package com.quatelor.basictoolbox.util;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

/**
 * This class is a collection of helper methods regarding {@link AbstractFrame}
 *
 */
public final class GeometryUtil {

    /**
     * Private constructor to avoid instantiation.
     */
    private GeometryUtil() {
    }

    /**
     * Computes a vector between two frames in the same relation as resides in the World.
     *
     * @param firstFrame whose translation will be subtracted by the second one
     *
     * @param secondFrame which translation will be subtracted from the first one
     *
     * @return the vector between the first and the second frame,
     *         more precisely the subtraction of the second frame translation from the first frame's one
     */
    public static Vector vectorBetweenFrames(final AbstractFrame firstFrame, final AbstractFrame secondFrame) {
        // Both translations are taken in World coordinates, so frames with different parents
        // compare consistently. For example, (5,0,0) minus (2,1,0) gives (3,-1,0).
        return firstFrame.transformationFromWorld().getTranslation().subtract(
                secondFrame.transformationFromWorld().getTranslation());
    }

    /**
     * Translates a frame according to a given vector
     *
     * @param frame to translate
     *
     * @param vector for translation
     *
     * @return the result one translated by the gotten vector
     */
    public static Frame translateFrame(final AbstractFrame frame, final Vector vector) {
        // Only a copy is transformed, and the vector is applied along the World root frame's axes,
        // not along the frame's own axes.
        return frame.copyWithRedundancy().transform(World.Current.getRootFrame(),
                Transformation.ofTranslation(vector));
    }

}
