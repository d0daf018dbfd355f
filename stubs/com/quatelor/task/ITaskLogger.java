// Stand-in for the controller's task logger (not the maker's code).
package com.quatelor.task;

public interface ITaskLogger {
    void error(String msg);

    void error(String msg, Throwable thrown);

    void warn(String msg);

    void warn(String msg, Throwable thrown);

    void info(String msg);

    void fine(String msg);
}
