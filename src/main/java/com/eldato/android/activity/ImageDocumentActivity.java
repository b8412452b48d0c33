/*
 * Shows either a drawable handed over through the static pendingDrawable, when the intent's
 * doc_drawable flag is set, or a document downloaded by the base class and decoded from its file.
 */
package com.eldato.android.activity;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.eldato.android.v2.activity.DocumentImageActivityV2;

import java.io.File;

/**
 * Shows an image: the drawable handed over in pendingDrawable (extra doc_drawable), or the image
 * downloaded from doc_url.
 */
public class ImageDocumentActivity extends AbstractDownloadActivity {

    public static Drawable pendingDrawable;

    private ImageView imageView;

    public static Class<?> intentClass() {
        return DocumentImageActivityV2.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        setContentView(imageView);
        if (getIntent().getBooleanExtra("DownloadAndDisplayActivity.doc_drawable", false)) {
            imageView.setImageDrawable(pendingDrawable);
            // Cleared once shown, so the static field no longer holds the drawable.
            pendingDrawable = null;
        } else {
            downloadDocument();
        }
    }

    @Override
    protected void display(File file, String mimeType) {
        // Called on the UI thread after the download; decodes the whole file at full size.
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }
}
