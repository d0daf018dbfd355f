// Stand-in for the controller's collision detection package (not the maker's code).
package com.quatelor.collisiondetection.abstractResumeBehavior;

public interface IResumeBehavior {
    void onResumeTriggered();
}
