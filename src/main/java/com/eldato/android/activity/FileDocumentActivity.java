package com.eldato.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.eldato.android.AppFileUtils;
import com.eldato.android.DialogHelper;
import com.eldato.android.v2.activity.DocumentFileActivityV2;

import java.io.File;

/**
 * Downloads a document and opens it in the app that views its type, through the file provider.
 */
public class FileDocumentActivity extends AbstractDownloadActivity {

    public static Class<?> intentClass() {
        return DocumentFileActivityV2.class;
    }

    /**
     * The app's own storage directory (no storage permission needed).
     */
    public static File getStorageDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * Deletes the downloaded documents left in the temp directory.
     */
    public static void clearTempFiles(Context context) {
        File[] files = AppFileUtils.getTempDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                AppFileUtils.deleteFile(file);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadDocument();
    }

    @Override
    protected void display(File file, String mimeType) {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (Throwable t) {
            DialogHelper.showError(t);
        }
        finish();
    }
}
