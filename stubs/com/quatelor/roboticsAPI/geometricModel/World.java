// Stand-in for the robot controller's robotics API (not the maker's code): the one world.
package com.quatelor.roboticsAPI.geometricModel;

public final class World extends SceneGraphObject {
    public static final World Current = new World();

    private World() {
        super("World");
    }
}
