package com.quatelor.basictoolbox.util;

import com.quatelor.collisiondetection.abstractCollisionCondition.ICollisionCondition;
import com.quatelor.collisiondetection.abstractInterruptBehavior.IInterruptBehavior;
import com.quatelor.collisiondetection.abstractResumeBehavior.IResumeBehavior;
import com.quatelor.collisiondetection.collisionhandler.CollisionHandler;
import com.quatelor.roboticsAPI.conditionModel.FrameDistanceCondition;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.IContainerQueuedListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseExecutionService;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseMotionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;
import com.quatelor.roboticsAPI.executionModel.IExecutionContainer;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.task.ITaskLogger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A singleton utility class to simplify the usage of {@link CollisionHandler}
 * between {@link ApplicationBlockChart} executions.
 * Usage is designed to be transparent but there are still a
 * little more to take care in order to keep consistency.
 *
 * <p>When frames are given, the original collision condition is combined with the
 * inverted distance condition (safety distance: 5mm) between the motion frame of the
 * robot and the given frames.</p>
 *
 * Sample code, using {@link CollisionHandlerUtil#openAsync(com.quatelor.roboticsAPI
 * .geometricModel.AbstractFrame...)}
 * and {@link CollisionHandlerUtil#closeAsync()} in an {@link ApplicationBlockChart} execution
 * status listener to automatically run additional operations before and after Chart Execution.
 *
 * <code>
 * private static class ChartExecutionListener implements IApplicationBlockChartExecutionListener {
 *   private ObjectFrame _frame;
 *
 *   public ChartExecutionListener(ObjectFrame frame) {
 *     _frame = frame;
 *   }
 *
 *   @Override
 *   public void beforeRun() {
 *     Application.getContext().get(CollisionHandlerUtil.class).openAsync(_frame);
 *   }
 *
 *   @Override
 *   public void afterRun() {
 *     Application.getContext().get(CollisionHandlerUtil.class).closeAsync();
 *   }
 * }
 * </code>
 */
@Singleton
public class CollisionHandlerUtil {
    @Inject
    private CollisionHandler _ch;
    @Inject
    private ITaskLogger _logger;
    @Inject
    private LBR _lbr;
    @Inject
    private SunriseController _controller;

    /*
     * Distance in mm between the motion frame and the given frames used for the frame
     * distance conditions.
     */
    private static final double SAFETY_DISTANCE = 5.;

    /**
     * At most one of these two listeners is registered at any time, because openAsync and
     * closeAsync remove both before adding a new one.
     */
    private CollisionHandlerContainerListener _listenerForOpen;
    private CollisionHandlerContainerListener _listenerForClose;

    /**
     * Non-null while the handler's condition and behaviors are replaced by wrappers;
     * closeCollisionHandler restores them and clears this field.
     */
    private ICollisionCondition _originalCollisionCondition;
    private IInterruptBehavior _originalInterruptBehavior;
    private IResumeBehavior _originalResumeBehavior;

    /**
     * Set when a collision is detected and cleared on resume. While it is set, a close is deferred
     * by setting _bLazyClose. Both flags are used under this object's monitor.
     */
    private boolean _bNeedResumption;
    private boolean _bLazyClose;

    @Inject
    CollisionHandlerUtil() {
        // instantiated through dependency injection
    }

    /**
     * Activates the CollisionHandler with the next queued motion, combining its
     * collision condition with the distance conditions of the given frames.
     * The activation happens in the background.
     * @param frame frames for the distance conditions
     */
    public synchronized void openAsync(AbstractFrame...frame) {
        _logger.fine("CollisionHanderUtil openAsync:" + frame);
        // drop any pending listener so that only the latest request applies
        removeContainerQueuedListeners();
        // Only the latest request applies: a pending close is dropped if openAsync comes before
        // the next motion is queued, and the reverse holds for closeAsync.
        _listenerForOpen = new CollisionHandlerContainerListener(true, frame);
        getExecutionService().addContainerQueuedListener(_listenerForOpen);
    }

    /**
     * Used when CollisionHandler is deactivated and the protection is not
     * needed anymore. The protection is deactivated asynchronously.
     */
    public synchronized void closeAsync() {
        _logger.fine("CollisionHanderUtil closeAsync:");
        // drop any pending listener so that only the latest request applies
        removeContainerQueuedListeners();
        _listenerForClose = new CollisionHandlerContainerListener(false);
        getExecutionService().addContainerQueuedListener(_listenerForClose);
    }

    private void removeContainerQueuedListeners() {
        if (_listenerForOpen != null) {
            getExecutionService().removeContainerQueuedListener(_listenerForOpen);
        }

        if (_listenerForClose != null) {
            getExecutionService().removeContainerQueuedListener(_listenerForClose);
        }
    }

    /**
     * A one-shot listener. It acts on the first motion execution container queued after it is
     * registered, then removes itself.
     */
    private final class CollisionHandlerContainerListener implements IContainerQueuedListener {
        private boolean _bOpen;
        private AbstractFrame[] _forbidFrames;

        private CollisionHandlerContainerListener(boolean bOpen, AbstractFrame... forbidFrames) {
            _bOpen = bOpen;
            _forbidFrames = forbidFrames;
        }

        @Override
        public void onMotionContainerQueued(SunriseMotionContainer motContainer) {
            // nothing
        }

        @Override
        public void onExecutionContainerQueued(SunriseExecutionContainer executionContainer) {
            // Other container types are ignored, and the listener stays registered until a motion
            // container is queued.
            if (executionContainer instanceof SunriseMotionExecutionContainer) {
                _logger.fine("CollisionHanderUtil onExecutionContainerQueued:" + executionContainer);
                getExecutionService().removeContainerQueuedListener(this);

                final SunriseMotionExecutionContainer nextMotion = (SunriseMotionExecutionContainer) executionContainer;
                // Switching waits until the motion is actually executing, so the change lines up
                // with the motion start and uses that motion's own default motion frame.
                nextMotion.addStateListener(new IContainerStateListener() {
                    @Override
                    public void onStateChanged(IExecutionContainer container, ExecutionState state) {
                        if (state == ExecutionState.Executing &&
                            container instanceof SunriseMotionExecutionContainer) {
                            _logger.fine("CollisionHanderUtil onStateChanged to move:" + container);
                            _logger.fine("CollisionHanderUtil onStateChanged to move motion:"
                                    + nextMotion.getCommand().getAction());

                            // the motion is running, this state listener is no longer needed
                            nextMotion.removeStateListener(this);
                            if (_bOpen) {
                                // An IllegalArgumentException from an unsuitable motion frame is
                                // thrown here, on the callback thread, not to the caller of
                                // openAsync.
                                openCollisionHandler(nextMotion.getCommand().getDefaultMotionFrame(), _forbidFrames);
                            } else {
                                // Synchronized because the resume behavior reads and writes the
                                // same flags from another thread.
                                synchronized (CollisionHandlerUtil.this) {
                                    if (_bNeedResumption) {
                                        // The handler must not be restored while a collision still
                                        // awaits resumption; the resume behavior closes it once
                                        // the resume has happened.
                                        _bLazyClose = true;
                                    } else {
                                        closeCollisionHandler();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    private synchronized void openCollisionHandler(ObjectFrame defaultMotionFrame, AbstractFrame...forbidFrames) {
        _logger.fine("CollisionHanderUtil openCollisionHandler:" + defaultMotionFrame);
        // The originals are saved only once. A repeated open keeps the first backup, so a later
        // close restores the real originals and not an earlier wrapper.
        if (_originalCollisionCondition == null) {
            // backup the original values
            _originalCollisionCondition = _ch.getCollisionCondition();
            _originalInterruptBehavior = _ch.getInterruptBehavior();
            _originalResumeBehavior = _ch.getResumeBehavior();

            _bNeedResumption = false;
            _bLazyClose = false;

            /*
             * The in-project implementation of {@link IInterruptBehavior} interface.
             */
            _ch.setInterruptBehavior(new IInterruptBehavior() {
                @Override
                public void onCollisionDetected() {
                    _logger.fine("Block Interrupt Behavior:onCollisionDetected");
                    // The original interrupt behavior still runs; the wrapper only records that a
                    // resume is pending.
                    _originalInterruptBehavior.onCollisionDetected();
                    _bNeedResumption = true;
                }

                @Override
                public void dispose() throws Exception {
                    _logger.fine("Block Interrupt Behavior: dispose:");
                    _originalInterruptBehavior.dispose();
                }
            });

            /*
             * The in-project implementation of {@link IResumeBehavior} interface.
             */
            _ch.setResumeBehavior(new IResumeBehavior() {
                @Override
                public void onResumeTriggered() {
                    _logger.fine("Block Resume Behavior:onResumeTriggered");
                    _originalResumeBehavior.onResumeTriggered();
                    synchronized (CollisionHandlerUtil.this) {
                        _bNeedResumption = false;
                        if (_bLazyClose) {
                            _logger.fine("CollisionHandlerUtil:bLazyClose:" + _bLazyClose);
                            // The close runs on its own thread, so the resume callback returns
                            // without waiting for deactivation and restoration.
                            new Thread("CollisionHandlerUtil") {
                                @Override
                                public void run() {
                                    closeCollisionHandler();
                                }
                            }.start();
                        }
                    }
                }
            });
        }

        // With no frames, the handler is activated with whatever collision condition is currently
        // set.
        if (forbidFrames.length > 0) {
            // The distance conditions are measured from the motion frame, which has to be the
            // flange or a frame below it.
            if ((defaultMotionFrame == null) ||
                !(defaultMotionFrame == _lbr.getFlange() || defaultMotionFrame.isChildOf(_lbr.getFlange()))) {
                throw new IllegalArgumentException(
                        "Not a proper TCP");
            }

            // activate the new collision condition
            ICondition cond =
                    new FrameDistanceCondition(defaultMotionFrame, forbidFrames[0], SAFETY_DISTANCE);
            // For frames A and B the result is distance(A) or distance(B). Inverting it means that
            // no distance condition may hold.
            for (int i = 1; i < forbidFrames.length; i++) {
                AbstractFrame aFrame = forbidFrames[i];
                cond = cond.or(new FrameDistanceCondition(defaultMotionFrame, aFrame, SAFETY_DISTANCE));
            }

            final ICondition outofDistanceCondition = cond.invert();
            _ch.setCollisionCondition(new ICollisionCondition() {
                @Override
                public String getInfo() {
                    String framesStr = "";
                    for (AbstractFrame aFrame : forbidFrames) {
                        framesStr += aFrame.getPath() + ", ";
                    }

                    // Example for the frames /a and /b: "<original info> [WHILE] 5.0mm out
                    // frames(/a, /b, )".
                    return _originalCollisionCondition.getInfo() + " [WHILE] " + SAFETY_DISTANCE + "mm out frames("
                            + framesStr + ")";
                }

                @Override
                public ICondition getCondition() {
                    // The condition is built on each call from the saved original. It stays valid
                    // because closeCollisionHandler puts the original back before clearing the
                    // field.
                    return _originalCollisionCondition.getCondition().and(outofDistanceCondition);
                }
            });

            _ch.activate(true);
        } else {
            _ch.activate(true);
        }
    }

    private synchronized void closeCollisionHandler() {
        _logger.fine("CollisionHanderUtil closeCollisionHandler");
        // The handler is deactivated before the original condition and behaviors are restored, so
        // the wrappers are never active while they are replaced.
        _ch.activate(false);
        // A close without a prior open only deactivates the handler.
        if (_originalCollisionCondition != null) {
            _ch.setCollisionCondition(_originalCollisionCondition);
            _ch.setInterruptBehavior(_originalInterruptBehavior);
            _ch.setResumeBehavior(_originalResumeBehavior);

            _originalCollisionCondition = null;
            _originalInterruptBehavior = null;
            _originalResumeBehavior = null;

            _bNeedResumption = false;
            _bLazyClose = false;
        }
    }

    private SunriseExecutionService getExecutionService() {
        return _controller.getExecutionService();
    }
}
