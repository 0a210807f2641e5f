/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), its SizeUtils class under the obfuscated letter c:
   a(float) turns dp into px. */
package com.blankj.utilcode.utils;

public class c {

    public static int a(float dpValue) {
        return (int) (dpValue * n.a().getResources().getDisplayMetrics().density + 0.5f);
    }
}
