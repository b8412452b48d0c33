package com.eldato.android.activity;

import android.app.Activity;

import com.eldato.android.AppFileUtils;
import com.eldato.android.DialogHelper;
import com.eldato.android.util.HttpStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Base of the document viewers: downloads the document named by the intent's doc_url extra into
 * the temp directory off the UI thread, then hands the file to display on the UI thread.
 */
public abstract class AbstractDownloadActivity extends Activity {

    static final String EXTRA_DOC_URL = "DownloadAndDisplayActivity.doc_url";

    /**
     * The MIME type for the name's extension (query and fragment ignored), or null if unknown.
     */
    public static String getMimeType(String url) {
        return URLConnection.guessContentTypeFromName(url.split("[?#]")[0].toLowerCase());
    }

    protected abstract void display(File file, String mimeType);

    /**
     * A failed download shows the error and finishes the activity.
     */
    protected void downloadDocument() {
        final String url = getIntent().getStringExtra(EXTRA_DOC_URL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = saveToTempFile(url);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            display(file, getMimeType(url));
                        }
                    });
                } catch (Throwable t) {
                    DialogHelper.showError(t);
                    finish();
                }
            }
        }).start();
    }

    private File saveToTempFile(String url) throws IOException {
        File dir = AppFileUtils.getTempDir(this);
        AppFileUtils.ensureDir(dir);
        String name = url.split("[?#]")[0];
        File file = new File(dir, name.substring(name.lastIndexOf('/') + 1));
        HttpStreams.StreamResponse response = HttpStreams.openUrlStream(url);
        try {
            InputStream in = response.getStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
        return file;
    }
}
