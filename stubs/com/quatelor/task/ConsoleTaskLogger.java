// Stand-in for the controller's task logger (not the maker's code): prints to the console, fine messages left out.
package com.quatelor.task;

public class ConsoleTaskLogger implements ITaskLogger {
    @Override
    public void error(String msg) {
        System.out.println("ERROR " + msg);
    }

    @Override
    public void error(String msg, Throwable thrown) {
        error(msg + ": " + thrown);
    }

    @Override
    public void warn(String msg) {
        System.out.println("WARN  " + msg);
    }

    @Override
    public void warn(String msg, Throwable thrown) {
        warn(msg + ": " + thrown);
    }

    @Override
    public void info(String msg) {
        System.out.println("INFO  " + msg);
    }

    @Override
    public void fine(String msg) {
    }
}
