// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.roboticsAPI.executionModel.IFiredTriggerInfo;

public interface ICallbackAction {
    void onTriggerFired(IFiredTriggerInfo triggerInformation);
}
