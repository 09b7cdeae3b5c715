package com.prisania.chineseacademy.utilities;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Useful Methods for Diagnostics
 */
public class CAAndroidNativeUtil {

    /**
     * Get the total memory limit of the app - in MB
     * @return The maximum memory limit of the app in Mega Bytes (MB)
     */
    public static long GetRuntimeMemoryMaxSize() {
        Runtime r = Runtime.getRuntime();
        // Integer division truncates, so 268435456 bytes gives 256 and any part of a MB is
        // dropped.
        return r.maxMemory() / (1024 * 1024);
    }

    /**
     * Get the memory currently allocated by the Android app.
     * @return The memory currently allocated by the Android app in MB.
     */
    public static long GetRuntimeMemoryInitialSize() {
        Runtime r = Runtime.getRuntime();
        // This is the heap reserved so far, which can grow up to maxMemory.
        return r.totalMemory() / (1024 * 1024);
    }

    /**
     * Get the free memory available to the Android app.
     * @return The free memory available to the Android app in MB.
     */
    public static long GetRuntimeMemoryAvailableSize() {
        Runtime r = Runtime.getRuntime();
        // Used heap is totalMemory minus freeMemory, so subtracting it from maxMemory gives the
        // room left before the heap limit, not just the free part of the heap already reserved.
        long bytesAvailable = (r.maxMemory() - (r.totalMemory() - r.freeMemory()));
        return bytesAvailable / (1024 * 1024);
    }

    /**
     * Get the available memory of the Internal memory.
     * @return The free memory available to the Internal memory in MB.
     */
    public static  long GetInternalMemoryAvailableSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable = statFs.getAvailableBytes();
        return bytesAvailable / (1024 * 1024);
    }

    /**
     * Get the available memory of the External SD-Card.
     * @return The free memory available to the External SD-Card in MB.
     * Returns -1 if SD Card is not found.
     */
    public static long GetSDCardAvailableSize() {
        // Callers must tell the -1 "not mounted" value apart from a real 0 MB.
        if (!IsSDCardEnable()){
            return -1;
        }
        File externalStorageDir = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(externalStorageDir.getPath());
        long bytesAvailable = statFs.getAvailableBytes();
        return bytesAvailable / (1024 * 1024);
    }

    /**
     * Verify if SD-Card is available or not.
     * @return True if SD-Card is found. False otherwise.
     */
    private static boolean IsSDCardEnable() {
        // Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY and every other state return
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
