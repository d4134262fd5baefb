/*
 * Writes a captured HTTP body from its capture file into an export directory, choosing each output
 * name from the body's content info. exportBody is the entry point. It checks the source file,
 * then either copies the body after the given offset through a BodyInputStream into one file, or,
 * for a multipart body with a boundary, splits it with a MultiPartReader and writes each part that
 * is not declared empty as its own file. Parts are staged in memory or in a temp file before they
 * are written. IOExceptions raised along the way are logged by exportBody and turned into false.
 */
package com.torrorio.httpcanary.ui.dialog.action.file;

import android.text.TextUtils;

import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.io.BodyInputStream;
import com.torrorio.httpcanary.io.MultiPartReader;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BodyExporter {
    /**
     * Name choice falls through three levels: the last segment of the Content-Disposition file
     * name, then the fallback base plus the MIME extension, then the fallback base plus ".bin".
     * For example, with no info at all, "request_body" becomes "request_body.bin".
     */
    private static String fileNameFor(ContentInfo info, String fallbackBaseName) {
        String fileName = info == null || info.contentDisposition == null ? null :
                lastSegment(info.contentDisposition.fileName);
        if (fileName == null && info != null) {
            MimeType mimeType = info.mimeType();
            String ext = mimeType == null ? "" : mimeType.extension();
            fileName = fallbackBaseName + (TextUtils.isEmpty(ext) ? ".bin" : ext);
        }
        return fileName == null ? fallbackBaseName + ".bin" : fileName;
    }

    /**
     * Keeps only the final path segment, treating backslashes as separators too, so a disposition
     * name such as "a\\b/c.png" yields "c.png". An empty name, "." or ".." returns null, which
     * makes fileNameFor use the fallback name.
     */
    private static String lastSegment(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName.replace('\\', '/')).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    /**
     * The FileInputStream opened here is closed by saveFromStream.
     */
    private static void saveFromFile(ContentInfo info, File source, File dir, int offset, String fallbackBaseName)
            throws IOException {
        saveFromStream(info, new FileInputStream(source), dir, offset, fallbackBaseName);
    }

    /**
     * The body is wrapped in a BodyInputStream built from info and offset and then copied into a
     * new file in dir. The finally block also closes the caller's inputStream, so callers must not
     * reuse it.
     */
    private static void saveFromStream(ContentInfo info, InputStream inputStream, File dir, int offset,
                                       String fallbackBaseName) throws IOException {
        FileOutputStream fos = null;
        BodyInputStream bis = null;
        try {
            fos = new FileOutputStream(new File(dir, fileNameFor(info, fallbackBaseName)));
            bis = new BodyInputStream(inputStream, info, offset);
            IoUtils.copy(bis, fos);
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(bis);
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Returns true without writing anything when the body is empty: the source is no longer than
     * offset, or info reports a zero length. A null path, or a source that is missing or empty,
     * raises an IOException that is logged and yields false.
     */
    public static boolean exportBody(File dir, String filePath, int offset, ContentInfo info, String fallbackBaseName) {
        try {
            if (filePath == null) {
                throw new IOException("file path is null.");
            }
            File source = new File(filePath);
            if (!source.exists() || source.length() == 0) {
                throw new IOException("file is invalid.");
            } else if (source.length() <= offset) {
                return true;
            } else if (info != null && info.length == 0) {
                return true;
            } else if (info == null || !info.isMultiPart()) {
                saveFromFile(info, source, dir, offset, fallbackBaseName);
                return true;
            } else {
                saveMultiPart(info, source, dir, offset, fallbackBaseName);
                return true;
            }
        } catch (IOException e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * When no boundary can be read from the headers, the body is saved as a single file.
     */
    private static void saveMultiPart(ContentInfo info, File source, File dir, int offset, String fallbackBaseName) throws IOException {
        String boundary = info.boundary();
        if (boundary == null) {
            saveFromFile(info, source, dir, offset, fallbackBaseName);
            return;
        }

        FileOutputStream fos = null;
        BodyInputStream bis = null;
        try {
            bis = new BodyInputStream(new FileInputStream(source), info, offset);
            MultiPartReader reader = new MultiPartReader(bis, boundary.getBytes(), (byte) 0);
            // If the reader finds no parts, what is left in bis is copied as one file named from
            // the whole body's info.
            if (!reader.hasParts()) {
                fos = new FileOutputStream(new File(dir, fileNameFor(info, fallbackBaseName)));
                IoUtils.copy(bis, fos);
                return;
            }

            // fileNumber counts the parts written. The first part keeps the plain fallback base
            // and later parts get the count appended, for example request_body, request_body2,
            // request_body3. This name is used only when a part has no usable disposition name.
            int fileNumber = 0;
            while (reader.nextPart()) {
                String headersText = reader.readHeaders();
                // An empty header block gives a null partInfo; such a part is still written, as
                // "<base>.bin".
                ContentInfo partInfo = TextUtils.isEmpty(headersText) ? null :
                        ContentInfo.parse(HttpHeader.parse(headersText));
                // Parts that declare a zero length are skipped and use no number.
                if (partInfo == null || partInfo.length != 0) {
                    // Parts under 1 MiB are buffered in memory, others go through a temp file.
                    if (partInfo == null || partInfo.length <= 0 || partInfo.length >= (1 << 20)) {
                        // An unknown length (no info, or a length not above zero) also takes this
                        // path, as does a length of 1 << 20 = 1048576 bytes or more.
                        FileOutputStream tempFos = null;
                        fileNumber++;
                        File temp = App.getInstance().getExternalCacheDir();
                        temp = new File(temp, "tmp");
                        if (!temp.exists() && !temp.mkdirs()) {
                            throw new IOException("mkdir tmp failed.");
                        }
                        // The temp file lives under the external cache dir's "tmp" folder and is
                        // named by the current time in milliseconds; it is deleted once it has
                        // been copied out.
                        temp = new File(temp, String.valueOf(System.currentTimeMillis()));
                        try {
                            tempFos = new FileOutputStream(temp);
                            reader.readBody(tempFos);
                        } finally {
                            IoUtils.closeQuietly(tempFos);
                        }
                        String baseName = fileNumber == 1 ? fallbackBaseName : fallbackBaseName + fileNumber;
                        // Offset 0 is passed because the reader has already isolated the part
                        // body.
                        saveFromFile(partInfo, temp, dir, 0, baseName);
                        temp.delete();
                    } else {
                        fileNumber++;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        reader.readBody(baos);
                        // Smaller parts are read fully into a byte array and copied from memory.
                        ByteArrayInputStream bytesIs = new ByteArrayInputStream(baos.toByteArray());
                        String baseName = fileNumber == 1 ? fallbackBaseName : fallbackBaseName + fileNumber;
                        saveFromStream(partInfo, bytesIs, dir, 0, baseName);
                    }
                }
            }
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(bis);
        }
    }
}
