// Stand-in for the robot controller's robotics API (not the maker's code): the controller, telling listeners of each motion.
package com.quatelor.roboticsAPI.controllerModel.sunrise;

public class SunriseController {
    private final SunriseExecutionService _executionService = new SunriseExecutionService();

    public SunriseExecutionService getExecutionService() {
        return _executionService;
    }
}
