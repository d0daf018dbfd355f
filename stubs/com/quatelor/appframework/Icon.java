// Stand-in for the controller's block-chart runtime (not the maker's code).
package com.quatelor.appframework;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Icon {
    BlockIcon id();
}
