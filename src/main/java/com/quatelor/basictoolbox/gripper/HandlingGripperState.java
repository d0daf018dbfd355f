package com.quatelor.basictoolbox.gripper;

/**
 * Enum states for handling gripper.
 */
public enum HandlingGripperState {
    /** The RELEASED. */
    RELEASED,
    /** The GRIPPED. */
    GRIPPED,
    /** The GRIPPED_ITEM. */
    GRIPPED_ITEM,
    /** The UNDEFINED. */
    UNDEFINED;
}
