/*
 * Runs Move, MoveSpl, MoveSensitive, MoveToContact and CartesianRelaxation on the scene's robot
 * through Example.block and Example.run, then checks each result and where the TCP ended.
 * addBoxBelow places a box whose top is at a chosen height under (400, 0), so the sensitive and
 * contact motions can meet it. As the out-of-reach test shows, the TCP starts at (400, 0, 550).
 * The last test checks that only blocks with recording enabled write log files.
 */
package com.quatelor.basictoolbox.library;

import static com.quatelor.basictoolbox.example.Example.block;
import static com.quatelor.basictoolbox.example.Example.run;
import static com.quatelor.basictoolbox.example.ExampleModule.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.quatelor.basictoolbox.example.ExampleModule;
import com.quatelor.basictoolbox.util.Status;
import com.quatelor.roboticsAPI.executionModel.CommandInvalidException;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.sensorModel.DataRecorder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The motion blocks on the simulated robot; a box below (400, 0, 300) to touch. */
public class MotionTest {
    private final ExampleModule _scene = new ExampleModule();
    private final Injector _injector = Guice.createInjector(_scene);
    /**
     * 50 mm above the contact target, used as a free pose to return to between motions.
     */
    private final ObjectFrame _above = frame(_scene.cell, "Above", 400, 0, 350);
    private final ObjectFrame _contact = frame(_scene.cell, "Contact", 400, 0, 300);

    private void addBoxBelow(double top) {
        // The box is 100 mm tall and centred 50 mm below top, so its upper face is at top.
        _scene.robot.addObstacle(frame(_scene.cell, "Box", 400, 0, top - 50), 100, 100, 100);
    }

    private void assertTcpAt(double x, double y, double z, double delta) {
        Vector tcp = _scene.tcp.transformationFromWorld().getTranslation();
        assertEquals(x, tcp.getX(), delta);
        assertEquals(y, tcp.getY(), delta);
        assertEquals(z, tcp.getZ(), delta);
    }

    private Move.Result move(ObjectFrame destination, double blending) throws Exception {
        Move move = block(_injector, Move.class);
        move.setTCP(_scene.tcp);
        move.setDestinationFrame(destination);
        move.setBlendingDistance(blending);
        return run(move);
    }

    @Test
    public void moveBringsTheTcpToTheFrameSynchronousOrBlended() throws Exception {
        // With either blending distance the move ends exactly on its frame, to 1e-9 mm.
        assertEquals(Move.Result.OK, move(frame(_scene.cell, "A", 300, 100, 400), 3.9));
        assertTcpAt(300, 100, 400, 1e-9);
        assertEquals(Move.Result.OK, move(_above, 10));
        assertTcpAt(400, 0, 350, 1e-9);
    }

    @Test
    public void moveRefusesABadVelocityAndAFrameOutOfReach() throws Exception {
        Move move = block(_injector, Move.class);
        // 0 and 100.1 lie just outside the range (0, 100]. The setter throws, so a bad value never
        // reaches a run.
        for (double velocity : new double[] { 0, 100.1 }) {
            try {
                move.setVelocityInPercent(velocity);
                fail("velocity accepted: " + velocity);
            } catch (RuntimeException e) {
                assertEquals("Joint velocity has to be bigger than 0 and less or equal to 100.", e.getMessage());
            }
        }
        try {
            // Planning to a frame 1200 mm out throws CommandInvalidException before any motion, so
            // the TCP stays at its start, (400, 0, 550).
            move(frame(_scene.cell, "Far", 1200, 0, 0), 0);
            fail("frame out of reach accepted");
        } catch (CommandInvalidException e) {
            assertTrue(e.getMessage().startsWith("Can not plan motion for"));
        }
        assertTcpAt(400, 0, 550, 1e-9);
    }

    @Test
    public void moveSplEndsAtTheAlphabeticallyLastChild() throws Exception {
        // The children are C (0, 0, 30), a (0, 10, 0) and B (0, 20, 0). The spline ends at C,
        // (300, 0, 430), so the names are ordered a, B, C with case ignored. Plain String order
        // would put a last.
        ObjectFrame base = frame(_scene.cell, "Spline", 300, 0, 400);
        frame(base, "C", 0, 0, 30);
        frame(base, "a", 0, 10, 0);
        frame(base, "B", 0, 20, 0);
        MoveSpl moveSpl = block(_injector, MoveSpl.class);
        moveSpl.setTCP(_scene.tcp);
        moveSpl.setSplineBaseFrame(base);
        assertEquals(MoveSpl.Result.OK, run(moveSpl));
        assertTcpAt(300, 0, 430, 1e-9);
    }

    private MoveSensitive.Result moveSensitive() throws Exception {
        MoveSensitive block = block(_injector, MoveSensitive.class);
        block.setTCP(_scene.tcp);
        block.setTargetFrame(_contact);
        block.setVelocity(50.0);
        return run(block);
    }

    @Test
    public void moveSensitiveReachesAFreeTargetAndStopsOnAnObstacle() throws Exception {
        // On a free path the target (400, 0, 300) is reached exactly. With the box top at 320, the
        // motion stops within 0.5 mm of 320 and reports NOTREACHED.
        assertEquals(MoveSensitive.Result.REACHED, moveSensitive());
        assertTcpAt(400, 0, 300, 1e-9);
        move(_above, 0);
        addBoxBelow(320);
        assertEquals(MoveSensitive.Result.NOTREACHED, moveSensitive());
        assertTcpAt(400, 0, 320, 0.5);
    }

    private MoveToContact.Result moveToContact(double inaccuracy) throws Exception {
        MoveToContact block = block(_injector, MoveToContact.class);
        block.setTCP(_scene.tcp);
        block.setContactPositionFrame(_contact);
        block.setVelocity(50.0);
        block.setInaccuracy(inaccuracy);
        return run(block);
    }

    @Test
    public void moveToContactFindsContactWithinTheInaccuracy() throws Exception {
        // Target 300, box top 303, inaccuracy 5: contact is found within 0.8 mm of the box top.
        addBoxBelow(303);
        assertEquals(MoveToContact.Result.CONTACT, moveToContact(5));
        assertTcpAt(400, 0, 303, 0.8);
    }

    @Test
    public void moveToContactFailsWithoutContactOrOutOfReach() throws Exception {
        // With the box top at 290, the search ends at 295, which is 5 mm past the target, without
        // touching, so it reports FAILED. With inaccuracy 1000 it reports FAILED and the TCP stays
        // at 350.
        addBoxBelow(290);
        assertEquals(MoveToContact.Result.FAILED, moveToContact(5));
        assertTcpAt(400, 0, 295, 1e-9);
        move(_above, 0);
        assertEquals(MoveToContact.Result.FAILED, moveToContact(1000));
        assertTcpAt(400, 0, 350, 1e-9);
    }

    private CartesianRelaxation.Result relax(double inaccuracy) throws Exception {
        CartesianRelaxation block = block(_injector, CartesianRelaxation.class);
        block.setMovableFrame(_scene.tcp);
        block.setInaccuracy(inaccuracy);
        return run(block);
    }

    @Test
    public void relaxationYieldsToTheSurface() throws Exception {
        // Relaxation within 2 mm leaves the TCP on the surface at 303. The move towards 300 is 3
        // mm below the box top; after it, relaxation reports NOTRELAXED and the TCP is at 303.
        addBoxBelow(303);
        moveToContact(5);
        assertEquals(CartesianRelaxation.Result.RELAXED, relax(2));
        assertTcpAt(400, 0, 303, 1e-9);
        move(frame(_scene.cell, "Deep", 400, 0, 300), 0);
        assertEquals(CartesianRelaxation.Result.NOTRELAXED, relax(2));
        assertTcpAt(400, 0, 303, 1e-9);
    }

    private static String[] logs() {
        // File.list returns null when the folder does not exist, which counts here as no logs.
        String[] names = DataRecorder.FOLDER.list();
        return names == null ? new String[0] : names;
    }

    @Test
    public void enabledRecordingWritesALogWithRows() throws Exception {
        // Old logs are deleted so the count starts at zero. The two runs without recording must
        // then leave it at zero.
        for (String name : logs()) {
            new File(DataRecorder.FOLDER, name).delete();
        }
        moveSensitive();
        relax(2);
        assertEquals(0, logs().length);

        MoveSensitive moveSensitive = block(_injector, MoveSensitive.class);
        moveSensitive.setTCP(_scene.tcp);
        moveSensitive.setTargetFrame(_above);
        moveSensitive.setVelocity(50.0);
        moveSensitive.setDataRecording(Status.ENABLED);
        run(moveSensitive);
        CartesianRelaxation relaxation = block(_injector, CartesianRelaxation.class);
        relaxation.setMovableFrame(_scene.tcp);
        relaxation.setInaccuracy(2.0);
        relaxation.setDataRecording(Status.ENABLED);
        run(relaxation);

        // After sorting, the CartesianRelaxation log comes before the MoveSensitive one. The
        // header names the TCP's path. There is at least the header plus two rows, and the last
        // row ends at _above's position, the target of the recorded move.
        String[] logs = logs();
        Arrays.sort(logs);
        assertEquals(2, logs.length);
        assertTrue(logs[0], logs[0].matches("CartesianRelaxation_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_\\d{3}\\.log"));
        assertTrue(logs[1], logs[1].startsWith("MoveSensitive_"));
        List<String> rows = Files.readAllLines(new File(DataRecorder.FOLDER, logs[1]).toPath());
        assertTrue(rows.get(0), rows.get(0).startsWith("Time[ms];ForceX(" + _scene.tcp.getPath() + ")"));
        assertTrue(rows.size() >= 3);
        assertTrue(rows.get(rows.size() - 1), rows.get(rows.size() - 1).endsWith(";400.00;0.00;350.00"));
    }
}
