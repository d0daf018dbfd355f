// Stand-in for the controller's block-chart runtime (not the maker's code).
package com.quatelor.appframework;

public interface IChecker {
    /** Records a failed precondition with its message when condition is false. */
    void check(boolean condition, String message);
}
