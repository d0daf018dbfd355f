/*
 * Checks AutomatedCalibration on a calibration block. The block touches the contact frames, moves
 * the taught base onto the block's real corner and saves it to the application data file. Base and
 * contact-frame parent are taught at the same pose, and seven children of the contact frame give
 * an entry point and touch points on three faces. One test places a box whose corner is the real
 * corner and expects the base to land within 1 mm and 0.2 degrees of it. Without the box, the
 * block is expected to report NOK and leave the base where it was.
 */
package com.quatelor.basictoolbox.library;

import static com.quatelor.basictoolbox.example.Example.block;
import static com.quatelor.basictoolbox.example.Example.run;
import static com.quatelor.basictoolbox.example.ExampleModule.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.quatelor.basictoolbox.example.ExampleModule;
import com.quatelor.roboticsAPI.deviceModel.TeachInformation;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.math.AxisAngleRotation;
import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The base is taught on the top corner of a calibration block (x, y into the block, z up), the contact
 * frames touched up on its faces; the real block lies a few millimetres and 2 degrees off.
 */
public class AutomatedCalibrationTest {
    private final ExampleModule _scene = new ExampleModule();
    private final Injector _injector = Guice.createInjector(_scene);
    private final ObjectFrame _base = frame(_scene.cell, "Base", 400, -100, 250);
    /**
     * The same pose as the base, so before calibration the base and the contact frames coincide;
     * the NOK test relies on this.
     */
    private final ObjectFrame _contactFrames = frame(_scene.cell, "Calibration", 400, -100, 250);
    /** Where the block's corner really is. */
    private final Frame _corner = new Frame(_scene.cell,
            Transformation.of(Vector.of(402, -97, 248.5), AxisAngleRotation.of(Vector.of(0.1, 0.2, 1), Math.toRadians(2))));

    public AutomatedCalibrationTest() {
        // These points are relative to the contact frame. Three lie on the top face (z = 0), two
        // on the face at x = 0 and one on the face at y = 0, the side points 20 mm below the top.
        // The entry point at (−50, −50, 100) lies outside and above the block.
        double[][] points = { { -50, -50, 100 }, { 30, 30, 0 }, { 80, 30, 0 }, { 30, 80, 0 }, { 0, 30, -20 }, { 0, 80, -20 },
                { 50, 0, -20 } };
        String[] names = { "EntryPoint", "XY_Plane1", "XY_Plane2", "XY_Plane3", "YZ_Plane1", "YZ_Plane2", "XZ_Plane1" };
        for (int i = 0; i < names.length; i++) {
            // Each contact frame carries a TeachInformation under the "TeachInformation" key,
            // giving the tool frame it was taught with.
            frame(_contactFrames, names[i], points[i][0], points[i][1], points[i][2])
                    .setAdditionalParameter("TeachInformation", new TeachInformation("GripperTemplate/TCP"));
        }
    }

    private AutomatedCalibration.Result calibrate() throws Exception {
        AutomatedCalibration block = block(_injector, AutomatedCalibration.class);
        block.setTCP(_scene.tcp);
        block.setContactFrames(_contactFrames);
        block.setBase(_base);
        return run(block);
    }

    @Test
    public void theBaseIsMovedOntoTheBlockAndSaved() throws Exception {
        // The box centre is offset (100, 100, −50) in the corner's own axes. A 200 × 200 × 100 box
        // therefore has its top corner at the real corner and extends into +x, +y and −z, as the
        // class comment describes.
        _scene.robot.addObstacle(_corner.copy().transform(Transformation.ofTranslation(100, 100, -50)), 200, 200, 100);
        // The file is removed first, so the text read afterwards comes from this calibration.
        ExampleModule.APPLICATION_DATA.delete();
        assertEquals(AutomatedCalibration.Result.OK, calibrate());

        // The error is the translation from the calibrated base to the real corner. It is allowed
        // 1 mm per axis, and the rotation 0.2 degrees.
        Vector error = _base.transformationTo(_corner).getTranslation();
        assertEquals(0, error.getX(), 1);
        assertEquals(0, error.getY(), 1);
        assertEquals(0, error.getZ(), 1);
        assertEquals(0, Math.toDegrees(_base.rotationalDistanceTo(_corner)), 0.2);
        String saved = new String(Files.readAllBytes(ExampleModule.APPLICATION_DATA.toPath()), StandardCharsets.UTF_8);
        // The saved entry is expected to name the base's path and its new x, in the format of
        // MathUtils.format.
        assertTrue(saved, saved.contains("<frame path=\"" + _base.getPath() + "\" x=\"" + MathUtils.format(_base.getX())));
    }

    @Test
    public void withoutTheBlockNoContactIsFound() throws Exception {
        // Without the box no face is touched, so the result is NOK and the base keeps its taught
        // pose, still on the contact frame.
        assertEquals(AutomatedCalibration.Result.NOK, calibrate());
        assertEquals(0, _base.distanceTo(_contactFrames), 1e-9);
    }
}
