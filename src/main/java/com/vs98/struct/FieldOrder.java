/*
 * Runtime annotation that ByteWriters reads to choose a struct's fields and their order.
 */
package com.vs98.struct;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Place of a field in its struct. Only fields carrying it are (de)serialised, by ascending order,
 * superclass fields first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldOrder {
    /**
     * Only the relative order within one class matters; values need not start at 0 or be
     * consecutive.
     */
    int order();
}
