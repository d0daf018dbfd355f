// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.uiModel;

public interface IApplicationUI {
    /** Shows a dialog and returns the index of the chosen button. */
    int displayModalDialog(ApplicationDialogType type, String question, String... buttons);
}
