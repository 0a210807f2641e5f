/*
 * Assigns every field annotated with ViewInject, in the activity's class and its superclasses, the
 * view found under the annotation's viewId. When the annotation sets click, it also makes the
 * activity that view's click listener. The content view must already be set, or each lookup yields
 * null.
 */
package com.vs98.tsapp.util;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the @ViewInject fields of an activity (and of its base classes) from its content view.
 */
public class ViewInjector {

    public static void injectViews(Activity activity) {
        // Stops before Activity itself, so only the app's own classes are scanned.
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = activity.findViewById(inject.viewId());
                try {
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (inject.click() && view != null) {
                    view.setOnClickListener((View.OnClickListener) activity);
                }
            }
        }
    }
}
