// Stand-in for the robot controller's robotics API (not the maker's code): tells its state listeners when it starts executing and when it ends.
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;
import com.quatelor.roboticsAPI.executionModel.IExecutionContainer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SunriseExecutionContainer implements IExecutionContainer {
    private final List<IContainerStateListener> _listeners = new CopyOnWriteArrayList<IContainerStateListener>();

    @Override
    public void addStateListener(IContainerStateListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void removeStateListener(IContainerStateListener listener) {
        _listeners.remove(listener);
    }

    public void setState(ExecutionState state) {
        for (IContainerStateListener listener : _listeners) {
            listener.onStateChanged(this, state);
        }
    }
}
