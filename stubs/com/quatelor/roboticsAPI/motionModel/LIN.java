// Stand-in for the robot controller's robotics API (not the maker's code): linear motion.
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;

import java.util.Collections;
import java.util.List;

public class LIN extends Motion<LIN> {
    private final AbstractFrame _destination;

    public LIN(AbstractFrame destination) {
        _destination = destination;
    }

    @Override
    public List<AbstractFrame> getDestinations() {
        return Collections.singletonList(_destination);
    }
}
