// Stand-in for the robot controller's robotics API (not the maker's code): a tool carrying tags.
package com.quatelor.roboticsAPI.geometricModel;

import java.util.HashMap;
import java.util.Map;

public class Tool extends PhysicalObject {
    private final Map<String, Object> _tags = new HashMap<String, Object>();

    public Tool(String name) {
        super(name);
    }

    public Object getTag(String key) {
        return _tags.get(key);
    }

    public void setTag(String key, Object value) {
        _tags.put(key, value);
    }
}
