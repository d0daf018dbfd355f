// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.geometricModel;

public class Workpiece extends PhysicalObject {
    public Workpiece(String name) {
        super(name);
    }
}
