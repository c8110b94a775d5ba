/*
 * Stand-in for RongCloud IM 2.x io.rong.imlib.MessageTag, which no registry serves. It names a
 * message type (the name the encoded message travels under) and says whether the stand-in's store
 * keeps it in its conversation (ISPERSISTED) and counts it as unread (ISCOUNTED, which includes
 * ISPERSISTED).
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;

    String value();

    int flag() default NONE;
}
