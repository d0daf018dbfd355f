// Stand-in for the robot controller's robotics API (not the maker's code): a motion that cannot be planned.
package com.quatelor.roboticsAPI.executionModel;

public class CommandInvalidException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CommandInvalidException(String message) {
        super(message);
    }
}
