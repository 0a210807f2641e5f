package com.vs98.tsapp.util;

import android.content.Context;

public class AddTagSp extends com.blankj.utilcode.utils.SPUtils {

    public static AddTagSp instance;


    private AddTagSp(String name) {
        super(name);
    }

    /**
     * Creates the single "addTagSp" instance on first use. The context is passed to Utils.init on every
     * call, before the null check.
     */
    public static AddTagSp getInstance(Context context) {
        com.blankj.utilcode.utils.Utils.init(context);
        if (instance == null) {
            instance = new AddTagSp("addTagSp");
        }
        return instance;
    }


}
