/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), its FileUtils class under the obfuscated letter e:
   a(src, dest) and b(src, dest) copy a file to a new one, leaving the source in place; c(path) deletes it. */
package com.blankj.utilcode.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class e {

    public static boolean a(String srcFilePath, String destFilePath) {
        File src = new File(srcFilePath);
        File dest = new File(destFilePath);
        File dir = dest.getParentFile();
        if (!src.isFile() || src.equals(dest) || dest.exists()
                || (dir != null && !dir.isDirectory() && !dir.mkdirs())) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    public static boolean b(String srcFilePath, String destFilePath) {
        return a(srcFilePath, destFilePath);
    }

    public static boolean c(String filePath) {
        File file = new File(filePath);
        return !file.exists() || (file.isFile() && file.delete());
    }
}
