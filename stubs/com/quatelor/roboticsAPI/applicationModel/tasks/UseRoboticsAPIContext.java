// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.applicationModel.tasks;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UseRoboticsAPIContext {
}
