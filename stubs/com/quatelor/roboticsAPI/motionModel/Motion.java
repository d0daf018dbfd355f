// Stand-in for the robot controller's robotics API (not the maker's code): a motion with its break conditions and triggers.
// Velocity, blending and ramp values are kept, not simulated.
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.conditionModel.ICallbackAction;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.MotionPathCondition;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Motion<T extends Motion<T>> {
    private final List<ICondition> _breakConditions = new ArrayList<ICondition>();
    private final Map<MotionPathCondition, ICallbackAction> _triggers = new LinkedHashMap<MotionPathCondition, ICallbackAction>();
    private double _blendingCart;
    private double _jointVelocityRel = 1;
    private double _cartVelocity;

    /** The destinations that the moved frame passes in order; none for a motion in place. */
    public abstract List<AbstractFrame> getDestinations();

    public List<ICondition> getBreakConditions() {
        return _breakConditions;
    }

    public Map<MotionPathCondition, ICallbackAction> getTriggers() {
        return _triggers;
    }

    public T breakWhen(ICondition condition) {
        _breakConditions.add(condition);
        return self();
    }

    public T triggerWhen(MotionPathCondition condition, ICallbackAction action) {
        _triggers.put(condition, action);
        return self();
    }

    public T setBlendingCart(double blendingCart) {
        _blendingCart = blendingCart;
        return self();
    }

    public T setJointVelocityRel(double jointVelocityRel) {
        _jointVelocityRel = jointVelocityRel;
        return self();
    }

    public T setCartVelocity(double cartVelocity) {
        _cartVelocity = cartVelocity;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " to " + getDestinations() + " [blending=" + _blendingCart
                + ", jointVelocityRel=" + _jointVelocityRel + ", cartVelocity=" + _cartVelocity + "]";
    }
}
