/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), FileUtils:
   copyFile(src, dest) copies a file to a new one, leaving the source in place; deleteFile(path) deletes it. */
package com.blankj.utilcode.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean copyFile(String srcFilePath, String destFilePath) {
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

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return !file.exists() || (file.isFile() && file.delete());
    }
}
