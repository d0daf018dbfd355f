// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SunriseExecutionService {
    private final List<IContainerQueuedListener> _listeners = new CopyOnWriteArrayList<IContainerQueuedListener>();

    public void addContainerQueuedListener(IContainerQueuedListener listener) {
        _listeners.add(listener);
    }

    public void removeContainerQueuedListener(IContainerQueuedListener listener) {
        _listeners.remove(listener);
    }

    /** Tells the listeners of a motion before it runs. */
    public void queue(SunriseMotionContainer motion, SunriseMotionExecutionContainer execution) {
        for (IContainerQueuedListener listener : _listeners) {
            listener.onMotionContainerQueued(motion);
            listener.onExecutionContainerQueued(execution);
        }
    }
}
