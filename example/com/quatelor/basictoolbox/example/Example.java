package com.quatelor.basictoolbox.example;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.quatelor.appframework.ApplicationBlock;
import com.quatelor.appframework.Input;
import com.quatelor.basictoolbox.library.IsEmpty;
import com.quatelor.basictoolbox.library.IsFull;
import com.quatelor.basictoolbox.library.Move;
import com.quatelor.basictoolbox.library.Pick;
import com.quatelor.basictoolbox.library.Place;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a short chart of real blocks on the stand-ins the way the controller runs one: each block made by the
 * injector, its inputs set, its preconditions checked, then run, and its result printed.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        ExampleModule scene = new ExampleModule();
        Injector injector = Guice.createInjector(scene);

        Move move = block(injector, Move.class);
        move.setTCP(scene.tcp);
        move.setDestinationFrame(scene.tray.getChild("Entry"));
        run(move);

        Pick pick = block(injector, Pick.class);
        pick.setTCP(scene.tcp);
        pick.setWorkpieceProvider(scene.tray);
        run(pick);

        Place place = block(injector, Place.class);
        place.setTCP(scene.tcp);
        place.setWorkpieceReceiver(scene.stack);
        run(place);

        IsEmpty isEmpty = block(injector, IsEmpty.class);
        isEmpty.setWorkpieceContainer(scene.tray);
        run(isEmpty);

        IsFull isFull = block(injector, IsFull.class);
        isFull.setWorkpieceContainer(scene.stack);
        run(isFull);

        System.out.println("Tray holds " + scene.trayContainer.size() + " workpieces, stack holds "
                + scene.stackContainer.size() + ".");
    }

    /** Makes a block by the injector and sets the default values of its inputs. */
    public static <B extends ApplicationBlock<?>> B block(Injector injector, Class<B> type) throws Exception {
        B block = injector.getInstance(type);
        for (Method setter : type.getMethods()) {
            Input input = setter.getAnnotation(Input.class);
            if (input != null && !input.defaultValue().isEmpty()) {
                Class<?> valueType = setter.getParameterTypes()[0];
                setter.invoke(block, valueType.getMethod("valueOf", String.class).invoke(null, input.defaultValue()));
            }
        }
        return block;
    }

    /** Checks the block's preconditions, refusing it when one fails, then runs it and prints its result. */
    public static <T extends Enum<?>> T run(ApplicationBlock<T> block) throws Exception {
        final List<String> failed = new ArrayList<String>();
        block.checkPreconditions((condition, message) -> {
            if (!condition) {
                failed.add(message);
            }
        });
        if (!failed.isEmpty()) {
            throw new IllegalStateException(block.getClass().getSimpleName() + " refused: " + failed);
        }
        T result = block.run();
        System.out.println(block.getClass().getSimpleName() + ": " + result);
        return result;
    }
}
