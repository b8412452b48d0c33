package com.eldato.android;

import android.content.Context;
import android.os.Environment;

import app.dialog.client.UrlUtils;
import com.eldato.android.activity.FileDocumentActivity;

import java.io.File;
import java.net.URL;

/**
 * Helper util for cached file operations
 */
public class AppFileUtils {

    public static void clearCache(Context context) {
        clearLbfDirs(context);
        clearTempDir(context);
    }

    /** Clears the temp directory */
    private static void clearTempDir(Context context) {
        File tempDir = getTempDir(context);
        clearDir(tempDir);
    }

    /** Clears lbf and lbf_pending contents */
    private static void clearLbfDirs(Context context) {
        File lbfDir = AppFileUtils.getLbfDir(context);
        clearDir(lbfDir);

        File lbfPendingDir = AppFileUtils.getLbfPendingDir(context);
        clearDir(lbfPendingDir);
    }

    /** Returns the folder to the local cached LBF files. */
    static File getLbfDir(Context context) {
        return new File(FileDocumentActivity.getStorageDir(context), "lbf/");
    }

    /** Returns the folder to the local cached LBF pending files. */
    static File getLbfPendingDir(Context context) {
        return new File(FileDocumentActivity.getStorageDir(context), "lbf_pending/");
    }

    public static File getTempDir(Context context) {
        File dir;

        if (AndroidApplicationProvider.isKitKatOrLater()) {
            dir = new File(FileDocumentActivity.getStorageDir(context), "cvtemp/"); // App storage directory
        } else {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cvtemp/"); // Public pictures directory
        }

        return dir;
    }

    /** Deletes the file if it exists and logs a failure */
    public static void deleteFile(File file) {
        if (file.exists()) {
            boolean result = file.delete();
            if (!result) {
                EldatoLog.debugTaggedCopy("performDelete", "Failure with File.delete: " + file.getAbsolutePath());
            }
        }
    }

    /** Deletes all files with a certain post-fix, clears pending and standard */
    public static void clearFilesEnding(Context context, String fileType) {
        File lbfDir = AppFileUtils.getLbfDir(context);
        clearDirMatching(lbfDir, fileType);

        File lbfPendingDir = AppFileUtils.getLbfPendingDir(context);
        clearDirMatching(lbfPendingDir, fileType);
    }

    public static void ensureDir(File dir) {
        // Make sure the directory actually exists
        if (!dir.exists()) {
            boolean result = dir.mkdirs();
            if (!result) {
                EldatoLog.debugTaggedCopy("performMkdirs", "Failure with File.mkdirs: " + dir.getAbsolutePath());
            }
        }
    }

    /** Removes everything from the folder passed in */
    private static void clearDir(File dir) {
        clearDirMatching(dir, null);
    }

    /** Remove everything in the directory passed in if fileType is null or end with fileType */
    private static void clearDirMatching(File dir, String fileType) {
        // Make sure the directory actually exists
        if (!dir.exists()) { return; }

        String[] filenames = dir.list();
        if (filenames != null) {
            for (String filename : filenames) {

                if (fileType == null || filename.endsWith(fileType)) {
                    File file = new File(dir, filename);
                    deleteAndRemove(file);
                }

            }

        }

        // Remove the directory if filestype is null
        if (fileType == null) {
            deleteAndRemove(dir);
        }

    }

    /** Simple helper that deletes the file and logs the results */
    private static void deleteAndRemove(File file) {
        boolean deleteSuccess = file.delete();
        EldatoLog.debugTagged("deleteAndRemove", "Delete success: " + deleteSuccess + "  " + file.getAbsolutePath());
    }

    /** Checks whether the URL is a file URL */
    public static boolean checkUrl(URL url) {
        if (UrlUtils.isFileUrl(url)) {
            return true;
        } else {
            return false;
        }
    }
}
