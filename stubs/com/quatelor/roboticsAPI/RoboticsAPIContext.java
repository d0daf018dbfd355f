// Stand-in for the robot controller's robotics API (not the maker's code): the robot's context and its engines.
package com.quatelor.roboticsAPI;

import com.quatelor.roboticsAPI.persistenceModel.IPersistenceEngine;
import com.quatelor.roboticsAPI.persistenceModel.XmlApplicationDataSource;

public class RoboticsAPIContext {
    private final IPersistenceEngine _persistenceEngine;

    public RoboticsAPIContext(XmlApplicationDataSource defaultDataSource) {
        _persistenceEngine = () -> defaultDataSource;
    }

    public <T> T getEngine(Class<T> type) {
        return type.cast(_persistenceEngine);
    }
}
