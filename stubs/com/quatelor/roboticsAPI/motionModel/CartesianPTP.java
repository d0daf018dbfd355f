// Stand-in for the robot controller's robotics API (not the maker's code): point-to-point motion (the stand-in moves in a straight line).
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;

import java.util.Collections;
import java.util.List;

public class CartesianPTP extends Motion<CartesianPTP> {
    private final AbstractFrame _destination;

    public CartesianPTP(AbstractFrame destination) {
        _destination = destination;
    }

    @Override
    public List<AbstractFrame> getDestinations() {
        return Collections.singletonList(_destination);
    }
}
