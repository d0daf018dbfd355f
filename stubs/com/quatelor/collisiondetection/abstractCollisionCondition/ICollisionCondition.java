// Stand-in for the controller's collision detection package (not the maker's code).
package com.quatelor.collisiondetection.abstractCollisionCondition;

import com.quatelor.roboticsAPI.conditionModel.ICondition;

public interface ICollisionCondition {
    String getInfo();

    ICondition getCondition();
}
