// Stand-in for the controller's block-chart runtime (not the maker's code): a block of a chart.
package com.quatelor.appframework;

public abstract class ApplicationBlock<T extends Enum<?>> {

    /** Called by the runtime before run(); the default checks nothing. */
    public void checkPreconditions(IChecker checker) throws Exception {
    }

    public abstract T run() throws Exception;
}
