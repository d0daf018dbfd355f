package com.quatelor.basictoolbox.util;

/**
 * Simple enumeration for enabled/disabled status.
 */
public enum Status {
    /** Enabled */
    ENABLED,
    /** Disabled */
    DISABLED;
}
