// Stand-in for the robot controller's robotics API (not the maker's code): a digital signal; whoever plays the device on the other side sets an input.
package com.quatelor.roboticsAPI.ioModel;

public abstract class AbstractIO {
    private final String _name;
    private volatile boolean _value;

    protected AbstractIO(String name) {
        _name = name;
    }

    public boolean getBooleanValue() {
        return _value;
    }

    public void setBooleanValue(boolean value) {
        _value = value;
    }

    @Override
    public String toString() {
        return _name + "=" + _value;
    }
}
