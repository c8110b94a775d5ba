/*
 * Stand-in for RongCloud IM 2.x io.rong.imkit.model.ProviderTag, which no registry serves: names the
 * message type a message provider (IContainerItemProvider.MessageProvider) draws.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();
}
