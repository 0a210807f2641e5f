/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), EncodeUtils:
   base64Encode(String) Base64-encodes, base64Decode(String) Base64-decodes. */
package com.blankj.utilcode.utils;

import android.util.Base64;

public class EncodeUtils {

    public static byte[] base64Encode(String input) {
        return Base64.encode(input.getBytes(), Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }
}
