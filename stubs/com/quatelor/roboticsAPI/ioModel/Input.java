// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.ioModel;

public class Input extends AbstractIO {
    public Input(String name) {
        super(name);
    }
}
