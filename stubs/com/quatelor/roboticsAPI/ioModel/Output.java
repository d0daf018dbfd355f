// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.ioModel;

public class Output extends AbstractIO {
    public Output(String name) {
        super(name);
    }
}
