// Stand-in for the robot controller's robotics API (not the maker's code): the application data, holding the templates it is given.
package com.quatelor.roboticsAPI.applicationModel;

import com.quatelor.roboticsAPI.geometricModel.SceneGraphObject;
import com.quatelor.roboticsAPI.geometricModel.Tool;
import com.quatelor.roboticsAPI.geometricModel.Workpiece;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ToolTemplate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ApplicationData implements IApplicationData {
    private final Set<String> _workpieceTemplates = new HashSet<String>();
    private final Map<String, ToolTemplate> _toolTemplates = new HashMap<String, ToolTemplate>();

    public ApplicationData addWorkpieceTemplate(String name) {
        _workpieceTemplates.add(name);
        return this;
    }

    public ApplicationData addToolTemplate(ToolTemplate template) {
        _toolTemplates.put(template.getName(), template);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends SceneGraphObject> T createFromTemplate(String templateName) {
        ToolTemplate toolTemplate = _toolTemplates.get(templateName);
        if (toolTemplate != null) {
            Tool tool = new Tool(templateName);
            tool.setTag("ToolTemplate", toolTemplate);
            tool.addChildFrame(toolTemplate.getTcpName(), tool.getRootFrame(), toolTemplate.getTcp());
            return (T) tool;
        }
        if (_workpieceTemplates.contains(templateName)) {
            return (T) new Workpiece(templateName);
        }
        throw new IllegalArgumentException("No template named " + templateName);
    }
}
