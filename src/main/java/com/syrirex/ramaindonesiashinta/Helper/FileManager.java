package com.syrirex.ramaindonesiashinta.Helper;

import android.content.Context;

import java.io.File;

/**
 * Housekeeping of the app's files.
 */
public class FileManager {

    /**
     * Deletes everything inside the app's cache dir; the dir itself stays.
     */
    public static void deleteCache(Context context) {
        File[] children = context.getCacheDir().listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
