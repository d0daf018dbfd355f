/*
 * Tests path lookup, extension, direction, distance, TCP comparison and plane helpers on frames in
 * the shared World. Each test instance hangs a new cell under the world root, with a Base frame on
 * it that is shifted to x = 100 and turned 90 degrees about Z, so that a local point (x, y, z)
 * lies at world (100 − y, x, z). The expected values in the tests follow that mapping. Each test
 * builds child frames under Base, calls a helper and compares vectors with a tolerance of 1e-9.
 */
package com.quatelor.basictoolbox.util;

import static com.quatelor.basictoolbox.example.ExampleModule.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatelor.basictoolbox.example.ExampleModule;
import com.quatelor.basictoolbox.impl.Plane;
import com.quatelor.roboticsAPI.deviceModel.TeachInformation;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.Workpiece;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.AxisAngleRotation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

import org.junit.Test;

/** Frame helpers on frames of one world. */
public class FrameUtilTest {
    /**
     * Counts instances so each cell gets its own name; JUnit makes a new instance for every test
     * method, so every test gets a fresh Base.
     */
    private static int _cells;
    /** A base turned 90 degrees about Z at (100, 0, 0). */
    private final ObjectFrame _base = World.Current.addChildFrame("Base",
            frame(World.Current.getRootFrame(), "FrameCell" + ++_cells, 0, 0, 0),
            Transformation.of(Vector.of(100, 0, 0), AxisAngleRotation.of(Vector.of(0, 0, 1), Math.PI / 2)));

    private static void assertVector(double x, double y, double z, Vector v) {
        assertEquals(x, v.getX(), 1e-9);
        assertEquals(y, v.getY(), 1e-9);
        assertEquals(z, v.getZ(), 1e-9);
    }

    /**
     * Reads the origin of a frame in world coordinates, where the Base rotation applies.
     */
    private static Vector world(AbstractFrame frame) {
        return frame.transformationFromWorld().getTranslation();
    }

    @Test
    public void resolveFollowsAPathAndRefusesABadOne() {
        ObjectFrame b = frame(frame(_base, "a", 0, 0, 0), "b", 0, 0, 0);
        // The spaces around the path are expected to be ignored.
        assertSame(b, FrameUtil.resolve(_base, " a/b "));
        // An empty path is expected to resolve to the start frame itself.
        assertSame(_base, FrameUtil.resolve(_base, ""));
        try {
            FrameUtil.resolve(_base, "a/missing");
            fail("bad path resolved");
        } catch (FrameUtil.NotFoundException expected) {
        }
        try {
            // An empty element between two slashes is a malformed path, which must fail with a
            // different exception type than a missing frame.
            FrameUtil.resolve(_base, "a//b");
            fail("empty path element resolved");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void extendingMovesTheEndAwayFromTheStart() {
        ObjectFrame start = frame(_base, "Start", 0, 0, 0);
        ObjectFrame end = frame(_base, "End", 30, 40, 0);
        // A length of 0 leaves the end at (30, 40, 0). A length of 10 moves it along the unit
        // vector (0.6, 0.8, 0) from start, giving (36, 48, 0).
        assertVector(30, 40, 0, FrameUtil.extendWithLength(start, end, 0).getTransformationFromParent().getTranslation());
        assertVector(36, 48, 0, FrameUtil.extendWithLength(start, end, 10).getTransformationFromParent().getTranslation());
        // on the base the end is first brought to the height of the start
        ObjectFrame high = frame(_base, "High", 30, 40, 70);
        // High drops to (30, 40, 0) on Base, then moves 10 further to (36, 48, 0). In world
        // coordinates that is (100 − 48, 36, 0) = (52, 36, 0).
        assertVector(52, 36, 0, world(FrameUtil.extendWithLengthOnBase(start, high, 10, _base)));
        // The 70 in height is ignored, so the distance is the 3-4-5 length of (30, 40) = 50.
        assertEquals(50, FrameUtil.distOnBase(start, high, _base), 1e-9);
    }

    @Test
    public void directionFrameLooksFromStartToEnd() {
        ObjectFrame start = frame(_base, "Start", 10, 0, 0);
        ObjectFrame end = frame(_base, "End", 10, 50, 50);
        Frame direction = FrameUtil.getDirectionFrame(start, end);
        assertVector(0, 0, 0, direction.transformationTo(start).getTranslation());
        Vector z = direction.transformationFromWorld().getUnitVectorZ();
        // On Base the start-to-end direction is (0, 50, 50), normalised to (0, √0.5, √0.5). The
        // Base turn maps it to world (−√0.5, 0, √0.5).
        assertVector(-Math.sqrt(0.5), 0, Math.sqrt(0.5), z);
        // If start and end are the same, the direction is zero, and the expected Z axis is the
        // world Z axis.
        assertVector(0, 0, 1, FrameUtil.getDirectionFrame(start, start).transformationFromWorld().getUnitVectorZ());
    }

    @Test
    public void nullRootAndForeignFramesAreRefused() {
        ObjectFrame start = frame(_base, "Start", 0, 0, 0);
        Workpiece loose = new Workpiece("Loose");
        ObjectFrame foreign = loose.addChildFrame("Foreign", loose.getRootFrame(), Transformation.ofTranslation(1, 0, 0));
        assertRefused(() -> FrameUtil.extendWithLength(start, null, 1), "frame argument must not be null");
        assertRefused(() -> FrameUtil.getDirectionFrame(start, World.Current.getRootFrame()), "frame must have parent");
        // Foreign belongs to a loose Workpiece, which is not attached to the World.
        assertRefused(() -> FrameUtil.distOnBase(start, foreign, _base), "frame must be offspring of the same World");
    }

    /**
     * Catches only NullPointerException, so any other exception type fails the test by
     * propagating. The message must match exactly.
     */
    private static void assertRefused(Runnable action, String message) {
        try {
            action.run();
            fail("not refused: " + message);
        } catch (NullPointerException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void tcpsCompareByToolTemplateOrTeachInformation() {
        ExampleModule scene = new ExampleModule();
        ObjectFrame taught = frame(scene.cell, "Taught", 0, 0, 0);
        // The expected name joins the tool's template name and its TCP frame name with a slash.
        assertEquals("GripperTemplate/TCP", FrameUtil.getToolTCPName(scene.tcp));
        // A frame without TeachInformation is expected to match the TCP.
        assertTrue(FrameUtil.compareTCP(scene.tcp, taught));
        taught.setAdditionalParameter("TeachInformation", new TeachInformation("GripperTemplate/TCP"));
        assertTrue(FrameUtil.compareTCP(scene.tcp, taught));
        taught.setAdditionalParameter("TeachInformation", new TeachInformation("Other/TCP"));
        assertFalse(FrameUtil.compareTCP(scene.tcp, taught));
    }

    @Test
    public void geometryWorksInWorldCoordinates() {
        ObjectFrame a = frame(_base, "A", 10, 0, 0);
        ObjectFrame b = frame(_base, "B", 0, 0, 5);
        // The expected vector is A's world origin (100, 10, 0) minus B's world origin (100, 0, 5).
        assertVector(0, 10, -5, GeometryUtil.vectorBetweenFrames(a, b));
        // The offset is applied in world coordinates: (100, 10, 0) + (0, 10, 0) = (100, 20, 0).
        assertVector(100, 20, 0, world(GeometryUtil.translateFrame(a, Vector.of(0, 10, 0))));

        // In world coordinates the points are B (100, 0, 5), D (100, 10, 5) and C (90, 0, 5). The
        // cross product (D − B) × (C − B) = (0, 0, 100), which normalises to +Z. The distance 5 is
        // the plane's height.
        Plane plane = Plane.createPlane(b, frame(_base, "D", 10, 0, 5), frame(_base, "C", 0, 10, 5));
        assertVector(0, 0, 1, plane.getNormal());
        assertEquals(5, plane.getDistance(), 1e-9);
        // The cross product of the two spanning vectors is also +Z through B, so this plane gives
        // the same distance.
        assertEquals(5, Plane.createPlane(b, Vector.of(1, 0, 0), Vector.of(0, 1, 0)).getDistance(), 1e-9);
    }
}
