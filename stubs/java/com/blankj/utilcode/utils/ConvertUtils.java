/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), ConvertUtils:
   dp2px(float) turns dp into px. */
package com.blankj.utilcode.utils;

public class ConvertUtils {

    public static int dp2px(float dpValue) {
        return (int) (dpValue * Utils.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
