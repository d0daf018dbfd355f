// Stand-in for the controller's block-chart runtime (not the maker's code).
package com.quatelor.appframework;

public enum BlockIcon {
    MEASURE_BASE, MOVE, ON_OFF, PICK, PLACE, REQUEST, WAIT
}
