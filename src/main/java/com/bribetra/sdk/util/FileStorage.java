/*
 * Reads, overwrites and deletes whole UTF-8 text files in the app's private files directory.
 * Failures become null results or log lines, so callers never see an exception.
 */
package com.bribetra.sdk.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the app's private files.
 */
public final class FileStorage {

    private FileStorage() {
    }

    /**
     * Returns null when there is no such file or it can't be read.
     */
    public static String read(Context context, String fileName) {
        try (InputStream in = context.openFileInput(fileName)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            Logger.error("Error caught while reading file '%s'.", fileName, e);
            return null;
        }
    }

    public static void write(Context context, String fileName, String text) {
        // MODE_PRIVATE replaces the file's whole content rather than appending to it; a failed
        // write is only logged, so the caller cannot tell.
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error("Error caught while writing file '%s'.", fileName, e);
        }
    }

    public static void delete(Context context, String fileName) {
        // A missing file is not an error here; the boolean that deleteFile returns is ignored.
        context.deleteFile(fileName);
    }
}
