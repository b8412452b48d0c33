/*
 * Maps URLs to files in one cache directory and can delete that directory's files. The directory
 * is chosen once in the constructor. It is on external storage when third-party apps are enabled
 * and media is mounted, in the app cache dir when enabled but unmounted, and otherwise under
 * FileDocumentActivity's storage dir. It is created if missing.
 */
package com.eldato.android.util;

import android.content.Context;
import android.os.Environment;

import app.core.Application2;
import com.eldato.android.activity.FileDocumentActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FileCache {

    private int limit;
    private ArrayList<String> entries;
    private File directory;

    public FileCache(Context context, int image_cache_max, String cacheDirectoryName) {
        limit = image_cache_max;
        entries = new ArrayList<String>();
        if(Application2.getInstance().isThirdPartyAppsEnabled()){
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                directory = new File(Environment.getExternalStorageDirectory(), cacheDirectoryName);
            }
            else {
                directory = new File(context.getCacheDir() + "/" + cacheDirectoryName);
            }
        }
        else{
            directory = new File(FileDocumentActivity.getStorageDir(context) + "/" + cacheDirectoryName);
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public File fileFor(String url) {

        if(url == null) return null;

        // Files are named by the URL-encoded url.
        String filename = URLEncoder.encode(url);
        // Encoding escapes slashes and colons, so each url becomes one flat name directly inside
        // the directory. The one-argument encode uses the platform default charset.
        File f = new File(directory, filename);
        return f;
    }

    public void clear() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }

        for (File f : files) {
            f.delete();
        }
    }
}
