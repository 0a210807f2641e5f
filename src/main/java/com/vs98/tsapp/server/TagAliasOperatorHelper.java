/*
 * A lazily created single instance that sends tag changes to JPush, each request with a new number
 * from the shared counter.
 */
package com.vs98.tsapp.server;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * The JPush tags of this install: one tag per saved camera (its device ID), so that the camera's alarm
 * pushes reach this phone.
 */
public class TagAliasOperatorHelper {

    private static TagAliasOperatorHelper instance;
    /**
     * Incremented before every request, so the numbers start at 1 and no two requests of this run
     * share one.
     */
    private int sequence;

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    /** Sets the tags to the saved cameras' IDs, which adds again any tag whose earlier add was lost. */
    public void checkIfNeedRetryAdd(Context context, Set<String> tags) {
        JPushInterface.setTags(context, ++sequence, tags);
    }

    public void updateTag(Context context, boolean add, String tag) {
        // Wraps the one tag in a set because the add and delete calls take sets.
        Set<String> tags = new HashSet<String>();
        tags.add(tag);
        if (add) {
            JPushInterface.addTags(context, ++sequence, tags);
        } else {
            JPushInterface.deleteTags(context, ++sequence, tags);
        }
    }
}
