// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.conditionModel;

import java.util.Date;

public interface IRisingEdgeListener {
    void onRisingEdge(ConditionObserver conditionObserver, Date time, int missedEvents);
}
