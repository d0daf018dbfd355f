package com.quatelor.basictoolbox.blocking;

import com.quatelor.roboticsAPI.conditionModel.BooleanIOCondition;
import com.quatelor.roboticsAPI.conditionModel.ConditionObserver;
import com.quatelor.roboticsAPI.conditionModel.IRisingEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.NotificationType;
import com.quatelor.roboticsAPI.conditionModel.ObserverManager;
import com.quatelor.roboticsAPI.ioModel.AbstractIOGroup;
import com.quatelor.roboticsAPI.ioModel.Input;
import com.quatelor.roboticsAPI.ioModel.Output;

import java.util.Date;

/**
 * Each run sets the first output, waits for a rising edge on the first input, then resets the
 * output and ends.
 */
public class DigitalIOAwaitable extends AbstractAwaitable {

	/** The {@link AbstractIOGroup} whose first input and first output are used */
	private AbstractIOGroup _ioGroup;

	private Input _input;

	private Output _output;

	private ObserverManager _observerManager;

	/**
	 * Create an {@link IAwaitable} that sets a Digital Output and waits for a Digital Input to switch on. After that, the
	 * Digital Output is reset and the {@link IAwaitable} is ready.
	 * 
	 * @param readyInitially If <code>true</code>, awaitable is in ready state. If <code>false</code>, awaitable is in not ready state and
	 *            observes the condition immediately.
	 * @param ioGroup The {@link AbstractIOGroup} whose first input is observed and whose first output is set.
	 * @param observerManager The observer manager to be used.
	 */
	public DigitalIOAwaitable(boolean readyInitially, AbstractIOGroup ioGroup, ObserverManager observerManager) {
		super(readyInitially ? CommandedState.READY : CommandedState.NOT_READY,
				readyInitially ? ProcessState.NOT_RUNNING : ProcessState.RUNNING);
		_ioGroup = ioGroup;
		_observerManager = observerManager;
		// _ioGroup and _observerManager are assigned first because startProcess uses them; the
		// super call already set RUNNING for this run.
		if (!readyInitially) {
			startProcess();
		}

	}

	@Override
	protected void startProcess() {

		// Only the first input and output of the group are used; a group without inputs or outputs
		// throws NoSuchElementException here.
		_input = _ioGroup.getInputs().iterator().next();
		_output = _ioGroup.getOutputs().iterator().next();

		_output.setBooleanValue(true);

		BooleanIOCondition condition = new BooleanIOCondition(_input, true);

		IRisingEdgeListener listener = new IRisingEdgeListener() {

			@Override
			public void onRisingEdge(ConditionObserver conditionObserver, Date time, int missedEvents) {
				// The observer is disabled on the first edge so that processEnded runs once per
				// run; a second call would throw IllegalStateException.
				conditionObserver.disable();
				_output.setBooleanValue(false);
				processEnded();
			}
		};

		_observerManager.createAndEnableConditionObserver(condition, NotificationType.MissedEvents, listener);

	}

}
