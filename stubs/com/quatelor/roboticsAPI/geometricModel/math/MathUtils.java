// Stand-in for the robot controller's robotics API (not the maker's code).
package com.quatelor.roboticsAPI.geometricModel.math;

import java.util.Locale;

public final class MathUtils {
    private MathUtils() {
    }

    public static String format(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
