// Stand-in for the gripper (a device; not the maker's code): grip and release settle at once.
package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.basictoolbox.gripper.HandlingGripperState;
import com.quatelor.basictoolbox.gripper.IHandlingGripper;
import com.quatelor.roboticsAPI.geometricModel.Tool;
import com.quatelor.roboticsAPI.geometricModel.Workpiece;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class Gripper implements IHandlingGripper {
    private final Tool _tool;
    private volatile HandlingGripperState _state = HandlingGripperState.RELEASED;
    /** Whether a part lies in the jaws when the gripper closes. */
    private volatile boolean _partInJaws = true;
    private volatile Workpiece _workpiece;

    public Gripper(Tool tool) {
        _tool = tool;
    }

    public void setPartInJaws(boolean partInJaws) {
        _partInJaws = partInJaws;
    }

    @Override
    public void releaseAsync() {
        _state = HandlingGripperState.RELEASED;
    }

    @Override
    public void gripAsync() {
        _state = _partInJaws ? HandlingGripperState.GRIPPED_ITEM : HandlingGripperState.GRIPPED;
    }

    @Override
    public HandlingGripperState getGripperState() {
        return _state;
    }

    @Override
    public boolean waitForGripperState(int timeout, TimeUnit timeUnit, HandlingGripperState... state) {
        return waitForGripperState(state);
    }

    /** The state has settled: whether it is one of those asked for. */
    @Override
    public boolean waitForGripperState(HandlingGripperState... state) {
        return Arrays.asList(state).contains(_state);
    }

    @Override
    public void setWorkpiece(Workpiece wp) {
        _workpiece = wp;
    }

    @Override
    public Workpiece getWorkpiece() {
        return _workpiece;
    }

    @Override
    public Tool getTool() {
        return _tool;
    }
}
