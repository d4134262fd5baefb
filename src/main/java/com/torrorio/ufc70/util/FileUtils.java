package com.torrorio.ufc70.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class FileUtils {

    private FileUtils() {
    }

    /** Writes the bytes to the file at the path, creating its directory; false on any error. */
    public static boolean writeBytes(String path, byte[] data, boolean append) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        OutputStream output = null;
        try {
            output = new FileOutputStream(file, append);
            output.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(output);
        }
    }

    /** Writes the text as UTF-8, replacing the file; false on any error. */
    public static boolean writeString(String path, String text) {
        return writeBytes(path, text.getBytes(StandardCharsets.UTF_8), false);
    }

    /** Copies the source file over the target file, creating its directory. */
    public static void copy(File source, File target) throws IOException {
        target.getParentFile().mkdirs();
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(target);
            IoUtils.copy(input, output);
        } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);
        }
    }

    public static byte[] readBytes(String path) throws IOException {
        InputStream input = new FileInputStream(path);
        try {
            return IoUtils.toByteArray(input);
        } finally {
            IoUtils.closeQuietly(input);
        }
    }

    /** Reads the whole file as text in the charset, UTF-8 when none is given. */
    public static String readText(String path, Charset charset) throws IOException {
        return new String(readBytes(path), charset == null ? StandardCharsets.UTF_8 : charset);
    }
}
