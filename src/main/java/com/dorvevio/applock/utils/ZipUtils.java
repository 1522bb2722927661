/*
 * Saves raw bytes to a file and extracts a zip archive into a folder, refusing any entry whose
 * canonical path leaves that folder; extraction streams each entry through FileUtils.copyStream.
 */
package com.dorvevio.applock.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Writes a downloaded theme zip and unpacks it into a theme folder.
 */
public class ZipUtils {

    /**
     * Overwrites any existing file at path; the stream is closed in finally, and an error while
     * closing is ignored.
     */
    public static boolean writeToFile(byte[] data, String path) {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Extracts every entry relative to destDir, creating folders as needed. An entry that would
     * land outside destDir throws.
     */
    public static void unzip(File zip, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        // The trailing separator keeps a sibling folder with the same prefix from passing: with
        // destDir /data/t, an entry resolving to /data/tx fails the check.
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName());
                // An entry such as ../x resolves to /data/x and throws before anything is written
                // for it; entries already extracted stay on disk.
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("Bad zip entry " + entry.getName());
                }
                // Directory entries only create folders; file entries below also create their
                // parents, since an archive need not list folders before their files.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                // FileOutputStream overwrites a file already at that path.
                OutputStream out = new FileOutputStream(file);
                try {
                    FileUtils.copyStream(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
