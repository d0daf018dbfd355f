// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.geometricModel;

public class PhysicalObject extends SceneGraphObject {
    public PhysicalObject(String name) {
        super(name);
    }
}
