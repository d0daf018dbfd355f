/*
 * Runs the pick and place blocks on the example scene: Pick and Place by position, PickContact and
 * PlaceContact by touching a box, and PickSimple and PlaceSimple at plain frames. The handle
 * helper sets the tray as provider for the pick blocks and the stack as receiver for the place
 * blocks, and runs them through Example.run. The tests check the results and where the workpiece
 * ends up: the container counts, the workpiece's parent frame and the gripper state. As the
 * asserts show, the tray starts with 4 workpieces and the stack holds 4.
 */
package com.quatelor.basictoolbox.library;

import static com.quatelor.basictoolbox.example.Example.block;
import static com.quatelor.basictoolbox.example.Example.run;
import static com.quatelor.basictoolbox.example.ExampleModule.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.quatelor.basictoolbox.abstractBlock.AbstractMotionBlockWithGripper;
import com.quatelor.basictoolbox.example.ExampleModule;
import com.quatelor.basictoolbox.gripper.HandlingGripperState;
import com.quatelor.common.ThreadInterruptedException;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.Workpiece;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.motionModel.BasicMotions;

import org.junit.Test;

/** Pick and place with containers, by position or by contact, and at plain frames. */
public class HandlingTest {
    private final ExampleModule _scene = new ExampleModule();
    private final Injector _injector = Guice.createInjector(_scene);

    /** A box whose top lies at the given slot position. */
    private void addBoxBelow(AbstractFrame slot) {
        // The box is centred 50 mm below the slot and is 100 mm tall, so its top is exactly at the
        // slot. The offset is applied to a copy of the slot pose.
        _scene.robot.addObstacle(slot.copyWithRedundancy().transform(Transformation.ofTranslation(0, 0, -50)), 40, 40, 100);
    }

    /** Runs a pick block on the tray or a place block on the stack. */
    private <T extends Enum<?>> T handle(Class<? extends AbstractMotionBlockWithGripper<T>> type) throws Exception {
        AbstractMotionBlockWithGripper<T> block = block(_injector, type);
        block.setTCP(_scene.tcp);
        // The final branch casts to PlaceContact, so only the four pick and place types may be
        // passed here.
        if (block instanceof Pick) {
            ((Pick) block).setWorkpieceProvider(_scene.tray);
        } else if (block instanceof PickContact) {
            ((PickContact) block).setWorkpieceProvider(_scene.tray);
        } else if (block instanceof Place) {
            ((Place) block).setWorkpieceReceiver(_scene.stack);
        } else {
            ((PlaceContact) block).setWorkpieceReceiver(_scene.stack);
        }
        return run(block);
    }

    private void assertTcpAt(AbstractFrame frame) {
        assertEquals(0, _scene.tcp.distanceTo(frame), 1e-9);
    }

    @Test
    public void pickTakesTheTopWorkpieceOntoTheTcpAndPlacePutsItIntoTheNextSlot() throws Exception {
        // The workpiece the tray will hand out next is taken before the pick, so the test can
        // follow it into the stack.
        Workpiece top = _scene.trayContainer.getWorkpiece();
        assertEquals(Pick.Result.OK, handle(Pick.class));
        assertEquals(3, _scene.trayContainer.size());
        assertSame(_scene.tcp, top.getRootFrame().getParent());
        assertSame(top, _scene.gripper.getWorkpiece());
        // After the pick the TCP is left at the tray's Entry frame.
        assertTcpAt(_scene.tray.getChild("Entry"));

        assertEquals(Place.Result.OK, handle(Place.class));
        assertEquals(1, _scene.stackContainer.size());
        assertSame(top, _scene.stackContainer.getWorkpiece());
        // The stack was empty, so the workpiece goes into its First slot.
        assertEquals(0, top.getRootFrame().distanceTo(_scene.stack.getChild("First")), 1e-9);
        assertNull(_scene.gripper.getWorkpiece());
        assertEquals(HandlingGripperState.RELEASED, _scene.gripper.getGripperState());
        assertTcpAt(_scene.stack.getChild("Entry"));
    }

    @Test
    public void pickWithoutPartInTheJawsIsNok() throws Exception {
        // The gripper reports no part after closing, so Pick returns NOK. The tray keeps all 4
        // workpieces and the gripper is released again.
        _scene.gripper.setPartInJaws(false);
        assertEquals(Pick.Result.NOK, handle(Pick.class));
        assertEquals(4, _scene.trayContainer.size());
        assertNull(_scene.gripper.getWorkpiece());
        assertEquals(HandlingGripperState.RELEASED, _scene.gripper.getGripperState());
    }

    @Test
    public void aTaskStopWhilePickWaitsForItsMotionEndsThePick() throws Exception {
        // The interrupt flag is set before the block runs. The pick is expected to throw
        // ThreadInterruptedException and leave the flag set. Thread.interrupted() checks the flag
        // and also clears it, so it does not carry over to later code on this thread.
        Thread.currentThread().interrupt();
        try {
            handle(Pick.class);
            fail("the pick went on after a stop");
        } catch (ThreadInterruptedException expected) {
            assertTrue(Thread.interrupted());
        }
        assertEquals(4, _scene.trayContainer.size());
        assertNull(_scene.gripper.getWorkpiece());
    }

    @Test
    public void placeRefusesAnEmptyGripperAndAFullReceiver() throws Exception {
        // The gripper starts released and empty, so both place blocks are refused. After gripAsync
        // it is closed, so both pick blocks are refused.
        assertRefused(Place.class, "Gripper has to have an item gripped. Stopping motion.");
        assertRefused(PlaceContact.class, "Gripper has to have an item gripped. Stopping motion.");
        _scene.gripper.gripAsync();
        assertRefused(Pick.class, "Gripper has to be released. Stopping motion.");
        assertRefused(PickContact.class, "Gripper has to be released. Stopping motion.");
        while (!_scene.stackContainer.isFull()) {
            Workpiece part = new Workpiece("Part");
            _scene.stackContainer.addWorkpiece(part, part.getRootFrame());
        }
        // With the stack full, Place is refused, and the count of 4 shows nothing was added.
        assertRefused(Place.class, "There must be space left to place the workpiece.");
        assertEquals(4, _scene.stackContainer.size());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void assertRefused(Class<? extends AbstractMotionBlockWithGripper<?>> type, String message) throws Exception {
        try {
            // The raw cast is needed because the wildcard type cannot be bound to handle's type
            // variable.
            handle((Class) type);
            fail("not refused: " + message);
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void contactPickAndPlaceWorkOnABox() throws Exception {
        // Boxes under the tray's next pick slot and the stack's next place slot give the contact
        // blocks a surface to touch. The final position is allowed 1 mm, since the motion stops
        // where it touches.
        addBoxBelow(_scene.trayContainer.getPickPlacePos());
        addBoxBelow(_scene.stackContainer.getPlaceGripPos());
        Workpiece top = _scene.trayContainer.getWorkpiece();
        assertEquals(PickContact.Result.OK, handle(PickContact.class));
        assertSame(_scene.tcp, top.getRootFrame().getParent());
        assertEquals(PlaceContact.Result.OK, handle(PlaceContact.class));
        assertSame(top, _scene.stackContainer.getWorkpiece());
        assertEquals(0, top.getRootFrame().distanceTo(_scene.stack.getChild("First")), 1);
    }

    @Test
    public void contactPickAndPlaceWithoutContactAreNok() throws Exception {
        // Without boxes there is no contact, so PickContact returns NOK, leaves the tray unchanged
        // and keeps the gripper released. gripAsync then lets PlaceContact pass its gripped-item
        // check, and its NOK adds nothing to the stack.
        assertEquals(PickContact.Result.NOK, handle(PickContact.class));
        assertEquals(4, _scene.trayContainer.size());
        assertEquals(HandlingGripperState.RELEASED, _scene.gripper.getGripperState());
        _scene.gripper.gripAsync();
        assertEquals(PlaceContact.Result.NOK, handle(PlaceContact.class));
        assertEquals(0, _scene.stackContainer.size());
    }

    @Test
    public void simplePickAndPlaceGuardTheirFramesWithTheCollisionHandler() throws Exception {
        // PickSimple needs an Approach child below the pick frame, as the last test shows; here it
        // lies 50 mm above.
        ObjectFrame pickFrame = frame(_scene.cell, "PickHere", 350, -100, 200);
        frame(pickFrame, "Approach", 0, 0, 50);
        PickSimple pick = block(_injector, PickSimple.class);
        pick.setTCP(_scene.tcp);
        pick.setPickFrame(pickFrame);
        pick.setWorkpiece("Part");
        assertEquals(PickSimple.Result.OK, run(pick));
        Workpiece part = _scene.gripper.getWorkpiece();
        assertSame(_scene.tcp, part.getRootFrame().getParent());
        String info = _scene.collisionHandler.getCollisionCondition().getInfo();
        // After the pick the collision condition guards the pick frame with 5.0 mm, and the
        // handler is still active.
        assertTrue(info, info.endsWith("[WHILE] 5.0mm out frames(" + pickFrame.getPath() + ", )"));
        assertTrue(_scene.collisionHandler.isActive());

        ObjectFrame placeFrame = frame(_scene.cell, "PlaceHere", 350, 100, 200);
        frame(placeFrame, "Approach", 0, 0, 50);
        PlaceSimple place = block(_injector, PlaceSimple.class);
        place.setTCP(_scene.tcp);
        place.setPlaceFrame(placeFrame);
        // the first motion of PlaceSimple closes the handler of PickSimple and opens its own
        assertEquals(PlaceSimple.Result.OK, run(place));
        assertNull(part.getRootFrame().getParent());
        assertNull(_scene.gripper.getWorkpiece());
        assertTrue(_scene.collisionHandler.getCollisionCondition().getInfo().contains(placeFrame.getPath()));

        // A plain motion outside any block leaves the condition at "no collision" and the handler
        // inactive.
        _scene.tcp.move(BasicMotions.ptp(placeFrame));
        assertEquals("no collision", _scene.collisionHandler.getCollisionCondition().getInfo());
        assertFalse(_scene.collisionHandler.isActive());
    }

    @Test
    public void simplePickRefusesAnUnknownTemplateAndAFrameWithoutApproach() throws Exception {
        // The setters check their arguments at once. An unknown template gives
        // IllegalArgumentException. A frame without an Approach child gives a message that uses
        // the frame's name, not its path.
        PickSimple pick = block(_injector, PickSimple.class);
        try {
            pick.setWorkpiece("Unknown");
            fail("unknown template accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            pick.setPickFrame(_scene.cell);
            fail("frame without approach accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("No child frame 'Approach' is found at " + _scene.cell.getName() + ".", e.getMessage());
        }
    }
}
