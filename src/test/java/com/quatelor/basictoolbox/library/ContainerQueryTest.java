/*
 * Runs IsEmpty and IsFull through Example.block and Example.run on the example scene. As the first
 * test asserts, the tray starts full and the stack empty. Frames that hold no container make the
 * block throw, with the frame's path in the message.
 */
package com.quatelor.basictoolbox.library;

import static com.quatelor.basictoolbox.example.Example.block;
import static com.quatelor.basictoolbox.example.Example.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.quatelor.basictoolbox.example.ExampleModule;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;

import org.junit.Test;

/** IsEmpty and IsFull on the containers of the example's scene. */
public class ContainerQueryTest {
    private final ExampleModule _scene = new ExampleModule();
    private final Injector _injector = Guice.createInjector(_scene);

    private IsEmpty.Result isEmpty(ObjectFrame frame) throws Exception {
        IsEmpty block = block(_injector, IsEmpty.class);
        block.setWorkpieceContainer(frame);
        return run(block);
    }

    private IsFull.Result isFull(ObjectFrame frame) throws Exception {
        IsFull block = block(_injector, IsFull.class);
        block.setWorkpieceContainer(frame);
        return run(block);
    }

    @Test
    public void filledTrayAndEmptyStackAreReported() throws Exception {
        assertEquals(IsEmpty.Result.NOT_EMPTY, isEmpty(_scene.tray));
        assertEquals(IsFull.Result.FULL, isFull(_scene.tray));
        assertEquals(IsEmpty.Result.EMPTY, isEmpty(_scene.stack));
        assertEquals(IsFull.Result.NOT_FULL, isFull(_scene.stack));
    }

    @Test
    public void aFrameWithoutContainerIsRefused() throws Exception {
        // Neither the tray's Entry child nor the cell's parent holds a container. The first letter
        // is left out of the expected text, so both "Container" and "container" match.
        for (ObjectFrame frame : new ObjectFrame[] { _scene.tray.getChild("Entry"), _scene.cell.getParent() }) {
            try {
                isEmpty(frame);
                fail("no container at " + frame.getPath());
            } catch (RuntimeException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("ontainer not found at: " + frame.getPath()));
            }
        }
    }
}
