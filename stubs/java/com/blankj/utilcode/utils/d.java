/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), its EncodeUtils class under the obfuscated letter d:
   a(String) Base64-encodes, b(String) Base64-decodes. */
package com.blankj.utilcode.utils;

import android.util.Base64;

public class d {

    public static byte[] a(String input) {
        return Base64.encode(input.getBytes(), Base64.NO_WRAP);
    }

    public static byte[] b(String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }
}
