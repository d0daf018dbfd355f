/*
 * Checks that an awaitable is tied to a container, is looked up through the container's frame, and
 * is driven by the Await and Release blocks on the example scene's stack. Await and Release are
 * made through Example.block, so their @Input defaults are applied, and they are run through
 * Example.run, which checks preconditions first. The timed awaitable reports ready once its time
 * has run out. The digital I/O awaitable is run against a device thread that answers its output on
 * its input. JUnit makes a new test instance for each test, so each test gets its own scene and
 * injector.
 */
package com.quatelor.basictoolbox.blocking;

import static com.quatelor.basictoolbox.example.Example.block;
import static com.quatelor.basictoolbox.example.Example.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.quatelor.basictoolbox.example.ExampleModule;
import com.quatelor.basictoolbox.library.Await;
import com.quatelor.basictoolbox.library.Release;
import com.quatelor.roboticsAPI.conditionModel.ObserverManager;
import com.quatelor.roboticsAPI.ioModel.AbstractIOGroup;
import com.quatelor.roboticsAPI.ioModel.Input;
import com.quatelor.roboticsAPI.ioModel.Output;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Awaitables, registered with a container, awaited and released by the blocks. */
public class AwaitableTest {
    private final ExampleModule _scene = new ExampleModule();
    private final Injector _injector = Guice.createInjector(_scene);

    /**
     * Runs Await on the stack frame with the given wait. The tests pass 0 for an immediate check
     * and a positive time for a bounded wait; they pass -1 where they expect the wait to last
     * until the awaitable is ready.
     */
    private Await.Result await(int millis) throws Exception {
        Await block = block(_injector, Await.class);
        block.setAwaitableObject(_scene.stack);
        block.setTime(millis);
        return run(block);
    }

    /**
     * The OK check sits in the helper, so every release in every test is also checked for success.
     */
    private void release() throws Exception {
        Release block = block(_injector, Release.class);
        block.setAwaitableObject(_scene.stack);
        assertEquals(Release.Result.OK, run(block));
    }

    @Test
    public void timedAwaitableIsReadyAfterItsTime() {
        long start = System.currentTimeMillis();
        // With false the awaitable starts not ready, so a zero wait returns false at once. The 5 s
        // wait then returns true, and the elapsed-time check shows that took at least the 200 ms.
        TimedAwaitable awaitable = new TimedAwaitable(200, false);
        assertFalse(awaitable.await(0, TimeUnit.MILLISECONDS));
        assertTrue(awaitable.await(5, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 200);
        // With true the awaitable is ready from the start, so a zero wait succeeds without
        // waiting.
        assertTrue(new TimedAwaitable(200, true).await(0, TimeUnit.MILLISECONDS));
    }

    @Test
    public void anObjectHoldsOneAwaitableUntilUnregistered() {
        TimedAwaitable awaitable = new TimedAwaitable(10, true);
        // The awaitable is registered on the container but found through the stack frame, so both
        // resolve to the same object.
        Awaitables.register(awaitable, _scene.stackContainer);
        assertSame(awaitable, Awaitables.of(_scene.stack));
        assertTrue(Awaitables.isAwaitable(_scene.stackContainer));
        // A container holds one awaitable only; a second registration is expected to throw
        // IllegalStateException.
        try {
            Awaitables.register(new TimedAwaitable(10, true), _scene.stackContainer);
            fail("second awaitable registered");
        } catch (IllegalStateException expected) {
        }
        Awaitables.unregister(_scene.stackContainer);
        try {
            Awaitables.of(_scene.stackContainer);
            fail("unregistered awaitable found");
        } catch (IllegalArgumentException expected) {
        }
        // The cell frame carries no container, so the lookup fails with a message that starts with
        // the frame's path.
        try {
            Awaitables.of(_scene.cell);
            fail("awaitable found without container");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("No handling object found at: " + _scene.cell.getPath()));
        }
    }

    @Test
    public void releasedAwaitableIsNotReadyUntilItsProcessEnds() throws Exception {
        // Ready at the start, so the first zero-time Await reports READY.
        Awaitables.register(new TimedAwaitable(300, true), _scene.stackContainer);
        assertEquals(Await.Result.READY, await(0));
        // The release starts the 300 ms process, so a 50 ms wait times out and the -1 wait returns
        // once the process ends. The last zero-time wait shows the awaitable stays ready after
        // that.
        release();
        assertEquals(Await.Result.TIMEOUT, await(50));
        assertEquals(Await.Result.READY, await(-1));
        assertEquals(Await.Result.READY, await(0));
    }

    @Test
    public void digitalIOAwaitableSetsTheOutputAndIsReadyOnARisingInputEachCycle() throws Exception {
        AbstractIOGroup station = new AbstractIOGroup("Station", 1, 1) {
        };
        Output start = station.getOutputs().get(0);
        Input done = station.getInputs().get(0);
        AtomicInteger answers = new AtomicInteger();
        // Collects exceptions thrown on other threads, such as the device thread, so the test can
        // require that none occurred. The previous default handler is restored in the finally
        // block.
        List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
        UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        // The device answers the output on the input after 150 ms and drops the input 20 ms after the reset
        Thread device = new Thread(() -> {
            try {
                while (true) {
                    while (!start.getBooleanValue()) {
                        Thread.sleep(1);
                    }
                    Thread.sleep(150);
                    // The count is raised before the input rises, so when Await sees the rising
                    // input, answers already holds this cycle's number, as the per-cycle assertion
                    // needs.
                    answers.incrementAndGet();
                    done.setBooleanValue(true);
                    while (start.getBooleanValue()) {
                        Thread.sleep(1);
                    }
                    Thread.sleep(20);
                    done.setBooleanValue(false);
                }
            } catch (InterruptedException e) {
                // The interrupt from the finally block ends the loop. Being a daemon, the thread
                // also cannot keep the JVM alive.
                return;
            }
        });
        device.setDaemon(true);
        device.start();
        try {
            Awaitables.register(new DigitalIOAwaitable(true, station, new ObserverManager()), _scene.stackContainer);
            for (int cycle = 1; cycle <= 2; cycle++) {
                // The release is expected to set the output. The device needs 150 ms, so a 50 ms
                // wait times out and the 2000 ms wait sees the rising input. A READY result leaves
                // the output reset.
                release();
                assertTrue(start.getBooleanValue());
                assertEquals(Await.Result.TIMEOUT, await(50));
                assertEquals(Await.Result.READY, await(2000));
                assertEquals(cycle, answers.get());
                assertFalse(start.getBooleanValue());
                // Waits for the device to drop its input 20 ms after the reset, so the next cycle
                // starts with the input low and can see a new rising edge.
                while (done.getBooleanValue()) {
                    Thread.sleep(1);
                }
            }
            // Gives the device thread time to throw after the last cycle before the collected
            // exceptions are checked.
            Thread.sleep(50);
            assertEquals(Collections.emptyList(), thrown);
        } finally {
            device.interrupt();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
