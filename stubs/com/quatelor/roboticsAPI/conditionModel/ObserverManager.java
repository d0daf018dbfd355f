// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.conditionModel;

public class ObserverManager {
    public ConditionObserver createAndEnableConditionObserver(ICondition condition, NotificationType type,
            IRisingEdgeListener listener) {
        return new ConditionObserver(condition, listener);
    }
}
