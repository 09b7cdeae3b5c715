/*
 * Directory helper plus a stored cache path.
 */
package com.garrora.speech.util;

import java.io.File;

public class FileUtil {
    private static String cacheDir;

    public static boolean createDirs(String path) {
        File dir = new File(path);
        // True when the directory already exists or was created. False when the path is a file or
        // mkdirs fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void setCacheDir(String path) {
        cacheDir = path;
    }
}
