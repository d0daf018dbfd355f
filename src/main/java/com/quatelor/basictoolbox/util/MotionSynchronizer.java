package com.quatelor.basictoolbox.util;

import com.quatelor.common.ThreadInterruptedException;
import com.quatelor.roboticsAPI.conditionModel.ICallbackAction;
import com.quatelor.roboticsAPI.conditionModel.MotionPathCondition;
import com.quatelor.roboticsAPI.conditionModel.ReferenceType;
import com.quatelor.roboticsAPI.executionModel.IFiredTriggerInfo;

import java.util.concurrent.CountDownLatch;

/**
 * One-shot: the latch starts at 1, so once the condition has fired, waitForMotion returns
 * immediately for the rest of this instance's life.
 */
public class MotionSynchronizer implements ICallbackAction {
    private final MotionPathCondition _motionPathCondition;
    private final CountDownLatch _countDownLatch = new CountDownLatch(1);

    /**
     * Constructs a new instance of the {@link MotionSynchronizer}, which enables to subscribe as a listener to trigger event which corresponds to the specified
     * {@code distance} and {@code referenceType}.
     * 
     * @param referenceType
     *            type of reference the distance relates to.
     * @param distance
     *            The distance from specified reference.
     */
    public MotionSynchronizer(final ReferenceType referenceType, final double distance) {
        _motionPathCondition = MotionPathCondition.createFromDistance(referenceType, distance);
    }

    /**
     * @return {@link MotionPathCondition} that has been configured for the {@link MotionSynchronizer}
     */
    public MotionPathCondition getCondition() {
        return _motionPathCondition;
    }

    /**
     * Waits until the {@link MotionPathCondition} was fired.
     */
    public void waitForMotion() {
        try {
            _countDownLatch.await();
        } catch (final InterruptedException e) {
            // An interrupt ends the wait even though the trigger has not fired.
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }

    @Override
    public void onTriggerFired(final IFiredTriggerInfo triggerInformation) {
        // The trigger may fire before waitForMotion is called; the wait then returns at once.
        // Further firings have no effect once the count is zero.
        _countDownLatch.countDown();
    }

}
