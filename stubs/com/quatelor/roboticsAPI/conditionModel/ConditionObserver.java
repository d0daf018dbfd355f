// Stand-in for the robot controller's robotics API (not the maker's code): watches a condition on its own thread and reports each rising edge.
package com.quatelor.roboticsAPI.conditionModel;

import java.util.Date;

public class ConditionObserver {
    private static final long POLL_MILLIS = 5;

    private volatile boolean _enabled = true;

    ConditionObserver(ICondition condition, IRisingEdgeListener listener) {
        boolean initial = condition.holds(null);
        Thread thread = new Thread(() -> {
            boolean last = initial;
            while (_enabled) {
                boolean now = condition.holds(null);
                if (now && !last) {
                    listener.onRisingEdge(this, new Date(), 0);
                }
                last = now;
                try {
                    Thread.sleep(POLL_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "ConditionObserver");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops watching: the thread ends and reports no more edges. */
    public void disable() {
        _enabled = false;
    }
}
