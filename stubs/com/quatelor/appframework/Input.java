// Stand-in for the controller's block-chart runtime (not the maker's code): marks a block's input setter.
package com.quatelor.appframework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Input {
    /** The value the runtime sets when the chart gives none; empty for none. */
    String defaultValue() default "";
}
