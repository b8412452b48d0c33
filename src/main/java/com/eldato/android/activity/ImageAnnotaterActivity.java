/*
 * Keeps the annotations as an ordered list of paths and texts in the loaded image's pixel
 * coordinates, plus a stack of undone ones. The image is downloaded on a worker thread and handed
 * to the UI thread; until it arrives, touches are ignored and save reports nothing. Each touch is
 * mapped through the inverted image matrix, then starts, extends or ends the current annotation.
 * Every change re-renders by drawing the whole list onto a fresh copy of the image.
 * sharedImageSource must be set before the activity starts, since both loading and saving read it.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.core.presenter.LargeBinaryPresenter;
import app.dialog.client.BinaryRef;
import app.dialog.client.PropertyBag;

import com.eldato.android.AppPreferences;
import com.eldato.android.DialogHelper;
import com.eldato.android.field.ImageAttachmentOptions;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.BitmapHelper;
import com.eldato.android.util.HttpStreams;
import com.eldato.android.v2.activity.ImageAnnotaterActivityV2;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Draws annotations over the image of sharedImageSource: freehand or straight lines (line mode),
 * and text placed with the next tap; undo, redo and clear work on the list of annotations. Save
 * writes the annotated image as a JPEG and reports it through sharedImageSource.onValueChanged.
 * Colours, line thickness and text size come from the image_annotate_* preferences.
 */
public class ImageAnnotaterActivity extends Activity {

    /**
     * Static hand-over from the caller: read for the image URL and the temp file naming, and told
     * of the saved result.
     */
    public static ImageAttachmentOptions sharedImageSource;
    /** Line thickness used until one is set in the preferences. */
    public static int defaultPadding = 5;

    private ImageAnnotaterLayout layout;
    private Bitmap image;
    /**
     * Drawn in order, so later annotations cover earlier ones; undo takes from the end.
     */
    private final List<Annotation> annotations = new ArrayList<>();
    /**
     * Undone annotations, most recent last; emptied by any new touch-down or clear, so redo only
     * follows undo.
     */
    private final List<Annotation> undone = new ArrayList<>();
    /**
     * The annotation the current gesture is building; null between gestures.
     */
    private Annotation current;
    /**
     * Text to place at the next touch-down; null or empty means the touch draws a line.
     */
    private String pendingText;

    public static Class<?> getV2ActivityClass() {
        return ImageAnnotaterActivityV2.class;
    }

    /**
     * A line (path) or a text, in image coordinates.
     */
    private static class Annotation {
        Path path;
        float startX, startY;
        String text;
        Paint paint;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_image_annotater);
        layout = (ImageAnnotaterLayout) findViewById(ResourceIds.cImageAnnotaterLayout);
        layout.getLineButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to drawing lines: drops any text still waiting for its tap.
                pendingText = null;
            }
        });
        layout.getTextButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askText();
            }
        });
        layout.getUndoButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!annotations.isEmpty()) {
                    // Moves the newest annotation onto the undone stack, so redo puts it back at
                    // the end of the list.
                    undone.add(annotations.remove(annotations.size() - 1));
                    render();
                }
            }
        });
        layout.getRedoButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!undone.isEmpty()) {
                    annotations.add(undone.remove(undone.size() - 1));
                    render();
                }
            }
        });
        layout.getClearButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear also empties the undone stack, so a clear cannot be redone.
                annotations.clear();
                undone.clear();
                render();
            }
        });
        layout.getSaveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.getImageView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onImageTouch(event);
            }
        });
        loadImage();
    }

    private void loadImage() {
        final String url = sharedImageSource.value.getUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A value starting with "/" is a local path and is opened as a file URL;
                    // anything else is used as a URL as it is.
                    HttpStreams.StreamResponse stream = HttpStreams.openStream(new URL(url.startsWith("/") ? "file://" + url : url));
                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(stream.getStream());
                    } finally {
                        // Closed even when decoding throws.
                        stream.close();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned on the UI thread, where onImageTouch and render read it.
                            image = bitmap;
                            render();
                        }
                    });
                } catch (Throwable t) {
                    // A failed download or decode shows the error and leaves the screen.
                    DialogHelper.showError(t);
                    finish();
                }
            }
        }).start();
    }

    private void askText() {
        final EditText textField = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("Text")
                .setMessage("Tap the image where the text goes.")
                .setView(textField)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only stores the text; the next touch-down on the image places it. Cancel
                        // keeps any earlier pending text.
                        pendingText = textField.getText().toString();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create().show();
    }

    private boolean onImageTouch(MotionEvent event) {
        if (image == null) {
            // Before the image has loaded, the touch is not consumed.
            return false;
        }
        // view coordinates to image coordinates
        Matrix inverse = new Matrix();
        // The image view may scale and shift the bitmap; inverting its matrix turns a touch at
        // view point (x, y) into the bitmap pixel under it, so annotations keep their place at
        // full resolution.
        layout.getImageView().getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);

        AppPreferences prefs = AppPreferences.getInstance(this);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            current = new Annotation();
            current.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            current.startX = point[0];
            current.startY = point[1];
            // A non-empty pending text makes this touch place a text with its baseline start at
            // the touch point; the text is used once.
            if (pendingText != null && !pendingText.isEmpty()) {
                current.text = pendingText;
                current.paint.setColor(prefs.getImageAnnotateTextForegroundColor());
                current.paint.setTextSize(prefs.getImageAnnotateTextSize());
                pendingText = null;
            } else {
                current.path = new Path();
                current.path.moveTo(point[0], point[1]);
                current.paint.setColor(prefs.getImageAnnotateLineColor());
                current.paint.setStrokeWidth(prefs.getImageAnnotateLineThickness());
                current.paint.setStyle(Paint.Style.STROKE);
                current.paint.setStrokeCap(Paint.Cap.ROUND);
                current.paint.setStrokeJoin(Paint.Join.ROUND);
            }
            // Added at touch-down so the annotation shows while the finger moves; a new annotation
            // discards the redo stack.
            annotations.add(current);
            undone.clear();
        } else if (current != null && current.path != null) {
            // In line mode each event rebuilds the path from the first touch, so only the segment
            // to the latest point remains; otherwise points accumulate into a freehand stroke.
            if (layout.getLineModeButton().isChecked()) {
                // straight line from the first touch
                current.path.reset();
                current.path.moveTo(current.startX, current.startY);
            }
            current.path.lineTo(point[0], point[1]);
        }
        // Up also ends the gesture, after its last point was added above.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            current = null;
        }
        render();
        return true;
    }

    private Bitmap drawAnnotations() {
        // Drawn on a mutable ARGB copy so the downloaded image stays unmarked and undo only needs
        // a redraw.
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        AppPreferences prefs = AppPreferences.getInstance(this);
        for (Annotation annotation : annotations) {
            if (annotation.path != null) {
                canvas.drawPath(annotation.path, annotation.paint);
            } else {
                Paint background = new Paint();
                background.setColor(prefs.getImageAnnotateTextBackgroundColor());
                Paint.FontMetrics metrics = annotation.paint.getFontMetrics();
                // The background box spans from baseline plus ascent (negative) to baseline plus
                // descent, and across the measured text width; e.g. startY 100, ascent -30 and
                // descent 8 give a box from 70 to 108.
                canvas.drawRect(annotation.startX, annotation.startY + metrics.ascent,
                        annotation.startX + annotation.paint.measureText(annotation.text), annotation.startY + metrics.descent, background);
                canvas.drawText(annotation.text, annotation.startX, annotation.startY, annotation.paint);
            }
        }
        return result;
    }

    private void render() {
        if (image != null) {
            layout.getImageView().setImageBitmap(drawAnnotations());
        }
    }

    private void save() {
        if (image != null) {
            // The JPEG goes to a temp path built from the source's image type, name and title.
            String path = LargeBinaryPresenter.tempFilePath(sharedImageSource.imageType, sharedImageSource.name, sharedImageSource.title);
            BitmapHelper.saveJpeg(drawAnnotations(), path);
            HashMap<String, String> props = new HashMap<String, String>();
            // The reference is described as a JPEG and points at the saved file's path.
            props.put("mime-type", "image/jpeg");
            BinaryRef ref = new BinaryRef(new PropertyBag(props));
            ref.setUrl(path);
            sharedImageSource.onValueChanged(ref);
        }
        // Finishes whether or not an image was saved.
        finish();
    }
}
