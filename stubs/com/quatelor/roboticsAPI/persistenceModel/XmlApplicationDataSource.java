// Stand-in for the robot controller's robotics API (not the maker's code): the application data in an XML file.
package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

public class XmlApplicationDataSource {
    private final File _file;

    public XmlApplicationDataSource(File file) {
        _file = file;
    }

    public void changeFrameTransformation(ObjectFrame frame, ITransformation transformation) {
        frame.setTransformationFromParent(transformation);
    }

    /** Writes the World's frames: path, x, y, z (mm) and a, b, c (degrees) relative to the parent. */
    public void saveFile(boolean force) {
        _file.getAbsoluteFile().getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(_file, "UTF-8")) {
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println("<frames>");
            writeFrames(out, World.Current.getRootFrame());
            out.println("</frames>");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeFrames(PrintWriter out, ObjectFrame parent) {
        for (ObjectFrame frame : parent.getChildrenSnapshot()) {
            out.println("  <frame path=\"" + frame.getPath() + "\" x=\"" + MathUtils.format(frame.getX()) + "\" y=\""
                    + MathUtils.format(frame.getY()) + "\" z=\"" + MathUtils.format(frame.getZ()) + "\" a=\""
                    + MathUtils.format(Math.toDegrees(frame.getAlphaRad())) + "\" b=\""
                    + MathUtils.format(Math.toDegrees(frame.getBetaRad())) + "\" c=\""
                    + MathUtils.format(Math.toDegrees(frame.getGammaRad())) + "\"/>");
            writeFrames(out, frame);
        }
    }
}
