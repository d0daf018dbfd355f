/*
 * Tests the Container factories for trays, stacks and single positions. They read named child
 * frames below a root frame, work out each slot's pose in World, and register the container under
 * the root's path. Workpieces fill the slots in order and come out in reverse. The factories
 * refuse missing frames, zero sizes, a null root and a second container on the same frame, each
 * with an exact message. Every root sits in its own new cell, so tests running in one JVM never
 * share frames.
 */
package com.quatelor.basictoolbox.impl;

import static com.quatelor.basictoolbox.example.ExampleModule.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatelor.basictoolbox.util.SceneGraphUtil;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.Workpiece;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.AxisAngleRotation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Containers made from the reference frames below their root frame. */
public class ContainerTest {
    /**
     * Static, so cell names stay unique across all test instances in the JVM. The pre-increment
     * names the first cell ContainerCell1.
     */
    private static int _cells;

    /** A root frame in a new cell, turned 90 degrees about Z and placed at (300, 100, 50). */
    private static ObjectFrame root(String name) {
        ObjectFrame cell = frame(World.Current.getRootFrame(), "ContainerCell" + ++_cells, 0, 0, 0);
        return World.Current.addChildFrame(name, cell,
                Transformation.of(Vector.of(300, 100, 50), AxisAngleRotation.of(Vector.of(0, 0, 1), Math.PI / 2)));
    }

    /**
     * Only the World translation is compared, to 1e-9 mm; orientation is not checked.
     */
    private static void assertAt(AbstractFrame frame, double x, double y, double z) {
        Vector position = frame.transformationFromWorld().getTranslation();
        assertEquals(x, position.getX(), 1e-9);
        assertEquals(y, position.getY(), 1e-9);
        assertEquals(z, position.getZ(), 1e-9);
    }

    private static Workpiece part() {
        return new Workpiece("Part");
    }

    @Test
    public void trayOf2x3FillsItsSlotsWhereTheFramesSayAndEmptiesInReverse() {
        ObjectFrame root = root("Tray");
        frame(frame(root, "First", 10, 20, 5), "Approach", 0, 0, 40);
        frame(root, "LastInCol", 10, 220, 5);
        frame(root, "LastInRow", 110, 20, 5);
        frame(root, "Entry", 60, 120, 200);
        // The first size is the items per row, stepping from First towards LastInRow, and the
        // second the items per column, towards LastInCol, so the capacity is 2 × 3 = 6.
        Container tray = Container.createTray(root, 2, 3);
        assertEquals(6, tray.capacity());
        assertTrue(tray.isEmpty());
        // The tray is registered under its root's path, so the lookup by that path returns this
        // same object.
        assertSame(tray, SceneGraphUtil.findHandlingObjectById(root.getPath()));

        // the root is turned 90 degrees: its x runs along World y, its y along World -x
        double[][] expected = { { 280, 110 }, { 280, 210 }, { 180, 110 }, { 180, 210 }, { 80, 110 }, { 80, 210 } };
        List<Workpiece> parts = new ArrayList<Workpiece>();
        // The slots fill row first. First at local (10, 20, 5) maps to World (300 − 20, 100 + 10,
        // 50 + 5) = (280, 110, 55). The next slot steps 100 along local x to LastInRow, giving
        // (280, 210). Each new row then steps 100 along local y. The pre position adds Approach's
        // 40 in z: 55 + 40 = 95.
        for (double[] slot : expected) {
            assertAt(tray.getPlaceGripPos(), slot[0], slot[1], 55);
            assertAt(tray.getPlacePrePos(), slot[0], slot[1], 95);
            Workpiece part = part();
            // Adding attaches the workpiece's root frame at the current place grip position, which
            // the next check confirms.
            tray.addWorkpiece(part, part.getRootFrame());
            assertAt(part.getRootFrame(), slot[0], slot[1], 55);
            parts.add(part);
        }
        assertTrue(tray.isFull());
        // Entry at local (60, 120, 200) maps to World (300 − 120, 100 + 60, 50 + 200) = (180, 160,
        // 250).
        assertAt(tray.getPickEntryPoint(), 180, 160, 250);

        // The last workpiece added is the first returned, and the pick position is that
        // workpiece's slot. Removing it detaches its frame, so its parent becomes null.
        for (int i = parts.size() - 1; i >= 0; i--) {
            assertSame(parts.get(i), tray.getWorkpiece());
            assertAt(tray.getPickPlacePos(), expected[i][0], expected[i][1], 55);
            tray.removeWorkpiece();
            assertNull(parts.get(i).getRootFrame().getParent());
        }
        assertTrue(tray.isEmpty());
    }

    @Test
    public void stackAndPositionPutTheirSlotsOnTheirFrames() {
        ObjectFrame stackRoot = root("Stack");
        frame(frame(stackRoot, "First", 0, 0, 10), "Approach", 0, 0, 60);
        frame(stackRoot, "LastInCol", 0, 0, 50);
        frame(stackRoot, "Entry", 0, 0, 250);
        // Three elements from First at local z 10 to LastInCol at z 50 step (50 − 10) / 2 = 20.
        // Adding the root's 50 gives World z 60, 80 and 100. Local x and y are 0, so every slot
        // sits at the root's (300, 100).
        Container stack = Container.createStack(stackRoot, 3);
        for (double z : new double[] { 60, 80, 100 }) {
            assertAt(stack.getPlaceGripPos(), 300, 100, z);
            Workpiece part = part();
            stack.addWorkpiece(part, part.getRootFrame());
        }
        assertTrue(stack.isFull());

        ObjectFrame positionRoot = root("Position");
        frame(frame(positionRoot, "First", 5, 0, 0), "Approach", 0, 0, 30);
        frame(positionRoot, "Entry", 0, 0, 100);
        // A position needs only First, Approach and Entry and holds one workpiece. First at local
        // (5, 0, 0) maps to World (300, 105, 50).
        Container position = Container.createPosition(positionRoot);
        assertEquals(1, position.capacity());
        assertAt(position.getPlaceGripPos(), 300, 105, 50);
    }

    @Test
    public void missingFramesAndZeroSizesAreRefused() {
        ObjectFrame root = root("Tray");
        // The root gets First and Grip but no Approach under either. The expected tray message
        // reports Approach under each child, including Grip, and lists the missing named frames
        // after that.
        frame(root, "First", 0, 0, 0);
        frame(root, "Grip", 0, 0, 0);
        assertRefused(() -> Container.createTray(root, 2, 2),
                "The following frames are missing: Grip/Approach, First/Approach, LastInCol, LastInRow, Entry");
        assertRefused(() -> Container.createStack(root, 2),
                "The following frames are missing: Approach, Approach, LastInCol, Entry");
        assertRefused(() -> Container.createPosition(root("Position")),
                "The following frames are missing: First, Approach, Entry");
        // These size checks use the same incomplete root yet get the size messages, so sizes are
        // checked before frames.
        assertRefused(() -> Container.createTray(root, 0, 2), "The number of items in a row has to be greater than zero.");
        assertRefused(() -> Container.createTray(root, 2, 0),
                "The number of items in a column has to be greater than zero.");
        assertRefused(() -> Container.createStack(root, 0), "The number of elements must be greater than zero.");
        assertRefused(() -> Container.createTray(null, 1, 1), "Root frame is null.");
    }

    @Test
    public void fullAndEmptyContainersAndASecondContainerAreRefused() {
        ObjectFrame root = root("Position");
        frame(frame(root, "First", 0, 0, 0), "Approach", 0, 0, 30);
        frame(root, "Entry", 0, 0, 100);
        Container position = Container.createPosition(root);
        // An empty position refuses removal, the workpiece lookup and the pick position, each with
        // its own message.
        assertRefused(position::removeWorkpiece, "Cannot remove workpiece from [Position]: the container is already empty.");
        assertRefused(position::getWorkpiece, "Cannot get workpiece from [Position]: container is empty");
        assertRefused(position::getPickPlacePos,
                "Basic Toolbox: Can't get a workpiece pick place position because the box is empty");

        Workpiece part = part();
        position.addWorkpiece(part, part.getRootFrame());
        Workpiece another = part();
        assertRefused(() -> position.addWorkpiece(another, another.getRootFrame()),
                "Cannot add workpiece to [Position]: the container is full.");
        // A full position refuses both a further workpiece and the place grip position.
        assertRefused(position::getPlaceGripPos,
                "Basic Toolbox: Can't get a workpiece place grip position because the box is full.");
        // The root already carries the position made above, so a second container on that frame is
        // refused, with the root's path in the message.
        assertRefused(() -> Container.createPosition(root),
                "A container is already present at " + root.getPath()
                        + " - Cannot create/attach more than one container to the same frame");
    }

    @Test
    public void cleanUpDetachesTheContainersFromTheWorld() {
        ObjectFrame root = root("Position");
        frame(frame(root, "First", 0, 0, 0), "Approach", 0, 0, 30);
        frame(root, "Entry", 0, 0, 100);
        Container.createPosition(root);
        // The clean-up drops the registration, so the lookup by the root's path returns null
        // afterwards.
        SceneGraphUtil.cleanUpSceneGraph();
        assertNull(SceneGraphUtil.findHandlingObjectById(root.getPath()));
    }

    /**
     * The action must throw a RuntimeException whose message matches exactly. Finishing normally,
     * or any other message, fails the test.
     */
    static void assertRefused(Runnable action, String message) {
        try {
            action.run();
            fail("not refused: " + message);
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
