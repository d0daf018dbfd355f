// Stand-in for the robot controller's robotics API (not the maker's code): the TCP a frame was touched up with.
package com.quatelor.roboticsAPI.deviceModel;

public class TeachInformation {
    private final String _tcpName;

    public TeachInformation(String tcpName) {
        _tcpName = tcpName;
    }

    public String getTcpName() {
        return _tcpName;
    }
}
