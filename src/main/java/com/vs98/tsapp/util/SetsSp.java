package com.vs98.tsapp.util;

import android.content.Context;

public class SetsSp extends com.blankj.utilcode.utils.SPUtils {

    public static SetsSp instance;


    private SetsSp(String name) {
        super(name);
    }

    /**
     * Creates the single "sets" instance on first use. The context is passed to Utils.init on every call,
     * before the null check.
     */
    public static SetsSp getInstance(Context context) {
        com.blankj.utilcode.utils.Utils.init(context);
        if (instance == null) {
            instance = new SetsSp("sets");
        }
        return instance;
    }


}
