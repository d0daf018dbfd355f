// Stand-in for the robot controller's robotics API (not the maker's code): a tool template with one TCP frame.
package com.quatelor.roboticsAPI.persistenceModel.templateModel;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

public class ToolTemplate {
    private final String _name;
    private final String _tcpName;
    private final ITransformation _tcp;

    public ToolTemplate(String name, String tcpName, ITransformation tcp) {
        _name = name;
        _tcpName = tcpName;
        _tcp = tcp;
    }

    public String getName() {
        return _name;
    }

    public String getTcpName() {
        return _tcpName;
    }

    public ITransformation getTcp() {
        return _tcp;
    }
}
