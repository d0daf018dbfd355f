package com.quatelor.basictoolbox.util;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;

import javax.inject.Inject;

/**
 * Convenience factory for the DataRecorder. Simplifies instantiation and initialization of the
 * DataRecorder instance:
 * <li> to instantiate the DataRecorder only once,
 * <li>to ensure the instance is always initialized properly.<br>
 * <br>
 * <br>
 * <b>Pre-requisites:</b><br>
 * Declare <code>@Inject private DataRecorderFactory _recorderFactory</code>
 *
 * <p>
 * <b>Typical usage:</b>
 *
 * <pre>
 *    ToolboxDataRecorder recorder;
 *    recorder = _recorderFactory.getInstance(enableRecorder, blockClassName, myObjectFrame, myReferenceFrame)
 * </pre>
 */
public class DataRecorderFactory {
    /**
     * One recorder per factory: every getInstance call initializes this same object again and
     * returns it. Callers sharing the factory therefore overwrite each other's settings.
     */
    @Inject
    private ToolboxDataRecorder _recorder;

    /**
     * Initializes and returns the injected ToolboxDataRecorder.
     *
     * @param enableRecorder
     *         whether the recorder is used
     * @param blockClassName
     *         the class name of the block
     * @param objectFrame
     *         the objectFrame to record
     * @param orientationFrame
     *         the orientationFrame to record the orientation
     * @param referenceFrame
     *         reference frame
     * @return the initialized DataRecorder instance
     */
    public ToolboxDataRecorder getInstance(Status enableRecorder, String blockClassName, ObjectFrame objectFrame,
                                           AbstractFrame orientationFrame, AbstractFrame referenceFrame) {
        // Initialization runs on every call, so the returned recorder always reflects the latest
        // arguments.
        _recorder.initialize(enableRecorder, blockClassName, objectFrame, orientationFrame, referenceFrame);
        return _recorder;
    }

    /**
     * Initializes and returns the injected ToolboxDataRecorder without an orientation frame.
     *
     * @param enableRecorder
     *         whether the recorder is used
     * @param blockClassName
     *         the class name of the block
     * @param objectFrame
     *         the objectFrame to record
     * @param referenceFrame
     *         reference frame
     * @return the initialized DataRecorder instance
     */
    public ToolboxDataRecorder getInstance(Status enableRecorder, String blockClassName, ObjectFrame objectFrame,
                                           AbstractFrame referenceFrame) {
        // Passes null as the orientation frame; the recorder's initialize decides what a missing
        // orientation frame means.
        return getInstance(enableRecorder, blockClassName, objectFrame, null, referenceFrame);
    }
}
