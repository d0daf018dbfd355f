// Stand-in for the robot controller's robotics API (not the maker's code): records signals of the robot to a file.
// Between startRecording and stopRecording it samples its signals; stopRecording writes the file named by
// setFileName into the folder target/DataRecorder, with a header and one row per sample.
package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.common.ThreadInterruptedException;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DataRecorder {
    public static final File FOLDER = new File("target/DataRecorder");
    private static final long SAMPLE_MILLIS = 10;

    @Inject
    private LBR _robot;

    private String _fileName;
    private final List<String> _header = new ArrayList<String>();
    /** Per signal: the frame, the frame whose axes it is given in, and whether it is a force. */
    private final List<AbstractFrame[]> _signals = new ArrayList<AbstractFrame[]>();
    private final List<Boolean> _forces = new ArrayList<Boolean>();
    private final List<String> _rows = new ArrayList<String>();
    private volatile boolean _enabled;
    private volatile Thread _sampler;

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public void addCartesianForce(ObjectFrame frame, AbstractFrame orientation) {
        addSignal("Force", frame, orientation, true);
    }

    public void addCommandedCartesianPositionXYZ(ObjectFrame frame, AbstractFrame reference) {
        addSignal("CommandedPosition", frame, reference, false);
    }

    public void addCurrentCartesianPositionXYZ(ObjectFrame frame, AbstractFrame reference) {
        addSignal("CurrentPosition", frame, reference, false);
    }

    private void addSignal(String name, ObjectFrame frame, AbstractFrame reference, boolean force) {
        _header.add(name + "X(" + frame.getPath() + ");" + name + "Y;" + name + "Z");
        _signals.add(new AbstractFrame[] { frame, reference });
        _forces.add(force);
    }

    public void enable() {
        _enabled = true;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public boolean isRecording() {
        return _sampler != null;
    }

    public void startRecording() {
        sample();
        Thread sampler = new Thread(() -> {
            while (_sampler == Thread.currentThread()) {
                sample();
                try {
                    Thread.sleep(SAMPLE_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "DataRecorder");
        sampler.setDaemon(true);
        _sampler = sampler;
        sampler.start();
    }

    public void stopRecording() {
        Thread sampler = _sampler;
        _sampler = null;
        try {
            sampler.join();
        } catch (InterruptedException e) {
            ThreadInterruptedException.interruptAndThrow(e);
        }
        sample();
        FOLDER.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(FOLDER, _fileName), "UTF-8")) {
            out.println("Time[ms];" + String.join(";", _header));
            synchronized (_rows) {
                for (String row : _rows) {
                    out.println(row);
                }
                _rows.clear();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Samples a row while the robot makes no step, so that it holds one moment. */
    private void sample() {
        StringBuilder row = new StringBuilder(Long.toString(System.currentTimeMillis()));
        synchronized (_robot.getFlange()) {
            for (int i = 0; i < _signals.size(); i++) {
                AbstractFrame frame = _signals.get(i)[0], reference = _signals.get(i)[1];
                Vector v = _forces.get(i) ? _robot.getExternalForceTorque(frame, reference).getForce()
                        : reference.transformationTo(frame).getTranslation();
                row.append(';').append(MathUtils.format(v.getX())).append(';').append(MathUtils.format(v.getY()))
                        .append(';').append(MathUtils.format(v.getZ()));
            }
        }
        synchronized (_rows) {
            _rows.add(row.toString());
        }
    }
}
