package com.syrirex.ramaindonesiashinta.Helper;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Named text files kept in the app's private files dir. They are not in the cache dir, so
 * {@link FileManager#deleteCache(Context)} leaves them alone and a stored login survives the
 * splash screen's cache cleanup.
 */
public class FileCache {

    /**
     * Writes (replacing) the file called name with content, in UTF-8.
     */
    public static void Write(Context context, String name, String content) throws IOException {
        OutputStream outputStream = new FileOutputStream(new File(context.getFilesDir(), name));
        try {
            outputStream.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            outputStream.close();
        }
    }

    /**
     * Reads the file called name as UTF-8 text, or returns null when it was never written.
     */
    public static String Read(Context context, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }

        InputStream inputStream = new FileInputStream(file);
        try {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                content.write(buffer, 0, length);
            }
            return new String(content.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            inputStream.close();
        }
    }
}
