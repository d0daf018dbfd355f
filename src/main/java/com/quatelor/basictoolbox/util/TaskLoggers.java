package com.quatelor.basictoolbox.util;

import com.quatelor.task.ITaskLogger;

/**
 * Utils for working with {@link ITaskLogger}.
 */
public final class TaskLoggers {
    /** Private to prevent instantiation. */
    private TaskLoggers() {
    }

    /**
     * Returns a new {@link ITaskLogger} that decorates the passed logger by prefixing the logger messages with the passed prefix.
     * 
     * @param prefix
     *            Prefix that should be used.
     * @param logger
     *            {@link ITaskLogger} that provides the binding.
     * @return {@link ITaskLogger} instance.
     */
    public static ITaskLogger newWithPrefix(final String prefix, final ITaskLogger logger) {
        // The separator is added here. For example, prefix "Gripper" and message "open" log
        // "Gripper | open". When prefix loggers are nested, the inner prefix ends up first, as in
        // "B | A | msg".
        return new PrefixLogger(prefix + " | ", logger);
    }

    // ------------------------------------------------------------------------------------------------------
    /**
     * Decorates all log methods of the task logger with a prefix on the message.
     */
    private static final class PrefixLogger implements ITaskLogger {
        /** Prefix that is used on the log message. */
        private final String _prefix;
        /** Bound logger. */
        private final ITaskLogger _logger;

        /**
         * Constructs the PrefixLogger.
         * 
         * @param prefix
         *            For log messages.
         * @param logger
         *            For real logging.
         */
        private PrefixLogger(final String prefix, final ITaskLogger logger) {
            _prefix = prefix;
            _logger = logger;
        }

        @Override
        public void error(final String msg) {
            _logger.error(createMessage(msg));
        }

        @Override
        public void error(final String msg, final Throwable thrown) {
            // The throwable is passed on unchanged; only the message gets the prefix.
            _logger.error(createMessage(msg), thrown);
        }

        @Override
        public void warn(final String msg) {
            _logger.warn(createMessage(msg));
        }

        @Override
        public void warn(final String msg, final Throwable thrown) {
            _logger.warn(createMessage(msg), thrown);
        }

        @Override
        public void info(final String msg) {
            _logger.info(createMessage(msg));
        }

        @Override
        public void fine(final String msg) {
            _logger.fine(createMessage(msg));
        }

        /**
         * Prepends the {@link #_prefix message prefix} to the parameter msg to create a final message.
         *
         * @param msg
         *            the message
         * @return the message with the prefix
         */
        private String createMessage(final String msg) {
            // A null message is logged as the prefix followed by "null".
            return _prefix + msg;
        }
    }
}
