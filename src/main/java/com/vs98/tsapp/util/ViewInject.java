/*
 * An annotation kept at run time so it can be read by reflection, allowed on fields only; click is
 * off unless set.
 */
package com.vs98.tsapp.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that ViewInjector fills with the view of the given id; with click set, the activity
 * becomes the view's click listener.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int viewId();

    boolean click() default false;
}
