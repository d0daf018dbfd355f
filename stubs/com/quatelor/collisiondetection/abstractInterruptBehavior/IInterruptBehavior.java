// Stand-in for the controller's collision detection package (not the maker's code).
package com.quatelor.collisiondetection.abstractInterruptBehavior;

public interface IInterruptBehavior {
    void onCollisionDetected();

    void dispose() throws Exception;
}
