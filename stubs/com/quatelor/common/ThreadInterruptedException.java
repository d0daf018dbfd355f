// Stand-in for the robot controller's common library (not the maker's code): an unchecked interruption.
package com.quatelor.common;

public class ThreadInterruptedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ThreadInterruptedException(InterruptedException cause) {
        super(cause);
    }

    /** Restores the interrupt flag of this thread and throws. */
    public static void interruptAndThrow(InterruptedException e) throws ThreadInterruptedException {
        Thread.currentThread().interrupt();
        throw new ThreadInterruptedException(e);
    }
}
