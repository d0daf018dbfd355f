// Stand-in for the robot controller's robotics API (not the maker's code): a spline through the points of its PTP motions.
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;

import java.util.ArrayList;
import java.util.List;

public class SplineJP extends Motion<SplineJP> {
    private final CartesianPTP[] _points;

    public SplineJP(CartesianPTP... points) {
        _points = points;
    }

    @Override
    public List<AbstractFrame> getDestinations() {
        List<AbstractFrame> result = new ArrayList<AbstractFrame>();
        for (CartesianPTP point : _points) {
            result.addAll(point.getDestinations());
        }
        return result;
    }
}
