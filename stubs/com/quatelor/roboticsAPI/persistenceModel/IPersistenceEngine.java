// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.persistenceModel;

public interface IPersistenceEngine {
    XmlApplicationDataSource getDefaultDataSource();
}
