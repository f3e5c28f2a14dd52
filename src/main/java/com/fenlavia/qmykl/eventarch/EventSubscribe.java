/*
 * Runtime-retained method annotation naming the tags a method receives; EventBus reads it
 * reflectively during register.
 */
package com.fenlavia.qmykl.eventarch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventSubscribe {
	String[] tags();
}
