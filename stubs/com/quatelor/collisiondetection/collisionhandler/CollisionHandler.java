// Stand-in for the controller's collision detection package (not the maker's code): keeps the collision condition, behaviours and whether it is active; it does not watch motions.
package com.quatelor.collisiondetection.collisionhandler;

import com.quatelor.collisiondetection.abstractCollisionCondition.ICollisionCondition;
import com.quatelor.collisiondetection.abstractInterruptBehavior.IInterruptBehavior;
import com.quatelor.collisiondetection.abstractResumeBehavior.IResumeBehavior;
import com.quatelor.roboticsAPI.conditionModel.ICondition;

public class CollisionHandler {
    private ICollisionCondition _collisionCondition = new ICollisionCondition() {
        @Override
        public String getInfo() {
            return "no collision";
        }

        @Override
        public ICondition getCondition() {
            return robot -> false;
        }
    };
    private IInterruptBehavior _interruptBehavior = new IInterruptBehavior() {
        @Override
        public void onCollisionDetected() {
        }

        @Override
        public void dispose() {
        }
    };
    private IResumeBehavior _resumeBehavior = () -> {
    };
    private boolean _active;

    public synchronized ICollisionCondition getCollisionCondition() {
        return _collisionCondition;
    }

    public synchronized void setCollisionCondition(ICollisionCondition collisionCondition) {
        _collisionCondition = collisionCondition;
    }

    public synchronized IInterruptBehavior getInterruptBehavior() {
        return _interruptBehavior;
    }

    public synchronized void setInterruptBehavior(IInterruptBehavior interruptBehavior) {
        _interruptBehavior = interruptBehavior;
    }

    public synchronized IResumeBehavior getResumeBehavior() {
        return _resumeBehavior;
    }

    public synchronized void setResumeBehavior(IResumeBehavior resumeBehavior) {
        _resumeBehavior = resumeBehavior;
    }

    public synchronized void activate(boolean active) {
        _active = active;
    }

    public synchronized boolean isActive() {
        return _active;
    }
}
