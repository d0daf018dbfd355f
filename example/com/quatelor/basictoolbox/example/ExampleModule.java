/*
 * Builds one robot scene and hands its objects to Guice. The constructor attaches the robot to the
 * World root, mounts a tool made from the gripper template on its flange and adds a new cell frame
 * holding a tray and a stack, each with named child frames. The tray container is then filled with
 * workpieces. configure binds the same robot, controller, application data and collision handler
 * objects the scene was built with, so every block the injector makes works on this scene.
 */
package com.quatelor.basictoolbox.example;

import com.google.inject.AbstractModule;
import com.quatelor.basictoolbox.gripper.HandlingGrippers;
import com.quatelor.basictoolbox.impl.Container;
import com.quatelor.collisiondetection.collisionhandler.CollisionHandler;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.applicationModel.ApplicationData;
import com.quatelor.roboticsAPI.applicationModel.IApplicationData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.deviceModel.Gripper;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.Tool;
import com.quatelor.roboticsAPI.geometricModel.Workpiece;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.persistenceModel.XmlApplicationDataSource;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ToolTemplate;
import com.quatelor.roboticsAPI.uiModel.ConsoleApplicationUI;
import com.quatelor.roboticsAPI.uiModel.IApplicationUI;
import com.quatelor.task.ConsoleTaskLogger;
import com.quatelor.task.ITaskLogger;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part: binds the stand-ins of stubs/ that the blocks inject, and sets up a small scene in a cell of
 * the World: the robot with a gripper tool on its flange, a 2 x 2 tray filled with workpieces and an empty stack.
 */
public class ExampleModule extends AbstractModule {
    public static final File APPLICATION_DATA = new File("target/ApplicationData.xml");
    /**
     * Static and so shared by every instance: incrementAndGet gives Cell1, Cell2 and so on, so
     * each module built in one JVM adds a cell with its own name to the shared World.
     */
    private static final AtomicInteger CELLS = new AtomicInteger();

    public final SunriseController controller = new SunriseController();
    public final LBR robot = new LBR(controller, new RoboticsAPIContext(new XmlApplicationDataSource(APPLICATION_DATA)));
    /**
     * The tool template places its TCP frame 150 mm along z from the tool's root frame; the Part
     * template is the one used to fill the tray.
     */
    public final ApplicationData applicationData = new ApplicationData().addWorkpieceTemplate("Part")
            .addToolTemplate(new ToolTemplate("GripperTemplate", "TCP", Transformation.ofTranslation(0, 0, 150)));
    public final CollisionHandler collisionHandler = new CollisionHandler();
    public final Gripper gripper;
    public final ObjectFrame tcp, cell, tray, stack;
    public final Container trayContainer, stackContainer;

    public ExampleModule() {
        robot.attachTo(World.Current.getRootFrame());
        Tool tool = applicationData.createFromTemplate("GripperTemplate");
        tool.attachTo(robot.getFlange());
        // Looked up by the name "TCP" given in the template above, so the two names must match.
        tcp = tool.getRootFrame().getChild("TCP");
        gripper = new Gripper(tool);
        HandlingGrippers.register(gripper);

        cell = frame(World.Current.getRootFrame(), "Cell" + CELLS.incrementAndGet(), 0, 0, 0);
        tray = frame(cell, "Tray", 450, -200, 100);
        // The nested call works because frame returns the new frame: Approach is 50 mm above
        // First, which is itself in the tray frame.
        frame(frame(tray, "First", 20, 20, 10), "Approach", 0, 0, 50);
        frame(tray, "LastInCol", 20, 120, 10);
        frame(tray, "LastInRow", 120, 20, 10);
        frame(tray, "Entry", 70, 70, 200);
        trayContainer = Container.createTray(tray, 2, 2);
        // Each pass creates a fresh Part workpiece and adds it with its root frame; the loop stops
        // only when isFull reports true.
        while (!trayContainer.isFull()) {
            Workpiece part = applicationData.createFromTemplate("Part");
            trayContainer.addWorkpiece(part, part.getRootFrame());
        }

        stack = frame(cell, "Stack", 450, 200, 100);
        frame(frame(stack, "First", 0, 0, 10), "Approach", 0, 0, 60);
        frame(stack, "LastInCol", 0, 0, 40);
        frame(stack, "Entry", 0, 0, 250);
        stackContainer = Container.createStack(stack, 4);
    }

    /** Adds a frame of the World at x, y, z (mm) in parent. */
    public static ObjectFrame frame(ObjectFrame parent, String name, double x, double y, double z) {
        return World.Current.addChildFrame(name, parent, Transformation.ofTranslation(x, y, z));
    }

    @Override
    protected void configure() {
        // toInstance makes every injection get this one object rather than a new one.
        bind(LBR.class).toInstance(robot);
        bind(SunriseController.class).toInstance(controller);
        bind(IApplicationData.class).toInstance(applicationData);
        bind(CollisionHandler.class).toInstance(collisionHandler);
        // Bound to a class without a scope, so Guice makes a new logger for each injection.
        bind(ITaskLogger.class).to(ConsoleTaskLogger.class);
        bind(IApplicationUI.class).to(ConsoleApplicationUI.class);
    }
}
