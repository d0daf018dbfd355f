package com.quatelor.basictoolbox.util;

import com.quatelor.roboticsAPI.conditionModel.ICallbackAction;
import com.quatelor.roboticsAPI.executionModel.IFiredTriggerInfo;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.sensorModel.DataRecorder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Recording only happens after initialize was called with ENABLED. Before that the status is null,
 * so enable does nothing.
 */
public class ToolboxDataRecorder extends DataRecorder {

    private static final String LOG_FILE_NAME_TIMESTAMP_FORMAT = "yyyy-MM-dd_HH-mm-ss_SSS";
    private static final String LOG_FILE_NAME_SEPARATOR = "_";
    private static final String LOG_FILE_NAME_EXTENSION = ".log";
    private Status _dataRecorderStatus;

    public void initialize(final Status enableRecorder, final String blockClassName, final ObjectFrame objectFrame,
            final AbstractFrame orientationFrame, final AbstractFrame referenceFrame) {
        // store enable status
        _dataRecorderStatus = enableRecorder;
        // When disabled, no file name or signals are set and enable never reaches the base
        // recorder.
        if (_dataRecorderStatus == Status.ENABLED) {
            // Set log file name
            setFileName(getLogFileName(blockClassName));
            // Add signals to be recorded
            addCartesianForce(objectFrame, orientationFrame);
            addCommandedCartesianPositionXYZ(objectFrame, referenceFrame);
            addCurrentCartesianPositionXYZ(objectFrame, referenceFrame);
        }
    }

    @Override
    public void enable() {
        // Repeated enable calls are harmless, and enabling is refused unless initialize set
        // ENABLED.
        if (_dataRecorderStatus == Status.ENABLED && !isEnabled()) {
            super.enable();
        }
    }

    /**
     * The callback goes through the guarded startRecording, so a trigger does nothing when the
     * recorder is not enabled or is already recording.
     */
    public ICallbackAction triggerStart() {
        return new ICallbackAction() {
            @Override
            public void onTriggerFired(final IFiredTriggerInfo triggerInformation) {
                startRecording();
            }
        };
    }

    @Override
    public void startRecording() {
        if (isEnabled() && !isRecording()) {
            super.startRecording();
        }
    }

    @Override
    public void stopRecording() {
        // Stopping when not enabled or not recording is silently ignored.
        if (isEnabled() && isRecording()) {
            super.stopRecording();
        }
    }

    /**
     * Internal helper, which provides the log file name.
     *
     * @param className class name used as prefix of the file name
     * @return log file name of data recorder output file
     */
    private String getLogFileName(final String className) {
        // get current date
        final Date date = new Date();
        // get formatted date
        final SimpleDateFormat dateFormat = new SimpleDateFormat(LOG_FILE_NAME_TIMESTAMP_FORMAT);
        final StringBuilder builder = new StringBuilder();

        // build log file name: class name, timestamp and .log extension
        builder.append(className);
        builder.append(LOG_FILE_NAME_SEPARATOR);
        // The pattern has no spaces or colons, so it is usable in a file name. Millisecond
        // resolution keeps names apart unless two initializations fall in the same millisecond. A
        // new SimpleDateFormat is made per call, since one instance is not thread-safe.
        builder.append(dateFormat.format(date));
        builder.append(LOG_FILE_NAME_EXTENSION);

        return builder.toString();
    }

}
