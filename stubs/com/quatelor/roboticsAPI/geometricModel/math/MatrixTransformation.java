// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.geometricModel.math;

public final class MatrixTransformation {
    public static final ITransformation IDENTITY = Transformation.ofTranslation(0, 0, 0);

    private MatrixTransformation() {
    }
}
