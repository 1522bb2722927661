/*
 * Moves a file inside its folder between its hidden name and its real name with File.renameTo.
 */
package com.dorvevio.applock.utils;

import com.dorvevio.applock.model.FileInfo;

import java.io.File;

/**
 * Renames a hidden file back to a playable name and back again (VideoPlayerActivity, source 1).
 */
public class FileRenameUtils {

    /**
     * Renames filePath/hideName to filePath/fileName and returns fileName.
     */
    public static String restoreFileName(FileInfo info) {
        // The rename result is ignored, so fileName is returned even when the file could not be
        // renamed.
        renameFile(info.filePath + "/" + info.hideName, info.filePath + "/" + info.fileName);
        return info.fileName;
    }

    public static boolean renameFile(String fromPath, String toPath) {
        return new File(fromPath).renameTo(new File(toPath));
    }
}
