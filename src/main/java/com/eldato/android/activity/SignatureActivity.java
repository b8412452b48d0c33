/*
 * Builds a pad and a row of Clear, Cancel and Save buttons in code, with the colours, pad ratio
 * and size limit read from the intent. The pad collects every finger movement into one path and
 * redraws it over the background colour on each touch event. Every way out passes through
 * complete, which hands the result, or null, to the SignatureWatcher singleton and then finishes.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eldato.android.util.BitmapHelper;
import com.eldato.android.v2.activity.CaptureSignatureActivityV2;
import com.eldato.cnf.SignatureWatcher;

/**
 * Captures a signature drawn with the finger. Extras: SIGNATURE_SIZE_RATIO (height over width of
 * the pad), SIGNATURE_MAX_SIZE (Point, the saved bitmap's bounds), SIGNATURE_LINE_COLOR and
 * SIGNATURE_BACK_COLOR (Integer, null for black on white). Save hands the bitmap to the
 * SignatureWatcher; Cancel and back hand it null.
 */
public class SignatureActivity extends Activity {

    private SignaturePad pad;
    /**
     * Bounds for the saved bitmap; null keeps the pad's own size.
     */
    private Point maxSize;

    public static Class<?> getCaptureActivityClass() {
        return CaptureSignatureActivityV2.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colours arrive as serializable Integers, so a missing extra reads as null and falls back
        // to the defaults below.
        Integer lineColor = (Integer) getIntent().getSerializableExtra("SIGNATURE_LINE_COLOR");
        Integer backColor = (Integer) getIntent().getSerializableExtra("SIGNATURE_BACK_COLOR");
        maxSize = getIntent().getParcelableExtra("SIGNATURE_MAX_SIZE");
        // Without a ratio extra, the pad is half as high as it is wide.
        pad = new SignaturePad(this, getIntent().getFloatExtra("SIGNATURE_SIZE_RATIO", 0.5f),
                lineColor != null ? lineColor : Color.BLACK, backColor != null ? backColor : Color.WHITE);

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(createButton("Clear", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pad.clear();
            }
        }));
        buttons.addView(createButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete(null);
            }
        }));
        buttons.addView(createButton("Save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is taken from the pad at its current laid-out size.
                complete(pad.toBitmap(maxSize));
            }
        }));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(pad, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        content.addView(buttons);
        setContentView(content);
    }

    @Override
    public void onBackPressed() {
        complete(null);
    }

    private Button createButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void complete(Bitmap signature) {
        // Reported before finishing, so the watcher holds the result, or null, before the activity
        // closes.
        SignatureWatcher.getInstance().setSignature(signature);
        finish();
    }

    /**
     * A pad as wide as its parent and ratio times as high, drawing the strokes as they are made.
     */
    private static class SignaturePad extends View {

        private final float ratio;
        private final int backColor;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        SignaturePad(Context context, float ratio, int lineColor, int backColor) {
            super(context);
            this.ratio = ratio;
            this.backColor = backColor;
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is 4 density-independent pixels, e.g. 11 px at density 2.75.
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        void clear() {
            // Drops all strokes; the next draw shows only the background.
            path.reset();
            invalidate();
        }

        /**
         * The pad's drawing, scaled down to fit maxSize (kept as drawn when it already fits).
         */
        Bitmap toBitmap(Point maxSize) {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing the view paints the background and strokes into the bitmap at the pad's
            // on-screen size.
            draw(new Canvas(bitmap));
            if (maxSize == null) {
                return bitmap;
            }
            // Scaled to a size computed from the pad and maxSize, with filtering on.
            Point size = BitmapHelper.computeScaledSize(bitmap.getWidth(), bitmap.getHeight(), maxSize.x, maxSize.y, false);
            return Bitmap.createScaledBitmap(bitmap, size.x, size.y, true);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The width is taken from the spec as given; e.g. 1080 px wide at ratio 0.5 gives 540
            // px high.
            setMeasuredDimension(width, (int) (width * ratio));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The background is painted on every draw, so the saved bitmap carries the background
            // colour.
            canvas.drawColor(backColor);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Down starts a new sub-path, so separate strokes stay unconnected; every other
            // action, including up and cancel, extends the current stroke to the event's point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }
    }
}
