/*
 * Writes a zip archive from a list of files and directories: zip opens the output and dispatches
 * each item, addFile stores a plain file under its bare name, and addDirectory walks a directory
 * recursively, prefixing entry names with the path from that directory's own name.
 */
package com.torrorio.httpcanary.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    private static void addDirectory(File directory, String parent, ZipOutputStream zipOutputStream)
            throws IOException {

        File[] files = directory.listFiles();
        // listFiles returns null on an I/O error, and that directory is skipped; an empty
        // directory adds no entry at all.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                addDirectory(file, parent + "/" + file.getName(), zipOutputStream);
            } else {
                // Names are joined with '/', so a listed directory logs holding sub/a.txt yields
                // the entry logs/sub/a.txt.
                ZipEntry zipEntry = new ZipEntry(parent + "/" + file.getName());
                zipEntry.setTime(file.lastModified());
                zipOutputStream.putNextEntry(zipEntry);

                BufferedInputStream inputStream = null;
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(file));
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        zipOutputStream.write(buffer, 0, len);
                    }
                    // Reached only after the whole file was copied; an exception skips it and
                    // propagates up to zip.
                    zipOutputStream.closeEntry();
                } finally {
                    if (inputStream != null) inputStream.close();
                }
            }
        }
    }

    private static void addFile(File file, ZipOutputStream zipOutputStream) throws IOException {
        // Only the bare name is kept, so two listed files with the same name make putNextEntry
        // throw a ZipException for the duplicate.
        ZipEntry zipEntry = new ZipEntry(file.getName());
        zipOutputStream.putNextEntry(zipEntry);

        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputStream.write(buffer, 0, len);
            }
            zipOutputStream.closeEntry();
        } finally {
            if (inputStream != null) inputStream.close();
        }
    }

    public static void zip(List<File> files, String outputFilePath) throws IOException {
        ZipOutputStream zipStream = null;
        try {
            zipStream = new ZipOutputStream(new FileOutputStream(outputFilePath));
            for (File file : files) {
                if (file.isDirectory()) {
                    addDirectory(file, file.getName(), zipStream);
                } else if (file.exists()) {
                    addFile(file, zipStream);
                }
            }
        } finally {
            // Closing writes the archive's central directory; it runs even after a failure,
            // leaving a partial archive at outputFilePath.
            if (zipStream != null) {
                zipStream.flush();
                zipStream.close();
            }
        }
    }
}
