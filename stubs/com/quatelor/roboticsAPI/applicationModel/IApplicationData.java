// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.applicationModel;

import com.quatelor.roboticsAPI.geometricModel.SceneGraphObject;

public interface IApplicationData {
    /** Makes a new object from the template of that name. */
    <T extends SceneGraphObject> T createFromTemplate(String templateName);
}
