package com.quatelor.basictoolbox.gripper;

import com.quatelor.roboticsAPI.geometricModel.Tool;
import com.quatelor.roboticsAPI.geometricModel.Workpiece;

import java.util.concurrent.TimeUnit;

/**
 * Interface handling gripper.
 */
public interface IHandlingGripper 
{
    /**
     * Release tool by opening the clamping device. Does not wait for execution
     * to be finished.
     */
    public void releaseAsync();

    /**
     * Close gripper. Does not wait for execution to be finished.
     */
    public void gripAsync();

    /**
     * Returns current state, if it was already reached! Immediate.
     * 
     * @return current state of the gripper
     */
    public HandlingGripperState getGripperState();

    /**
     * Wait for a specific gripper state.
     * 
     * @param timeout
     *            timeout. after this, NO exception is thrown but the overall state is false
     * @param timeUnit
     *            time unit
     * @param state
     *            states that are accepted
     * @return true, if one of the states were reached; false if timeout expired
     */
    public boolean waitForGripperState(int timeout, TimeUnit timeUnit, HandlingGripperState... state);

    /**
     * Wait for a specific gripper state.
     * 
     * @param state
     *            states that are accepted
     * @return true, if one of the states were reached
     */
    public boolean waitForGripperState(HandlingGripperState... state);
    
    /**
     * Set the loaded workpiece.
     * 
     * @param wp
     *            workpiece to load
     */
    public void setWorkpiece(final Workpiece wp);

    /**
     * 
     * @return the gripped workpiece if any.
     */
    public Workpiece getWorkpiece();

    /**
     * register and unregister both dereference this tool and its root frame directly, so it must
     * be available before either call and should stay the same between them, or unregister clears
     * a different frame.
     */
    public Tool getTool();
}
