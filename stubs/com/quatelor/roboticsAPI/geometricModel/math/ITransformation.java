// Stand-in for the robot controller's robotics API (not the maker's code): what frames accept as a pose.
package com.quatelor.roboticsAPI.geometricModel.math;

public interface ITransformation {
    Matrix getRotationMatrix();

    Vector getTranslation();
}
