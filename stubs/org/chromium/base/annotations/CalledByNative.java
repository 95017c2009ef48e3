// Stand-in for Chromium's org.chromium.base.annotations.CalledByNative (not served by any registry here).
// In Chromium it marks a Java method that native code calls through JNI; it carries no behaviour.
package org.chromium.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface CalledByNative {
}
